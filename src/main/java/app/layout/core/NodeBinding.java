/*
 * Immutable triple of a rectangle, a selection flag and a graph node. Apart from getBounds, its
 * parts are read through static accessors that take the binding as an argument.
 */
package app.layout.core;

import app.geom.BoundsProvider;
import app.geom.DoubleRect;
import app.graph.Node2;

final class NodeBinding implements BoundsProvider
{
 private final DoubleRect bounds;
 private final boolean selected;
 private final Node2 node;

 NodeBinding(DoubleRect bounds, boolean selected, Node2 node) {
  this.bounds = bounds;
  this.selected = selected;
  this.node = node;
 }

 public DoubleRect getBounds() {
  return bounds;
 }

 static boolean isSelected(NodeBinding b) {
  return b.selected;
 }

 static Node2 nodeOf(NodeBinding b) {
  return b.node;
 }

 static DoubleRect boundsOf(NodeBinding b) {
  return b.bounds;
 }
}
