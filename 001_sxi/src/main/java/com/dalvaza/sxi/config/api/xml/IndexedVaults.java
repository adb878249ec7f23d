/*
 * Holds business object types and relationship types in two string-keyed maps for one vaults
 * string, takes additions to either map as ObjectTypeAddition values, and has an Indexer as top
 * object.
 */
package com.dalvaza.sxi.config.api.xml;

import com.dalvaza.sxi.config.api.changes.ObjectTypeAddition;

import java.util.Map;

public interface IndexedVaults extends XMLElement<Indexer>{

	public abstract Map<String, ObjectType> getBusinessObjectTypes();

	public abstract Map<String, ObjectType> getRelationshipTypes();

	public abstract void addBusinessObjectType(ObjectTypeAddition bo);

	public abstract void addRelationshipType(ObjectTypeAddition relationship);

	public abstract String getVaults();

}
