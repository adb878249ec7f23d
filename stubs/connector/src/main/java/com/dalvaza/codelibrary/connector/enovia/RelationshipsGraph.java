// Stand-in for the maker's ENOVIA connector library (schema graph): see README.md.
package com.dalvaza.codelibrary.connector.enovia;

import com.dalvaza.codelibrary.connector.enovia.context.SafeContext;
import com.dalvaza.codelibrary.connector.enovia.mql.ast.EnoviaObject;

import matrix.util.MatrixException;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The ENOVIA schema as a graph: business types (loaded by {@link #withAttributes()} or given by
 * {@link #withBOHierarchy(Map)}) linked by relationships from their from type to their to type.
 */
public class RelationshipsGraph {

  /** A business object type or a relationship, with its attributes (inherited ones too; null until loaded). */
  public static class Node {
    private final String name;
    Set<String> attributes = null;

    Node(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }

    public Set<String> getAttributes() {
      return attributes;
    }
  }

  public static class Relationship extends Node {
    private final String fromType;
    private final String toType;

    Relationship(String name, String fromType, String toType) {
      super(name);
      this.fromType = fromType;
      this.toType = toType;
    }

    /** The type at the given end. */
    public String getEndType(EnoviaObject.End end) {
      return end == EnoviaObject.End.FROM ? fromType : toType;
    }
  }

  private final SafeContext context;
  private final Map<String, Relationship> relationships = new LinkedHashMap<String, Relationship>();
  private final Map<String, Node> busTypes = new LinkedHashMap<String, Node>();

  public RelationshipsGraph(SafeContext context) throws MatrixException {
    this.context = context;
    for (Map.Entry<String, Map<String, List<String>>> rel : context.list("list relation * select fromtype totype").entrySet()) {
      relationships.put(rel.getKey(), new Relationship(rel.getKey(), first(rel.getValue().get("fromtype")), first(rel.getValue().get("totype"))));
    }
  }

  /** Loads the business types and the attributes of business types and relationships. */
  public RelationshipsGraph withAttributes() throws MatrixException {
    for (Map.Entry<String, Map<String, List<String>>> type : context.list("list type * select attribute").entrySet()) {
      if (!busTypes.containsKey(type.getKey())) {
        busTypes.put(type.getKey(), new Node(type.getKey()));
      }
      busTypes.get(type.getKey()).attributes = attributes(type.getValue());
    }
    for (Map.Entry<String, Map<String, List<String>>> rel : context.list("list relation * select attribute").entrySet()) {
      if (relationships.containsKey(rel.getKey())) {
        relationships.get(rel.getKey()).attributes = attributes(rel.getValue());
      }
    }
    return this;
  }

  /** Adds the business types of the hierarchy. */
  public RelationshipsGraph withBOHierarchy(Map<String, ExportClassHierarchy.TypeHierarchy> hierarchy) {
    for (String type : hierarchy.keySet()) {
      if (!busTypes.containsKey(type)) {
        busTypes.put(type, new Node(type));
      }
    }
    return this;
  }

  public Node getBusType(String name) throws UnknownBusinessObjectType {
    Node type = busTypes.get(name);
    if (type == null) {
      throw new UnknownBusinessObjectType(name);
    }
    return type;
  }

  public Relationship getRelationship(String name) throws UnknownRelationshipType {
    Relationship rel = relationships.get(name);
    if (rel == null) {
      throw new UnknownRelationshipType(name);
    }
    return rel;
  }

  private static Set<String> attributes(Map<String, List<String>> selected) {
    List<String> attributes = selected.get("attribute");
    return attributes == null ? Collections.<String>emptySet() : new HashSet<String>(attributes);
  }

  private static String first(List<String> values) {
    return values == null ? null : values.get(0);
  }
}
