/*
 * Walks an indexer's change sets and sends each entry to an abstract visit method that a subclass
 * supplies. visitIndexer applies each vault's changes in list order. Within one vault, applyVaults
 * handles business object type additions, then relationship type additions, then business object
 * type changes, then relationship type changes. An exception from any visit method stops the walk,
 * and the entries already handled stay applied.
 */
package com.dalvaza.sxi.config.api.changes;

import com.dalvaza.sxi.config.api.xml.IndexedVaults;

/**
 * Apply some visitor messed with the configuration.
 */
public abstract class Visitor {

  public void applyVaults(IndexedVaultsChanges vaults) throws Exception {
    // Additions receive the vault's IndexedVaults as their target; changes carry their own object
    // type instead.
    for (ObjectTypeAddition a : vaults.getBusinessObjectTypeAdditions()) {
      visitBusinessObjectTypeAddition(vaults.getIndexedVaults(), a);
    }

    for (ObjectTypeAddition a : vaults.getRelationshipTypeAdditions()) {
      visitRelationshipTypeAdditions(vaults.getIndexedVaults(), a);
    }

    for (ObjectTypeChanges a : vaults.getBusinessObjectTypeChanges()) {
      visitBusinessObjectTypeChanges(a);
    }

    for (ObjectTypeChanges a : vaults.getRelationshipTypeChanges()) {
      visitRelationshipTypeChanges(a);
    }
  }

  public void visitIndexer(IndexerChanges indexer) throws Exception {
    for (IndexedVaultsChanges vaults : indexer.getIndexedVaultsChanges()) {
      applyVaults(vaults);
    }
  }

  public abstract void visitBusinessObjectTypeAddition(IndexedVaults target, ObjectTypeAddition changes) throws Exception;

  public abstract void visitBusinessObjectTypeChanges(ObjectTypeChanges rtChanges) throws Exception;

  public abstract void visitRelationshipTypeChanges(ObjectTypeChanges rtChanges) throws Exception;

  public abstract void visitRelationshipTypeAdditions(IndexedVaults target, ObjectTypeAddition changes) throws Exception;

}
