package app.layout.core2;

/**
 * Key of the node data that tells which group nodes keep their members inside and other nodes
 * out; without it every group does.
 */
public final class BorderEdgeRouter {
	public static final Object INCLUDE_KEY = "BorderEdgeRouter.INCLUDE_DPKEY";

	private BorderEdgeRouter() {
	}
}
