/*
 * Expression node carrying an array of expected type names.
 */
package com.dalvaza.sxi.config.api.sdc.metaexp;

import java.util.Arrays;

public class TypeFilter implements AggExp {
  private final String[] expectedTypes;

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Arrays.hashCode and Arrays.equals compare array contents, not array identity.
    result = prime * result + Arrays.hashCode(expectedTypes);
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    TypeFilter other = (TypeFilter) obj;
    if (!Arrays.equals(expectedTypes, other.expectedTypes))
      return false;
    return true;
  }

  /**
   * The array is kept as given and getExpectedTypes returns that same array, so changing it later
   * changes this node's hash and equality.
   */
  public TypeFilter(String[] expectedTypes) {
    this.expectedTypes = expectedTypes;
  }

  @Override
  public void accept(Visitor v) {
    v.visitTypeFilter(this);
  }

  public String[] getExpectedTypes() {
    return expectedTypes;
  }
}
