/*
 * Adds a stream overload that reads a configuration from an input stream, writes an XML export and
 * receives a ConsolidationConfig.
 */
package com.dalvaza.sxi.config.api.config;

import com.dalvaza.mercury.mami.consolidation.v10.ConsolidationConfig;

import java.io.InputStream;
import java.io.OutputStream;

public interface ConsolidationServerConfigXMLTransformer extends ConfigXMLTransform {

  public void transform(InputStream configInput,
                        OutputStream xmlExport,
                        ConsolidationConfig procExport) throws Exception;

}
