/*
 * Orders edges for a comparator-driven sort, choosing a rule by each target's entry in the rank
 * array. When neither target has a negative rank, the targets are compared with the secondary
 * comparator, then the edges with the fallback and chain comparators, then by edge index. When a
 * target's rank is negative, that edge is placed by comparing its source with the source of its
 * previous edge, or of its next edge when it has no previous one. The chain comparator can be
 * replaced between sorts through its accessors.
 */
package layout.hierarchic.sameLayer;

import java.util.Comparator;

import app.graph.Edge;
import app.graph.Node2;
import app.util.MathUtil;
import app.util.OrderedKey;

/**
 * Compares two edges by their end nodes; an edge whose target has a negative entry in the rank array is compared
 * through the source of a neighbouring edge.
 */
final class ComponentComparator implements Comparator, OrderedKey {
  private final Comparator primaryComparator;
  private final Comparator tertiaryComparator;
  private final Comparator secondaryComparator;
  private final Comparator quaternaryComparator;
  private final Comparator fallbackComparator;
  private Comparator chainComparator;
  /**
   * Indexed by node index, so it must cover every target node; a negative entry switches an edge
   * to the neighbour-edge rules in compare.
   */
  private final int[] rankArray;

  ComponentComparator(int[] ranks, Comparator primary, Comparator secondary, Comparator tertiary, Comparator quaternary, Comparator fallback,
                      Comparator chain) {
    this.rankArray = ranks;
    this.primaryComparator = primary;
    this.secondaryComparator = secondary;
    this.tertiaryComparator = tertiary;
    this.quaternaryComparator = quaternary;
    this.chainComparator = chain;
    this.fallbackComparator = fallback;
  }

  Comparator getChainComparator() {
    return this.chainComparator;
  }

  void setChainComparator(Comparator comparator) {
    this.chainComparator = comparator;
  }

  public int compare(Object obj1, Object obj2) {
    Edge edge1 = (Edge)obj1;
    Edge edge2 = (Edge)obj2;
    Node2 sourceNode1 = edge1.getSource();
    Node2 sourceNode2 = edge2.getSource();
    Node2 targetNode1 = edge1.getTarget();
    Node2 targetNode2 = edge2.getTarget();

    if (this.rankArray[targetNode1.getIndex()] < 0) {
      // An edge whose target rank is negative needs a previous or a next edge; with neither,
      // prevEdge1 is null and the next line throws.
      Edge prevEdge1 = edge1.getPreviousEdge() == null ? edge1.getNextEdge() : edge1.getPreviousEdge();
      Node2 prevSourceNode1 = prevEdge1.getSource();
      if (this.rankArray[targetNode2.getIndex()] < 0) {
        Edge prevEdge2 = edge2.getPreviousEdge() == null ? edge2.getNextEdge() : edge2.getPreviousEdge();
        Node2 prevSourceNode2 = prevEdge2.getSource();
        int source1Comparison = this.secondaryComparator.compare(sourceNode1, prevSourceNode1);
        int source2Comparison = this.secondaryComparator.compare(sourceNode2, prevSourceNode2);
        // Splits on the sign of each source-against-neighbour result. For example,
        // source1Comparison -1 with source2Comparison 1 puts edge1 after edge2 and returns 1. A
        // source1Comparison of 0 or more with a negative source2Comparison returns -1.
        if (source1Comparison < 0) {
          if (source2Comparison > 0) {
            return 1;
          }
        } else if (source2Comparison < 0) {
          return -1;
        }

        // The second edge's neighbour is passed first, so the order is inverted: edge1 comes first
        // when prevSourceNode1 sorts after prevSourceNode2.
        int prevSourceComparison = this.secondaryComparator.compare(prevSourceNode2, prevSourceNode1);
        if (prevSourceComparison == 0) {
          int edgeComparison = this.tertiaryComparator.compare(prevEdge2, prevEdge1);
          if (edgeComparison == 0) {
            int prevEdgeComparison = this.quaternaryComparator.compare(prevEdge2, prevEdge1);
            if (prevEdgeComparison == 0) {
              int targetIndexComparison = MathUtil.compareInts(targetNode1.getIndex(), targetNode2.getIndex());
              // Last tie-break. Target indices 3 and 5 give -1, which times a source1Comparison of
              // -1 returns 1; a source1Comparison of 0 always yields 0.
              return targetIndexComparison * source1Comparison;
            } else {
              return prevEdgeComparison;
            }
          } else {
            return edgeComparison;
          }
        } else {
          return prevSourceComparison;
        }
      } else {
        // Only edge1's target is negative, so the result depends on edge1 alone: its neighbour's
        // source is compared against its own source.
        int sourceVsPrevComparison = this.secondaryComparator.compare(prevSourceNode1, sourceNode1);
        return sourceVsPrevComparison;
      }
    } else if (this.rankArray[targetNode2.getIndex()] < 0) {
      Node2 prevSourceNode2 = edge2.getPreviousEdge() == null ?
          edge2.getNextEdge().getSource() :
          edge2.getPreviousEdge().getSource();
      int sourceVsPrevComparison = this.secondaryComparator.compare(sourceNode2, prevSourceNode2);
      return sourceVsPrevComparison;
    } else {
      // Neither target is negative: ties fall through the fallback and chain comparators and
      // finally to the edge indices.
      int targetComparison = this.secondaryComparator.compare(targetNode1, targetNode2);
      if (targetComparison == 0) {
        int fallbackComparison = this.fallbackComparator.compare(edge1, edge2);
        if (fallbackComparison == 0) {
          int chainComparison = this.chainComparator.compare(edge1, edge2);
          if (chainComparison == 0) {
            int edgeIndexComparison = MathUtil.compareInts(edge1.getIndex(), edge2.getIndex());
            return edgeIndexComparison;
          } else {
            return chainComparison;
          }
        } else {
          return fallbackComparison;
        }
      } else {
        return targetComparison;
      }
    }
  }
}
