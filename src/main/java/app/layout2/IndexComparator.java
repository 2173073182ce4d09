package app.layout2;

import java.util.Comparator;

import app.graph.Edge;
import app.graph.Node2;
import app.util.MathUtil;

/**
 * Orders nodes by the IndexHolder.indexes entry at each node's index(), and edges by the entry of
 * their source node.
 */
class IndexComparator implements Comparator {
   private final IndexHolder owner;

   IndexComparator(IndexHolder owner) {
      this.owner = owner;
   }

   /**
    * The array is read on every call, so the order follows its current contents. It must cover
    * every node index; edges sharing a source tie, and an edge's entry is cut to an int before
    * comparing.
    */
   public int compare(Object o1, Object o2) {
      if (o1 instanceof Edge) {
         int v1 = (int) IndexHolder.indexes(this.owner)[((Edge)o1).getSource().getIndex()];
         int v2 = (int) IndexHolder.indexes(this.owner)[((Edge)o2).getSource().getIndex()];
         return MathUtil.compare(v1, v2);
      }
      return MathUtil.compare(IndexHolder.indexes(this.owner)[((Node2)o1).index()],
            IndexHolder.indexes(this.owner)[((Node2)o2).index()]);
   }
}
