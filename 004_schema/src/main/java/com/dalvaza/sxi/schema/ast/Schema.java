package com.dalvaza.sxi.schema.ast;

import java.util.Map;
import java.util.TreeMap;

/**
 * Enovia schema: business object types and relationship types, sorted by name.
 */
public class Schema {
	/**
	 * Sorted by name, so the writers emit types alphabetically. The maps are mutable and public.
	 */
	final public Map<String, BusinessObjectType> boTypes = new TreeMap<String, BusinessObjectType>();
	final public Map<String, RelationshipType> relTypes = new TreeMap<String, RelationshipType>();
}
