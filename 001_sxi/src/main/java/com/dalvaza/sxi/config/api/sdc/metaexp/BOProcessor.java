/*
 * Business object processor; formatType resolves its type through getBOType.
 */
package com.dalvaza.sxi.config.api.sdc.metaexp;

public class BOProcessor extends Processor {

  public BOProcessor(String types,
      AggExps exps) {
    super(types, exps);
  }

  @Override
  protected Kind getKind() {
    return Processor.Kind.BUSINESSOBJECT;
  }

}
