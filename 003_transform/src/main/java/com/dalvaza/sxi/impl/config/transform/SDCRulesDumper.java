/*
 * Writes the aggregation rules of a set of index changes to an output stream as DSL text.
 * visitIndexer walks every indexed vault, first business-object types and then relationship types,
 * and asks each addition or change wrapper for its processors. Each processor is rendered with
 * ToDSL and followed by a comma and a newline. The output for each kind is wrapped in a docType()
 * guard when any object type of that kind has a processor.
 */
package com.dalvaza.sxi.impl.config.transform;

import com.dalvaza.sxi.config.api.changes.IndexedVaultsChanges;
import com.dalvaza.sxi.config.api.changes.IndexerChanges;
import com.dalvaza.sxi.config.api.changes.ObjectTypeAddition;
import com.dalvaza.sxi.config.api.changes.ObjectTypeChanges;
import com.dalvaza.sxi.config.api.changes.Visitor;
import com.dalvaza.sxi.config.api.sdc.SDCObjectGraphConfig;
import com.dalvaza.sxi.config.api.sdc.metaexp.Processor;
import com.dalvaza.sxi.config.api.sdc.metaexp.ToDSL;
import com.dalvaza.sxi.config.api.xml.IndexedVaults;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class SDCRulesDumper extends Visitor {
    private final OutputStream ostr;
    private final SDCObjectGraphConfig config;

    /**
     * Both arguments must be non-null; the stream is written to but never closed here.
     */
    public SDCRulesDumper(
        SDCObjectGraphConfig config,
        OutputStream ostr
    ) {
        Preconditions.checkNotNull(config);
        Preconditions.checkNotNull(ostr);

        this.ostr = ostr;
        this.config = config;
    }

    private void writeExpression(Processor processor) throws IOException {
        // A new writer per call, using the platform default charset; it is flushed and not closed,
        // since closing an OutputStreamWriter closes the underlying stream.
        OutputStreamWriter writer = new OutputStreamWriter(ostr);
        // Each rendered expression is followed by a comma and a newline, and the flush pushes the
        // text out before the writer is dropped.
        writer.append(new ToDSL(config, 1).toDSL(processor)).append(",\n").flush();
    }

    private void visitObjectType(ObjectTypeAddition objectTypeAddition) throws Exception {
        for (Processor processor: objectTypeAddition.getSDCConfigs()) {
            writeExpression(processor);
        }
    }

    @Override
    public void visitBusinessObjectTypeAddition(IndexedVaults indexedVaults, ObjectTypeAddition additions) throws Exception {
        visitObjectType(additions);
    }

    @Override
    public void visitBusinessObjectTypeChanges(ObjectTypeChanges changes) throws Exception {
        visitObjectType(changes);
    }

    @Override
    public void visitRelationshipTypeChanges(ObjectTypeChanges changes) throws Exception {
        visitObjectType(changes);
    }

    @Override
    public void visitRelationshipTypeAdditions(IndexedVaults indexedVaults, ObjectTypeAddition additions) throws Exception {
        visitObjectType(additions);
    }

    /**
     * Returns true as soon as any relationship addition or change in any vault of the indexer
     * yields a processor; the inner break leaves only the inner loop, so the flag check stops the
     * outer loop.
     */
    boolean hasSDCExpressionForRelationships(IndexerChanges indexer) {
        boolean hasSDCExpression = false;

        for(IndexedVaultsChanges indexedVaults: indexer.getIndexedVaultsChanges()) {
            for (ObjectTypeAddition changes: Iterables.concat(indexedVaults.getRelationshipTypeAdditions(), indexedVaults.getRelationshipTypeChanges())) {
                if(changes.getSDCConfigs().size() != 0) {
                    hasSDCExpression = true;
                    break;
                }
            }

            if(hasSDCExpression)
                break;
        }

        return hasSDCExpression;
    }

    /**
     * Runs the same search as for relationships, over business-object additions and changes.
     */
    boolean hasSDCExpressionForBusinessObjects(IndexerChanges indexer) {
        boolean hasSDCExpression = false;

        for(IndexedVaultsChanges indexedVaults: indexer.getIndexedVaultsChanges()) {
            for (ObjectTypeAddition changes: Iterables.concat(indexedVaults.getBusinessObjectTypeAdditions(), indexedVaults.getBusinessObjectTypeChanges())) {
                if(changes.getSDCConfigs().size() != 0) {
                    hasSDCExpression = true;
                    break;
                }
            }

            if(hasSDCExpression)
                break;
        }

        return hasSDCExpression;
    }

    @Override
    public void visitIndexer(IndexerChanges indexer) throws Exception {
        for(IndexedVaultsChanges vaults: indexer.getIndexedVaultsChanges()) {
            // The flag is computed over every vault of the indexer, so it is the same on each pass
            // of this loop.
            boolean hasSDCExpression = hasSDCExpressionForBusinessObjects(indexer);

            if (hasSDCExpression) {
                // Opens a guard such as (docType() == "G") && (, where G is the configured generic
                // business-object type; the expressions below go inside it.
                new OutputStreamWriter(ostr).append("(docType() == \"" + config.getBusinessObjectGenericType() + "\") && (\n").flush();
            }

            for (ObjectTypeAddition additions : vaults.getBusinessObjectTypeAdditions()) {
                visitBusinessObjectTypeAddition(vaults.getIndexedVaults(), additions);
            }
            for (ObjectTypeChanges changes : vaults.getBusinessObjectTypeChanges()) {
                visitBusinessObjectTypeChanges(changes);
            }

            if (hasSDCExpression) {
                // Closes the guard: the final 1 follows the last expression's trailing comma, and
                // then the parenthesis is closed.
                new OutputStreamWriter(ostr).append("    1\n)\n").flush();
            }
        }


        // Relationships are written after all business-object output, with the same guard pattern
        // using the relationship generic type.
        for(IndexedVaultsChanges vaults: indexer.getIndexedVaultsChanges()) {
            boolean hasSDCExpression = hasSDCExpressionForRelationships(indexer);

            if(hasSDCExpression) {
                new OutputStreamWriter(ostr).append("(docType() == \"" + config.getRelationshipGenericType() + "\") && (\n").flush();
            }

            for(ObjectTypeAddition additions: vaults.getRelationshipTypeAdditions()) {
                visitRelationshipTypeAdditions(vaults.getIndexedVaults(), additions);
            }
            for(ObjectTypeChanges changes: vaults.getRelationshipTypeChanges()) {
                visitRelationshipTypeChanges(changes);
            }

            if(hasSDCExpression) {
                new OutputStreamWriter(ostr).append("    1\n)\n").flush();
            }
        }
    }
}
