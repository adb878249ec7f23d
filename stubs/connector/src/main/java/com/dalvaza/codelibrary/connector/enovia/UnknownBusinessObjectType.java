// Stand-in for the maker's ENOVIA connector library: see README.md.
package com.dalvaza.codelibrary.connector.enovia;

/** A business object type that the ENOVIA schema lacks. */
public class UnknownBusinessObjectType extends Exception {
  private static final long serialVersionUID = 1L;

  public UnknownBusinessObjectType(String type) {
    super("Unknown business object type: " + type);
  }
}
