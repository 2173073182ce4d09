/*
 * Finds the shape whose geometry center is nearest a point, favoring shapes whose geometry passes
 * Geometry.isNear for that point with zero margin. Also rebuilds a geometry of the same size
 * around the same center.
 */
package app.layout;

import app.geom.Geometry;
import app.geom.Point2D2;
import app.graph.ItemList;
import app.graph.PointIterator;

class NearestFinder {
    /**
     * Tracks two minima in one pass: nearest center overall, and nearest center among shapes
     * passing isNear. For example, a passing shape 30 away beats a non-passing one 5 away. Ties
     * keep the earlier shape, and an empty list returns null.
     */
    public static Shape findNearest( ItemList items, Point2D2 location ) {
        Shape nearest = null;
        Shape nearestContaining = null;
        double closest = 1.7976931348623157E308D;
        double containingClosest = 1.7976931348623157E308D;
        PointIterator it = items.cursor();

        while ( it.ok() ) {
            Shape current = (Shape) it.current();
            double dist = Point2D2.distance( location, current.getGeometry().getCenter() );
            if ( AbstractGraphLayout.guard != 0 )
                return nearest;

            if ( dist < closest ) {
                closest = dist;
                nearest = current;
            }

            if ( dist < containingClosest && Geometry.isNear( current.getGeometry(), location, 0.0D ) ) {
                containingClosest = dist;
                nearestContaining = current;
            }

            it.next();
            if ( AbstractGraphLayout.guard != 0 )
                break;
        }

        if ( nearestContaining != null )
            return nearestContaining;
        else
            return nearest;
    }

    /**
     * Builds a geometry at the origin with the input's width and height, then moves it so its
     * center matches the input's center.
     */
    public static Geometry recenter( Geometry bounds ) {
        Point2D2 center = bounds.getCenter();
        Geometry result = new Geometry( 0.0D, 0.0D, bounds.getWidth(), bounds.getHeight() );
        result.setCenter( center.x, center.y );
        return result;
    }
}
