/*
 * Holds the graph factory and spacing shared by layout configurations, on top of the active flag
 * passed to Toggleable. The shorter constructors chain down to the three-argument one, which
 * defaults to a new DefaultFactory, a spacing of 150 and an active state.
 */
package app.layout.core2;

public abstract class AbstractLayoutConfig extends Toggleable {
    protected GraphFactory factory;
    protected double spacing;
    private static final int DEFAULT_SPACING = 150;

    protected AbstractLayoutConfig() {
        this(new DefaultFactory(), DEFAULT_SPACING);
    }

    protected AbstractLayoutConfig(final GraphFactory factory, final double spacing) {
        this(factory, spacing, true);
    }

    protected AbstractLayoutConfig(final GraphFactory factory, final double spacing, final boolean active) {
        super(active);
        this.factory = factory;
        this.spacing = spacing;
    }

    /**
     * Leaves factory null and spacing 0.0 until the setters are called.
     */
    protected AbstractLayoutConfig(final boolean active) {
        super(active);
    }

    public GraphFactory getFactory() {
        return factory;
    }

    public void setFactory(final GraphFactory factory) {
        this.factory = factory;
    }

    public double getSpacing() {
        return spacing;
    }

    public void setSpacing(final double spacing) {
        this.spacing = spacing;
    }
}
