package app.route.connector;

import app.graph.Edge;
import app.layout.AbstractGraphLayout;
import app.layout.BlockRecord;
import app.util.ForwardingMap;
import java.util.List;

/** Selects the edges to route: edges without labels, and labelled edges
 * that have stations or, with integrated edge labeling, label blocks.
 */
 class LabelledEdgeScope extends ForwardingMap {
  private final LabelDataProvider labelData;
  private final AbstractGraphLayout graph;
  private final boolean useIntegratedEdgeLabeling;
  private final RouterState state;

  LabelledEdgeScope (RouterState state, LabelDataProvider labelData,
      boolean useIntegratedEdgeLabeling,AbstractGraphLayout graph ) {
    this.state = state;
    this.labelData = labelData;
    this.useIntegratedEdgeLabeling = useIntegratedEdgeLabeling;
    this.graph = graph;
    }

  /**
   * Unlabelled edges return first, so the route edge is looked up only for labelled ones.
   */
  public boolean getBool (Object o) {
    Edge h = (Edge) o;

    if (!labelData.hasLabels(h)) return true;
    List stations = RouterState.routeEdgeOf(state, h).getHost().getPoints();
    // A null or empty station list counts as having no stations.
    if (stations != null && !stations.isEmpty()) {
      // edges with predefined stations are selected
      return true;
      }

    if (useIntegratedEdgeLabeling) {
      // with integrated labeling, edges with label blocks are selected
      BlockRecord[] blocks = graph.getBlocks(h);
      // Null or empty block arrays do not select the edge.
      if (blocks != null && blocks.length > 0) {
        return true;
        }
      }
    // Labelled edges with no stations are excluded, unless integrated labeling is on and they have
    // blocks.
    return false;
    }
 }
