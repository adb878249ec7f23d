/*
 * Double-dispatch target for AggExp nodes: each node's accept calls the one method for its own
 * class. Implementations such as ToDSL recurse into children from there.
 */
package com.dalvaza.sxi.config.api.sdc.metaexp;

public interface Visitor {
  public void visitProcessor(Processor processors);

  public void visitAddMetas(AddMetas addMetas);

  public void visitTypeFilter(TypeFilter filter);

  public void visitExplore(Explore explore);

  public void visitGetMetas(GetMetas getMetas);

  public void visitAggExps(AggExps aggExps);

  public void visitEmit(Visitor visitor);

  public void visitStringValue(StringValue stringValue);
}
