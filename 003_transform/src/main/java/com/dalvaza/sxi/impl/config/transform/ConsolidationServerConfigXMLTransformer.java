/*
 * Adds consolidation-server aggregation configuration to the inherited XML stream transform. The
 * inherited transform produces the indexer changes, and the SDC config then decides the output
 * form. When the SDC supports type hierarchies, each SDC processor becomes its own Groovy
 * aggregation processor. Otherwise, a single DSL processor holds all the aggregation code.
 */
package com.dalvaza.sxi.impl.config.transform;

import com.dalvaza.mercury.mami.consolidation.v10.AggregationProcessorConfig;
import com.dalvaza.mercury.mami.consolidation.v10.ConsolidationConfig;
import com.dalvaza.sxi.config.api.changes.IndexerChanges;
import com.dalvaza.sxi.config.api.config.ErrorNotifier;
import com.dalvaza.sxi.config.api.config.MQLSelectableFilter;
import com.dalvaza.sxi.config.api.jpo.JPOHandler;
import com.dalvaza.sxi.config.api.sdc.SDCObjectGraphConfig;
import com.google.common.base.Function;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import matrix.db.Context;

import org.apache.commons.io.IOUtils;

public class ConsolidationServerConfigXMLTransformer extends StreamXMLTransform implements com.dalvaza.sxi.config.api.config.ConsolidationServerConfigXMLTransformer {
    public ConsolidationServerConfigXMLTransformer(final ErrorNotifier logger, final SDCObjectGraphConfig sdcObjectGraphConfig, final Context context, final Iterable<? extends JPOHandler> jpoHandlers, final Function<String, String> metaRenamer, final MQLSelectableFilter mqlSelectableFilter) throws Exception {
        super(logger, sdcObjectGraphConfig, context, jpoHandlers, metaRenamer, mqlSelectableFilter);
    }
    @Override
    public void transform(final InputStream xmlIn, final OutputStream xmlOut, final ConsolidationConfig csOut) throws Exception {
        // The XML is rewritten to xmlOut first, and the returned changes drive the aggregation
        // output.
        final IndexerChanges changes = transform(xmlIn, xmlOut);
        if(sdcObjectGraphConfig.isTypeHierarchySupportedBySDC())
            createGroovyAggregationConfiguration(changes, csOut);
        else
            createDSLAggregationConfiguration(changes, csOut);
    }
    private void createGroovyAggregationConfiguration(final IndexerChanges changes, final ConsolidationConfig csOut) throws Exception {
        // Appends one Groovy processor config per SDC processor to the existing list in csOut.
        csOut.getAggregationProcessorConfigList().getAggregationProcessorConfig().addAll(new GroovyConsolidationDumper(sdcObjectGraphConfig).getAggregationConfiguration(changes));
    }
    protected void createDSLAggregationConfiguration(final IndexerChanges changes, final ConsolidationConfig csOut) throws Exception{
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            // The inherited stream overload writes the DSL into an in-memory buffer, which is then
            // decoded with the platform default charset.
            createDSLAggregationConfiguration(changes, baos);
            String aggregationConfig = new String(baos.toByteArray());
            // Every DSL run adds exactly one processor, named "configxml_dsl" with mime "x-dsl".
            csOut.aggregationProcessorConfigList.withAggregationProcessorConfig(new AggregationProcessorConfig().withCode(aggregationConfig).withMime("x-dsl").withName("configxml_dsl"));
        }
        finally
        {
            IOUtils.closeQuietly(baos);
        }
    }
}
