// Stand-in for the maker's ENOVIA connector library (MQL selectable AST): see README.md.
package com.dalvaza.codelibrary.connector.enovia.mql.ast;

/**
 * An object on a parsed selectable's path: the root (a business object or a connection of a
 * given type), then one per hop, the last one holding the selectable.
 */
public class EnoviaObject {

  public enum Kind {
    BUSINESSOBJECT, CONNECTION
  }

  /** The end of the connection that a hop crosses. */
  public enum End {
    FROM, TO
  }

  private final Kind kind;
  private String type;
  private End end;
  private EnoviaObject next;
  private Selectable selectable;

  /** @param type the type, or null where it is only known from the schema */
  public EnoviaObject(Kind kind, String type) {
    this.kind = kind;
    this.type = type;
  }

  public Kind getKind() {
    return kind;
  }

  public String getType() {
    return type;
  }

  /** Records the type reached here. */
  public void setType(String type) {
    this.type = type;
  }

  /**
   * The end of the connection that the hop to {@link #getNext()} crosses: on a business object,
   * the end at which it stands (from[REL] / to[REL]); on a connection, the end it goes to (.from / .to).
   */
  public End getEnd() {
    return end;
  }

  public EnoviaObject getNext() {
    return next;
  }

  public void setNext(End end, EnoviaObject next) {
    this.end = end;
    this.next = next;
  }

  /** What is selected here, on the last object of the path; null elsewhere. */
  public Selectable getSelectable() {
    return selectable;
  }

  public void setSelectable(Selectable selectable) {
    this.selectable = selectable;
  }

  /** The relationship crossed by the hop to {@link #getNext()}. */
  public String getRelationship() {
    return kind == Kind.CONNECTION ? type : next.getType();
  }

  public EnoviaObject getLast() {
    EnoviaObject o = this;
    while (o.next != null) {
      o = o.next;
    }
    return o;
  }
}
