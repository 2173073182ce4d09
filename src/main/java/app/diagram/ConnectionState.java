/*
 * Mutable holder for one connection's selection flag, source and target side bytes, bends and end
 * nodes; the constructor sets these, and the end points and anchor figures stay null.
 */
package app.diagram;

import app.geom.Point2D2;
import app.graph.Node2;
import app.layout.EdgeBends;

class ConnectionState {
  boolean selected;
  byte sourceSide;
  byte targetSide;
  EdgeBends bends;
  Node2 sourceNode;
  Node2 targetNode;
  Point2D2 sourcePoint;
  Point2D2 targetPoint;
  Figure sourceAnchor;
  Figure targetAnchor;

   ConnectionState(boolean selected, byte sourceSide, byte targetSide,
                   EdgeBends bends, Node2 sourceNode, Node2 targetNode) {
    this.selected = selected;
    this.sourceSide = sourceSide;
    this.targetSide = targetSide;
    this.sourceNode = sourceNode;
    this.targetNode = targetNode;
    this.bends = bends;
  }
}
