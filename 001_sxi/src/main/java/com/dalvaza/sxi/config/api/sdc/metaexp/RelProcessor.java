/*
 * Relationship processor; formatType resolves its type through getRELType.
 */
package com.dalvaza.sxi.config.api.sdc.metaexp;

public class RelProcessor extends Processor {

  public RelProcessor(String type, AggExps exps) {
    super(type, exps);
  }
  @Override
  protected Kind getKind() {
    return Processor.Kind.RELATIONSHIP;
  }

}
