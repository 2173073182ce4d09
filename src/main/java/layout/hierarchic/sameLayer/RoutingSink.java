package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.graph.Node2;

/**
 * Receives what a track router makes: the partial edges an edge is split into and the track each
 * edge end is given.
 */
interface RoutingSink {
  /**
   * Adds the partial edge from first to second for the part of the original edge that starts at
   * first; the flags tell whether it keeps the data of the original's source and target end.
   */
  Edge connect(Node2 first, Node2 second, Edge original, boolean atSource, boolean atTarget);

  /**
   * Adds the partial edge from second to first for the part of the original edge that ends at
   * first; the flags are as for connect.
   */
  Edge attach(Node2 first, Node2 second, Edge original, boolean atSource, boolean atTarget);

  /**
   * Gives the target end (atTarget) or the source end of the edge its track.
   */
  void setTrack(Edge edge, boolean atTarget, int track);
}
