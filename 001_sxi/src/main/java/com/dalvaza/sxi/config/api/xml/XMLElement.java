/*
 * Shared view of a config element: extra attributes as name-value pairs, extra child elements as a
 * name with pairs, and a top object of type Top.
 */
package com.dalvaza.sxi.config.api.xml;

import java.util.List;
import java.util.Map;

public interface XMLElement<Top> {

    public Iterable<Map.Entry<String, List<Map.Entry<String, String>>>> getAdditionalElements();

    public Iterable<Map.Entry<String, String>> getAdditionalAttributes();

    public Top getTopObject();

}
