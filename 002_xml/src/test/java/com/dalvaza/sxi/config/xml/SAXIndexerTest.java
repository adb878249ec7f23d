package com.dalvaza.sxi.config.xml;

import static org.junit.Assert.assertEquals;

import com.dalvaza.sxi.config.api.xml.IndexedVaults;
import com.dalvaza.sxi.config.api.xml.ObjectType;

import java.io.StringReader;
import java.util.Arrays;
import java.util.TreeSet;

import org.dom4j.io.SAXReader;
import org.junit.Test;

public class SAXIndexerTest {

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

    ObjectType part = vaults.getBusinessObjectTypes().get("Part");
    assertEquals(new TreeSet<>(Arrays.asList("common", "extra")), new TreeSet<>(part.getObjectTypeFields().keySet()));
    assertEquals("attribute[Weight]", part.getObjectTypeFields().get("extra").getFields().get(0).getSelectable());
    assertEquals("[common]", vaults.getBusinessObjectTypes().get("Document").getObjectTypeFields().keySet().toString());
  }

  @Test(expected = IllegalArgumentException.class)
  public void typeFieldsDeclaredTwiceAreRefused() throws Exception {
    read("<BOTYPEFIELDS name=\"common\"/><BOTYPEFIELDS name=\"common\"/>").getIndexedVaults();
  }
}
