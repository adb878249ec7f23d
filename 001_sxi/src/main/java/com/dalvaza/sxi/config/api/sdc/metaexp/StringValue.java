/*
 * Literal string expression; ToDSLTest shows it rendered in double quotes with inner quotes
 * escaped, so the Java value a"b comes out as "a\"b". Equality and hash follow the string, and a
 * null value equals only another null.
 */
package com.dalvaza.sxi.config.api.sdc.metaexp;

public class StringValue implements AggExp {

  private final String value;

  public StringValue(String value) {
    this.value = value;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((value == null) ? 0 : value.hashCode());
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
    StringValue other = (StringValue) obj;
    if (value == null) {
      if (other.value != null)
        return false;
    } else if (!value.equals(other.value))
      return false;
    return true;
  }

  public String getValue() {
    return value;
  }

  @Override
  public void accept(Visitor v) {
    // Dispatches to visitStringValue; a leaf with nothing below it.
    v.visitStringValue(this);
  }

}
