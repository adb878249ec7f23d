// Stand-in for the maker's ENOVIA connector library: see README.md.
package com.dalvaza.codelibrary.connector.enovia;

/** A relationship type that the ENOVIA schema lacks. */
public class UnknownRelationshipType extends Exception {
  private static final long serialVersionUID = 1L;

  public UnknownRelationshipType(String type) {
    super("Unknown relationship type: " + type);
  }
}
