package app.layout.tree;

/**
 * The tree layouter in layers: unless the PLACER_KEY provider gives a node another placer, every
 * node lies in the layer of its depth, its children in a row below it, spacing apart.
 */
public class TreeLayoutStage extends PlacementContext {
    public TreeLayoutStage(double spacing) {
        setDefaultPlacer(new TreePlacer(spacing, false));
    }
}
