package com.dalvaza.sxi.config.api.config;

import com.dalvaza.sxi.config.api.xml.Field;

/**
 * Filter avoiding unwanted MQL query to be executed. Typically used to
 * prevent system meta to be loaded.
 */
public interface MQLSelectableFilter {

  /**
   * Business object and relationship fields get separate checks, so each kind can be filtered
   * differently.
   */
  public boolean allowBusinessobjectTypeField(String type, Field field);

  public boolean allowRelationshipTypeField(String type, Field field);

}
