/*
 * Translates a source indexer configuration file into a new XML configuration for the chosen DSL
 * kind, writing it to standard output, then prints the aggregation processors gathered during the
 * translation. `main` validates five arguments and connects a `Context` to the given URL with the
 * login and password. It passes the context, the input stream and a shared `ConsolidationConfig`
 * to `translateConfigXML`, which fills that config. `printConsolidationConfig` then reads the
 * filled config.
 */
package com.dalvaza.sxi.impl.config.transform;

import com.dalvaza.mercury.mami.consolidation.v10.AggregationProcessorConfig;
import com.dalvaza.mercury.mami.consolidation.v10.ConsolidationConfig;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import matrix.db.Context;

import org.apache.commons.io.output.CloseShieldOutputStream;

public class Sample {

    /**
     * Translate the given source configuration file into a new XML configuration file with
     * appropriate DSL changes.
     *
     * Writes the translated XML and then the translated Consolidation Server configuration
     * into System.out
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 5) {
            System.err.println("ERROR: SYNPOSYS: java ... "
                       + Sample.class
                       + " ENOVIA_URL LOGIN PASSWORD /path/to/config.xml groovy|dsl");
            System.exit(1);
        }

        final boolean isTypeHierarchySupported;
        // "groovy" must match exactly, while "dsl" is compared ignoring case, so "DSL" is accepted
        // but "Groovy" is rejected.
        if ("groovy".equals(args[4])) {
            isTypeHierarchySupported = true;
        } else if ("dsl".equalsIgnoreCase(args[4])) {
            isTypeHierarchySupported = false;
        } else {
            System.err.println("Unknown DSL kind, expecting either groovy or dsl but got: " + args[4]);
            System.exit(1);
            isTypeHierarchySupported = false; // never reached, needed for definite assignment
        }

        final InputStream configXML = new FileInputStream(args[3]);

        Context context = new Context(args[0]);
        context.setUser(args[1]);
        context.setPassword(args[2]);
        context.connect();

        try {
            ConsolidationConfig cs = new ConsolidationConfig();
            // Wrapping `System.out` in a close shield keeps standard output open even if the
            // translator closes its output, so `printConsolidationConfig` can still write
            // afterwards.
            new Sample().translateConfigXML(context, configXML, isTypeHierarchySupported, CloseShieldOutputStream.wrap(System.out), cs);
            printConsolidationConfig(cs);
        } finally {
            // Runs whether or not translation throws, releasing the input file and the server
            // connection.
            configXML.close();
            context.shutdown();
        }
    }

    public void translateConfigXML(final Context matrixContext, final InputStream configXML, final boolean isTypeHierarchySupported,
                                   final OutputStream outputXML, final ConsolidationConfig cs)
            throws Exception {
        final AggregationRuleGenerator configXMLTranslatorBuilder = new AggregationRuleGenerator();
        // Type hierarchy support is enabled only for the groovy kind.
        configXMLTranslatorBuilder.getSDCObjectGraphConfig().withTypeHierarchySupportedBySDC(isTypeHierarchySupported);
        // Each meta field name has every colon turned into a space, e.g. "a:b:c" becomes "a b c".
        configXMLTranslatorBuilder.withMetaRenamer(new Function<String, String>() {
            @Override
            public String apply(String fieldName) {
                // Replace ':' with ' ' in meta names
                return fieldName.replace(":", " ");
            }
        });

        final com.dalvaza.sxi.config.api.config.ConsolidationServerConfigXMLTransformer configXMLTranslator =
                configXMLTranslatorBuilder.create(matrixContext);
        // Writes the translated XML to `outputXML` and records processor definitions into `cs`.
        configXMLTranslator.transform(configXML, outputXML, cs);
    }

    private static void printConsolidationConfig(final ConsolidationConfig cs) {
        // Fails with a `NullPointerException` before any output if no config is given.
        Preconditions.checkNotNull(cs);
        for (final AggregationProcessorConfig processor: cs.aggregationProcessorConfigList.getAggregationProcessorConfig()) {
            // `println` adds its own newline, so each entry starts with a dash line followed by a
            // blank line.
            System.out.println("-\n");
            System.out.println("  name: " + processor.name);
            System.out.println("  mime: " + processor.mime);
            System.out.println("  code: " + processor.code);
            System.out.println();
        }
    }

}
