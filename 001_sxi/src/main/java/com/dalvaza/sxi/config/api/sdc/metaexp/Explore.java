/*
 * Expression node holding one path string, which ToDSLTest shows rendered unchanged inside
 * path("..."); equality and hash depend on the path alone, null included.
 */
package com.dalvaza.sxi.config.api.sdc.metaexp;

public class Explore implements AggExp {

  private final String path;

  public Explore(String path) {
    this.path = path;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((path == null) ? 0 : path.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Explore other = (Explore) obj;
    if (path == null) {
      if (other.path != null)
        return false;
    } else if (!path.equals(other.path))
      return false;
    return true;
  }

  public String getPath() {
    return path;
  }

  /**
   * Dispatches to visitExplore; the node has no children to visit.
   */
  @Override
  public void accept(Visitor v) {
    v.visitExplore(this);
  }

}
