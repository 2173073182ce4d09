/*
 * Bounds of an edge bend. They are either fixed from a given rectangle, or taken from a path
 * segment on the first getBounds call and cached after that.
 */
package app.layout.grid;

class EdgeBend implements app.geom.BoundsProvider {
  private app.graph.Edge edge;
  private boolean fixed;
  private app.geom.PathSegment provider;
  private app.geom.DoubleRect point;

  EdgeBend(final app.graph.Edge edge, final app.geom.PathSegment provider) {
    this.edge = edge;
    this.provider = provider;
  }

  EdgeBend(final app.graph.Edge edge, final app.geom.DoubleRect point) {
    this.edge = edge;
    this.point = point;
    this.fixed = true;
  }

  app.graph.Edge getEdge() {
    return edge;
  }

  boolean isFixed() {
    return fixed;
  }

  public app.geom.DoubleRect getBounds() {
    if (point == null) {
      point = provider.getBounds();
    }
    return point;
  }
}
