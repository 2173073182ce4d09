package app.layout;

/**
 * Creates the label handler of a layout graph that makes label records and attaches them to
 * edges.
 */
public final class BusRouteGeometryFactory {
	private BusRouteGeometryFactory() {
	}

	public static BusRouteGeometry create(AbstractGraphLayout graph) {
		return new BusRouteGeometry(graph);
	}
}
