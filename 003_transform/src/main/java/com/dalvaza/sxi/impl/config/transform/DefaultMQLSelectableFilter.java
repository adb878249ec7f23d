/*
 * Selectable filter used by default: it rejects constant selectables and one revision check, and
 * treats business-object and relationship fields the same way. The type name is not consulted.
 */
package com.dalvaza.sxi.impl.config.transform;

import com.dalvaza.sxi.config.api.config.MQLSelectableFilter;
import com.dalvaza.sxi.config.api.xml.Field;

import java.util.HashSet;
import java.util.Set;

public class DefaultMQLSelectableFilter implements MQLSelectableFilter {
    /**
     * Exclude all CONST selectables and revision == last
     */
    @Override
    public boolean allowBusinessobjectTypeField(final String type, final Field field){
        final String selectable = field.getSelectable();
        // Example: "CONST:foo" is rejected. A null selectable throws a NullPointerException here.
        if(selectable.startsWith("CONST:"))
            return false;
        return !excludedMQLSelectable.contains(selectable);
    }

    @Override
    public boolean allowRelationshipTypeField(final String type, final Field field){
        final String selectable = field.getSelectable();
        if(selectable.startsWith("CONST:"))
            return false;
        return !excludedMQLSelectable.contains(selectable);
    }
    /**
     * Exact string match only: "evaluate[revision==last]" written without spaces is still allowed.
     */
    private final Set<String> excludedMQLSelectable = new HashSet<String>(){
        private static final long serialVersionUID = -7062229714826650880L;
        {
            add("evaluate[revision == last]");
        }
    };
 }
