package app.layout;

import app.graph.NodeMap;
import app.route.connector.GridSpacing;
import app.route.connector.RouterState;

/**
 * Final stage of a partition stage that routes the edges between partitions orthogonally and
 * keeps parallel routes as far apart as the limit of its route spacing.
 */
public class SpacingRouter implements PortRouter {
    private final GridSpacing routeSpacing = new GridSpacing(0.0, 0.0, 0);

    public GridSpacing getRouteSpacing() {
        return this.routeSpacing;
    }

    /**
     * Routes the edges the edge map marks; the partition map is not read.
     */
    public void route(AbstractGraphLayout layout, NodeMap partitions, NodeMap edges) {
        RouterState router = new RouterState();
        router.setPadding(this.routeSpacing.getSpacing());
        GridRouter.routeMarked(layout, router, edges);
    }
}
