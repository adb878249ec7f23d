/*
 * Field list for one named type and application; its top object is Indexer, and add and remove
 * take another instance of the same kind.
 */
package com.dalvaza.sxi.config.api.xml;

import java.util.List;

public interface ObjectTypeFields extends XMLElement<Indexer> {

    public abstract String getName();

    public abstract String getApplication();

    public abstract List<Field> getFields();

    public abstract void add(ObjectTypeFields objectTypeFields);

    public abstract void remove(ObjectTypeFields that);
}
