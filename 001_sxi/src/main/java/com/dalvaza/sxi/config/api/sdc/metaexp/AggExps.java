/*
 * Sequence node holding child expressions. accept hands the whole node to the visitor, which
 * iterates the children itself.
 */
package com.dalvaza.sxi.config.api.sdc.metaexp;

public class AggExps implements AggExp {

  private final Iterable<AggExp> exps;

  public AggExps(Iterable<AggExp> exps) {
    this.exps = exps;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // A null sequence hashes to 0 and equals only another AggExps whose sequence is also null.
    result = prime * result + ((exps == null) ? 0 : exps.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Classes must match exactly, so a subclass instance never equals an AggExps.
    if (getClass() != obj.getClass())
      return false;
    AggExps other = (AggExps) obj;
    if (exps == null) {
      if (other.exps != null)
        return false;
    } else if (!exps.equals(other.exps))
      return false;
    return true;
  }

  public Iterable<AggExp> getExps() {
    return exps;
  }

  @Override
  public void accept(Visitor v) {
    v.visitAggExps(this);
  }

}
