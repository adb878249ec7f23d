package com.dalvaza.sxi.config.api.jpo;

import com.dalvaza.sxi.config.api.sdc.metaexp.AggExp;

import java.util.List;

/**
 * Handler turning a JPO call (class, method and parameters) into an
 * aggregation expression.
 */
public interface JPOHandler {

  public String getJClass();

  public String getJMethod();

  /**
   * Any Exception may escape, so callers must handle parse failures.
   */
  public AggExp parse(TransformContext context,
                      List<String> parameters) throws Exception;

}
