package app.layout;

import app.geom.Point2D2;
import app.graph.NodeMap;
import app.route.connector.GridSpacing;
import app.route.connector.RouterState;

/**
 * Final stage of a partition stage that routes the edges between partitions orthogonally, with
 * the grid of its spacing handed to the router. Without a grid distance the router works without
 * a grid.
 */
public class GridRouter implements PortRouter {
    private final GridSpacing spacing = new GridSpacing(0.0, 0.0, 0);

    public GridSpacing getSpacing() {
        return this.spacing;
    }

    /**
     * Routes the edges the edge map marks; the partition map is not read.
     */
    public void route(AbstractGraphLayout layout, NodeMap partitions, NodeMap edges) {
        RouterState router = new RouterState();
        router.setCustom(this.spacing.getSpacing() > 0);
        router.setScale(this.spacing.getSpacing());
        router.setOffset(new Point2D2(this.spacing.getX(), this.spacing.getY()));
        routeMarked(layout, router, edges);
    }

    /**
     * Runs the router on the edges the map marks, under a key that is removed afterwards.
     */
    static void routeMarked(AbstractGraphLayout layout, RouterState router, NodeMap edges) {
        router.setMode((byte) 2);
        router.setDataProviderKey(router);
        layout.setDataProvider(router, edges);
        router.doLayout(layout);
        layout.removeDataProvider(router);
    }
}
