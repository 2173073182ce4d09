package app.layout;

import app.graph.NodeMap;

/**
 * Writes horizontal and vertical routes into maps supplied by the caller.
 */
public interface PortRouter {
    /**
     * Compute routes for the specified layout and store them in the given
     * maps.
     * 
     * @param layout the layout.
     * @param horizontalRoutes receives the horizontal routes.
     * @param verticalRoutes receives the vertical routes.
     */
    public void route(AbstractGraphLayout layout, NodeMap horizontalRoutes, NodeMap verticalRoutes);
}
