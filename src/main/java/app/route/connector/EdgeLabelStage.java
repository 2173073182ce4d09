package app.route.connector;

import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.geom.DoubleRect;
import app.layout.AbstractGraphLayout;
import app.layout.NodeLabelLayout;
import app.layout.LabelLayoutKeys;
import app.layout.NodeLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The layout stage that reserves space for the node labels of the drawing.
*  The space is stored in layout key {@link LayoutKeys#LABEL_BOXES}.
*/
class EdgeLabelStage extends RouteStage {
  /**
   * Added on every side of each label box.
   */
  private static final double margin = 3;
  /**
   * Set by routeEdges and read by collect, so collect stores nothing unless routeEdges ran with
   * labels enabled.
   */
  boolean labelsEnabled; // a cache: whether labels should be considered or not

  public void routeEdges (RoutingContext context, LayoutSink out) {
    boolean abort = RouterBase.abortRequested;
    super.routeEdges(context, out);

    labelsEnabled = context.options().considersNodeLabels();
    if (!labelsEnabled) {
      return;
    }

    // Without this provider, every label gets a crossing cost factor of 1.0.
    NodeMap crossCost = context.graph().getDataProvider("y.layout.router.polyline.EdgeRouter.LABEL_CROSSING_COST_FACTOR_DPKEY");
    boolean ignoreContained = context.options().ignoresContainedLabels();

    // reserve label space
    AbstractGraphLayout graph = context.graph();
    NodeMap ignoreLabel = graph.getDataProvider(LabelLayoutKeys.ignoreLabelKey);

    for (NodeCursor nodes = graph.nodeCursor(); nodes.ok(); nodes.next()) {
      Node2 v = nodes.node();
      NodeLayout vb = graph.getNodeBounds(v);

      NodeLabelLayout[] adjacent = graph.getNodePorts(v);
      for (int i = 0; i < adjacent.length; ++i) {

        final NodeLabelLayout h = adjacent[i];

        // Abort is read once on entry. If it is set, the inner and outer breaks end both loops
        // before any label is added.
        if (abort) break;

        // skip labels that are marked as ignored
        if (ignoreLabel == null || !ignoreLabel.getBool(h)) {
          // add the label to the objects to avoid
          DoubleRect lb = labelBox(h, vb);

          // shall label overlaps with node bounds be ignored?
          if (ignoreContained &&
              vb.getX() <= lb.x &&
              vb.getX() + vb.getWidth() >= lb.getX() + lb.getWidth() &&
              vb.getY() <= lb.getY() &&
              vb.getY() + vb.getHeight() >= lb.getY() + lb.getHeight()) {
            // Only with ignoresContainedLabels set: labels lying fully inside the node bounds,
            // edges included, are not reserved.
            continue;
          }

          // Example: a box (10, 10, 20, 8) becomes (7, 7, 26, 14) with the margin of 3.
          DoubleRect lbrect = inflateBox(lb);

          double factor = (crossCost!= null) ? crossCost.getDouble(h) : 1.0D;
          out.add(lbrect, new LabelEntry(h, factor, lbrect));
        }
      }
      if (abort) break;
    }
    }

  /** Calculates the bounding box of the given label
   * placed at the given node layout.
   */
  static DoubleRect labelBox (NodeLabelLayout h, NodeLayout layout) {
    // The label's model has placed its box relative to the node layout already.
    return h.getBounds().getBounds();
    }

 static private DoubleRect inflateBox (DoubleRect box) {
    return new DoubleRect(
      box.getX()-margin,
      box.getY()-margin,
      box.getWidth()+2*margin,
      box.getHeight()+2*margin);
    }

  public void collect (LayoutStore store) {
    boolean abort = RouterBase.abortRequested;
    if (labelsEnabled ) {
      Iterator it = sink().routedItems(store).iterator();
      // when aborted, the first item decides whether the lists are stored
      int count = -1;
      List labelBoxes = new ArrayList();
      List crossCosts = new ArrayList();
      while (it.hasNext()) {
        RoutedItem entry = (RoutedItem) it.next();
        boolean isLabel = entry.getData() instanceof LabelEntry;
        if (abort) {
          // Under abort, both lists are still empty, so they are stored empty only when the first
          // item is a label.
          count = isLabel ? 1 : 0;
          break;
        }
        if (!isLabel) continue;
        LabelEntry le = (LabelEntry) entry.getData();
        labelBoxes.add(LabelEntry.boxOf(le));
        // Boxes and costs are added in pairs, so the two lists share indices.
        crossCosts.add(new Double(LabelEntry.costOf(le)));

        if (abort) break;
      }
      if (count < 0) {
        count = labelBoxes.size();
      }
      // Without abort, the lists are stored only if a label was collected; otherwise earlier
      // values stay in the store.
      if (count > 0) {
        store.put(LayoutKeys.LABEL_BOXES,labelBoxes);
        store.put(LayoutKeys.LABEL_COSTS,crossCosts);
      }
    }
    }

  public void clear (LayoutStore store) {
    store.remove(LayoutKeys.LABEL_BOXES);
    store.remove(LayoutKeys.LABEL_COSTS);
    }

}
