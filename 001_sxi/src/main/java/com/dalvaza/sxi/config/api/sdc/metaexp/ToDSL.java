/*
 * Renders an aggregation expression tree as DSL text by visiting it and appending to a
 * StringBuilder, four spaces per indent level. A processor becomes an isOfType test followed by an
 * indented, parenthesised block of its children. The builder exists only during toDSL, so visit
 * methods must be reached through it, and one instance cannot render two trees at once.
 */
package com.dalvaza.sxi.config.api.sdc.metaexp;

import com.dalvaza.sxi.config.api.sdc.SDCObjectGraphConfig;

public class ToDSL implements Visitor {

  public ToDSL(SDCObjectGraphConfig objectGraph) {
    this(objectGraph, 0);
  }

  public ToDSL(SDCObjectGraphConfig objectGraph,
               int indent) {
    super();
    this.objectGraph = objectGraph;
    this.indent = indent;
  }

  private StringBuilder sb;

  private int indent = 0;

  private final SDCObjectGraphConfig objectGraph;

  /**
   * Example at indent 0: a processor whose type maps to T, with one child path p, yields
   * isOfType("T") && ( then, indented by four spaces, path("p"), and 1 on separate lines, then )
   * on its own line.
   */
  public String toDSL(AggExp exp) {
    try {
      sb = new StringBuilder();
      indent();
      exp.accept(this);
      return sb.toString();
    } finally {
      sb = null;
    }
  }

  protected void incr() {
    indent++;
  }

  protected void decr() {
    indent--;
  }

  protected void nl() {
    sb.append('\n');
    indent();
  }

  protected void indent() {
    for (int i = 0; i < indent * 4; ++i) {
      sb.append(' ');
    }
  }

  protected void nlincr() {
    incr();
    nl();
  }

  protected void nldecr() {
    decr();
    nl();
  }

  @Override
  public void visitProcessor(Processor processor) {
    sb.append("isOfType(\"")
      .append(processor.formatType(objectGraph))
      .append("\") && (");
    nlincr();
    processor.getExps().accept(this);
    // The closing 1 follows the last child's comma, so that comma always precedes a value. An
    // empty child list yields a block holding just 1.
    sb.append('1');
    nldecr();
    sb.append(')');
  }

  @Override
  public void visitAddMetas(AddMetas addMetas) {
    sb.append("metaSet(\"")
      .append(addMetas.getName())
      .append("\", ");
    // The value is rendered in place as the second argument of metaSet.
    addMetas.GetValue().accept(this);
    sb.append(")");
  }

  @Override
  public void visitTypeFilter(TypeFilter filter) {
    // TypeFilter has no DSL form here, so any tree containing one makes toDSL throw.
    throw new UnsupportedOperationException();
  }

  @Override
  public void visitExplore(Explore explore) {
    sb.append("path(\"").append(explore.getPath()).append("\")");
  }

  @Override
  public void visitGetMetas(GetMetas getMetas) {
    // Renders as the explored path followed by the quoted name, for example path("p"), "n".
    getMetas.getExplore().accept(this);
    sb.append(", \"").append(getMetas.getName()).append('"');
  }

  @Override
  public void visitAggExps(AggExps aggExps) {
    for (AggExp exp : aggExps.getExps()) {
      exp.accept(this);
      sb.append(',');
      nl();
    }
  }

  @Override
  public void visitStringValue(StringValue stringValue) {
    // Backslashes are escaped before quotes; in the other order, the backslashes added for quotes
    // would be doubled.
    sb.append('"').append(stringValue.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
  }

  @Override
  public void visitEmit(Visitor visitor) {
    sb.append("forcePush()");
  }

}
