/*
 * Group layouter whose inner layout is a ReferenceNodeAdjuster. The adjuster gets its spacing and
 * maximum route spacing from the facade and this layouter's nodes, and wraps the comparator layout
 * that RouteLayout creates for this layouter.
 */
package app.layout.grouping;

import app.graph.NodeCollection;
import app.layout.AbstractGraphLayout;
import app.layout.core.LayoutFacade;

/**
 * Group layouter whose inner layout uses reference points.
 */
class ParentLayout extends AbstractGroupLayouter
{
  //-------------------------------------------------------------------------
  // fields

  private final LayoutFacade layoutFacade;

  //-------------------------------------------------------------------------
  // construction

  ParentLayout(NodeCollection nodes, AbstractGraphLayout graph, LayoutFacade parent)
  {
    super(nodes, graph);
    this.layoutFacade = parent;
    // reversed is set only when the facade's layout type is 8.
    this.reversed = parent.getLayoutType() == 8;
  }

  //-------------------------------------------------------------------------
  // layout structure

  // A layout for the nodes of this layouter.
  private RouteLayout buildLayout(LayoutFacade parent)
  {
    final ReferenceNodeAdjuster adjuster = new ReferenceNodeAdjuster();
    adjuster.setSpacing(LayoutMath.spacingOf(parent));
    // The route spacing is computed from the graph and nodes as they are when the inner layouter
    // is requested.
    adjuster.setRouteSpacing(LayoutMath.maxRouteSpacing(parent, graph, nodes, true));
    adjuster.setInner(RouteLayout.createComparator(this));
    return adjuster;
  }

  /**
   * Each call builds a new adjuster, so settings read from the facade are current at that moment.
   */
  RouteLayout createInnerLayouter()
  {
    return buildLayout(layoutFacade);
  }

}
