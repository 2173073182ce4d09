/*
 * Immutable pairing of a rectangle with optional user data, which is null when the one-argument
 * constructor is used; the rectangle is stored by reference, not copied.
 */
package app.layout;

import java.awt.geom.Rectangle2D;

class BoundedItem
  {
    private final Object userData;
    private final Rectangle2D bounds;

    BoundedItem(final Rectangle2D bounds)
      {
        this(bounds, null);
      }

    BoundedItem(final Rectangle2D bounds, final Object userData)
      {
        this.bounds = bounds;
        this.userData = userData;
      }

    Object getUserData()
      {
        return this.userData;
      }

    Rectangle2D getBounds()
      {
        return this.bounds;
      }
  }
