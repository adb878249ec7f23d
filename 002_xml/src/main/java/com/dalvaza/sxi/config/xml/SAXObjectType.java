/*
 * Gives a view over one object-type element that reads and writes its name, its active and
 * isIndexed flags and its comma-separated includes attribute directly on the DOM. Field sets are
 * resolved by name through the owning SAXIndexedVaults and then cached. The add and remove methods
 * keep the includes attribute and that cache in step.
 */
package com.dalvaza.sxi.config.xml;

import com.dalvaza.sxi.config.api.xml.Field;
import com.dalvaza.sxi.config.api.xml.ObjectType;
import com.dalvaza.sxi.config.api.xml.ObjectTypeFields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;

public class SAXObjectType extends SAXWrapper implements ObjectType{

    public SAXObjectType(SAXIndexedVaults vaults, Element ot, Type type) {
        super(ot, new HashSet<String>(), new HashSet<>(Arrays.asList("isIndexed", "includes", "active")));
        this.vaults = vaults;
        this.type = type;
    }

    @Override
    public SAXIndexedVaults getTopObject() {
        return this.vaults;
    }

    @Override
    public Type getType() {
        return this.type;
    }

    @Override
    public String getName() {
        return getElement().attributeValue("name");
    }

    @Override
    public boolean isIndex() {
        // A missing attribute counts as true; any value other than "true", ignoring case, counts
        // as false.
        return Boolean.parseBoolean( getElement().attributeValue("isIndexed", "true"));
    }

    @Override
    public boolean isActive() {
        return Boolean.parseBoolean( getElement().attributeValue("active", "true"));
    }

    @Override
    public void setIsIndex(boolean value) {
        getElement().setAttributeValue("isIndexed", ""+value);
    }

    @Override
    public void setActive(boolean value) {
        getElement().setAttributeValue("active", ""+value);
    }

    @Override
    public Map<String, ObjectTypeFields> getObjectTypeFields() {
        // Computed once; add updates the cache in place and remove discards it.
        if(this.tfs == null) {
            this.tfs =  new HashMap<>();
            // Without an includes attribute the split yields one empty name; names that resolve to
            // no field set are skipped without warning.
            for(String name : getElement().attributeValue("includes", "").split(",")) {
                ObjectTypeFields tf = vaults.getObjectTypeFields(getType(), name);
                if(tf != null) {
                    tfs.put(name, tf);
                }
            }
            // Extension field sets are added last, so they replace included ones of the same name.
            tfs.putAll(vaults.getExtendedFields(this));
        }
        return tfs;
    }

    @Override
    public void add(String name, ObjectTypeFields objectTypeFields) {
        // Calling the getter first ensures the cache exists before the new entry goes in.
        getObjectTypeFields().put(name, objectTypeFields);
        String sections = getElement().attributeValue("includes", "");
        // Example: includes "a" becomes "a,b" after add("b", ...), and an empty includes becomes
        // just "b".
        getElement().setAttributeValue("includes", sections.isEmpty() ? name : sections + ','+name);
        // A new field-set element is also written into the vault, replacing any vault map entry of
        // that name.
        getTopObject().createObjectTypeFields(getType(), name, objectTypeFields);
    }
    
    /**
     * Writes name and select, then copies every additional attribute of the field onto the
     * element.
     */
    public static void createField(Field field, Element element) {
        element.addAttribute("name", field.getName());
        element.addAttribute("select", field.getSelectable());
        for(Map.Entry<String,String> attribute : field.getAdditionalAttributes()) {
            element.addAttribute(attribute.getKey(), attribute.getValue());
        }
    }

    @Override
    public void remove(String botypefields) {
        String btofS = getElement().attributeValue("includes", "");
        // Only the first matching name is removed, so includes "a,b,a" minus "a" becomes "b,a";
        // the field-set element in the vault stays in place.
        List<String> botfs = new ArrayList<>(Arrays.asList(btofS.split(",")));
        for(Iterator<String> it = botfs.iterator(); it.hasNext();) {
            String botf = it.next();
            if(botf.equals(botypefields)) {
                it.remove();
                break;
            }
        }

        getElement().setAttributeValue("includes", StringUtils.join(botfs, ","));
        // Dropping the cache makes the next getObjectTypeFields call re-read the shortened
        // includes.
        this.tfs = null;
    }

    private final Type type;
    private final SAXIndexedVaults vaults;

    private Map<String, ObjectTypeFields> tfs = null;
 }
