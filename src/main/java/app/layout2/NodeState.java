/*
 * Pairs a node collection with mutable public position, velocity and mass values.
 */
package app.layout2;

final class NodeState {

  public NodeState(app.graph.NodeCollection v) {
    super();
    vertex = v;
  }

  public app.graph.NodeCollection vertex;

  public double posX;

  public double posY;

  public double velX;

  public double velY;

  public double mass;

}
