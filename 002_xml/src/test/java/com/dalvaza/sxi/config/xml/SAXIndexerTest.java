/*
 * Checks that SAXIndexer turns BOTYPE, BOTYPE.EXTFIELDS and BOTYPEFIELDS elements of one indexed
 * vault into ObjectType views whose field sets come from their includes, that edits through those
 * views show in later lookups and in the indexer's XML, and that a field set declared twice is
 * refused. Each test parses its own XML string, so no state passes between tests.
 */
package com.dalvaza.sxi.config.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvaza.sxi.config.api.changes.ObjectTypeAddition;
import com.dalvaza.sxi.config.api.sdc.metaexp.Processor;
import com.dalvaza.sxi.config.api.xml.IndexedVaults;
import com.dalvaza.sxi.config.api.xml.ObjectType;
import com.dalvaza.sxi.config.api.xml.ObjectTypeFields;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.dom4j.io.SAXReader;
import org.junit.Test;

public class SAXIndexerTest {

  /**
   * Wraps the given elements in one INDEXED-VAULTS element for a single vault and hands the parsed
   * root element to SAXIndexer, so getIndexedVaults() has exactly one entry, at index 0.
   */
  private static SAXIndexer read(String vaults) throws Exception {
    return new SAXIndexer(new SAXReader().read(new StringReader(
        "<INDEXER><INDEXED-VAULTS vaults=\"eService Production\">" + vaults + "</INDEXED-VAULTS></INDEXER>")).getRootElement());
  }

  @Test
  public void objectTypeFieldsComeFromIncludesAndExtensions() throws Exception {
    IndexedVaults vaults = read(
        "<BOTYPE name=\"Part\" includes=\"common,missing\"/>"
        + "<BOTYPE.EXTFIELDS name=\"Part\" includes=\"extra\"/>"
        + "<BOTYPE.EXTFIELDS name=\"Document\" includes=\"common\"/>"
        + "<BOTYPEFIELDS name=\"common\"><FIELD name=\"name\" select=\"name\"/></BOTYPEFIELDS>"
        + "<BOTYPEFIELDS name=\"extra\"><FIELD name=\"weight\" select=\"attribute[Weight]\"/></BOTYPEFIELDS>")
        .getIndexedVaults().get(0);

    // Part names "missing" in its includes, but no BOTYPEFIELDS has that name, so it leaves no
    // key; "extra" arrives through the EXTFIELDS element.
    ObjectType part = vaults.getBusinessObjectTypes().get("Part");
    // TreeSets make the check independent of the map's key order.
    assertEquals(new TreeSet<>(Arrays.asList("common", "extra")), new TreeSet<>(part.getObjectTypeFields().keySet()));
    assertEquals("attribute[Weight]", part.getObjectTypeFields().get("extra").getFields().get(0).getSelectable());
    // Document has only an EXTFIELDS element and no BOTYPE, yet it is still listed, with that
    // extension as its one field set.
    assertEquals("[common]", vaults.getBusinessObjectTypes().get("Document").getObjectTypeFields().keySet().toString());
  }

  @Test
  public void updatesShowInLaterLookups() throws Exception {
    SAXIndexer indexer = read(
        "<BOTYPE name=\"Part\"/><BOTYPE name=\"Document\" includes=\"f,g\"/>"
        + "<BOTYPEFIELDS name=\"f\"><FIELD name=\"a\" select=\"name\"/><FIELD name=\"b\" select=\"type\"/><FIELD name=\"c\" select=\"owner\"/></BOTYPEFIELDS>"
        + "<BOTYPEFIELDS name=\"g\"><FIELD name=\"a\" select=\"name\"/><FIELD name=\"b\" select=\"type\"/></BOTYPEFIELDS>");
    IndexedVaults vaults = indexer.getIndexedVaults().get(0);
    ObjectType document = vaults.getBusinessObjectTypes().get("Document");
    ObjectTypeFields f = document.getObjectTypeFields().get("f");
    final ObjectTypeFields g = document.getObjectTypeFields().get("g");
    assertEquals(3, f.getFields().size());

    // Removing g takes out of f the fields g also has, a and b, leaving only c.
    f.remove(g); // a and b sit next to each other
    assertEquals(1, f.getFields().size());
    assertEquals("c", f.getFields().get(0).getName());
    // Adding g back restores the count of 3; the order of the fields is not checked.
    f.add(g);
    assertEquals(3, f.getFields().size());

    document.remove("g");
    assertEquals("[f]", document.getObjectTypeFields().keySet().toString());

    // Part starts with no includes; the new include h must be written into the indexer's DOM as an
    // includes attribute.
    vaults.getBusinessObjectTypes().get("Part").add("h", g);
    assertTrue(indexer.getIndexer().asXML().contains("<BOTYPE name=\"Part\" includes=\"h\"/>"));

    // Only the name, the inheritance flag and the additions are given; the remaining methods
    // return null and the call still succeeds.
    vaults.addBusinessObjectType(new ObjectTypeAddition() {
      @Override public ObjectType getObjectType() { return null; }
      @Override public String getName() { return "Gadget"; }
      @Override public List<String> getPolicies() { return null; }
      @Override public boolean isInheritField() { return true; }
      @Override public Map<String, ObjectTypeFields> getAdditions() { return Collections.singletonMap("k", g); }
      @Override public List<? extends Processor> getSDCConfigs() { return null; }
    });
    // Index 1 is g's second field, b, whose select is type, so the new type sees g's fields in
    // their order.
    assertEquals("type", vaults.getBusinessObjectTypes().get("Gadget").getObjectTypeFields().get("k").getFields().get(1).getSelectable());
  }

  @Test(expected = IllegalArgumentException.class)
  public void typeFieldsDeclaredTwiceAreRefused() throws Exception {
    read("<BOTYPEFIELDS name=\"common\"/><BOTYPEFIELDS name=\"common\"/>").getIndexedVaults();
  }
}
