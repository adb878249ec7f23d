// Stand-in for the maker's ENOVIA connector library (MQL selectable parser): see README.md.
package com.dalvaza.codelibrary.connector.enovia.mql.parser;

/** A character that starts no token. */
public class TokenMgrError extends Error {
  private static final long serialVersionUID = 1L;

  public TokenMgrError(String message) {
    super(message);
  }
}
