/*
 * Pairs an expression string with a set of SDC type names.
 */
package com.dalvaza.sxi.config.api.sdc;

import java.util.Set;

public interface SDCExpression {
  public Set<String> getSDCTypes();

  public String getExpression();
}
