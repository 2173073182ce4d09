package app.route.connector;

import app.graph.Edge;
import app.layout.BlockRecord;
import java.util.ArrayList;

/**
 * One piece of a split edge: the edge that stands for it and the range of segments of the
 * original path it covers, with the labels moved onto it.
 */
class RouteStep {
  final Edge edge;
  final int startIndex;
  final int endIndex;
  ArrayList blocks;

  RouteStep(Edge edge, int startIndex, int endIndex) {
    this.edge = edge;
    this.startIndex = startIndex;
    this.endIndex = endIndex;
  }

  void addBlock(BlockRecord block) {
    if (blocks == null) {
      blocks = new ArrayList();
    }
    blocks.add(block);
  }
}
