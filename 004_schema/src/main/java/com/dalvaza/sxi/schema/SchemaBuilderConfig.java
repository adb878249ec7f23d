package com.dalvaza.sxi.schema;

/**
 * In order to optimize the schema explorer, some
 * scan modes might not be done. 
 */
public class SchemaBuilderConfig {
	/**
	 * true for scanning only root business type, else all business types
	 * (default is true).
	 */
	public SchemaBuilderConfig withTopBusinessObjectsTypeOnly(final boolean topBusinessObjectsTypeOnly) {
		this.topBusinessObjectsTypeOnly = topBusinessObjectsTypeOnly;
		return this;
	}
	
	/**
	 * Does the schema explorer list only root business types
	 * and filter derived ones? (default is true)
	 */
	public boolean withTopBusinessObjectsTypeOnly() {
		return topBusinessObjectsTypeOnly;
	}
	
	/**
	 * Scan also type relationship or not,
	 * by default no relationship type are scanned.
	 */
	public SchemaBuilderConfig withRelationshipTypes(final boolean withRelationshipTypes) {
		this.relationshipTypes = withRelationshipTypes;
		return this;
	}
	
	/**
	 * Does the schema explorer scans relationship type.
	 */
	public boolean withRelationshipTypes() {
		return relationshipTypes;
	}
	
	/**
	 * Defaults: only root business types are kept and relationship types are not loaded. Both
	 * setters return this, so calls can be chained.
	 */
	private boolean topBusinessObjectsTypeOnly = true;
	private boolean relationshipTypes = false;
}
