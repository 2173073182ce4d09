package layout.hierarchic.sameLayer;

import java.util.Comparator;
import app.graph.Edge;
import app.graph.Node2;
import app.util.MathUtil;

/**
 * Orders the partial edges at a node by the place, in its layer, of the node at the far end of
 * their original edge; ties go to the chain comparator.
 */
final class SidePortComparator implements Comparator {
  private final int[] positions;
  private final LayoutDataStore data;
  private Comparator chainComparator;

  SidePortComparator(int[] positions, LayoutDataStore data, Comparator chainComparator) {
    this.positions = positions;
    this.data = data;
    this.chainComparator = chainComparator;
  }

  Comparator getChainComparator() {
    return chainComparator;
  }

  void setChainComparator(Comparator comparator) {
    this.chainComparator = comparator;
  }

  public int compare(Object o1, Object o2) {
    int result = MathUtil.compareInts(positions[farEnd((Edge) o1).index()], positions[farEnd((Edge) o2).index()]);
    return result != 0 ? result : chainComparator.compare(o1, o2);
  }

  /**
   * The end of the original edge that the partial edge does not touch; for an edge that is not
   * split, its end with a place in the layers.
   */
  private Node2 farEnd(Edge edge) {
    Edge original = data.getEdgeData(edge).getAssociatedEdge();
    if (original == null) {
      return positions[edge.target().index()] >= 0 ? edge.target() : edge.source();
    }
    Node2 near = positions[edge.source().index()] >= 0 ? edge.source() : edge.target();
    return original.opposite(near);
  }
}
