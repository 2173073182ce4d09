package app.diagram;

import java.awt.Graphics2D;

/**
 * No-Op <code>HotSpotPainter</code> implementation.
 */
class NoOpHotSpotPainter implements HotSpotPainter {
    /**
     * Installed as the hot-spot painter when a configuration map has none.
     */
    @Override
    public void paintHotSpots(Painter p, Graphics2D gfx) {
        // nothing in here...
    }
}
