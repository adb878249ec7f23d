// Stand-in for the maker's ENOVIA connector library (MQL selectable parser): see README.md.
package com.dalvaza.codelibrary.connector.enovia.mql.parser;

/** A selectable whose tokens do not fit the grammar. */
public class ParseException extends Exception {
  private static final long serialVersionUID = 1L;

  public ParseException(String message) {
    super(message);
  }
}
