/*
 * Describes one object type's pending index-configuration changes, built from an
 * IndexingScope.FieldChanges, as an ObjectTypeAddition. It serves new types, where only a name and
 * a kind are known, and, through the protected constructor used by ObjectTypeChangeWrapper,
 * existing types backed by an ObjectType. Added fields are exposed lazily as a single generated
 * fields group, and aggregation rules as at most one processor chosen by the object kind.
 */
package com.dalvaza.sxi.impl.config.transform;

import com.dalvaza.codelibrary.connector.enovia.mql.visitor.IndexingScope;
import com.dalvaza.sxi.config.api.changes.ObjectTypeAddition;
import com.dalvaza.sxi.config.api.sdc.metaexp.AggExps;
import com.dalvaza.sxi.config.api.sdc.metaexp.BOProcessor;
import com.dalvaza.sxi.config.api.sdc.metaexp.Processor;
import com.dalvaza.sxi.config.api.sdc.metaexp.RelProcessor;
import com.dalvaza.sxi.config.api.xml.Field;
import com.dalvaza.sxi.config.api.xml.Indexer;
import com.dalvaza.sxi.config.api.xml.ObjectType;
import com.dalvaza.sxi.config.api.xml.ObjectTypeFields;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Wraps BOTYPE/RELATIONSHIPTYPE addition or BOTFIELDS addition */
public class ObjectTypeAdditionWrapper implements ObjectTypeAddition {
    @Override
    public ObjectType getObjectType() {
        // Only the protected constructor can supply an ObjectType; wrappers made by the public
        // constructor hold null and fail here with IllegalAccessError.
        if (objectType == null)
            throw new IllegalAccessError("This method should not be called on object type addition.");

        return objectType;
    }

    /**
     * Constructor for a type that does not exist yet: name and changes must be non-null, and the
     * kind selects the processor class in getSDCConfigs.
     */
    public ObjectTypeAdditionWrapper(
        String type,
        ObjectType.Type kindOfObject,
        IndexingScope.FieldChanges changes)
    {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(changes);

        this.objectType = null;
        this.type = type;
        this.kind = kindOfObject;

        this.changes = changes;
    }

    /**
     * Constructor for an existing type; the kind is taken from the ObjectType and stays null when
     * none is given.
     */
    protected ObjectTypeAdditionWrapper(
            ObjectType objectType,
            String name,
            IndexingScope.FieldChanges changes)
    {
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(changes);

        this.objectType = objectType;
        this.type = name;
        this.kind = objectType == null ? null : objectType.getType();

        this.changes = changes;
    }

    @Override
    public String getName() {
        return type;
    }

    @Override
    public List<String> getPolicies() {
        // Ignored at least for now. Do we really want to implement this?
        return Collections.emptyList();
    }

    @Override
    public boolean isInheritField() {
        // TODO should we match the behavior of the generated index.xml?
        // i.e. objectType.isInheritField
        return true;
    }


    @Override
    public Map<String, ObjectTypeFields> getAdditions() {
        // Built on first call and cached, so later calls return the same map; whether the
        // generated group exists is decided by the additions present at that first call.
        if (additions == null) {
            additions = new HashMap<>();

            if (changes.additions.size() != 0) {
                // The group's name is derived from the type name, e.g. type Part gives
                // __generated_Part.
                final String botfName = "__generated_" + getName();

                additions.put(
                    botfName,
                    new ObjectTypeFields() {
                        @Override public String getName() { return botfName; }
                        @Override public String getApplication() { return null; }
                        @Override public List<Field> getFields() {
                            // Each call copies the current additions and returns a lazy
                            // transformed view, so every read of an element builds a new Field
                            // adapter over the IndexingScope.Field.
                            return Lists.transform(
                                new ArrayList<>(changes.additions), // shallow copy
                                new Function<IndexingScope.Field, Field>() {
                                    @Override public Field apply(final IndexingScope.Field input) {
                                        return new Field() {
                                            @Override public String getName() { return input.name; }
                                            @Override public String getSelectable() { return input.mqlselect; }
                                            @Override public Iterable<Map.Entry<String, String>> getAdditionalAttributes() {
                                                return input.getAdditionalAttributes();
                                            }

                                            @Override public ObjectTypeFields getTopObject() { throw new UnsupportedOperationException(); }
                                            @Override public List<Map.Entry<String, List<Map.Entry<String, String>>>> getAdditionalElements() {
                                                throw new UnsupportedOperationException();
                                            }
                                        };
                                    }
                                }
                            );
                        }
                        // The generated group is read-only here: mutators and attributes not
                        // derived from the field changes throw UnsupportedOperationException.
                        @Override public void add(ObjectTypeFields value) { throw new UnsupportedOperationException(); }
                        @Override public void remove(ObjectTypeFields value) { throw new UnsupportedOperationException(); }

                        // TODO clarify what we want to do here
                        @Override public List<Map.Entry<String, String>> getAdditionalAttributes() { throw new UnsupportedOperationException(); }
                        @Override public Indexer getTopObject() { throw new UnsupportedOperationException(); }
                        @Override public List<Map.Entry<String, List<Map.Entry<String, String>>>> getAdditionalElements() {
                            throw new UnsupportedOperationException();
                        }
                    });
            }
        }

        return additions;
    }

    @Override
    public List<? extends Processor> getSDCConfigs() {

        // No aggregation rules means no processor; otherwise there is exactly one, a RelProcessor
        // for relationship types or a BOProcessor for business-object types, named after the type
        // and given the rules list as it stands.
        if (changes.aggregationRules.size() != 0) {
            switch(kind) {
                case RELATIONSHIPTYPE:
                    return Arrays.asList(
                        new RelProcessor(getName(), new AggExps(changes.aggregationRules)));
                case BOTYPE:
                    return Arrays.asList(
                        new BOProcessor(getName(), new AggExps(changes.aggregationRules)));
                default:
                    throw new IllegalArgumentException("Unknown kind of object: " + kind);
            }
        } else {
            return Collections.emptyList();
        }
    }

    /** Impl detail, used by {@link ObjectTypeChangeWrapper} */
    protected IndexingScope.FieldChanges getChanges() {
        // Returns the live FieldChanges, so a subclass can add aggregation rules before this class
        // reads them.
        return changes;
    }

    private final ObjectType.Type kind;
    //! May be null because {@link ObjectTypeAddition} may wrap only additions
    protected final ObjectType objectType;
    private final String type;
    private final IndexingScope.FieldChanges changes;
    /**
     * Null until getAdditions first runs.
     */
    private HashMap<String, ObjectTypeFields> additions;
}
