package com.dalvaza.sxi.config.api.config;

import com.dalvaza.sxi.config.api.changes.IndexerChanges;
import com.dalvaza.sxi.config.api.xml.Indexer;

// Interface for applying changes to a config
public interface ConfigXMLTransform {

  public void transform(Indexer configSrc, IndexerChanges changes) throws Exception;

}
