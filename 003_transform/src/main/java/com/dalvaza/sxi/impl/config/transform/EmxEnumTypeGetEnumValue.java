/*
 * JPO handler for enumType.getEnumValue that passes its argument through as a literal string
 * value.
 */
package com.dalvaza.sxi.impl.config.transform;

import com.dalvaza.sxi.config.api.jpo.JPOHandler;
import com.dalvaza.sxi.config.api.jpo.TransformContext;
import com.dalvaza.sxi.config.api.sdc.metaexp.AggExp;
import com.dalvaza.sxi.config.api.sdc.metaexp.StringValue;

import java.util.List;

/**
 * Handles the enumType getEnumValue JPO by returning its single argument as a string value.
 */
public class EmxEnumTypeGetEnumValue implements JPOHandler {
    @Override
    public String getJClass() { return "enumType"; }
    @Override
    public String getJMethod() { return "getEnumValue"; }
    @Override
    public AggExp parse(final TransformContext context, final List<String> args) {
        // Exactly one argument is required. For example, ["Low"] becomes StringValue("Low"), while
        // zero or two arguments throw IllegalArgumentException.
        if(args.size() != 1) {
            throw new IllegalArgumentException("Unexpected number of arguments. Expecting 1 but got: " + args.size());
        }
        return new StringValue(args.get(0));
    }
}
