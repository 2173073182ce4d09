package app.graph.layout;

import app.layout.AbstractGraphLayout;
import app.layout.BendConverter;

/**
 * Makes the prepare and restore steps of {@link BendConverter} available
 * to this package.
 */
class BundleLayoutAdapter extends BendConverter {

  /**
   * Only reachable through the package-level constructor below. That constructor ignores its
   * argument.
   */
  private BundleLayoutAdapter() {
    super();
  }

  /**
   * Prepares the specified graph for layout.
   * @param graphLayout The graph to be laid out.
   */
  void preLayout(AbstractGraphLayout graphLayout) {
    super.prepareLayout(graphLayout);
  }

  /**
   * Restores the specified graph after the layout has been completed.
   * @param graphLayout The graph that was laid out.
   */
  void postLayout(AbstractGraphLayout graphLayout) {
    super.restoreLayout(graphLayout);
  }

  // Lets other classes of this package create an instance.
  BundleLayoutAdapter(AccessMarker accessMarker) {
    this();
  }
}
