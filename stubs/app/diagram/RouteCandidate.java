/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

/**
 * A route the segment router may take, and its cost.
 */
public class RouteCandidate {
  public double cost;
}
