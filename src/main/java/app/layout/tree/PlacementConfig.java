package app.layout.tree;

/**
 * The orientation a placer works in: the plane turned by a number of quarter turns. DEFAULT keeps
 * the graph's frame (children below their parent); NEAR_START, FULL and NEAR_END turn it by one,
 * two and three quarter turns. A point of the graph's frame is taken into the placer's frame by
 * transform, and back by the inverse config.
 */
public final class PlacementConfig {
    public static final PlacementConfig DEFAULT = new PlacementConfig(0);

    public static final PlacementConfig NEAR_START = new PlacementConfig(1);

    public static final PlacementConfig FULL = new PlacementConfig(2);

    public static final PlacementConfig NEAR_END = new PlacementConfig(3);

    private final int turns;

    private PlacementConfig(int turns) {
        this.turns = turns & 3;
    }

    /**
     * Returns a config with the same orientation.
     */
    public static PlacementConfig copyOf(PlacementConfig config) {
        return new PlacementConfig(config.turns);
    }

    /**
     * The number of quarter turns, 0 to 3.
     */
    public int getOffset() {
        return this.turns;
    }

    /**
     * The config that turns the plane back.
     */
    public PlacementConfig inverse() {
        return new PlacementConfig(4 - this.turns);
    }

    /**
     * Turns (x, y) by the quarter turns. Example: one quarter turn takes (1, 0) to (0, 1).
     */
    double[] apply(double x, double y) {
        switch (this.turns) {
        case 1:
            return new double[] {-y, x};
        case 2:
            return new double[] {-x, -y};
        case 3:
            return new double[] {y, -x};
        default:
            return new double[] {x, y};
        }
    }
}
