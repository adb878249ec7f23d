/*
 * Turns indexer changes into Groovy aggregation processor configs. The four visit overrides all
 * route to visitObjectType, which appends one config per SDC processor of the type to an instance
 * list. getAggregationConfiguration returns that list itself, so a second call on the same dumper
 * appends to the same list.
 */
package com.dalvaza.sxi.impl.config.transform;

import com.dalvaza.mercury.mami.consolidation.v10.AggregationProcessorConfig;
import com.dalvaza.sxi.config.api.changes.IndexerChanges;
import com.dalvaza.sxi.config.api.changes.ObjectTypeAddition;
import com.dalvaza.sxi.config.api.changes.ObjectTypeChanges;
import com.dalvaza.sxi.config.api.changes.Visitor;
import com.dalvaza.sxi.config.api.sdc.SDCObjectGraphConfig;
import com.dalvaza.sxi.config.api.sdc.metaexp.Processor;
import com.dalvaza.sxi.config.api.xml.IndexedVaults;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GroovyConsolidationDumper extends Visitor {
    public GroovyConsolidationDumper(final SDCObjectGraphConfig config) {
        this.config = config;
    }
    public Collection<AggregationProcessorConfig> getAggregationConfiguration(final IndexerChanges indexer) throws Exception {
        visitIndexer(indexer);
        return aggregationConfig;
    }
    private static String normalizeType(final String type) {
        Preconditions.checkNotNull(type);
        // Lowercases the name and turns spaces into hyphens. Called directly,
        // getProcessorName("Part Family") gives "SXI_part-family".
        return type.toLowerCase().replace(' ', '-');
    }
    protected void visitObjectType(final ObjectTypeAddition changes) {
        for (final Processor metaAggConfig: changes.getSDCConfigs()) {
            aggregationConfig.add(new AggregationProcessorConfig()
                 .withName(getProcessorName(cleanName(changes.getName())))
                 .withMime("text/x-groovy")
                 .withCode(new GroovyWriter(config).toGroovy(metaAggConfig)));
        }
    }
    public String getProcessorName(final String type) {
        return "SXI_" + normalizeType(type);
    }
    @Override
    public void visitBusinessObjectTypeAddition(final IndexedVaults indexedVaults, final ObjectTypeAddition additions) throws Exception {
        visitObjectType(additions);
    }
    @Override
    public void visitBusinessObjectTypeChanges(final ObjectTypeChanges changes) throws Exception { visitObjectType(changes); }
    @Override
    public void visitRelationshipTypeChanges(final ObjectTypeChanges changes) throws Exception { visitObjectType(changes); }
    @Override
    public void visitRelationshipTypeAdditions(final IndexedVaults indexedVaults, final ObjectTypeAddition additions) throws Exception { visitObjectType(additions); }
    private String cleanName(final String name) {
      // Every character outside ASCII letters, digits and underscore becomes an underscore.
      return Preconditions.checkNotNull(name).replaceAll("[^A-Za-z0-9_]", "_");
    }
    private final List<AggregationProcessorConfig> aggregationConfig = new ArrayList<AggregationProcessorConfig>();
    private final SDCObjectGraphConfig config;
}
