/*
 * Prints the whole schema as XML text line by line: business types first, then relationship types,
 * each in name order because both maps are TreeMaps, with attributes and from and to relationships
 * as child elements. Every name passes through escape, and the stream is flushed at the end.
 */
package com.dalvaza.sxi.schema.visitor;

import com.dalvaza.sxi.schema.ast.AbstractType;
import com.dalvaza.sxi.schema.ast.BusinessObjectType;
import com.dalvaza.sxi.schema.ast.RelationshipType;
import com.dalvaza.sxi.schema.ast.Schema;

import java.util.Map.Entry;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Writes the schema as one XML document.
 */
public class XmlVisitor extends Visitor {
	@Override
	public String getName() {
		return "xml";
	}

	@Override
	public void visitSchema(final Schema schema) {
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.println("<schema>");
		for (final BusinessObjectType t: schema.boTypes.values()) {
			// kindof adds its attribute only when a parent type is set; indexChildType prints as
			// true or false.
			out.println("  <businessType name=\"" + escape(t.getName()) + "\"" + kindof(t)
					+ " indexChildType=\"" + t.isIndexChildType() + "\">");
			visitFields(t);
			for (final String policy: t.getPolicies()) {
				out.println("    <policy name=\"" + escape(policy) + "\"/>");
			}
			out.println("  </businessType>");
		}
		for (final RelationshipType t: schema.relTypes.values()) {
			out.println("  <relationshipType name=\"" + escape(t.getName()) + "\"" + kindof(t) + ">");
			visitFields(t);
			out.println("  </relationshipType>");
		}
		out.println("</schema>");
		out.flush();
	}

	private void visitFields(final AbstractType<?> t) {
		for (final Entry<String, String> attribute: t.getAttributes().entrySet()) {
			// An attribute of unknown type gets no type attribute at all rather than an empty one.
			out.println("    <attribute name=\"" + escape(attribute.getKey()) + "\""
					+ (attribute.getValue() == null ? "" : " type=\"" + escape(attribute.getValue()) + "\"") + "/>");
		}
		for (final String rel: t.getFromRelationships()) {
			out.println("    <fromRelationship name=\"" + escape(rel) + "\"/>");
		}
		for (final String rel: t.getToRelationships()) {
			out.println("    <toRelationship name=\"" + escape(rel) + "\"/>");
		}
	}

	private static String kindof(final AbstractType<?> t) {
		return t.getKindof() == null ? "" : " kindof=\"" + escape(t.getKindof().getName()) + "\"";
	}

	private static String escape(final String s) {
		// Commons Lang escapeXml replaces &, <, >, " and ' with entities, so a name holding a
		// quote cannot end its attribute early.
		return StringEscapeUtils.escapeXml(s);
	}
}
