/*
 * Hash key made of an edge and a boolean. equals and hashCode use both and ignore the outer
 * factory, so two keys match only for equal edges with the same flag.
 */
package layout.hierarchic.sameLayer;

import app.graph.Edge;

 class PairKey {
    private final Edge key;
    private final boolean flag;
    private final KeyFactory outer;

    public PairKey(KeyFactory outer, Edge key) {
      this(outer, key, false);
    }

    public PairKey(KeyFactory outer, Edge key, boolean flag) {
      this.outer = outer;
      this.key = key;
      this.flag = flag;
    }

    public boolean equals(Object o) {
      if (this == o) {
        return true;
      } else if (o != null && this.getClass() == o.getClass()) {
        PairKey other = (PairKey)o;
        return this.flag == other.flag && this.key.equals(other.key);
      } else {
        return false;
      }
    }

    public int hashCode() {
      // For example, an edge hash of 7 with the flag set gives 31 * 7 + 1 = 218.
      return 31 * this.key.hashCode() + (this.flag ? 1 : 0);
    }
  }
