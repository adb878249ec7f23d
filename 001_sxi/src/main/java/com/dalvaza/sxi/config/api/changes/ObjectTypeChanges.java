/*
 * Extends an addition with removals: field entries to delete under each group key, and names of
 * whole groups to drop.
 */
package com.dalvaza.sxi.config.api.changes;

import com.dalvaza.sxi.config.api.xml.ObjectTypeFields;

import java.util.List;
import java.util.Map;

public interface ObjectTypeChanges extends ObjectTypeAddition {

  public Map<String,ObjectTypeFields> getDeletions();

  public List<String> getDeletedObjectTypeFields();

}
