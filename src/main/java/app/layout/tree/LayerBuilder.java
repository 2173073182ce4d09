package app.layout.tree;

import java.util.ArrayList;
import java.util.List;

import app.layout.AbstractGraphLayout;

/**
 * The layers of one TreePlacer subtree, level 0 on top, spacing apart.
 */
class LayerBuilder {
    private final TreePlacer owner;
    private final AbstractGraphLayout graph;
    private final List layers = new ArrayList();
    private double spacing;

    LayerBuilder(TreePlacer owner, AbstractGraphLayout graph) {
        this.owner = owner;
        this.graph = graph;
    }

    void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    /**
     * The layer of the level, made along with any missing layer above it.
     */
    Layer getLayer(int level) {
        while (this.layers.size() <= level) {
            this.layers.add(new Layer(this, this.layers.size()));
        }
        return (Layer) this.layers.get(level);
    }

    Layer createLayer(int level) {
        return getLayer(level);
    }

    /**
     * The top of the layer: the heights of the layers above it plus spacing after each.
     */
    double topOf(int level) {
        double top = 0;
        for (int i = 0; i < level; i++) {
            top += ((Layer) this.layers.get(i)).getHeight() + this.spacing;
        }
        return top;
    }
}
