/*
 * Extends the addition wrapper with deletions for an existing object type. The constructor groups
 * the field deletions from FieldChanges by the name of their fields group, creating one
 * ObjectTypeFields per group and one Field per deletion linked back to it; getDeletions then
 * returns that map. Before producing processors, it adds an Emit rule when the wrapped type is
 * indexed.
 */
package com.dalvaza.sxi.impl.config.transform;

import com.dalvaza.codelibrary.connector.enovia.mql.visitor.IndexingScope;
import com.dalvaza.sxi.config.api.changes.ObjectTypeChanges;
import com.dalvaza.sxi.config.api.sdc.metaexp.Emit;
import com.dalvaza.sxi.config.api.sdc.metaexp.Processor;
import com.dalvaza.sxi.config.api.xml.Field;
import com.dalvaza.sxi.config.api.xml.Indexer;
import com.dalvaza.sxi.config.api.xml.ObjectType;
import com.dalvaza.sxi.config.api.xml.ObjectTypeFields;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Wraps BOTYPE/RELATIONSHIPTYPE change or BOTFIELDS change */
public class ObjectTypeChangeWrapper extends ObjectTypeAdditionWrapper implements ObjectTypeChanges {
    public ObjectTypeChangeWrapper(ObjectType objectType, final String name, IndexingScope.FieldChanges changes) {
        super(objectType, name, changes);

        // Example: deletions (A, f1), (A, f2), (B, f3) give two groups, A holding two fields and B
        // holding one, each in deletion order.
        for (final IndexingScope.FieldChange deletion : changes.getDeletions()) {
            String otf = deletion.objectTypeFields;

            ObjectTypeFields otfDeletes = deletions.get(otf);

            if (otfDeletes == null) {
                otfDeletes = new ObjectTypeFields() { // <OBJECTTYPEFIELDS>
                    @Override public String getName() { return otf; }
                    @Override public String getApplication() { throw new UnsupportedOperationException(); }
                    @Override public void add(ObjectTypeFields value) { throw new UnsupportedOperationException(); }
                    @Override public void remove(ObjectTypeFields value) { throw new UnsupportedOperationException(); }
                    @Override public List<Map.Entry<String, String>> getAdditionalAttributes() { throw new UnsupportedOperationException(); }
                    @Override public List<Map.Entry<String, List<Map.Entry<String, String>>>> getAdditionalElements() {
                        throw new UnsupportedOperationException();
                    }
                    @Override public Indexer getTopObject() { throw new UnsupportedOperationException(); }

                    // Only the field list is usable; it is mutable so the constructor can add
                    // deletions to it after the group is stored in the map.
                    @Override public List<Field> getFields() { return fields; }

                    private final List<Field> fields = new ArrayList<>();
                };

                deletions.put(
                    otf,
                    otfDeletes);
            }

            // A copy is needed because otfDeletes is reassigned above and so cannot be captured by
            // the anonymous Field; the copy lets getTopObject return the group.
            final ObjectTypeFields otfDeletesF = otfDeletes;

            otfDeletes.getFields().add(new Field() { // <FIELD>
                @Override public String getName() { return deletion.name; }
                @Override public String getSelectable() { return deletion.selectable; }
                @Override public ObjectTypeFields getTopObject() { return otfDeletesF; }

                @Override public List<Map.Entry<String, String>> getAdditionalAttributes() { throw new UnsupportedOperationException(); }
                @Override public List<Map.Entry<String, List<Map.Entry<String, String>>>> getAdditionalElements() {
                    throw new UnsupportedOperationException();
                }
            }); // </FIELD>
        }
    }

    public ObjectTypeChangeWrapper(String type, IndexingScope.FieldChanges value) {
        this(null, type, value);
    }

    @Override
    public Map<String, ObjectTypeFields> getDeletions() {
        return deletions;
    }

    @Override
    public List<String> getDeletedObjectTypeFields() {
        //! TODO in if xlstransform: remove objectTypesFields
        return Collections.emptyList();
    }

    @Override
    public List<? extends Processor> getSDCConfigs() {
        // For an indexed type, the Emit rule is added to the shared aggregation-rule list, so the
        // base class sees a non-empty list and returns a processor even when no other rules were
        // given.
        if (getObjectType().isIndex()) {
            getChanges().aggregationRules.add(new Emit());
        }
        return super.getSDCConfigs();
    }

    //! In some cases this map might be empty
    private final HashMap<String, ObjectTypeFields> deletions = new HashMap<>();
}
