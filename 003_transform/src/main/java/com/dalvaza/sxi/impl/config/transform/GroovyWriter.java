/*
 * Turns a tree of meta-expressions into Groovy source text by walking it as a visitor. toGroovy
 * starts the walk at a Processor, and each visit method appends its fragment to a shared
 * StringBuilder, recursing into child expressions through accept. Indentation is tracked in a
 * counter that the newline helpers read, four spaces per level, so a processor body is printed one
 * level deeper than its header.
 */
package com.dalvaza.sxi.impl.config.transform;

import com.dalvaza.sxi.config.api.sdc.SDCObjectGraphConfig;
import com.dalvaza.sxi.config.api.sdc.metaexp.AddMetas;
import com.dalvaza.sxi.config.api.sdc.metaexp.AggExp;
import com.dalvaza.sxi.config.api.sdc.metaexp.AggExps;
import com.dalvaza.sxi.config.api.sdc.metaexp.Explore;
import com.dalvaza.sxi.config.api.sdc.metaexp.GetMetas;
import com.dalvaza.sxi.config.api.sdc.metaexp.Processor;
import com.dalvaza.sxi.config.api.sdc.metaexp.StringValue;
import com.dalvaza.sxi.config.api.sdc.metaexp.TypeFilter;
import com.dalvaza.sxi.config.api.sdc.metaexp.Visitor;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

public class GroovyWriter implements Visitor {
    private final SDCObjectGraphConfig objectGraph;

    public GroovyWriter(SDCObjectGraphConfig objectGraph) {
        this.objectGraph = objectGraph;
    }

    /**
     * Creates a fresh buffer for each conversion and drops it in finally, so the visit methods
     * only work while toGroovy is running; the buffer and the indent counter are instance state,
     * so one instance converts one tree at a time.
     */
    public String toGroovy(Processor metaExp) {
        try {
            sb = new StringBuilder();
            metaExp.accept(this);
            return sb.toString();
        } finally {
            sb = null;
        }
    }

    @Override
    public void visitProcessor(Processor processor) {
        // Emits the header, e.g. process("T") {, then the body's expressions one level deeper,
        // then the closing brace back at the outer level followed by a newline.
        sb.append("process(\"").append(processor.formatType(objectGraph)).append("\") {");
        nlincr();
        processor.getExps().accept(this);
        nldecr();
        sb.append("}");
        nl();
    }

    @Override
    public void visitAddMetas(AddMetas addMetas) {
        sb.append("it.metas.\"").append(addMetas.getName()).append("\" += ");
        addMetas.GetValue().accept(this);
    }

    @Override
    public void visitTypeFilter(final TypeFilter filter) {
        // One expected type yields an equality test, e.g. ["A"] gives .filter{node -> node.type ==
        // "A"}; several yield a membership test, e.g. ["A", "B"] gives .filter{node -> node.type
        // in ["A", "B"]}.
        if(filter.getExpectedTypes().length == 1) {
            sb
                .append(".filter{node -> node.type == \"")
                .append(filter.getExpectedTypes()[0])
                .append("\"}");
            nl();
        } else {
            sb.append(".filter{node -> node.type in [");

            // Each type is wrapped in double quotes, and the quoted names are joined with a comma
            // and a space.
            sb.append(StringUtils.join(Lists.transform(Arrays.asList(filter.getExpectedTypes()),
                    new Function<String, String>() {
                        @Override
                        public String apply(String type) {
                            return '"' + type + '"';
                        }
                    }), ", "));

            sb.append("]}");
        }
    }

    @Override
    public void visitExplore(Explore explore) {
        sb.append("match(it, \"").append(explore.getPath()).append("\")");
        nl();
    }

    @Override
    public void visitGetMetas(GetMetas getMetas) {
        // Prints the match call, its last elements, the collect of the named meta and flatten on
        // successive lines one level deeper; the closing decr adds no newline, so the caller's
        // next text, such as the ';' from visitAggExps, stays on the flatten line.
        nlincr();
        getMetas.getExplore().accept(this);
        sb.append("*.last()");
        nl();
        sb.append(".collect{n -> n.metas.\"").append(getMetas.getName()).append("\"}");
        nl();
        sb.append(".flatten()");
        decr();
    }

    @Override
    public void visitAggExps(AggExps aggExps) {
        for (
            Iterator<AggExp> expIt = aggExps.getExps().iterator();
            expIt.hasNext();
        ) {
            expIt.next().accept(this);

            // Every expression ends with ';' but newlines are added only between expressions, so
            // the last one has none; the enclosing processor's nldecr supplies it.
            sb.append(';');

            if (expIt.hasNext()) {
                nl();
            }
        }
    }

    @Override
    public void visitStringValue(StringValue stringValue) {
        // Backslashes are doubled before quotes are escaped; in the other order, the backslash
        // added for a quote would itself be doubled. For example, it's becomes 'it\'s'.
        sb.append('\'').append(stringValue.getValue().replace("\\", "\\\\").replace("'", "\\'")).append('\'');
    }

    @Override
    public void visitEmit(Visitor visitor) {
        sb.append("yield it");
    }

    protected void incr() {
        indent++;
    }
    protected void decr() {
        indent--;
    }
    /**
     * Trims trailing spaces before breaking the line, so indentation left by an earlier nl on a
     * line that got no text does not linger, then indents the new line by indent*4 spaces, e.g. 8
     * spaces at level 2.
     */
    protected void nl() {
        while (sb.length() > 0 && sb.charAt(sb.length() - 1) == ' ')
            sb.setLength(sb.length() - 1);
        sb.append('\n');
        indent();
    }
    protected void indent() {
        for (int i = 0; i < indent*4; ++i)
            sb.append(' ');
    }
    protected void nlincr() {
        incr();
        nl();
    }
    protected void nldecr() {
        decr();
        nl();
    }

    private int indent = 0;
    private StringBuilder sb;
}
