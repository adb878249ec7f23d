/*
 * Base class that holds one dom4j element together with the names of the child elements and
 * attributes its subclass handles itself, and reports everything else. getAdditionalAttributes and
 * getAdditionalElements rebuild their lists on every call. They return read-only Map.Entry views
 * whose values are read from the DOM only when asked for.
 */
package com.dalvaza.sxi.config.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class SAXWrapper {
    
    /**
     * Both sets are stored as given, not copied; names in them are left out of the additional
     * lists.
     */
    public SAXWrapper(Element element, Set<String> builtinElements, Set<String> builtinAttributes) {
        this.element = element;
        this.builtinElements = builtinElements;
        this.builtinAttributes = builtinAttributes;
    }
    
    /**
     * Returns one entry per attribute whose name is not built in; an element with only built-in
     * attributes gives an empty list.
     */
    public List<Map.Entry<String,String>> getAdditionalAttributes()  {
        List<Map.Entry<String,String>> res = new ArrayList<>();
        for(Iterator<Attribute> it = getElement().attributeIterator(); it.hasNext();) {
            final Attribute attribute = it.next();
            if(!builtinAttributes.contains(attribute.getName())) {
                res.add(new Map.Entry<String, String>(){
                    @Override
                    public String getKey() {
                        return attribute.getName();
                    }

                    @Override
                    public String getValue() {
                        return attribute.getValue();
                    }

                    @Override
                    public String setValue(String value) {
                        // Entries are read-only, so setValue throws UnsupportedOperationException.
                        throw new UnsupportedOperationException();
                    }
                });
            }
        }
        return res;
    }
    
    protected Element getElement() {
        return element;
    }

    /**
     * Returns one entry per child element whose name is not built in, keyed by element name;
     * children sharing an extra name give one entry each.
     */
    public List<Map.Entry<String,List<Map.Entry<String, String>>>> getAdditionalElements() {
        List<Map.Entry<String,List<Map.Entry<String, String>>>> res = new ArrayList<>();
        for(Iterator<Element> it = getElement().elementIterator(); it.hasNext();) {
            final Element e = it.next();
            if(!builtinElements.contains(e.getName())) {
                res.add(new Map.Entry<String,List<Map.Entry<String, String>>>() {
                    @Override
                    public String getKey() {
                        return e.getName();
                    }

                    @Override
                    public List<Map.Entry<String, String>> getValue() {
                        // The attribute list is rebuilt on each getValue call, so it reflects the
                        // child's attributes at that moment, and no attribute is filtered out
                        // here.
                        List<Map.Entry<String,String>> res = new ArrayList<>();
                        for(Iterator attrI = e.attributes().iterator(); attrI.hasNext();) {
                            final Attribute attr = (Attribute) attrI.next();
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
                        return res;
                    }

                    @Override
                    public List<Map.Entry<String, String>> setValue(List<Map.Entry<String, String>> value) {
                        throw new UnsupportedOperationException();
                    }
                });
            }
        }
        return res;
    }
    /**
     * Attribute and element names that a subclass exposes through its own methods.
     */
    private final Set<String> builtinAttributes;
    private final Element element;
    private final Set<String> builtinElements;
}
