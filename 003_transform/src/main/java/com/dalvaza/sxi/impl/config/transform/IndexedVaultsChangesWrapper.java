/*
 * Presents a set of indexed vaults together with indexing-scope field changes, sorting those
 * changes per object kind when constructed. Business-object and relationship changes are each
 * split by name: a name already present among the vaults' types becomes an ObjectTypeChangeWrapper
 * over that type, and an unknown name becomes an ObjectTypeAdditionWrapper carrying the kind. The
 * four resulting lists are filled only by the constructor and handed out by the getters.
 */
package com.dalvaza.sxi.impl.config.transform;

import com.dalvaza.codelibrary.connector.enovia.mql.visitor.IndexingScope;
import com.dalvaza.sxi.config.api.changes.IndexedVaultsChanges;
import com.dalvaza.sxi.config.api.changes.ObjectTypeAddition;
import com.dalvaza.sxi.config.api.changes.ObjectTypeChanges;
import com.dalvaza.sxi.config.api.xml.IndexedVaults;
import com.dalvaza.sxi.config.api.xml.ObjectType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Wraps changes in index vaults. */
public class IndexedVaultsChangesWrapper implements IndexedVaultsChanges {
    private final IndexedVaults reference;

    public IndexedVaultsChangesWrapper(IndexedVaults reference, IndexingScope indexingScope) {
        this.reference = reference;

        // The list fields are initialized before this constructor body runs, so they already exist
        // when the dispatch calls fill them.
        dispatchObjectTypeChanges(
            ObjectType.Type.BOTYPE,
            reference.getBusinessObjectTypes(),
            indexingScope.getBusinessObjectFields(),
            botAdditions,
            botChanges
        );

        dispatchObjectTypeChanges(
            ObjectType.Type.RELATIONSHIPTYPE,
            reference.getRelationshipTypes(),
            indexingScope.relFields,
            relAdditions,
            relChanges
        );
    }

    @Override
    public IndexedVaults getIndexedVaults() {
        return reference;
    }

    /**
     * Returns the internal list itself rather than a copy, so changes made through it are seen by
     * later callers.
     */
    public List<ObjectTypeChanges> getBusinessObjectTypeChanges() {
        return botChanges;
    }

    public List<ObjectTypeChanges> getRelationshipTypeChanges() {
        return relChanges;
    }

    @Override
    public List<ObjectTypeAddition> getBusinessObjectTypeAdditions() {
        return botAdditions;
    }

    @Override
    public List<ObjectTypeAddition> getRelationshipTypeAdditions() {
        return relAdditions;
    }

    /** Sorts field changes into changes of known object types and additions of new ones. */
    private void dispatchObjectTypeChanges(
        ObjectType.Type type,
        Map<String, ObjectType> types,
        Map<String, IndexingScope.FieldChanges> changes,
        List<ObjectTypeAddition> additions,
        List<ObjectTypeChanges> changesL)
    {
        // Entries are processed in the iteration order of the changes map, which therefore sets
        // the order of the output lists.
        for (Map.Entry<String, IndexingScope.FieldChanges> bot : changes.entrySet()) {
            String name = bot.getKey();

            ObjectType objectType = types.get(name);

            // A name found in the reference map, e.g. an existing type "Part", is a change to that
            // type; a name missing from it is a new type of the given kind.
            if (objectType != null) {
                changesL.add(new ObjectTypeChangeWrapper(objectType, name, bot.getValue()));
            } else {
                additions.add(new ObjectTypeAdditionWrapper(name, type, bot.getValue()));
            }
        }
    }

    private final List<ObjectTypeChanges> botChanges = new ArrayList<>();
    private final List<ObjectTypeChanges> relChanges = new ArrayList<>();
    private final List<ObjectTypeAddition> botAdditions = new ArrayList<>();
    private final List<ObjectTypeAddition> relAdditions = new ArrayList<>();
}
