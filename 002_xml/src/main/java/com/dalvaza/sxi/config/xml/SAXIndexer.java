/*
 * Wraps the indexer root element and exposes its INDEXED-VAULTS children as SAXIndexedVaults, each
 * holding this object as its top object.
 */
package com.dalvaza.sxi.config.xml;

import com.dalvaza.sxi.config.api.xml.IndexedVaults;
import com.dalvaza.sxi.config.api.xml.Indexer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

public class SAXIndexer extends SAXWrapper implements Indexer {

    public SAXIndexer(Element indexer) {
        super(indexer, new HashSet<>(Arrays.asList("INDEXED-VAULTS")), new HashSet<>());
    }

    public Element getIndexer() {
        return getElement();
    }
    
    @Override
    public List<IndexedVaults> getIndexedVaults() {
        // The list is built on first call and reused, so vault elements added to the DOM
        // afterwards are not listed; each vault parses its field sets when it is created here.
        if( this.vaults == null) {
            this.vaults = new ArrayList<>();

            for (Iterator it = getElement().elementIterator("INDEXED-VAULTS"); it.hasNext(); ) {
                Element vault = (Element) it.next();

                vaults.add(new SAXIndexedVaults(this, vault));
            }
        }
        return this.vaults;
    }
    
    private List<IndexedVaults> vaults;
}
