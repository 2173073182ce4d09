package app.graph.layout;

import app.layout.Keys;

/**
 * An outer layouter of a {@link CompositeLayouter} that defines a grid: its spacing and origin.
 */
interface EdgeSource extends Keys {
  boolean isDefined();

  /**
   * The grid spacing.
   */
  double getDefault();

  double getX();

  double getY();
}
