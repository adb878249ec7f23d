// Stand-in for the maker's ENOVIA connector library (indexing scope): see README.md.
package com.dalvaza.codelibrary.connector.enovia.mql.visitor;

import com.dalvaza.codelibrary.connector.enovia.mql.ast.EnoviaObject;
import com.dalvaza.sxi.config.api.sdc.metaexp.AggExp;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** What the index needs of each type: business object types and relationships, by name. */
public class IndexingScope {

  /** A FIELD to add. */
  public static class Field {
    public final String name;
    public final String mqlselect;
    private final List<Map.Entry<String, String>> additionalAttributes = new ArrayList<Map.Entry<String, String>>();

    public Field(String name, String mqlselect, Iterable<Map.Entry<String, String>> additionalAttributes) {
      this.name = name;
      this.mqlselect = mqlselect;
      for (Map.Entry<String, String> attribute : additionalAttributes) {
        this.additionalAttributes.add(new AbstractMap.SimpleImmutableEntry<String, String>(attribute));
      }
    }

    public Iterable<Map.Entry<String, String>> getAdditionalAttributes() {
      return additionalAttributes;
    }
  }

  /** A FIELD to remove from a group of fields (BOTYPEFIELDS / RELATIONSHIPTYPEFIELDS). */
  public static class FieldChange {
    public final String objectTypeFields;
    public final String name;
    public final String selectable;

    public FieldChange(String objectTypeFields, String name, String selectable) {
      this.objectTypeFields = objectTypeFields;
      this.name = name;
      this.selectable = selectable;
    }
  }

  /** The changes of one type; an empty one only asks for the type to be fetched. */
  public static class FieldChanges {
    public final List<Field> additions = new ArrayList<Field>();
    public final Set<AggExp> aggregationRules = new LinkedHashSet<AggExp>();
    private final List<FieldChange> deletions = new ArrayList<FieldChange>();

    public List<FieldChange> getDeletions() {
      return deletions;
    }
  }

  private final Map<String, FieldChanges> boFields = new LinkedHashMap<String, FieldChanges>();
  public final Map<String, FieldChanges> relFields = new LinkedHashMap<String, FieldChanges>();

  public Map<String, FieldChanges> getBusinessObjectFields() {
    return boFields;
  }

  /** Registers the root type of the path. */
  public void registerObjectForIndexing(EnoviaObject path) {
    changesOf(path);
  }

  /** The changes of the object's type, registered when new. */
  FieldChanges changesOf(EnoviaObject o) {
    Map<String, FieldChanges> fields = o.getKind() == EnoviaObject.Kind.CONNECTION ? relFields : boFields;
    FieldChanges changes = fields.get(o.getType());
    if (changes == null) {
      changes = new FieldChanges();
      fields.put(o.getType(), changes);
    }
    return changes;
  }
}
