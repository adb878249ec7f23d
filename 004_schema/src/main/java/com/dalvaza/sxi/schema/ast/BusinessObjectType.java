/*
 * Business object type: AbstractType's attributes and relationships plus the policies taken from a
 * BODescription and a flag for indexing sub types.
 */
package com.dalvaza.sxi.schema.ast;

import com.dalvaza.sxi.schema.SchemaExplorer;
import com.dalvaza.sxi.schema.SchemaExplorer.BODescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Enovia business object type.
 */
public class BusinessObjectType extends AbstractType<BusinessObjectType> {
	public BusinessObjectType(final String name) {
		super(name);
	}

	/**
	 * Policies are appended to a list, so filling twice repeats them, while attributes and
	 * relationships land in a map and sets.
	 */
	public void fill(final SchemaExplorer explorer, final BODescription desc) {
		super.fill(explorer, desc);
		policies.addAll(desc.policies);
	}

	public boolean isIndexChildType() {
		return indexChildType;
	}

	/**
	 * Whether the sub types of this type are indexed with it.
	 */
	public void setIndexChildType(final boolean indexChildType) {
		this.indexChildType = indexChildType;
	}

	public List<String> getPolicies() {
		return policies;
	}

	private boolean indexChildType = false;
	private final List<String> policies = new ArrayList<String>();
}
