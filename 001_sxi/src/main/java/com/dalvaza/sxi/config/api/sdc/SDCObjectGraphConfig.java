/*
 * Maps business object and relationship ids to URIs and type names for the SDC object graph. It
 * also exposes the generic types and flags that shape that graph.
 */
package com.dalvaza.sxi.config.api.sdc;

import com.dalvaza.sxi.impl.sdc.DefaultSDCObjectGraphMapper;

public interface SDCObjectGraphConfig {

  public String getBOURI(String boid);

  public String getRELURI(String relid);

  public String getBOType(String boid);

  public String getRELType(String relid);

  public String getToType(String relid);

  public String getFromType(String relid);


  public String getGenericFromType();

  public String getGenericToType();

  public String getSelectableForDocumentURI();

  /**
   * Returns the concrete DefaultSDCObjectGraphMapper rather than this interface, so chaining
   * continues on that type.
   */
  public DefaultSDCObjectGraphMapper withTypeHierarchySupportedBySDC(boolean flag);

  public boolean isTypeHierarchySupportedBySDC();


  public String consolidatedAttributePrefix();

  public boolean isGenericArcBuild();

  public String getBusinessObjectGenericType();

  public String getRelationshipGenericType();
}
