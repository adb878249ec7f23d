/*
 * Describes one object type to add, with its ObjectType, settings, field groups keyed by name and
 * processors. ConfigUpdater hands the whole description to the IndexedVaults target.
 */
package com.dalvaza.sxi.config.api.changes;

import com.dalvaza.sxi.config.api.sdc.metaexp.Processor;
import com.dalvaza.sxi.config.api.xml.ObjectType;
import com.dalvaza.sxi.config.api.xml.ObjectTypeFields;

import java.util.List;
import java.util.Map;

public interface ObjectTypeAddition {

  public ObjectType getObjectType();

  public String getName();

  public List<String> getPolicies();

  public boolean isInheritField();

  public Map<String,ObjectTypeFields> getAdditions();

  public List<? extends Processor> getSDCConfigs();
}
