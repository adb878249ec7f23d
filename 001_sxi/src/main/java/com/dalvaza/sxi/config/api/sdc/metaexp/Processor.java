/*
 * Root of a per-type expression that holds a type string and a child sequence. Subclasses fix the
 * kind, and the kind picks how formatType maps the type through the object graph.
 */
package com.dalvaza.sxi.config.api.sdc.metaexp;

import com.dalvaza.sxi.config.api.sdc.SDCObjectGraphConfig;

public abstract class Processor implements AggExp {


  static enum Kind {
    BUSINESSOBJECT, RELATIONSHIP
  }

  private final String type;

  private final AggExps exps;

  public Processor(String type, AggExps exps) {
    this.type = type;
    this.exps = exps;
  }

  protected abstract Kind getKind();

  @Override
  public void accept(Visitor v) {
    v.visitProcessor(this);
  }

  public String getType() {
    return type;
  }

  public AggExps getExps() {
    return exps;
  }

  public String formatType(SDCObjectGraphConfig objectGraph) {
    switch (getKind()) {
    case BUSINESSOBJECT:
      return objectGraph.getBOType(getType());
    case RELATIONSHIP:
      return objectGraph.getRELType(getType());
    }
    // Reached only by a Kind constant with no case above. A null kind throws NullPointerException
    // at the switch instead.
    throw new IllegalArgumentException("Unknown kind of processor: "
        + getKind());
  }
}
