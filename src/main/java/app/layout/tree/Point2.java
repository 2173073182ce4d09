package app.layout.tree;

/**
 * An immutable point that can be turned into the frame of a placement config.
 */
final class Point2 {
    private final double[] coords;

    private Point2(double[] coords) {
        this.coords = coords;
    }

    static Point2 of(double x, double y) {
        return new Point2(new double[] {x, y});
    }

    Point2 transform(PlacementConfig config) {
        return new Point2(config.apply(this.coords[0], this.coords[1]));
    }

    /**
     * Coordinate 0 is x and 1 is y.
     */
    double coord(int axis) {
        return this.coords[axis];
    }
}
