// Stand-in for the Consolidation Server's configuration classes: see README.md.
package com.dalvaza.mercury.mami.consolidation.v10;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConsolidationConfig {

  public static class AggregationProcessorConfigList {
    private final List<AggregationProcessorConfig> aggregationProcessorConfig = new ArrayList<AggregationProcessorConfig>();

    public List<AggregationProcessorConfig> getAggregationProcessorConfig() {
      return aggregationProcessorConfig;
    }

    public AggregationProcessorConfigList withAggregationProcessorConfig(AggregationProcessorConfig... values) {
      aggregationProcessorConfig.addAll(Arrays.asList(values));
      return this;
    }
  }

  public AggregationProcessorConfigList aggregationProcessorConfigList = new AggregationProcessorConfigList();

  public AggregationProcessorConfigList getAggregationProcessorConfigList() {
    return aggregationProcessorConfigList;
  }
}
