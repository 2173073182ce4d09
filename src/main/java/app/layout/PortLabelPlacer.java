/*
 * Runs a label layouter over the graph after surrounding it with temporary border nodes, with port
 * constraints supplied in one of two ways. applyLabelLayout registers the caller's node map under
 * labelKey and points the labeler's key-aware settings at it. placeEndpointLabels builds temporary
 * source and target constraint maps that keep existing constraints and compute missing ones
 * through PortSideAssigner. Both end in placeNodeLabels, which adds up to four thin border nodes,
 * runs the CompositeLayouter and removes the nodes again. Data providers installed for a run are
 * removed or restored afterward.
 */
package app.layout;

import java.awt.Rectangle;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.Node2;
import app.graph.NodeMap;
import layout.group.GroupingDataKeys;
import app.graph.layout.CompositeLayouter;
import app.layout.labeling.LabelKeySetter;
import app.layout.labeling.PortLabelSettings;

public class PortLabelPlacer implements PortRouter
  {
    private static final boolean DEBUG_ENABLED = false;
    private static final boolean ROTATE_PORTS = true;
    private static final boolean ADJUST_OVERLAP = false;
    private static final byte DEFAULT_SIDE = 1;

    /**
     * Performs the actual labeling in placeNodeLabels; applyLabelLayout sets labelKey on its
     * primary and secondary settings before each aligned run.
     */
    private CompositeLayouter labeler;
    /**
     * Key under which the node map passed to route is registered during an aligned run, and the
     * key handed to the labeler's settings.
     */
    private Object labelKey;
    private boolean alignLabels;
    /**
     * Fraction of the graph's height or width added as a margin by placeNodeLabels; the default -1
     * makes both margins negative for any box with positive size, so no border nodes are created.
     */
    private double spacingRatio;
    
    public PortLabelPlacer()
      {
        // The primary settings get side 1 and a spacing ratio of 0.75 inside the label settings;
        // that ratio is separate from this class's own spacingRatio field.
        PortLabelSettings settings = new PortLabelSettings();
        settings.setSide(DEFAULT_SIDE);
        settings.setSpacingRatio(0.75);
        this.labeler = new CompositeLayouter();
        this.labeler.setPrimary(settings);
        this.labelKey = Keys.DEFAULT_KEY;
        this.alignLabels = false;
        this.spacingRatio = -1.0d;      
      }


    public boolean isAlignLabels()
      {
        return alignLabels;
      }

    public void setAlignLabels(boolean alignLabels)
      {
        this.alignLabels = alignLabels;
      }

    public Object getLabelKey()
      {
        return labelKey;
      }

    public void setLabelKey(Object labelKey)
      {
        this.labelKey = labelKey;
      }

    public CompositeLayouter getLabeler()
      {
        return labeler;
      }

    public void setLabeler(CompositeLayouter labeler)
      {
        this.labeler = labeler;
      }

    public double getSpacingRatio()
      {
        return spacingRatio;
      }

    public void setSpacingRatio(double spacingRatio)
      {
        this.spacingRatio = spacingRatio;
      }
    
    /**
     * With alignLabels false, only placeEndpointLabels runs. With it true, applyLabelLayout runs
     * and the method returns while AbstractGraphLayout.guard is zero. sourcePCs is not read.
     */
    public void route(AbstractGraphLayout graph, NodeMap sourcePCs, NodeMap targetPCs)
      {
        if (this.alignLabels)
          {
            applyLabelLayout(graph, targetPCs);
            if (AbstractGraphLayout.guard == 0) return;
          }
        placeEndpointLabels(graph, targetPCs);
      }
    
    private void applyLabelLayout(AbstractGraphLayout graph, NodeMap targetPCs)
      {
        // The map has to be registered before doLayout so the labeler can find it by labelKey; it
        // is removed once the run ends.
        graph.setDataProvider(this.labelKey, targetPCs);
        Keys primary = this.labeler.getPrimary();
        // Only settings that accept a key are updated; a primary of any other type keeps whatever
        // key it already had.
        if (primary instanceof PortLabelSettings)
          {
            ((PortLabelSettings)primary).setKey(this.labelKey);
          }
        else if (primary instanceof LabelKeySetter)
          {
            ((LabelKeySetter)primary).setKey((this.labelKey));
          }
     
        // A secondary that sets keys gets the same key; a null secondary, or one of another type,
        // is left alone.
        Keys secondary = this.labeler.getSecondary();
        if (secondary instanceof LabelKeySetter)
          {
            ((LabelKeySetter)secondary).setKey(this.labelKey);
          }
        placeNodeLabels(graph);
        graph.removeDataProvider(this.labelKey);
      }

    /* Lays out with temporary port constraints; missing ones are computed for edges not marked in targetPCs. */
    private void placeEndpointLabels(AbstractGraphLayout graph, NodeMap targetPCs)
      {
        // Saved so they can be put back after the run; either may be null.
        NodeMap tpc = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
        NodeMap pcSpc = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
        // Temporary edge maps, filled per edge below and disposed after the run.
        EdgeMap isrc = graph.createEdgeMap();
        EdgeMap itpc = graph.createEdgeMap();

        PortSideAssigner helper = new PortSideAssigner();

        for (EdgeCursor ec = graph.edgeCursor(); ec.hasNext();
          ec.next())
          {
            Edge edge = ec.edge();
            // An edge marked true in targetPCs gets no computed side; it only keeps a constraint
            // that already existed.
            boolean isSrcPL = targetPCs.getBool(edge);
            Object sp = null;
            if (pcSpc != null)
              {
                sp = pcSpc.get(edge);
              }
            // An existing source constraint always takes precedence over a computed one.
            if (sp != null)
              {
                isrc.set(edge, sp);
              }
            else if (!isSrcPL)
              {
                // computeSide is called with true for the source end here and with false for the
                // target end below.
                sp = helper.computeSide(graph, edge, true, false);
                isrc.set(edge, sp);
              }

            Object tp = null;
            if (tpc != null)
              {
                tp = tpc.get(edge);
              }
            if (tp != null)
              {
                itpc.set(edge, tp);
              }
            else if (!isSrcPL)
              {
                tp = helper.computeSide(graph, edge, false, false);
                itpc.set(edge, tp);
              }
          }

        // The labeler sees the temporary maps, with a constraint for each edge that received one.
        graph.setDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, isrc);
        graph.setDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, itpc);
        placeNodeLabels(graph);
        graph.removeDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
        graph.removeDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
        graph.disposeEdgeMap(itpc);
        graph.disposeEdgeMap(isrc);
        
        // Original providers are put back; when an original was null, its key stays removed.
        if (pcSpc != null)
          {
            graph.setDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, pcSpc);
          }
        if (tpc != null)
          {
            graph.setDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, tpc);
          }
      }

    /* Surrounds the graph with temporary border nodes while the labeler runs. */
    private void placeNodeLabels(AbstractGraphLayout graph)
      {
        // The margins keep the graph box's width-to-height ratio: at 200x100 with spacingRatio
        // 0.5, verticalSpace is 50 and horizontalSpace 100, so the outer box is 400x200, still
        // 2:1.
        Rectangle bounds = graph.getGraphBounds();
        double width = bounds.width;
        double height = bounds.height;
        // A zero height falls back to ratio 1 to avoid dividing by zero.
        double ratio = (height != 0.0d) ? width / height : 1.0d;
        double verticalSpace;
        double horizontalSpace;
        if (ratio > 1.0d)
          {
            verticalSpace = height * this.spacingRatio;
            horizontalSpace = ((verticalSpace * 2.0d + height) * ratio - width) / 2.0d;
            if (AbstractGraphLayout.guard != 0)
              {
                horizontalSpace = width * this.spacingRatio;
                verticalSpace = ((horizontalSpace * 2.0d + width) / ratio - height) / 2.0d;
              }
          }
        else
          {
            // For a ratio of 1 or less the margin starts from the width: 100x200 with 0.5 gives
            // horizontalSpace 50 and verticalSpace 100, an outer box of 200x400.
            horizontalSpace = width * this.spacingRatio;
            verticalSpace = ((horizontalSpace * 2.0d + width) / ratio - height) / 2.0d;
          }

        Node2 topNode = null;
        Node2 leftNode = null;
        Node2 bottomNode = null;
        Node2 rightNode = null;

        // The top and bottom bars are 10 thick and sit just outside the vertical margin; their
        // length reaches the outer edges of the side bars, so the corners are closed.
        if (verticalSpace >= 0.0d)
          {
            double offset = Math.max(horizontalSpace, 0.0d);
            topNode = graph.createNode();
            graph.setSize(topNode, width + 2.0d * offset + 20.0d, 10.0d);
            graph.setLocationXY(topNode, bounds.x - offset - 10.0d, bounds.y - verticalSpace - 10.0d);

            bottomNode = graph.createNode();
            graph.setSize(bottomNode, width + 2.0d * offset + 20.0d, 10.0d);
            graph.setLocationXY(bottomNode, bounds.x - offset - 10.0d, bounds.y + height + verticalSpace);
          }

        // The left and right bars are 10 wide and span the height plus the vertical margin on both
        // sides, which fits them between the top and bottom bars.
        if (horizontalSpace >= 0.0d)
          {
            double offset = Math.max(verticalSpace, 0.0d);
            leftNode = graph.createNode();
            graph.setSize(leftNode, 10.0d,
              height + 2.0d * offset);
            graph.setLocationXY(leftNode, bounds.x - horizontalSpace - 10.0d, bounds.y - offset);

            rightNode = graph.createNode();
            graph.setSize(rightNode, 10.0d,
              height + 2.0d * offset);
            graph.setLocationXY(rightNode, bounds.x + width + horizontalSpace, bounds.y - offset);
          }

        // During the run, the group-node provider is wrapped in a DefaultingLookup built from this
        // placer and the original map; the original is restored right after doLayout.
        NodeMap originalGroup = graph.getDataProvider(GroupingDataKeys.GROUP_NODE_KEY);
        if (originalGroup != null)
          {
            graph.setDataProvider(GroupingDataKeys.GROUP_NODE_KEY, new DefaultingLookup(this, originalGroup));
          }

        this.labeler.doLayout(graph);

        if (originalGroup != null)
          {
            graph.setDataProvider(GroupingDataKeys.GROUP_NODE_KEY, originalGroup);
          }

        // The border nodes are removed in the reverse order of their creation; a bar skipped
        // because of a negative margin is null and is not removed.
        if (rightNode != null)
          {
            graph.removeNode(rightNode);
          }
        if (leftNode != null)
          {
            graph.removeNode(leftNode);
          }
        if (bottomNode != null)
          {
            graph.removeNode(bottomNode);
          }
        if (topNode != null)
          {
            graph.removeNode(topNode);
          }
      }
  }
