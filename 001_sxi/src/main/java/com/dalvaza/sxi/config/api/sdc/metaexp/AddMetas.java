/*
 * Expression node that binds a name to another AggExp, so nodes nest into trees; ToDSLTest shows
 * it rendered as metaSet(name, value). Equality and hash compare both fields by value and accept
 * nulls, so two trees built separately with the same content are equal.
 */
package com.dalvaza.sxi.config.api.sdc.metaexp;

public class AddMetas implements AggExp {

  private final String name;

  private final AggExp value;

  public AddMetas(String name, AggExp value) {
    this.name = name;
    this.value = value;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((name == null) ? 0 : name.hashCode());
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
    AddMetas other = (AddMetas) obj;
    if (name == null) {
      if (other.name != null)
        return false;
    } else if (!name.equals(other.name))
      return false;
    if (value == null) {
      if (other.value != null)
        return false;
    } else if (!value.equals(other.value))
      return false;
    return true;
  }

  public String getName() {
    return name;
  }

  public AggExp GetValue() {
    return value;
  }

  /**
   * Dispatches to visitAddMetas; the nested value is not visited here, so a visitor that needs it
   * calls GetValue and accepts that node itself.
   */
  @Override
  public void accept(Visitor v) {
    v.visitAddMetas(this);
  }

}
