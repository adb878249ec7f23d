/*
 * Receives reports of problems met while transforming a configuration. The selectable callbacks
 * share one context: the kind of type, the object type, its field group, the field name and the
 * selectable text. The MQL callbacks add the error that occurred. Two further callbacks report
 * type names that were not recognised.
 */
package com.dalvaza.sxi.config.api.config;

import com.dalvaza.sxi.config.api.xml.ObjectType;

public interface ErrorNotifier {

  /**
   * Carries no error, only the context of the selectable that was skipped.
   */
  public void ignoredSelectable(ObjectType.Type kind,
                                String objectType,
                                String objectTypeField,
                                String fieldName,
                                String selectable);

  // Unknown selectable while executing SDC evaluation
  public void mqlParseError(ObjectType.Type kind,
                            String objectType,
                            String objectTypeField,
                            String fieldName,
                            String selectable,
                            Throwable error);

  /**
   * Unlike its neighbours, this callback gets the error as a String rather than a Throwable.
   */
  public void mqlQueryExpand(ObjectType.Type kind,
                             String objectType,
                             String objectTypeField,
                             String fieldName,
                             String selectable,
                             String error);

  public void mqlIntrospection(ObjectType.Type kind,
                               String objectType,
                               String objectTypeField,
                               String fieldName,
                               String selectable,
                               Throwable error);

  /**
   * Gets only the unrecognised business object type name.
   */
  public void unknownBOTYPE(String type);

  public void unknownRELATIONSHIPTYPE(String type);

}
