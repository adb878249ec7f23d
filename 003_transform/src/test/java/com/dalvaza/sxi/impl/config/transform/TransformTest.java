/*
 * Runs the config XML transforms against one schema connection shared by all tests. Each test
 * builds an INDEXED-VAULTS document with the config helper, feeds it to Sample or to a builder
 * from AggregationRuleGenerator, then inspects both the rewritten XML and the aggregation
 * processors added to a ConsolidationConfig. Errors are captured by a proxy ErrorNotifier that
 * records one line per report, so tests can compare the exact set of reports.
 */
package com.dalvaza.sxi.impl.config.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvaza.codelibrary.connector.enovia.mql.visitor.IndexingScope;
import com.dalvaza.mercury.mami.consolidation.v10.AggregationProcessorConfig;
import com.dalvaza.mercury.mami.consolidation.v10.ConsolidationConfig;
import com.dalvaza.sxi.config.api.config.ConfigXMLTransformBuilder;
import com.dalvaza.sxi.config.api.config.ErrorNotifier;
import com.dalvaza.sxi.config.api.jpo.JPOHandler;
import com.dalvaza.sxi.config.api.jpo.TransformContext;
import com.dalvaza.sxi.config.api.sdc.metaexp.AggExp;
import com.dalvaza.sxi.config.api.sdc.metaexp.StringValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import matrix.db.Context;

import org.junit.BeforeClass;
import org.junit.Test;

public class TransformTest {
    /**
     * Shared by every test; set once in connect() before the first test runs.
     */
    private static Context context;

    @BeforeClass
    public static void connect() throws Exception {
        // The schema file path is relative, so it resolves against the working directory of the
        // test run.
        context = new Context("../stubs/enovia-schema.txt");
        context.connect();
    }

    /**
     * Wraps the given elements for the single vault eService Production and encodes them with the
     * platform default charset.
     */
    private static ByteArrayInputStream config(String vaults) {
        return new ByteArrayInputStream(("<INDEXER><INDEXED-VAULTS vaults=\"eService Production\">" + vaults
                + "</INDEXED-VAULTS></INDEXER>").getBytes());
    }

    /**
     * One Assembly type whose field set holds a plain name field and child_weight, which follows
     * EBOM to its far end for the Weight attribute.
     */
    private static final String ASSEMBLY = "<BOTYPE name=\"Assembly\" includes=\"assembly\"/>"
            + "<BOTYPEFIELDS name=\"assembly\"><FIELD name=\"name\" select=\"name\"/>"
            + "<FIELD name=\"child_weight\" select=\"from[EBOM].to.attribute[Weight]\"/></BOTYPEFIELDS>";

    @Test
    public void dslMode() throws Exception {
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        ConsolidationConfig cs = new ConsolidationConfig();
        new Sample().translateConfigXML(context, config(ASSEMBLY), false, xml, cs);

        String out = xml.toString();
        // The EBOM selectable leaves Assembly's fields, while the plain name field stays as it
        // was.
        assertFalse(out.contains("from[EBOM]"));
        assertTrue(out.contains("<FIELD name=\"name\" select=\"name\"/>"));
        assertTrue(out.contains("<RELATIONSHIPTYPE name=\"EBOM\" active=\"true\" isIndexed=\"false\" includes=\"\"/>"));
        // child_weight reappears on Part in a generated field set named __generated_Part that
        // reads attribute[Weight] directly, and EBOM is declared as a relationship type with empty
        // includes.
        assertTrue(out.contains("<BOTYPE name=\"Part\" active=\"true\" isIndexed=\"false\" includes=\"__generated_Part\"/>"));
        // Whitespace between tags is removed first, so the check does not depend on the writer's
        // indentation.
        assertTrue(out.replaceAll(">\\s+<", "><").contains("<BOTYPEFIELDS name=\"__generated_Part\">"
                + "<FIELD name=\"child_weight\" select=\"attribute[Weight]\"/></BOTYPEFIELDS>"));

        // Expected code: a docType() guard for business objects around the Assembly block, four
        // more spaces per nesting level and a trailing 1 closing each block; only child_weight
        // yields a metaSet, the name field none.
        AggregationProcessorConfig processor = cs.getAggregationProcessorConfigList().getAggregationProcessorConfig().get(0);
        assertEquals("configxml_dsl", processor.name);
        assertEquals("(docType() == \"eno:bo\") && (\n"
                + "    isOfType(\"eno:bo:Assembly\") && (\n"
                + "        metaSet(\"child_weight\", path(\"^eno:from:EBOM/eno:to:EBOM\"), \"child_weight\"),\n"
                + "        forcePush(),\n"
                + "        1\n"
                + "    ),\n"
                + "    1\n"
                + ")\n", processor.code);
    }

    @Test
    public void groovyMode() throws Exception {
        ConsolidationConfig cs = new ConsolidationConfig();
        new Sample().translateConfigXML(context, config(ASSEMBLY + "<BOTYPE name=\"Document\" includes=\"assembly\"/>"),
                true, new ByteArrayOutputStream(), cs);

        // The same field set is included by two types, and the result is one Groovy processor per
        // type, named SXI_ plus the lowercased type name.
        List<String> names = new ArrayList<>();
        for (AggregationProcessorConfig processor : cs.getAggregationProcessorConfigList().getAggregationProcessorConfig()) {
            names.add(processor.name);
            assertEquals("text/x-groovy", processor.mime);
            // Counts occurrences by splitting: "x yield it y" gives 2 parts, so 1. String.split
            // drops trailing empty parts, so a script ending in yield it would count one less.
            assertEquals(processor.code, 1, processor.code.split("yield it").length - 1);
            if (processor.name.equals("SXI_assembly")) {
                assertTrue(processor.code, processor.code.contains("match(it, \"^eno:from:EBOM/eno:to:EBOM\")"));
            }
        }
        assertEquals(2, names.size());
        assertTrue(names.containsAll(Arrays.asList("SXI_assembly", "SXI_document")));
    }

    private static String transform(ConfigXMLTransformBuilder builder, String vaults, ConsolidationConfig cs) throws Exception {
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        builder.create(context).transform(config(vaults), xml, cs);
        return xml.toString();
    }

    private static String code(ConsolidationConfig cs) {
        return cs.getAggregationProcessorConfigList().getAggregationProcessorConfig().get(0).code;
    }

    @Test
    public void jpoFields() throws Exception {
        // The words after the method name arrive as args, here [12], and become the literal "12
        // kg".
        JPOHandler weight = new JPOHandler() {
            @Override public String getJClass() { return "emxPart"; }
            @Override public String getJMethod() { return "getWeight"; }
            @Override public AggExp parse(TransformContext c, List<String> args) { return new StringValue(args.get(0) + " kg"); }
        };
        final List<String> heard = new ArrayList<>();
        ConsolidationConfig cs = new ConsolidationConfig();
        // kind uses enumType getEnumValue, which has no handler registered here, yet still becomes
        // the literal Mechanical; cost names an emxPart method with no handler and is reported.
        String xml = transform(new AggregationRuleGenerator().addJPOHandlers(Arrays.asList(weight))
                .withErrorNotifier(recorder(heard)),
                "<BOTYPE name=\"Part\" includes=\"f\"/><BOTYPEFIELDS name=\"f\">"
                + "<FIELD name=\"kind\" select=\"program[enumType -method getEnumValue Mechanical]\"/>"
                + "<FIELD name=\"weight\" select=\"program[emxPart -method getWeight 12]\"/>"
                + "<FIELD name=\"cost\" select=\"program[emxPart -method getCost]\"/></BOTYPEFIELDS>", cs);

        assertTrue(code(cs), code(cs).contains("metaSet(\"kind\", \"Mechanical\"),\n        metaSet(\"weight\", \"12 kg\"),"));
        // Only cost is reported; kind and weight convert without any report.
        assertEquals(Arrays.asList("mqlParseError cost"), heard);
        // The unconverted cost field stays in the XML, while the converted getEnumValue field is
        // removed.
        assertTrue(xml.contains("program[emxPart -method getCost]"));
        assertFalse(xml.contains("getEnumValue"));
    }

    @Test
    public void errorsAreNotifiedAndLeaveTheirFields() throws Exception {
        final List<String> heard = new ArrayList<>();
        String xml = transform(new AggregationRuleGenerator().withErrorNotifier(recorder(heard)),
                "<BOTYPE name=\"Document\" includes=\"f\"/><BOTYPE name=\"Gadget\" includes=\"f\"/>"
                + "<RELATIONSHIPTYPE name=\"EBOM\" includes=\"r\"/>"
                + "<BOTYPEFIELDS name=\"f\"><FIELD name=\"broken\" select=\"from[EBOM.name\"/>"
                + "<FIELD name=\"wrong_end\" select=\"from[EBOM].to.name\"/></BOTYPEFIELDS>"
                + "<RELATIONSHIPTYPEFIELDS name=\"r\"><FIELD name=\"origin\" select=\"CONST:ebom\"/>"
                + "<FIELD name=\"stray\" select=\"to.$name\"/><FIELD name=\"evaluated\" select=\"evaluate[x]\"/></RELATIONSHIPTYPEFIELDS>",
                new ConsolidationConfig());

        // Gadget is not in the schema and gives unknownBOTYPE; the CONST: value gives
        // ignoredSelectable; the unbalanced bracket, the to-end path, the $ name and evaluate[x]
        // each give mqlParseError.
        assertTrue(heard.toString(), heard.containsAll(Arrays.asList("unknownBOTYPE Gadget", "mqlParseError broken",
                "mqlParseError wrong_end", "ignoredSelectable origin", "mqlParseError stray", "mqlParseError evaluated")));
        // Exactly six, so no report is repeated.
        assertEquals(6, heard.size());
        // Every selectable that failed or was ignored must still be in the output XML unchanged.
        for (String select : new String[] {"from[EBOM.name", "from[EBOM].to.name", "CONST:ebom", "to.$name", "evaluate[x]"}) {
            assertTrue(select, xml.contains("select=\"" + select + "\""));
        }
    }

    @Test
    public void changeWrapperWithoutObjectType() {
        IndexingScope.FieldChanges changes = new IndexingScope.FieldChanges();
        changes.getDeletions().add(new IndexingScope.FieldChange("assembly", "broken", "from[EBOM.name"));
        // The wrapper gets only a type name and the changes, no ObjectType, yet still groups the
        // deletions by field set name into ObjectTypeFields.
        assertEquals("from[EBOM.name", new ObjectTypeChangeWrapper("Assembly", changes)
                .getDeletions().get("assembly").getFields().get(0).getSelectable());
    }

    /** An ErrorNotifier that records each report: its method and the FIELD's name (or the type). */
    private static ErrorNotifier recorder(final List<String> heard) {
        // Every call on the proxy, whatever the ErrorNotifier method, lands in this one handler. A
        // call with more than one argument must have at least four, the fourth being the FIELD's
        // name. A method without arguments would get null args and fail, and returning null suits
        // only methods that return void or an object.
        return (ErrorNotifier) Proxy.newProxyInstance(ErrorNotifier.class.getClassLoader(), new Class<?>[] {ErrorNotifier.class},
                (proxy, method, args) -> {
                    heard.add(method.getName() + " " + (args.length > 1 ? args[3] : args[0]));
                    return null;
                });
    }
}
