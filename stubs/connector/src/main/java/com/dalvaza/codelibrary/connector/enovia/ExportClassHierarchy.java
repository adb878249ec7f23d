// Stand-in for the maker's ENOVIA connector library (business type hierarchy): see README.md.
package com.dalvaza.codelibrary.connector.enovia;

import com.dalvaza.codelibrary.connector.enovia.context.SafeContextFactory;

import matrix.db.Context;
import matrix.util.MatrixException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ExportClassHierarchy {

  /** A business type's parent (null for a top type) and direct children. */
  public static class TypeHierarchy {
    private final String parent;
    private final List<String> children;

    public TypeHierarchy(String parent, List<String> children) {
      this.parent = parent;
      this.children = children;
    }

    public String getParent() {
      return parent;
    }

    public List<String> getChildren() {
      return children;
    }
  }

  /** Each business type of the schema, by name. */
  public static Map<String, TypeHierarchy> buildHierarchy(Context context) throws MatrixException {
    Map<String, TypeHierarchy> hierarchy = new LinkedHashMap<String, TypeHierarchy>();
    Map<String, Map<String, List<String>>> types = new SafeContextFactory()
        .create(context, false, Logger.getLogger(ExportClassHierarchy.class))
        .list("list type * select derived derivative");
    for (Map.Entry<String, Map<String, List<String>>> type : types.entrySet()) {
      List<String> parent = type.getValue().get("derived");
      List<String> children = type.getValue().get("derivative");
      hierarchy.put(type.getKey(), new TypeHierarchy(parent == null ? null : parent.get(0),
          children == null ? new ArrayList<String>() : children));
    }
    return hierarchy;
  }
}
