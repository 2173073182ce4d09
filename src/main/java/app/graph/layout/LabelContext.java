package app.graph.layout;

import app.geom.Point2D2;
import app.layout.Keys;

/**
 * A layouter that holds the settings of the scope check of {@link ConstraintApplier}: the check
 * for edges that share their routes in groups, each edge naming its group in a {@link MapData}
 * under {@link #INFO_KEY}.
 */
public interface LabelContext extends Keys {
  /**
   * Key of the edge data provider that holds the {@link MapData} of the edges.
   */
  Object INFO_KEY = "app.graph.layout.LabelContext.INFO_KEY";

  /**
   * The key of the data provider that marks the selected edges.
   */
  Object getKey();

  /**
   * Whether the routes keep to a grid of {@link #getScale()} from {@link #getOffset()}.
   */
  boolean hasScale();

  double getScale();

  Point2D2 getOffset();

  /**
   * The distance routes keep from the nodes.
   */
  double getMinSpacing();

  /**
   * Above 0, an edge whose path crosses itself is rerouted.
   */
  double getCoefficient();

  /**
   * The distance routes of different groups keep from each other.
   */
  double getDeltaAngle();
}
