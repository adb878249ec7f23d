// Stand-in for the Consolidation Server's configuration classes: see README.md.
package com.dalvaza.mercury.mami.consolidation.v10;

public class AggregationProcessorConfig {
  public String name;
  public String mime;
  public String code;

  public AggregationProcessorConfig withName(String value) {
    this.name = value;
    return this;
  }

  public AggregationProcessorConfig withMime(String value) {
    this.mime = value;
    return this;
  }

  public AggregationProcessorConfig withCode(String value) {
    this.code = value;
    return this;
  }
}
