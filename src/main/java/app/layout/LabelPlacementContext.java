package app.layout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.geom.DoubleRect;

/**
 * The free space of one label placement run: the boxes of the nodes and of the labels placed so
 * far, which the next labels should not overlap.
 */
public class LabelPlacementContext {
    private final List obstacles = new ArrayList();

    public void addObstacle(DoubleRect box) {
        this.obstacles.add(box);
    }

    /**
     * True when the box overlaps no obstacle; boxes that only touch do not overlap.
     */
    public boolean isFree(DoubleRect box) {
        for (Iterator it = this.obstacles.iterator(); it.hasNext();) {
            if (DoubleRect.intersects(box, (DoubleRect) it.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The sum of the areas the box shares with each obstacle.
     */
    public double overlapOf(DoubleRect box) {
        double area = 0.0;
        for (Iterator it = this.obstacles.iterator(); it.hasNext();) {
            DoubleRect obstacle = (DoubleRect) it.next();
            double width = Math.min(box.getMaxX(), obstacle.getMaxX()) - Math.max(box.x, obstacle.x);
            double height = Math.min(box.getMaxY(), obstacle.getMaxY()) - Math.max(box.y, obstacle.y);
            if (width > 0 && height > 0) {
                area += width * height;
            }
        }
        return area;
    }
}
