/*
 * Tracks two running sequences for a group of items and maps between local and absolute
 * coordinates around an origin. advance steps an offset by step from baseOffset, while
 * nextPosition steps a position by spacing but first jumps to at least maxExtent. The total and
 * base methods give the same values in closed form from the item count. offsetPoint turns a local
 * (dx, dy) into an absolute point; offsetXBack and offsetY return its two coordinates, and offsetX
 * and offsetYBack recover dx and dy from such a point.
 */
package app.layout2;

public class SpacingModel {
    // 0..3, selects the axis mapping used by the offset methods
    int direction;

    /**
     * When true, the dx axis is negated in every direction, while dy maps the same way in both
     * modes.
     */
    boolean horizontal;

    double originY;

    double originX;

    public double offset;

    public double position;

    double baseOffset = 0;

    /**
     * Floor that nextPosition jumps to once before plain spacing takes over.
     */
    double maxExtent = 20;

    double startPosition = 0;

    double step = 20;

    double spacing = 20;

    public app.graph.EdgeGroup items = new app.graph.EdgeGroup();

    SpacingModel(double originX, double originY, int direction, boolean horizontal) {
        this.direction = direction;
        this.horizontal = horizontal;
        this.originX = originX;
        this.originY = originY;

    }

    public void setOffset(double offset) {
        this.offset = offset;
    }

    public void setMaxExtent(double extent) {
        maxExtent = extent;
    }

    public void setStep(double step) {
        this.step = step;
    }

    public void setUniform(double value) {
        configure(value, value);
    }

    public void configure(double maxExtent, double spacing) {
        this.spacing = spacing;
        setMaxExtent(maxExtent);
    }

    public double advance() {
        offset += step;
        return offset;
    }

    /**
     * With spacing 20 and maxExtent 50, starting at 0: the first call gives max(20, 50) = 50, and
     * the second, since 50 is not below 50, gives 70.
     */
    public double nextPosition() {
        if (position < maxExtent) {
            position = Math.max(position + spacing, maxExtent);
        } else {
            position = position + spacing;
        }
        return position;
    }

    public void setPosition(double position) {
        this.position = position;
    }

    public void reset(double baseOffset, double startPosition) {
        setBaseOffset(baseOffset);
        setStartPosition(startPosition);
    }

    public void setStartPosition(double startPosition) {
        this.startPosition = startPosition;
        position = startPosition;
    }

    public void setBaseOffset(double baseOffset) {
        this.baseOffset = baseOffset;
        // Set one step back so that the first advance returns baseOffset itself; for example,
        // baseOffset 100 and step 20 store 80, and advance then yields 100, then 120.
        offset = baseOffset - step;
    }

    public void resetAll() {
        setStartPosition(startPosition);
        setBaseOffset(baseOffset);
    }

    /**
     * Closed form of the position after one nextPosition call per item: start 0, spacing 20,
     * maxExtent 50 and two items give max(40, 70) = 70; with no items the result is startPosition.
     */
    public double totalExtent() {
        if (items.size() < 1) {
            return startPosition;
        }
        return Math.max(startPosition + spacing * items.size(), maxExtent + spacing * (items.size() - 1));
    }

    /**
     * Position of the item at this index when items are placed by nextPosition from startPosition;
     * index 1 in the example above gives max(20, 50) = 50.
     */
    public double positionAt(int index) {
        return (index == 0) ? startPosition : Math.max(startPosition + spacing * index, maxExtent
                + spacing * (index - 1));
    }

    /**
     * Returns the same value as totalExtent.
     */
    public double totalLength() {
        return (items.size() == 0) ? startPosition : Math.max(startPosition + spacing * items.size(), maxExtent
                + spacing * (items.size() - 1));
    }

    /**
     * Offset that advance gives the last item: baseOffset 100, step 20 and three items give 140,
     * and baseStart gives the next offset, 160.
     */
    public double baseEnd() {
        return (items.size() < 1) ? baseOffset : baseOffset + step * (items.size() - 1);
    }

    public double baseStart() {
        return (items.size() < 1) ? baseOffset : baseOffset + step * items.size();
    }

    /**
     * Origin (100, 50) with dx 10 and dy 5 in direction 0 gives (110, 45) when not horizontal and
     * (90, 45) when horizontal.
     */
    public app.geom.Point2D2 offsetPoint(double dx, double dy) {
        if (horizontal) {
            switch (direction) {
                case 0:
                    return new app.geom.Point2D2(originX - dx, originY - dy);
                case 1:
                    return new app.geom.Point2D2(originX + dy, originY - dx);
                case 2:
                    return new app.geom.Point2D2(originX + dx, originY + dy);
                case 3:
                    return new app.geom.Point2D2(originX - dy, originY + dx);
                default:

                    throw new RuntimeException("Cannot be!");
            }
        }
        switch (direction) {
            case 0:
                return new app.geom.Point2D2(originX + dx, originY - dy);
            case 1:
                return new app.geom.Point2D2(originX + dy, originY + dx);
            case 2:
                return new app.geom.Point2D2(originX - dx, originY + dy);
            case 3:
                return new app.geom.Point2D2(originX - dy, originY - dx);
            default:
                throw new RuntimeException("Cannot be!");
        }
    }

    /**
     * Recovers the local dx from an absolute point (x passed as dx, y as dy) that offsetPoint made
     * with the same settings; for the point (110, 45) above it returns 110 - 100 = 10.
     */
    public double offsetX(double dx, double dy) {
        if (horizontal) {
            switch (direction) {
                case 0:
                    return originX - dx;
                case 1:
                    return originY - dy;
                case 2:
                    return dx - originX;
                case 3:
                    return dy - originY;
                default:

                    throw new RuntimeException("Cannot be!");
            }
        }
        switch (direction) {
            case 0:
                return dx - originX;
            case 1:
                return dy - originY;
            case 2:
                return originX - dx;
            case 3:
                return originY - dy;
            default:
                throw new RuntimeException("Cannot be!");
        }
    }

    /**
     * Recovers the local dy from an offsetPoint result; because the horizontal flag only mirrors
     * dx, one mapping serves both modes, and (110, 45) in direction 0 gives 50 - 45 = 5.
     */
    public double offsetYBack(double dx, double dy) {
        switch (direction) {
            case 0:
                return originY - dy;
            case 3:
                return originX - dx;
            case 2:
                return dy - originY;
            case 1:
                return dx - originX;
            default:
                throw new RuntimeException("Cannot be!");
        }
    }

    /**
     * Y coordinate of offsetPoint for the same local values, without building a point.
     */
    public double offsetY(double dx, double dy) {
        if (horizontal) {
            switch (direction) {
                case 0:
                    return originY - dy;
                case 1:
                    return originY - dx;
                case 2:
                    return originY + dy;
                case 3:
                    return originY + dx;
                default:

                    throw new RuntimeException("Cannot be!");
            }
        }
        switch (direction) {
            case 0:
                return originY - dy;
            case 1:
                return originY + dx;
            case 2:
                return originY + dy;
            case 3:
                return originY - dx;
            default:
                throw new RuntimeException("Cannot be!");
        }

    }

    /**
     * X coordinate of offsetPoint for the same local values, without building a point.
     */
    public double offsetXBack(double dx, double dy) {
        if (horizontal) {
            switch (direction) {
                case 0:
                    return originX - dx;
                case 1:
                    return originX + dy;
                case 2:
                    return originX + dx;
                case 3:
                    return originX - dy;
                default:

                    throw new RuntimeException("Cannot be!");
            }
        }
        switch (direction) {
            case 0:
                return originX + dx;

            case 2:
                return originX - dx;
            case 1:
                return originX + dy;
            case 3:
                return originX - dy;
            default:
                throw new RuntimeException("Cannot be!");
        }
    }

}
