package com.dalvaza.sxi.schema.ast;

import com.dalvaza.sxi.schema.SchemaExplorer;
import com.dalvaza.sxi.schema.SchemaExplorer.TypeDescription;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * What business object and relationship types have in common: a name, a parent type,
 * attributes with their types, `from' and `to' relationships.
 */
public abstract class AbstractType<T extends AbstractType<T>> {
	public AbstractType(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * null for a top type. SchemaExplorerTest shows that Part has no kindof.
	 */
	public T getKindof() {
		return kindof;
	}

	public void setKindof(final T kindof) {
		this.kindof = kindof;
	}

	/**
	 * Attribute names to their types (null where Enovia does not know the attribute).
	 */
	public Map<String, String> getAttributes() {
		return attributes;
	}

	public Set<String> getFromRelationships() {
		return fromRelationships;
	}

	public Set<String> getToRelationships() {
		return toRelationships;
	}

	/**
	 * Takes only the immediate attributes, so inherited ones stay with the parent type. An
	 * attribute's type may be null. Repeated names collapse in the sorted sets.
	 */
	protected void fill(final SchemaExplorer explorer, final TypeDescription desc) {
		for (final String attribute: desc.immediateAttributes) {
			attributes.put(attribute, explorer.getAttributeType(attribute));
		}
		fromRelationships.addAll(desc.fromrels);
		toRelationships.addAll(desc.torels);
	}

	private final String name;
	private T kindof = null;
	/**
	 * Sorted maps and sets keep the writers' output in name order, so it is stable from run to
	 * run.
	 */
	private final Map<String, String> attributes = new TreeMap<String, String>();
	private final Set<String> fromRelationships = new TreeSet<String>();
	private final Set<String> toRelationships = new TreeSet<String>();
}
