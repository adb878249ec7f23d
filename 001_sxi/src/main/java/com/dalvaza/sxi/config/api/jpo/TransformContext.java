package com.dalvaza.sxi.config.api.jpo;

import com.dalvaza.sxi.config.api.sdc.SDCObjectGraphConfig;

import matrix.db.Context;

/** Transform context (matrix data + SDC specific) */
public interface TransformContext {

  /**
   * Returns the SDC object graph config despite the mapper name.
   */
  public SDCObjectGraphConfig getSDCPathMapper();

  public Context getMatrixContext();
}
