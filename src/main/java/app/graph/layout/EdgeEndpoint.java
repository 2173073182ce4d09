/*
 * Mutable record of one end of an edge: its coordinate, side code and whether it is the source
 * end; toString prints them as [e=...; coord=...; side=...; sourceEnd=...].
 */
package app.graph.layout;

import app.graph.Edge;

class EdgeEndpoint {
  public double coord;
  public byte side;
  public Edge edge;
  public boolean sourceEnd;
    
  EdgeEndpoint(Edge edge, double coord, byte side, boolean sourceEnd) {
    this.edge = edge;
    this.coord = coord;
    this.side = side;
    this.sourceEnd = sourceEnd;
  }
  
  public String toString() {
    StringBuffer result = new StringBuffer("[e=");
    result.append(edge).append("; coord=");
    result.append(coord).append("; side=");
    result.append(side).append("; sourceEnd=");
    result.append(sourceEnd).append("]");
    return result.toString();
  }
}
