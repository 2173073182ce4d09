/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import app.diagram.ConfigurableEdge.*;

/**
 * A named set of edge strategies, one field per strategy type.
 */
public class EdgeConfiguration {
  EdgePainter painter;
  ContainsTest containsTest;
  IntersectionTest intersectionTest;
  BoundsCalculator boundsCalculator;
  ArrowPainter arrowPainter;
  PathCalculator pathCalculator;
  BendPainter bendPainter;
  LabelLayout labelLayout;
  Serializer serializer;
  UnionRectCalculator unionRectCalculator;
  BendHandler bendHandler;
  PortHandler portHandler;
  CopyHandler copyHandler;
  ConfigurationListener configurationListener;
  UserDataHandler userDataHandler;
  RouteOptions routeOptions;

  EdgeConfiguration(String name) {
  }
}
