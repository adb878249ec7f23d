/*
 * Node of an aggregation expression tree; accept routes to the matching metaexp Visitor method.
 */
package com.dalvaza.sxi.config.api.sdc.metaexp;

public interface AggExp {

  public abstract void accept(Visitor v);

}
