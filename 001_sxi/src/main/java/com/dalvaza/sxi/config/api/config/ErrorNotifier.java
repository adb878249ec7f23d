package com.dalvaza.sxi.config.api.config;

import com.dalvaza.sxi.config.api.xml.ObjectType;

public interface ErrorNotifier {

  public void ignoredSelectable(ObjectType.Type ot,
                                String name,
                                String selectable,
                                String x_expr,
                                String mql_expr);

  // Unknown selectable while executing SDC evaluation
  public void mqlParseError(ObjectType.Type ot,
                            String name,
                            String selectable,
                            String x_expr,
                            String mql_expr,
                            Throwable exception);

  public void mqlQueryExpand(ObjectType.Type ot,
                             String name,
                             String selectable,
                             String x_expr,
                             String original,
                             String mql_expr);

  public void mqlIntrospection(ObjectType.Type ot,
                               String name,
                               String selectable,
                               String x_expr,
                               String mql_expr,
                               Throwable exception);

  public void unknownBOTYPE(String type);

  public void unknownRELATIONSHIPTYPE(String type);

}
