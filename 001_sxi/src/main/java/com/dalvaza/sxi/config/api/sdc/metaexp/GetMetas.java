/*
 * Expression node pairing an Explore path with a name: in ToDSLTest, GetMetas(Explore(p), "w")
 * renders as path("p"), "w" inside the enclosing metaSet. The source field is typed Explore rather
 * than any AggExp, so only a path can feed it. Equality and hash cover both fields and accept
 * nulls.
 */
package com.dalvaza.sxi.config.api.sdc.metaexp;

public class GetMetas implements AggExp {

  private final Explore explore;

  private final String name;

  public GetMetas(Explore explore, String name) {
    this.explore = explore;
    this.name = name;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Hash folds explore first and then name, giving 31 * (31 + explore hash) + name hash.
    result = prime * result + ((explore == null) ? 0 : explore.hashCode());
    result = prime * result + ((name == null) ? 0 : name.hashCode());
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
    GetMetas other = (GetMetas) obj;
    if (explore == null) {
      if (other.explore != null)
        return false;
    } else if (!explore.equals(other.explore))
      return false;
    if (name == null) {
      if (other.name != null)
        return false;
    } else if (!name.equals(other.name))
      return false;
    return true;
  }

  public Explore getExplore() {
    return explore;
  }

  public String getName() {
    return name;
  }

  @Override
  public void accept(Visitor v) {
    v.visitGetMetas(this);
  }

}
