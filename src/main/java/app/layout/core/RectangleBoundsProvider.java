/*
 * Keeps an AWT rectangle together with a DoubleRect copy made once at construction, and getBounds
 * returns that copy.
 */
package app.layout.core;

import java.awt.Rectangle;

import app.geom.BoundsProvider;
import app.geom.DoubleRect;

class RectangleBoundsProvider implements BoundsProvider
{
 public Rectangle bounds;
 private DoubleRect rect;

 RectangleBoundsProvider(java.awt.Rectangle b) {
  bounds = b;
  rect = new DoubleRect(b.x, b.y, b.width, b.height);
 }

 public DoubleRect getBounds() {
  return rect;
 }
}
