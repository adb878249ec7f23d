/*
 * Pairs an Indexer with its per-vault change sets, which Visitor.visitIndexer applies in list
 * order.
 */
package com.dalvaza.sxi.config.api.changes;

import com.dalvaza.sxi.config.api.xml.Indexer;

import java.util.List;

public interface IndexerChanges {
  public Indexer getIndexer();

  public List<IndexedVaultsChanges> getIndexedVaultsChanges();
}
