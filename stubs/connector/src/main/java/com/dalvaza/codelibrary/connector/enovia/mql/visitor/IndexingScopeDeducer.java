// Stand-in for the maker's ENOVIA connector library (indexing-scope deducer): see README.md.
package com.dalvaza.codelibrary.connector.enovia.mql.visitor;

import com.dalvaza.codelibrary.connector.enovia.mql.ast.EnoviaObject;
import com.dalvaza.codelibrary.connector.enovia.mql.ast.Selectable;
import com.dalvaza.sxi.config.api.jpo.JPOHandler;
import com.dalvaza.sxi.config.api.jpo.TransformContext;
import com.dalvaza.sxi.config.api.sdc.SDCObjectGraphConfig;
import com.dalvaza.sxi.config.api.sdc.metaexp.AddMetas;
import com.dalvaza.sxi.config.api.sdc.metaexp.AggExp;
import com.dalvaza.sxi.config.api.sdc.metaexp.Explore;
import com.dalvaza.sxi.config.api.sdc.metaexp.GetMetas;
import com.dalvaza.sxi.config.api.xml.Field;
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Deduces from the FIELDs whose (expanded) path leaves their type what each type must index,
 * and the aggregation rules that bring those metas back to the FIELD's type.
 */
public class IndexingScopeDeducer {
  private final TransformContext context;
  private final Function<String, String> metaRenamer;
  private final Map<String, Map<String, JPOHandler>> jpoHandlers;
  private final IndexingScope scope = new IndexingScope();

  /** @param jpoHandlers JPO handlers by class, then method */
  public IndexingScopeDeducer(TransformContext context, Function<String, String> metaRenamer,
                              Map<String, Map<String, JPOHandler>> jpoHandlers) {
    this.context = context;
    this.metaRenamer = metaRenamer;
    this.jpoHandlers = jpoHandlers;
  }

  public IndexingScope getIndexingScope() {
    return scope;
  }

  /**
   * Moves the FIELD of the path's root type to the type the path reaches, and gives the root
   * type the rule that collects its meta along the path (or the JPO handler's value).
   * @throws IllegalArgumentException for a JPO with no handler
   */
  public void scan(EnoviaObject path, String typeFieldsName, Field field) throws Exception {
    String meta = metaRenamer.apply(field.getName());
    EnoviaObject last = path.getLast();
    Selectable end = last.getSelectable();
    AggExp value;
    if (end.getKind() == Selectable.Kind.PROGRAM) {
      Map<String, JPOHandler> methods = jpoHandlers.get(end.getName());
      JPOHandler handler = methods == null ? null : methods.get(end.getMethod());
      if (handler == null) {
        throw new IllegalArgumentException("No handler for JPO " + end.getName() + " -method " + end.getMethod());
      }
      value = handler.parse(context, end.getArguments());
    } else {
      SDCObjectGraphConfig graph = context.getSDCPathMapper();
      List<String> arcs = new ArrayList<String>();
      for (EnoviaObject o = path; o.getNext() != null; o = o.getNext()) {
        String arc = o.getEnd() == EnoviaObject.End.FROM ? graph.getFromType(o.getRelationship()) : graph.getToType(o.getRelationship());
        arcs.add(o.getKind() == EnoviaObject.Kind.BUSINESSOBJECT ? "^" + arc : arc);
        scope.changesOf(o.getNext());
      }
      scope.changesOf(last).additions.add(new IndexingScope.Field(field.getName(), end.getText(), field.getAdditionalAttributes()));
      value = new GetMetas(new Explore(StringUtils.join(arcs, "/")), meta);
    }
    IndexingScope.FieldChanges root = scope.changesOf(path);
    root.getDeletions().add(new IndexingScope.FieldChange(typeFieldsName, field.getName(), field.getSelectable()));
    root.aggregationRules.add(new AddMetas(meta, value));
  }
}
