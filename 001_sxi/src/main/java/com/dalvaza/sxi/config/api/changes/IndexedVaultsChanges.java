/*
 * Gathers, for one IndexedVaults target, the type additions and type changes that
 * Visitor.applyVaults applies in turn.
 */
package com.dalvaza.sxi.config.api.changes;

import com.dalvaza.sxi.config.api.xml.IndexedVaults;

import java.util.List;

public interface IndexedVaultsChanges {
  public IndexedVaults getIndexedVaults();

  public List<ObjectTypeChanges> getBusinessObjectTypeChanges();

  public List<ObjectTypeChanges> getRelationshipTypeChanges();

  public List<ObjectTypeAddition> getBusinessObjectTypeAdditions();

  public List<ObjectTypeAddition> getRelationshipTypeAdditions();
}
