/*
 * Wraps one vault-group element of the indexer configuration and serves its business-object types,
 * its relationship types and the named field sets those types include. The constructor reads every
 * BOTYPEFIELDS and RELATIONSHIPTYPEFIELDS child into name-keyed maps, and every *.EXTFIELDS child
 * into lists of included field-set names, so these maps exist before any type is built. The type
 * maps are built lazily on first request. Each SAXObjectType calls back into getObjectTypeFields
 * and getExtendedFields to resolve its includes. Additions write new elements into the DOM first
 * and then update whichever in-memory maps already exist.
 */
package com.dalvaza.sxi.config.xml;

import com.dalvaza.sxi.config.api.changes.ObjectTypeAddition;
import com.dalvaza.sxi.config.api.xml.Field;
import com.dalvaza.sxi.config.api.xml.IndexedVaults;
import com.dalvaza.sxi.config.api.xml.Indexer;
import com.dalvaza.sxi.config.api.xml.ObjectType;
import com.dalvaza.sxi.config.api.xml.ObjectType.Type;
import com.dalvaza.sxi.config.api.xml.ObjectTypeFields;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Element;

public class SAXIndexedVaults extends SAXWrapper implements IndexedVaults {
    public SAXIndexedVaults(SAXIndexer indexer, Element indexedVault) {
        // Element names in the first set are left out of getAdditionalElements, and the vaults
        // attribute is left out of getAdditionalAttributes.
        super(indexedVault, new HashSet<>(Arrays.asList("BOTYPE", "RELATIONSHIPTYPE", "BOTYPEFIELDS", "RELATIONSHIPTYPEFIELDS")), new HashSet<>(Arrays.asList("vaults")));
        this.indexer = indexer;
        // Field sets and extension lists are loaded here, before any object type exists, because
        // SAXObjectType resolves its includes through these maps.
        this.botf = reloadTypeFields("BOTYPEFIELDS", getElement());
        this.reltf = reloadTypeFields("RELATIONSHIPTYPEFIELDS", getElement());
        this.botef = reloadTypeExtendedFields("BOTYPE.EXTFIELDS", getElement());
        this.relef = reloadTypeExtendedFields("RELATIONSHIPTYPE.EXTFIELDS", getElement()); 
    }
    @Override
    public String getVaults() {
        // Returns null when the element has no vaults attribute.
        return getElement().attributeValue("vaults");
    }

    @Override
    public Indexer getTopObject() {
        return indexer;
    }

    @Override
    public Map<String, ObjectType> getBusinessObjectTypes() {
        // The map is built once and cached; addObjectType puts new types into it directly, but
        // elements added to the DOM by other means are not seen after this point.
        if (this.bos == null) {
            this.bos = new HashMap<>();
            Iterator<Element> it = getElement().elementIterator("BOTYPE");
            while (it.hasNext()) {
                Element ot = it.next();

                String name = ot.attributeValue("name");
                // A later BOTYPE with a repeated name replaces the earlier one in the map.
                bos.put(name, new SAXObjectType(this, ot, ObjectType.Type.BOTYPE));
            }
            it = getElement().elementIterator("BOTYPE.EXTFIELDS");
            while(it.hasNext()) {
                Element ot = it.next();

                String name = ot.attributeValue("name");
                // An EXTFIELDS element becomes a type of its own only when no BOTYPE has that
                // name; for BOTYPE A plus EXTFIELDS A and B, A wraps the BOTYPE element and B
                // wraps the EXTFIELDS element.
                if(bos.get(name) == null) {
                    bos.put(name, new SAXObjectType(this, ot, ObjectType.Type.BOTYPE));
                }
            }
        }
        return this.bos;
    }

    @Override
    public Map<String, ObjectType> getRelationshipTypes() {
        if (this.rels == null) {
            this.rels = new HashMap<>();
            Iterator<Element> it = getElement().elementIterator("RELATIONSHIPTYPE");
            while (it.hasNext()) {
                Element ot = it.next();

                String name = ot.attributeValue("name");
                rels.put(name, new SAXObjectType(this, ot, Type.RELATIONSHIPTYPE));
            }
            // Same rule as for business objects: an extension element is wrapped as a type only
            // when no RELATIONSHIPTYPE of that name exists.
            it = getElement().elementIterator("RELATIONSHIPTYPE.EXTFIELDS");
            while(it.hasNext()) {
                Element ot = it.next();

                String name = ot.attributeValue("name");
                if(rels.get(name) == null) {
                    rels.put(name, new SAXObjectType(this, ot, Type.RELATIONSHIPTYPE));
                }
            }
        }
        return this.rels;
    }

    @Override
    public void addBusinessObjectType(ObjectTypeAddition botype) {
        addObjectType(ObjectType.Type.BOTYPE, botype);
    }

    @Override
    public void addRelationshipType(ObjectTypeAddition relationshipType) {
        addObjectType(ObjectType.Type.RELATIONSHIPTYPE, relationshipType);
    }

    /**
     * Appends a type element marked active and not indexed, whose includes attribute lists the
     * addition's field-set names joined by commas in the map's key order, then writes one
     * field-set element per addition.
     */
    private void addObjectType(ObjectType.Type type, ObjectTypeAddition botype) {
        String element = "BOTYPE";
        if(type == Type.RELATIONSHIPTYPE) {
            element = "RELATIONSHIPTYPE";
        }
        Element objectType = getElement().addElement(element);
        objectType.setAttributeValue("name", botype.getName());
        objectType.setAttributeValue("active", "true");
        objectType.setAttributeValue("isIndexed", "false");
        objectType.setAttributeValue("includes", StringUtils.join(botype.getAdditions().keySet(), ","));

        for(Map.Entry<String,ObjectTypeFields> objectTypeField : botype.getAdditions().entrySet()) {
            createObjectTypeFields(type, objectTypeField.getKey(), objectTypeField.getValue());
        }
        // If the lazy map has not been built yet it is left alone, because the first getter call
        // will read the new element from the DOM.
        Map<String, ObjectType> types = type == Type.RELATIONSHIPTYPE ? this.rels : this.bos;
        if(types != null) {
            types.put(botype.getName(), new SAXObjectType(this, objectType, type));
        }
    }

    /**
     * Appends a field-set element with one FIELD child per field and registers it under name; the
     * application attribute is written only when non-null, and an existing map entry with the same
     * name is replaced rather than rejected.
     */
    public void createObjectTypeFields(Type type, String name, ObjectTypeFields objectTypeFields) {
        String markup = "BOTYPEFIELDS";
        if(type==Type.RELATIONSHIPTYPE) {
            markup = "RELATIONSHIPTYPEFIELDS";
        }
        Element root = getElement().addElement(markup);
        root.setAttributeValue("name", name);
        for(com.dalvaza.sxi.config.api.xml.Field field : objectTypeFields.getFields()) {
             SAXObjectType.createField(field, root.addElement("FIELD"));
        }
        if(objectTypeFields.getApplication() != null) {
            root.setAttributeValue("application", objectTypeFields.getApplication());
        }
        (type == Type.RELATIONSHIPTYPE ? this.reltf : this.botf).put(name, new SAXObjectTypeFields(this, root));
    }
    
    /**
     * Returns null when no field set of that name was loaded or created; callers skip such names.
     */
    ObjectTypeFields getObjectTypeFields(Type type, String name) {
        switch (type) {
        case BOTYPE:
            return this.botf.get(name);
        case RELATIONSHIPTYPE:
            return this.reltf.get(name);
        default:
            throw new IllegalArgumentException("Unknown object type fields: "+type);
        }
    }

    /**
     * This runs in the constructor, so a repeated name makes construction fail with
     * IllegalArgumentException; two elements without a name also count as repeats, since both are
     * keyed by null.
     */
    private Map<String, ObjectTypeFields> reloadTypeFields(String element, Element indexedVault) {
        Map<String, ObjectTypeFields> tfs = new HashMap<>();
        for (Iterator it = indexedVault.elementIterator(element); it.hasNext(); ) {
            Element typeFields = (Element) it.next();

            String name = typeFields.attributeValue("name");
            if(tfs.containsKey(name)) {
                throw new IllegalArgumentException(element+" with name '"+name+"' is declared more than once.");
            }

            tfs.put(name, new SAXObjectTypeFields(this, typeFields));
        }
        return tfs;
    }

    /**
     * Maps each type name to the field-set names its extension elements include; elements sharing
     * a name append to one list, so A including "x" and A including "y,z" gives A mapped to [x, y,
     * z].
     */
    private Map<String, ? extends Iterable<String>> reloadTypeExtendedFields(String element, Element indexedVault) {
        Map<String, List<String>> extensions = new HashMap<>();

        for (Iterator it = indexedVault.elementIterator(element); it.hasNext(); ) {
            Element typeExtendedFields = (Element) it.next();
            String typeName = typeExtendedFields.attributeValue("name");
            // A missing name or includes attribute throws NullPointerException during
            // construction.
            Preconditions.checkNotNull(typeName);
            String includes = typeExtendedFields.attributeValue("includes");
            Preconditions.checkNotNull(includes);
            List<String> typeExtensions = extensions.get(typeName);
            if(typeExtensions == null){ //no extension included yet for this object type
                typeExtensions = new ArrayList<>();
                extensions.put(typeName, typeExtensions);
            }
            //fill with botypefields included in the new extension:
            for(String botypefield : includes.split(",")) {
                typeExtensions.add(botypefield);
            }
        }
        return extensions;
    }
    
    /**
     * Resolves the extension list for the type's name into field sets of the same kind; names with
     * no matching field set are logged and left out, and a type without extensions gets an empty
     * map.
     */
    protected Map<String, ObjectTypeFields> getExtendedFields(ObjectType objectType) {
        Map<String, ? extends Iterable<String>> lookup = null;
        switch(objectType.getType()) {
        case BOTYPE:
            lookup = this.botef;
            break;
        case RELATIONSHIPTYPE:
            lookup = this.relef;
            break;
        default:
            throw new IllegalArgumentException("Unknown object type: "+objectType.getType());
        }
        Map<String, ObjectTypeFields> result = new HashMap<>();
        
        Iterable<String> extensions = lookup.get(objectType.getName());
        if(extensions!=null) {
            for(String typeFieldsName : extensions) {
                ObjectTypeFields typeFields = getObjectTypeFields(objectType.getType(), typeFieldsName);
                if(typeFields!=null) {
                    result.put(typeFieldsName, typeFields);
                } else {
                    logger.warn("Unknown type fields: " + typeFieldsName + " in type extension: " + objectType.getName());
                }
            }
        }
        return result;
    }

    
    /**
     * Null until the matching getter is first called; addObjectType checks for null before adding.
     */
    Map<String, ObjectType> bos = null;
    Map<String, ObjectType> rels = null;
    private final SAXIndexer indexer;

    /**
     * Field sets by name, filled in the constructor and extended by createObjectTypeFields.
     */
    final Map<String,ObjectTypeFields> botf;
    final Map<String,ObjectTypeFields> reltf;
    
    /**
     * Extension lists by type name; they are not modified after construction.
     */
    final Map<String, ? extends Iterable<String>> botef;
    final Map<String, ? extends Iterable<String>> relef;
    private final Logger logger = Logger.getLogger(SAXIndexedVaults.class);
}
