package app.layout2;

/**
 * The keys edges are ordered by: per edge its priority, fixed order, position and section fixed
 * order, and per node its order.
 */
final class EdgeOrdering {
  final int[] edgePriority;
  final int[] fixOrder;
  final int[] nodeOrder;
  final int[] edgePosition;
  final int[] sectionFixOrder;

  EdgeOrdering(int edgeCount, int nodeCount) {
    this.edgePriority = new int[edgeCount];
    this.fixOrder = new int[edgeCount];
    this.nodeOrder = new int[nodeCount];
    this.edgePosition = new int[edgeCount];
    this.sectionFixOrder = new int[edgeCount];
  }
}
