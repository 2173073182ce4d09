package app.route.connector;

import app.graph.Edge;
import app.layout.FixableFlag;
import java.util.Collection;

/**
 * What the parts of a routing run read about the ends and the labels of an edge.
 */
interface LabelDataProvider {
  /**
   * The port constraint of the source or the target end, or null.
   */
  FixableFlag getFixable(Edge edge, boolean source);

  /**
   * The ports the source or the target end may use, or null.
   */
  Collection getPorts(Edge edge, boolean source);

  /**
   * The routing descriptor of the edge, with its stations.
   */
  VertexState getEdgeLabel(Edge edge);

  /**
   * Whether the edge is routed in this run.
   */
  boolean isLabelled(Edge edge);

  /**
   * Whether the edge has labels.
   */
  boolean hasLabels(Edge edge);
}
