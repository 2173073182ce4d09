/*
 * Adapts port-entry data and single points to a layout orientation. applyOrientation swaps the
 * graph's main and secondary entry providers for orientation-aware wrappers and keeps the
 * originals, and restoreOrientation puts those originals back, so it should follow
 * applyOrientation. transformPoint maps one point through quarter turns, optionally mirrored.
 */
package layout.hierarchic.sameLayer;

import app.geom.Point2D2;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.ItemResolver;
import app.layout.hierarchic.LayoutKeys;

class PortOrientation {
    /**
     * Original main-entry provider, saved so restoreOrientation can reinstall it; left unchanged
     * when the orientation is 0.
     */
    private NodeMap mainEntry;
    private NodeMap secondaryEntry;

    void applyOrientation(AbstractGraphLayout graph, byte orientation, int mirrorMask) {
        try {
            // Orientation 0 leaves both providers untouched and saves nothing.
            if (orientation != 0) {
                this.mainEntry = graph.getDataProvider(LayoutKeys.MAIN_ENTRY_KEY);
                if (this.mainEntry != null) {
                    graph.addDataProvider(LayoutKeys.MAIN_ENTRY_KEY, new RoutingState(this.mainEntry, orientation, mirrorMask));
                }

                this.secondaryEntry = graph.getDataProvider(LayoutKeys.SECONDARY_ENTRY_KEY);
                if (this.secondaryEntry != null) {
                    graph.addDataProvider(LayoutKeys.SECONDARY_ENTRY_KEY, new SecondaryRoutingState(this.secondaryEntry, orientation, mirrorMask));
                }

            }
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    void restoreOrientation(AbstractGraphLayout graph) {
        try {
            if (this.mainEntry != null) {
                graph.addDataProvider(LayoutKeys.MAIN_ENTRY_KEY, this.mainEntry);
            }
        } catch (IllegalStateException e) {
            throw e;
        }

        try {
            if (this.secondaryEntry != null) {
                graph.addDataProvider(LayoutKeys.SECONDARY_ENTRY_KEY, this.secondaryEntry);
            }

        } catch (IllegalStateException e) {
            throw e;
        }
    }

    // Rotates the point by the orientation, mirrored when the orientation check says so.
    private static Point2D2 rotatePoint(double x, double y, byte orientation, int mirrorMask) {
        // The mirrored table equals the plain one with the x result negated; for example (2, 5) at
        // orientation 1 becomes (-5, 2) plain and (5, 2) mirrored.
        try {
            if (isSupportedOrientation(orientation, mirrorMask)) {
                switch (orientation) {
                    case 0:
                        return new Point2D2(-x, y);
                    case 1:
                        return new Point2D2(y, x);
                    case 2:
                        return new Point2D2(x, -y);
                    case 3:
                        return new Point2D2(-y, -x);
                    default:
                        throw new IllegalStateException("Illegal orientation");
                }
            }
        } catch (IllegalStateException e) {
            throw e;
        }

        try {
            // Orientation k applies k quarter turns of (x, y) to (-y, x); values outside 0 to 3
            // throw IllegalStateException.
            switch (orientation) {
                case 0:
                    return new Point2D2(x, y);
                case 1:
                    return new Point2D2(-y, x);
                case 2:
                    return new Point2D2(-x, -y);
                case 3:
                    return new Point2D2(y, -x);
                default:
                    throw new IllegalStateException("Illegal orientation");
            }
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * Returns whether ItemResolver reports this orientation and mask as mirrored, which selects
     * the mirrored table in rotatePoint.
     */
    private static boolean isSupportedOrientation(byte orientation, int mirrorMask) {
        return ItemResolver.isMirrored(orientation, mirrorMask);
    }

    static Point2D2 transformPoint(double x, double y, byte orientation, int mirrorMask) {
        return rotatePoint(x, y, orientation, mirrorMask);
    }
}
