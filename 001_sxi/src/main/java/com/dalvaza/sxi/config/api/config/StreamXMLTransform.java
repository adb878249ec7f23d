/*
 * Stream variant of a config transform: reads one configuration stream and writes two exports to
 * separate output streams.
 */
package com.dalvaza.sxi.config.api.config;

import java.io.InputStream;
import java.io.OutputStream;

public interface StreamXMLTransform extends ConfigXMLTransform {

  public void transform(InputStream config,
                        OutputStream cfgExport,
                        OutputStream pcsExport) throws Exception;

}
