// Stand-in for the maker's ENOVIA connector library (path checker): see README.md.
package com.dalvaza.codelibrary.connector.enovia.mql.visitor;

import com.dalvaza.codelibrary.connector.enovia.ExportClassHierarchy;
import com.dalvaza.codelibrary.connector.enovia.RelationshipsGraph;
import com.dalvaza.codelibrary.connector.enovia.UnknownBusinessObjectType;
import com.dalvaza.codelibrary.connector.enovia.UnknownRelationshipType;
import com.dalvaza.codelibrary.connector.enovia.mql.ast.EnoviaObject;
import com.dalvaza.codelibrary.connector.enovia.mql.ast.Selectable;

import java.util.Map;
import java.util.Set;

/** Checks a parsed path against the schema and records the type reached at each hop. */
public class BoTypeExpander {
  private final Map<String, ExportClassHierarchy.TypeHierarchy> hierarchy;
  private final RelationshipsGraph graph;

  public BoTypeExpander(Map<String, ExportClassHierarchy.TypeHierarchy> hierarchy, RelationshipsGraph graph) {
    this.hierarchy = hierarchy;
    this.graph = graph;
  }

  /**
   * @return true when the path leaves its root type or calls a JPO, false for a selectable on the root type itself
   * @throws IllegalArgumentException when the path leaves a type from an end of a relationship that it does not
   *         stand at, or selects an attribute that the type reached lacks
   */
  public boolean expand(EnoviaObject path) throws UnknownRelationshipType, UnknownBusinessObjectType {
    EnoviaObject o = path;
    for (; o.getNext() != null; o = o.getNext()) {
      RelationshipsGraph.Relationship rel = graph.getRelationship(o.getRelationship());
      String endType = rel.getEndType(o.getEnd());
      if (o.getKind() == EnoviaObject.Kind.CONNECTION) {
        o.getNext().setType(endType);
      } else if (!isKindOf(o.getType(), endType)) {
        throw new IllegalArgumentException(o.getType() + " is not the " + o.getEnd().name().toLowerCase()
            + " type of relationship " + rel.getName() + " (" + endType + ")");
      }
    }
    Selectable selectable = o.getSelectable();
    if (selectable.getKind() == Selectable.Kind.ATTRIBUTE) {
      Set<String> attributes = o.getKind() == EnoviaObject.Kind.CONNECTION
          ? graph.getRelationship(o.getType()).getAttributes()
          : graph.getBusType(o.getType()).getAttributes();
      if (attributes != null && !attributes.contains(selectable.getName())) {
        throw new IllegalArgumentException("No attribute " + selectable.getName() + " on " + o.getType());
      }
    }
    return path.getNext() != null || selectable.getKind() == Selectable.Kind.PROGRAM;
  }

  private boolean isKindOf(String type, String ancestor) {
    for (String t = type; t != null; t = hierarchy.containsKey(t) ? hierarchy.get(t).getParent() : null) {
      if (t.equals(ancestor)) {
        return true;
      }
    }
    return false;
  }
}
