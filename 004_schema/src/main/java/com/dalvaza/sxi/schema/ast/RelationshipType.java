/*
 * Relationship type with nothing beyond AbstractType; fill only narrows the accepted description
 * to RELDescription and delegates.
 */
package com.dalvaza.sxi.schema.ast;

import com.dalvaza.sxi.schema.SchemaExplorer;
import com.dalvaza.sxi.schema.SchemaExplorer.RELDescription;

/**
 * Enovia relationship type.
 */
public class RelationshipType extends AbstractType<RelationshipType> {
	public RelationshipType(final String name) {
		super(name);
	}

	public void fill(final SchemaExplorer explorer, final RELDescription desc) {
		super.fill(explorer, desc);
	}
}
