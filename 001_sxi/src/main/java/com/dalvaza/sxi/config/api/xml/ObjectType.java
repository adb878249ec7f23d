/*
 * A business object type or relationship type, told apart by Type, with index and active flags and
 * its field sets keyed by string; add and remove take a vault string.
 */
package com.dalvaza.sxi.config.api.xml;

import java.util.Map;

public interface ObjectType extends XMLElement<IndexedVaults> {

    public static enum Type {
        BOTYPE, RELATIONSHIPTYPE
    }

    public Type getType();

    public String getName();

    public boolean isIndex();

    public Map<String, ObjectTypeFields> getObjectTypeFields();

    public void add(String vault, ObjectTypeFields objectTypeFields);

    public void remove(String vault);

    public boolean isActive();

    public void setActive(boolean active);

    public void setIsIndex(boolean isIndex);

}
