/*
 * Top object for IndexedVaults and ObjectTypeFields; it lists the indexed vault groups and the
 * extra elements as names with key-value pairs.
 */
package com.dalvaza.sxi.config.api.xml;

import java.util.List;
import java.util.Map;

public interface Indexer {

    public List<Map.Entry<String, List<Map.Entry<String, String>>>> getAdditionalElements();

    public List<IndexedVaults> getIndexedVaults();

}
