/*
 * Exercises SchemaExplorer on the schema text file: main writing YAML with default options,
 * buildSchema with every business type plus relationship types and the XML writer, inheritance
 * between relationship types read from a small file the test writes, and the exit status for an
 * unknown writer. Output files go to a TemporaryFolder that JUnit creates and deletes for each
 * test.
 */
package com.dalvaza.sxi.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvaza.sxi.schema.ast.Schema;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.yaml.snakeyaml.Yaml;

public class SchemaExplorerTest {
	/**
	 * Relative path, resolved against the working directory.
	 */
	private static final String URL = "../stubs/enovia-schema.txt";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	@SuppressWarnings("unchecked")
	public void mainWritesTopTypesAsYaml() throws Exception {
		final File out = folder.newFile("schema.yaml");
		// No option chooses which types are included, so main's defaults apply: only Document and
		// Part come back, whereas the full run below also lists Assembly and Mechanical Part.
		SchemaExplorer.main(new String[] {"-w", "yaml", "-o", out.getPath(), URL});

		final Map<String, Object> yaml;
		try (InputStream in = new FileInputStream(out)) {
			yaml = (Map<String, Object>) new Yaml().load(in);
		}
		final Map<String, Map<String, Object>> types = (Map<String, Map<String, Object>>) yaml.get("businessTypes");
		// SnakeYAML keeps the file's key order, which is the name order the writer used.
		assertEquals("[Document, Part]", types.keySet().toString());
		final Map<String, Object> part = types.get("Part");
		assertEquals("{Weight=real}", part.get("attributes").toString());
		assertEquals(Arrays.asList("EC Part"), part.get("policies"));
		assertEquals(Arrays.asList("EBOM", "Part Specification"), part.get("fromRelationships"));
		assertEquals(Arrays.asList("EBOM"), part.get("toRelationships"));
		assertEquals(Arrays.asList("Part Specification"), types.get("Document").get("toRelationships"));
	}

	@Test
	public void allTypesAndRelationshipTypes() throws Exception {
		final SchemaExplorer explorer = new SchemaExplorer(URL, "creator", "");
		// Turns off the top-types-only filter and turns on relationship types.
		final Schema s = explorer.buildSchema(new SchemaBuilderConfig().withTopBusinessObjectsTypeOnly(false).withRelationshipTypes(true));

		assertEquals("[Assembly, Document, Mechanical Part, Part]", s.boTypes.keySet().toString());
		assertNull(s.boTypes.get("Part").getKindof());
		assertEquals("Part", s.boTypes.get("Mechanical Part").getKindof().getName());
		assertEquals("Mechanical Part", s.boTypes.get("Assembly").getKindof().getName());
		// Mechanical Part lists only its own attribute, Material, not Part's Weight; the
		// relationship sets checked below likewise hold only each type's own.
		assertEquals("{Material=string}", s.boTypes.get("Mechanical Part").getAttributes().toString());
		assertTrue(s.boTypes.get("Mechanical Part").getFromRelationships().isEmpty());
		assertTrue(s.boTypes.get("Assembly").getToRelationships().isEmpty());
		assertEquals("{Quantity=integer}", s.relTypes.get("EBOM").getAttributes().toString());

		final File xml = folder.newFile("schema.xml");
		SchemaExplorer.writeToXML(s, xml);
		final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
		// One businessType element per type of the schema built above, and one relationshipType
		// per relationship type.
		assertEquals(4, doc.getElementsByTagName("businessType").getLength());
		assertEquals(2, doc.getElementsByTagName("relationshipType").getLength());
	}

	@Test
	public void relationshipTypesInherit() throws Exception {
		final File schema = folder.newFile("schema.txt");
		// Sub EBOM is derived from EBOM and repeats its Quantity attribute.
		FileUtils.writeStringToFile(schema, "attribute Quantity\n    type = integer\ntype Part\n"
				+ "relationship EBOM\n    attribute = Quantity\n    fromtype = Part\n    totype = Part\n"
				+ "relationship Sub EBOM\n    derived = EBOM\n    attribute = Quantity\n", "UTF-8");
		final Schema s = new SchemaExplorer(schema.getPath(), "creator", "").buildSchema(new SchemaBuilderConfig().withRelationshipTypes(true));

		assertEquals("EBOM", s.relTypes.get("Sub EBOM").getKindof().getName());
		// The repeated attribute is not listed on the derived type, so it stays only with the
		// parent that declares it.
		assertTrue(s.relTypes.get("Sub EBOM").getAttributes().isEmpty());
	}

	@Test
	public void unknownWriterExitsWithOne() throws Exception {
		// A separate JVM on the same class path, so the exit status and the console text can both
		// be checked.
		final Process p = new ProcessBuilder(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"),
				SchemaExplorer.class.getName(), "-w", "json", URL).redirectErrorStream(true).start();
		assertEquals("Error: unknown printer json", IOUtils.toString(p.getInputStream(), "UTF-8").trim());
		assertEquals(1, p.waitFor());
	}
}
