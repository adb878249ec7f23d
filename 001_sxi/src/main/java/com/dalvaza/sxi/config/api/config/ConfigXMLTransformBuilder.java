/*
 * Configures a ConsolidationServerConfigXMLTransformer fluently. Each setter returns a builder so
 * calls can be chained, and create builds the transformer against a matrix Context.
 * getSDCObjectGraphConfig reads the object graph setting back.
 */
package com.dalvaza.sxi.config.api.config;

import com.dalvaza.sxi.config.api.jpo.JPOHandler;
import com.dalvaza.sxi.config.api.sdc.SDCObjectGraphConfig;
import com.google.common.base.Function;

import matrix.db.Context;

import org.apache.log4j.Logger;

public interface ConfigXMLTransformBuilder {

  public ConsolidationServerConfigXMLTransformer create(Context matrixContext) throws Exception;

  public ConfigXMLTransformBuilder withLogger(Logger logger);

  public ConfigXMLTransformBuilder withErrorNotifier(ErrorNotifier notifier);

  public ConfigXMLTransformBuilder withSDCObjectGraphConfig(SDCObjectGraphConfig objectgraph);

  public SDCObjectGraphConfig getSDCObjectGraphConfig();

  /**
   * Takes an Iterable, so several handlers are registered in one call.
   */
  public ConfigXMLTransformBuilder addJPOHandlers(Iterable<JPOHandler> handlers);

  public ConfigXMLTransformBuilder withMQLSelectableFilter(MQLSelectableFilter filter);

  /**
   * The function maps one meta name to another.
   */
  public ConfigXMLTransformBuilder withMetaRenamer(Function<String,String> metaRenamer);

}
