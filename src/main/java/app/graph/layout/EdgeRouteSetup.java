package app.graph.layout;

import app.graph.Edge;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.Keys;
import app.geom.Point2D2;
import app.route.connector.RouterState;

/**
 * Label placer that takes its options from the inner and outer
 * layouters of a composite layouter.
 */
class EdgeRouteSetup extends AbstractLabelPlacer {
  private final CompositeLayouter owner;
  private double spacing;

  EdgeRouteSetup(CompositeLayouter owner) {
    this.owner = owner;
  }

  protected boolean isApplicable(AbstractGraphLayout graph, Keys context, NodeMap labels) {
    // The cast throws ClassCastException unless context is a CompositeLayouter. Kinds other than 1
    // return before any field is changed.
    if (((CompositeLayouter) context).getKind() != 1) {
      return false;
    }

    // These flags are set on every applicable call, before any options are read.
    skipPlacement = true;
    noCandidates = true;
    disabled = false;
    forced = false;
    allowFlip = true;

    /* Find options at the inner scope. */
    Keys layouter = owner.getInner();

    if ((layouter instanceof RouteOptions) && ((RouteOptions) layouter).isEnabled()) {
      RouteOptions opts = (RouteOptions) layouter;

      scale = opts.getScale();
      origin = opts.getOffset();
    }

    // Checked after RouteOptions, so a custom RouterState overrides the scale and offset set
    // above.
    if (layouter instanceof RouterState) {
      RouterState opts = (RouterState) layouter;

      spacing = opts.getPadding();

      if (opts.isCustom()) {
        scale = opts.getScale();
        origin = opts.getOffset();
      }
    }

    /* Find options at the outer scope if none were set so far. */
    layouter = owner.getOuter();

    if (layouter instanceof EdgeSource) {
      EdgeSource opts = (EdgeSource) layouter;

      // A scale of exactly 0.0 counts as unset. Only then do the outer defaults apply.
      if ((scale == 0.0) && opts.isDefined()) {
        scale = opts.getDefault();
        origin = new Point2D2(opts.getX(), opts.getY());
      }
    }

    return true;
  }

  /**
   * Holds the padding from the last applicable call with a RouterState inner layouter. It is
   * 0.0 before that.
   */
  protected double getPadding() {
    return spacing;
  }

  protected void prepareLabels(AbstractGraphLayout graph) {

  }

  protected boolean isConflicting(Edge e, Edge f) {
    return false;
  }

  protected AbstractBundler createLabel(NodeMap labels, Edge edge) {
    final EdgeLabel label = new EdgeLabel(labels.getBool(edge));
    Keys layouter = owner.getInner();

    if (layouter instanceof RouteOptions) {
      RouteOptions opts = (RouteOptions) layouter;

      EdgeLabel.setMinimum(label, opts.getX());

      EdgeLabel.setAnchor(label, opts.getSpacing());

      EdgeLabel.setPriority(label, opts.getWidth());

      EdgeLabel.setFlag(label, opts.getMaxLength());

      EdgeLabel.setOffset(label, opts.getMaxLength());

      // With a non-zero debug level, a layouter that is also a RouterState overwrites the
      // anchor set above.
      if (RouterState.debugLevel == 0) {
        return label;
      }
    }

    if (layouter instanceof RouterState) {
      RouterState opts = (RouterState) layouter;

      EdgeLabel.setAnchor(label, opts.getLabelAnchor());
      EdgeLabel.setScale(label, opts.getSpacing());
    }

    return label;
  }
}
