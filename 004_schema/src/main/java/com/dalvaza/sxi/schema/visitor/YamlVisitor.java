/*
 * Prints the schema as YAML by hand: a businessTypes mapping and a relationshipTypes mapping keyed
 * by type name, in name order, two spaces per level. Every scalar goes through quote, and lists
 * are written inline.
 */
package com.dalvaza.sxi.schema.visitor;

import com.dalvaza.sxi.schema.ast.AbstractType;
import com.dalvaza.sxi.schema.ast.BusinessObjectType;
import com.dalvaza.sxi.schema.ast.RelationshipType;
import com.dalvaza.sxi.schema.ast.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;

import org.apache.commons.lang.StringUtils;

/**
 * Writes the schema as one YAML document: business and relationship types by name.
 */
public class YamlVisitor extends Visitor {
	@Override
	public String getName() {
		return "yaml";
	}

	@Override
	public void visitSchema(final Schema schema) {
		// An empty map prints as {} on the key line, so the key reads as an empty mapping rather
		// than null.
		out.println("businessTypes:" + (schema.boTypes.isEmpty() ? " {}" : ""));
		for (final BusinessObjectType t: schema.boTypes.values()) {
			visitType(t);
			// Printed after visitType at the same four-space indent, so these keys join that
			// type's mapping.
			out.println("    indexChildType: " + t.isIndexChildType());
			out.println("    policies: " + list(t.getPolicies()));
		}
		out.println("relationshipTypes:" + (schema.relTypes.isEmpty() ? " {}" : ""));
		for (final RelationshipType t: schema.relTypes.values()) {
			visitType(t);
		}
		out.flush();
	}

	private void visitType(final AbstractType<?> t) {
		out.println("  " + quote(t.getName()) + ":");
		if (t.getKindof() != null) {
			out.println("    kindof: " + quote(t.getKindof().getName()));
		}
		out.println("    attributes:" + (t.getAttributes().isEmpty() ? " {}" : ""));
		for (final Entry<String, String> attribute: t.getAttributes().entrySet()) {
			// An unknown attribute type prints as bare null, which YAML reads as a null value.
			out.println("      " + quote(attribute.getKey()) + ": "
					+ (attribute.getValue() == null ? "null" : quote(attribute.getValue())));
		}
		out.println("    fromRelationships: " + list(t.getFromRelationships()));
		out.println("    toRelationships: " + list(t.getToRelationships()));
	}

	private static String list(final Iterable<String> names) {
		final List<String> quoted = new ArrayList<String>();
		for (final String name: names) {
			quoted.add(quote(name));
		}
		return "[" + StringUtils.join(quoted, ", ") + "]";
	}

	/**
	 * Plain words stay as they are, anything else is double quoted.
	 */
	private static String quote(final String s) {
		// Example: Part and EBOM stay bare; Part Specification has a space and is quoted; Yes, On
		// or NULL lower-case to words YAML may read as booleans or null, so they are quoted too.
		if (s.matches("[A-Za-z][A-Za-z0-9_]*")
				&& ! s.toLowerCase().matches("y|n|yes|no|true|false|on|off|null")) {
			return s;
		}
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again: a"b becomes "a\"b".
		return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}
}
