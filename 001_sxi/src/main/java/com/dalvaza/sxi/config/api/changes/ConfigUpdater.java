/*
 * Applies change sets to the configuration as the concrete visitor. Type additions go straight to
 * the IndexedVaults target, while a type change is merged in place into the ObjectType it carries.
 * That merge reactivates the type if needed, merges field groups in, removes field entries, then
 * drops whole field groups, in that order. Relationship type changes take the same path as
 * business object type changes.
 */
package com.dalvaza.sxi.config.api.changes;

import com.dalvaza.sxi.config.api.xml.IndexedVaults;
import com.dalvaza.sxi.config.api.xml.ObjectType;
import com.dalvaza.sxi.config.api.xml.ObjectTypeFields;
import com.google.common.base.Preconditions;

import java.util.Map;

public class ConfigUpdater extends Visitor {

  @Override
  public void visitRelationshipTypeAdditions(IndexedVaults target, ObjectTypeAddition changes) {
    target.addRelationshipType(changes);
  }

  @Override
  public void visitBusinessObjectTypeAddition(IndexedVaults target, ObjectTypeAddition changes) {
    target.addBusinessObjectType(changes);
  }

  @Override
  public void visitBusinessObjectTypeChanges(ObjectTypeChanges otChanges) {
    ObjectType ot = otChanges.getObjectType();
    // A change that carries no object type fails here with NullPointerException, before anything
    // is modified.
    Preconditions.checkNotNull(ot);
    // An inactive type is switched on with its index flag cleared; an active type keeps both
    // flags.
    if (!ot.isActive()) {
      ot.setActive(true);
      ot.setIsIndex(false);
    }

    for (Map.Entry<String,ObjectTypeFields> e : otChanges.getAdditions().entrySet()) {
      ObjectTypeFields otfields =
        otChanges.getObjectType().getObjectTypeFields().get(e.getKey());
      // A key the type lacks registers the whole group; an existing group absorbs the new values
      // instead.
      if (otfields == null) {
        otChanges.getObjectType().add(e.getKey(), e.getValue());
      } else {
        otfields.add(e.getValue());
      }
    }

    for (Map.Entry<String,ObjectTypeFields> e : otChanges.getDeletions().entrySet()) {
      ObjectTypeFields otfields = otChanges.getObjectType()
                                           .getObjectTypeFields()
                                           .get(e.getKey());
      // A removal from a missing group throws IllegalArgumentException, and the steps already done
      // in this call stay applied.
      if (otfields == null) {
        throw new IllegalArgumentException("Asking to remove BOTYPEFIELDS that does not exist: " +
                                           e.getKey() +
                                           " on " +
                                           otChanges.getObjectType().getType() + "=" + otChanges.getName());
      } else {
        otfields.remove(e.getValue());
      }
    }

    // Whole groups are dropped last, so a group that gained entries above can still be removed in
    // the same call.
    for (String otf : otChanges.getDeletedObjectTypeFields()) {
      otChanges.getObjectType().remove(otf);
    }
  }

  @Override
  public void visitRelationshipTypeChanges(ObjectTypeChanges rtChanges) {
    visitBusinessObjectTypeChanges(rtChanges);
  }
}
