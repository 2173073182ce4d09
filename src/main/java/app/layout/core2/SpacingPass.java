/*
 * Gives every node a spacing value that depends on the size of its connected component, published
 * as a node map under SpacingStage.SPACING_KEY.
 */
package app.layout.core2;

import app.algo.GraphConnectivity;
import app.graph.IntMap;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;

class SpacingPass implements CageShape {
    private double minimumSpacing;
    private final SpacingStage owner;

    SpacingPass(SpacingStage owner) {
        this.owner = owner;
        this.minimumSpacing = 0.1D;
    }

    public void apply(LayoutContext2 context, Frame frame) {
        int flag = LayoutConstants.abortFlag;
        // A lower bound of zero disables the pass, and no map is registered.
        if (SpacingStage.lowerBound(this.owner) == 0.0D) {
            return;
        }
        AbstractGraphLayout graph = frame.getGraph();
        IntMap spacingMap = graph.createNodeMap();
        graph.addDataProvider(SpacingStage.SPACING_KEY, spacingMap);
        NodeCollection[] components = GraphConnectivity.find(graph);

        for(int i = 0; i < components.length; ++i) {
            NodeCollection component = components[i];
            NodeCursor cursor = component.nodes();

            while(cursor.ok()) {
                spacingMap.setDouble(cursor.node(), this.spacingFor(component.size()));
                cursor.next();
                if (flag != 0) {
                    break;
                }

                if (flag != 0) {
                    break;
                }
            }

            if (flag != 0) {
                break;
            }
        }

    }

    /**
     * Returns 0.1 divided by the component size, raised to the owner's lower bound when smaller;
     * components over 32 nodes always get the lower bound. With size 4 and a bound of 0.01 the
     * result is 0.025; with a bound of 0.05 it is 0.05.
     */
    double spacingFor(int componentSize) {
        double spacing = this.minimumSpacing / (double)componentSize;
        if (spacing < SpacingStage.lowerBound(this.owner) || componentSize > 32) {
            spacing = SpacingStage.lowerBound(this.owner);
        }
        return spacing;
    }
}
