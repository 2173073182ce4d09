/*
 * Mutable per-node spring state in public fields; group starts at -1, and springLength and
 * restLength both start at the given length.
 */
package app.graph.layout;

class SpringNode {
  public double originX;
  public double originY;
  public double forceX;
  public double forceY;
  public int group;
  public double springLength;
  public double restLength;
  public double damping;
  public int index;

  public SpringNode(int index, double startX, double startY, double length, double damping) {
    originX = startX;
    originY = startY;
    this.index = index;
    this.springLength = length;
    restLength = length;
    this.damping = damping;
    group = -1;
  }
}
