package app.layout.route;

import app.graph.EdgeCursor;
import app.graph.ItemList;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.BlockRecord;
import app.layout.LabelPlacementContext;
import app.layout.NodeLabelLayout;
import app.layout.labeling.DefaultLabelStrategy;
import app.layout.labeling.LabelKeySetter;

/**
 * Places the edge labels of a graph at places their models allow, away from the nodes and from the
 * labels placed before. With selection, only the labels the provider under the key marks are
 * placed; the other labels, like fixed ones, stay where they are and are kept clear of. With node
 * labels, the node labels are kept clear of as well. Post-processing takes, for each label, the
 * first free place or else the place with the least overlap; without it the first place allowed.
 */
public class SearchSettings implements LabelKeySetter {
  private Object key;
  private boolean postProcessing;
  private boolean nodeLabels = true;
  private boolean edgeLabels = true;
  private boolean selection;

  public void setKey(Object key) {
    this.key = key;
  }

  public void setPostProcessing(boolean postProcessing) {
    this.postProcessing = postProcessing;
  }

  public void setNodeLabelsEnabled(boolean nodeLabels) {
    this.nodeLabels = nodeLabels;
  }

  public void setEdgeLabelsEnabled(boolean edgeLabels) {
    this.edgeLabels = edgeLabels;
  }

  public void setSelectionEnabled(boolean selection) {
    this.selection = selection;
  }

  public boolean canLayout(AbstractGraphLayout graph) {
    return true;
  }

  public void doLayout(AbstractGraphLayout graph) {
    NodeMap selected = this.selection ? graph.getDataProvider(this.key) : null;
    LabelPlacementContext space = new LabelPlacementContext();
    for (NodeCursor nc = graph.nodes(); this.nodeLabels && nc.ok(); nc.next()) {
      NodeLabelLayout[] labels = graph.getNodePorts(nc.node());
      for (int i = 0; i < labels.length; i++) {
        space.addObstacle(labels[i].getGeometry().getBoundingBox());
      }
    }
    ItemList fixed = new ItemList();
    ItemList placed = new ItemList();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      BlockRecord[] labels = graph.getIncidentEdges(ec.edge());
      for (int i = 0; i < labels.length; i++) {
        boolean place = this.edgeLabels && !labels[i].getStyle().isFixed()
            && (selected == null || selected.getBool(labels[i]));
        (place ? placed : fixed).add(labels[i]);
      }
    }
    DefaultLabelStrategy strategy = new DefaultLabelStrategy();
    strategy.setContext(space);
    strategy.setAvoidOverlap(this.postProcessing);
    strategy.setPreferSideways(true);
    strategy.apply(graph, fixed, placed);
  }
}
