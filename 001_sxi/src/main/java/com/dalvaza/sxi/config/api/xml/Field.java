/*
 * A named field with a selectable string, whose top object is ObjectTypeFields.
 */
package com.dalvaza.sxi.config.api.xml;

public interface Field extends XMLElement<ObjectTypeFields> {

    public String getName();

    public String getSelectable();

}
