// Stand-in for the maker's ENOVIA connector library (MQL selectable AST): see README.md.
package com.dalvaza.codelibrary.connector.enovia.mql.ast;

import java.util.List;

/** What a path selects on the object it ends at. */
public class Selectable {

  public enum Kind {
    /** attribute[NAME], optionally followed by .value */
    ATTRIBUTE,
    /** a basic property: name, type, current... */
    BASIC,
    /** program[CLASS -method METHOD ARG...] */
    PROGRAM
  }

  private final Kind kind;
  private final String text;
  private final String name;
  private final String method;
  private final List<String> arguments;

  /**
   * @param text the selectable as written
   * @param name the attribute's name, the basic property, or the JPO's class
   * @param method the JPO's method (PROGRAM only)
   * @param arguments the JPO's arguments (PROGRAM only)
   */
  public Selectable(Kind kind, String text, String name, String method, List<String> arguments) {
    this.kind = kind;
    this.text = text;
    this.name = name;
    this.method = method;
    this.arguments = arguments;
  }

  public Kind getKind() {
    return kind;
  }

  public String getText() {
    return text;
  }

  public String getName() {
    return name;
  }

  public String getMethod() {
    return method;
  }

  public List<String> getArguments() {
    return arguments;
  }
}
