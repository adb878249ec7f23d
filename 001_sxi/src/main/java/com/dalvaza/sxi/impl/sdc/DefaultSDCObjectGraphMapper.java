/*
 * Builds the type names and URIs of the SDC object graph by joining fixed "eno:" prefixes with a
 * given type name or id. The mapper holds no state except the type-hierarchy flag. That flag is
 * false unless the fluent setter changes it.
 */
package com.dalvaza.sxi.impl.sdc;

import com.dalvaza.sxi.config.api.sdc.SDCObjectGraphConfig;

public class DefaultSDCObjectGraphMapper implements SDCObjectGraphConfig {

	private static final String EDGE_PREFIX = "eno:";
	/**
	 * Gives "eno:bo"; node methods add ":" and a name, so "Part" becomes "eno:bo:Part".
	 */
	private static final String BUSINESS_NODE_PREFIX = EDGE_PREFIX + "bo";
	private static final String RELATION_NODE_PREFIX = EDGE_PREFIX + "co";
	private static final String MQL_PHYSICALID = "physicalid";

	@Override
	public String getToType(final String enoviaRelation) {
		// For relation "link" this gives "eno:to:link"; getFromType gives "eno:from:link".
		return EDGE_PREFIX + "to:" + enoviaRelation;
	}

	@Override
	public String getFromType(final String enoviaRelation) {
		return EDGE_PREFIX + "from:" + enoviaRelation;
	}

	@Override
	public String getBOType(final String botype) {
		return BUSINESS_NODE_PREFIX + ":" + botype;
	}

	@Override
	public String getRELType(final String reltype) {
		return RELATION_NODE_PREFIX + ":" + reltype;
	}

	@Override
	public String getBOURI(final String id) {
		// Same shape as getBOType, so type names and ids share the "eno:bo:" space; id "123" gives
		// "eno:bo:123".
		return BUSINESS_NODE_PREFIX + ":" + id;
	}

	@Override
	public String getRELURI(final String id) {
		return RELATION_NODE_PREFIX + ":" + id;
	}

	@Override
	public String getSelectableForDocumentURI() {
		// Document URIs come from the "physicalid" selectable.
		return MQL_PHYSICALID;
	}

	@Override
	public String consolidatedAttributePrefix() {
		return EDGE_PREFIX + "consolidation:";
	}

	@Override
	public boolean isTypeHierarchySupportedBySDC() {
		return this.isTypeInheritanceSupportedBySDC;
	}

	/**
	 * Returns this so the call can be chained right after construction.
	 */
	public DefaultSDCObjectGraphMapper withTypeHierarchySupportedBySDC(
			final boolean value) {
		this.isTypeInheritanceSupportedBySDC = value;
		return this;
	}

	@Override
	public String getBusinessObjectGenericType(){
		// Same text as BUSINESS_NODE_PREFIX, without the colon that getBOType adds.
		return EDGE_PREFIX + "bo";
	}

	@Override
	public String getRelationshipGenericType(){
		return EDGE_PREFIX + "co";
	}

	@Override
	public String getGenericFromType(){
		return EDGE_PREFIX + "from";
	}

	@Override
	public String getGenericToType(){
		return EDGE_PREFIX + "to";
	}

	@Override
	public boolean isGenericArcBuild(){
		// Always true; no field or setter changes it.
		return true;
	}

	/**
	 * Read by isTypeHierarchySupportedBySDC and changed only through
	 * withTypeHierarchySupportedBySDC.
	 */
	private boolean isTypeInheritanceSupportedBySDC = false;
}
