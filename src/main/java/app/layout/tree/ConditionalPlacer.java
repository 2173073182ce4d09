package app.layout.tree;

/**
 * A placer that can be switched off; the multi-parent helper turns the frame of a disabled one by
 * three quarter turns.
 */
public interface ConditionalPlacer extends NodePlacer {
    boolean isEnabled();
}
