package com.dalvaza.sxi.impl.config.transform;

import com.dalvaza.sxi.config.api.changes.ConfigUpdater;
import com.dalvaza.sxi.config.api.changes.IndexedVaultsChanges;
import com.dalvaza.sxi.config.api.changes.IndexerChanges;
import com.dalvaza.sxi.config.api.config.ErrorNotifier;
import com.dalvaza.sxi.config.api.config.MQLSelectableFilter;
import com.dalvaza.sxi.config.api.jpo.JPOHandler;
import com.dalvaza.sxi.config.api.sdc.SDCObjectGraphConfig;
import com.dalvaza.sxi.config.api.xml.Indexer;
import com.dalvaza.sxi.config.xml.SAXIndexer;
import com.google.common.base.Function;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import matrix.db.Context;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.SAXReader;

/**
 * {@link ConfigXMLTransform} to transform a DSL metadata usage into a ConsolidationServer SDC dynamic DSL
 */
public class StreamXMLTransform extends ConfigXMLTransform implements com.dalvaza.sxi.config.api.config.StreamXMLTransform {

    /**
     * Create a StreamXMLTransform.
     *
     *
     * @param logger logger to report problems/progression while translating from the DSL to ConsolidationServer SDC dynamic DSL
     * @param sdcObjectGraphConfig the mapping configuration of the Matrix/SDC object graph for DSL configuration.
     * @param context the matrix context that is used to query the object graph during XML transformation.
     * @param jpoHandlers the set of JPO handlers to manage conversion of source jpo/mql.
     * @param metaRenamer will be invoked on each meta to rename it in the derived SDC DSL.
     * @param mqlSelectableFilter will be invoked on MQL selectables to replace MQL API name by another one. Typically it could prefix, change the name of the
     *                            selectable.
     */
    public StreamXMLTransform(ErrorNotifier logger, SDCObjectGraphConfig sdcObjectGraphConfig,
                              Context context,
                              Iterable<? extends JPOHandler> jpoHandlers,
                              Function<String, String> metaRenamer,
                              MQLSelectableFilter mqlSelectableFilter) throws Exception {
        super(logger, sdcObjectGraphConfig, context, jpoHandlers, metaRenamer, mqlSelectableFilter);
    }

    /**
     * Translate the given Indexer XML configuration issue into <ul>
     *     <li>a new indexer configuration file xmlOut</li>
     *     <li>a Consolidation server consolidation config xml sdcConsolidationOut</li>
     * </ul>
     */
    public void transform(InputStream xmlIn, OutputStream xmlOut, final OutputStream sdcConsolidationOut)
            throws Exception {
        // The indexer XML must be written first because the changes it returns are what the
        // aggregation rules are built from; both streams are closed on normal return.
        final IndexerChanges changes = this.transform(xmlIn, xmlOut);
        createDSLAggregationConfiguration(changes, sdcConsolidationOut);
    }

    /**
     * Translate the given Indexer XML configuration issue into <ul>
     *     <li>a new indexer configuration file xmlOut</li>
     * </ul>
     *
     * @return the affected changes
     */
    protected IndexerChanges transform(InputStream xmlIn, OutputStream xmlOut)
            throws Exception {
        final SAXReader reader = new SAXReader();
        // Do not resolve external entities
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Also keeps the parser from fetching an external DTD named in the DOCTYPE; setFeature
        // throws SAXException if the parser does not recognize a feature.
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        final Document document = reader.read(xmlIn);
        // The same document is serialized below, so changes reach the output only if they are
        // applied to this tree.
        final SAXIndexer indexer = new SAXIndexer(document.getRootElement());

        // Holds the parsed indexer and a list that starts empty and is filled by the transform
        // call below.
        final IndexerChanges changes = new IndexerChanges() {
            @Override
            public Indexer getIndexer() {
                return indexer;
            }

            @Override
            public List<IndexedVaultsChanges> getIndexedVaultsChanges() {
                return changes;
            }
            private final List<IndexedVaultsChanges> changes = new ArrayList<IndexedVaultsChanges>();
        };
        transform(indexer, changes);

        // Apply XML configuration modification to the actual xml document
        new ConfigUpdater().visitIndexer(changes);

        // Serialize into the target
        final Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        // Sets the indent to 4 spaces for transformers that recognize this Apache property key;
        // others may ignore it.
        t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        try {
            t.transform(new DocumentSource(document.getRootElement()),
                    new StreamResult(xmlOut));
            // Closing here lets a close failure propagate on success; closeQuietly below covers
            // the failure path and tolerates the second close.
            xmlOut.close();
        } finally {
            IOUtils.closeQuietly(xmlOut);
        }
        return changes;
    }

    /**
     * Create a aggregation rules for Consolidation Server SDC based on DynamicDSL rules in the indexer configuration changes.
     */
    protected void createDSLAggregationConfiguration(IndexerChanges changes, OutputStream sdcConsolidationOut) throws Exception {
        // sdcConsolidationOut is closed even if dumping fails, so callers must not write to it
        // afterwards.
        try {
            new SDCRulesDumper(sdcObjectGraphConfig, sdcConsolidationOut).visitIndexer(changes);
        } finally {
            sdcConsolidationOut.close();
        }
    }
}
