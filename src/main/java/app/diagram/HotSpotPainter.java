/*
 * Callback that paints hot spots for a host Painter into the given Graphics2D.
 */
package app.diagram;

import java.awt.Graphics2D;

import s.A.Du;

public interface HotSpotPainter extends Du {
  void paintHotSpots(Painter host, Graphics2D p);
}
