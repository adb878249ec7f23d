package com.dalvaza.sxi.config.api.sdc.metaexp;

public class Emit implements AggExp {
  @Override
  public void accept(Visitor v) {
    v.visitEmit(v);
  }

  @Override
  public int hashCode() {
    // WARNING !!! reference identity (or equals impl etc) are sensitive to impl
    // (change on it)
    return 42;
  }

  @Override
  public boolean equals(Object obj) {
    // Every Emit equals every other, matching the constant hash; subclasses compare unequal.
    return obj != null && getClass() == obj.getClass();
  }
}
