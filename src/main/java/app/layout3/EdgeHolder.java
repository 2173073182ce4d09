/*
 * Wraps a single graph edge and returns it unchanged.
 */
package app.layout3;

class EdgeHolder {
  private final app.graph.Edge edge;

  public EdgeHolder(app.graph.Edge edge) {
    this.edge = edge;
  }

  public app.graph.Edge getEdge(){
    return this.edge;
  }
}
