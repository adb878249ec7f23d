/*
 * Renders a processor for type Assembly holding two AddMetas and an Emit through ToDSL and
 * compares the exact text: a type guard, each expression on its own line indented four spaces,
 * Emit as forcePush() and a closing 1.
 */
package com.dalvaza.sxi.config.api.sdc.metaexp;

import static org.junit.Assert.assertEquals;

import com.dalvaza.sxi.impl.sdc.DefaultSDCObjectGraphMapper;

import java.util.Arrays;

import org.junit.Test;

public class ToDSLTest {

  @Test
  public void rendersProcessorWithMetasAndEmit() {
    BOProcessor processor = new BOProcessor("Assembly", new AggExps(Arrays.<AggExp>asList(
        new AddMetas("w", new GetMetas(new Explore("^eno:from:EBOM/eno:to:EBOM"), "w")),
        new AddMetas("s", new StringValue("a\"b")),
        new Emit())));

    // The quote inside a"b must come back backslash-escaped in the DSL string.
    assertEquals("isOfType(\"eno:bo:Assembly\") && (\n"
        + "    metaSet(\"w\", path(\"^eno:from:EBOM/eno:to:EBOM\"), \"w\"),\n"
        + "    metaSet(\"s\", \"a\\\"b\"),\n"
        + "    forcePush(),\n"
        + "    1\n"
        + ")", new ToDSL(new DefaultSDCObjectGraphMapper()).toDSL(processor));
  }
}
