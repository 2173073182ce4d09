package app.layout.tree;

/**
 * A placer with a placement mode: 1, 2 and 3 turn its frame by one, two and three quarter turns
 * for the multi-parent helper.
 */
public interface LayoutRule extends NodePlacer {
    byte getMode();
}
