/*
 * Gives a view over one field-set element whose FIELD children are exposed as Field objects. Each
 * Field reads its name, select and other attributes from the DOM on every call. The Field list is
 * cached after the first getFields call. The add method appends FIELD elements copied from another
 * field set, and remove deletes matching ones; both discard the cache so the next call rebuilds
 * the list.
 */
package com.dalvaza.sxi.config.xml;

import com.dalvaza.sxi.config.api.xml.Field;
import com.dalvaza.sxi.config.api.xml.Indexer;
import com.dalvaza.sxi.config.api.xml.ObjectTypeFields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Node;

public class SAXObjectTypeFields extends SAXWrapper implements ObjectTypeFields {

    public SAXObjectTypeFields(SAXIndexedVaults indexedVault, Element typeFields) {
        // FIELD children and the name and application attributes are kept out of the inherited
        // additional-element and additional-attribute lists.
        super(typeFields, new HashSet<>(Arrays.asList("FIELD")), new HashSet<>(Arrays.asList("name", "application")));
    }

    @Override
    public Indexer getTopObject() {
        // Always returns null.
        return null;
    }

    @Override
    public String getName() {
        return getElement().attributeValue("name");
    }

    @Override
    public String getApplication() {
        // Returns an empty string, not null, when the attribute is absent.
        return getElement().attributeValue("application", "");
    }

    @Override
    public List<Field> getFields() {
        if(this.fields == null) {
            this.fields = new ArrayList<>();
            final SAXObjectTypeFields otf = this;
            for(Iterator it = getElement().elementIterator("FIELD"); it.hasNext();) {
                final Element field = (Element) it.next();
                // Each anonymous Field keeps the FIELD element it was made from, so attribute
                // changes on that element show through, but FIELD elements added or removed are
                // only seen after the cache is reset.
                fields.add(new Field()  {
                    @Override
                    public List<Map.Entry<String,List<Map.Entry<String, String>>>> getAdditionalElements() {
                        // Fields report no nested elements; a new empty list is returned each
                        // time.
                        return new ArrayList<>(0);
                    }

                    @Override
                    public ObjectTypeFields getTopObject() {
                        return otf;
                    }

                    @Override
                    public String getName() {
                        return field.attributeValue("name");
                    }

                    @Override
                    public String getSelectable() {
                        return field.attributeValue("select");
                    }

                    @Override
                    public Iterable<Map.Entry<String, String>> getAdditionalAttributes() {
                        // Every attribute except name and select is reported, as a read-only entry
                        // whose value is read when getValue is called.
                        List<Map.Entry<String,String>> res = new ArrayList<>(field.attributeCount());
                        for(Iterator attrI = field.attributes().iterator(); attrI.hasNext();) {
                            final Attribute attr = (Attribute) attrI.next();
                            if(!attr.getName().equals("name") && !attr.getName().equals("select")) {
                                res.add(new Map.Entry<String, String>(){
                                    @Override
                                    public String getKey() {
                                        return attr.getName();
                                    }
                                    @Override
                                    public String getValue() {
                                        return attr.getValue();
                                    }
                                    @Override
                                    public String setValue(String value) {
                                        throw new UnsupportedOperationException();
                                    }
                                });
                            }
                        }
                        return res;
                    }
                });
            }
        }
        return this.fields;
    }
    private List<Field> fields = null;

    @Override
    public void add(ObjectTypeFields fields) {
        for(Field field : fields.getFields()) {
            SAXObjectType.createField(field, getElement().addElement("FIELD"));
        }
        // The cache is reset so the new FIELD elements appear in the next getFields result.
        this.fields = null;
    }

    @Override
    public void remove(ObjectTypeFields fields) {
        // after a field is removed, the blank text node right after it is dropped as well
        boolean huntSpaces = false;
        // Walks all child nodes, not only FIELD elements, so any child element whose name and
        // select attributes both equal those of a given field is removed.
        for(Iterator<Node> nodeIt = getElement().nodeIterator(); nodeIt.hasNext();) {
            Node node = nodeIt.next();

            // Example: for children FIELD a, a newline text node and FIELD b, removing a deletes
            // FIELD a, then the blank text after it, and then checks FIELD b as usual.
            if(huntSpaces) {
                if(node.getNodeType() == Node.TEXT_NODE && node.getText().trim().length() == 0) {
                    nodeIt.remove();
                }
                // The flag applies only to the one node that follows a removal, whether or not
                // that node was blank.
                huntSpaces = false;
            }
            if(node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                for(Field field : fields.getFields()) {
                    if(field.getName().equals(element.attributeValue("name")) && field.getSelectable().equals(element.attributeValue("select"))) {
                        nodeIt.remove();
                        huntSpaces = true;
                        break;
                    }
                }
            }
        }
        // The cache is reset so removed FIELD elements vanish from the next getFields result.
        this.fields = null;
    }
}
