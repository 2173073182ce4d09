package app.layout;

import app.geom.DoubleRect;
import app.graph.Node2;
import app.graph.NodeMap;

/**
 * The halo of a node: free space that layouts keep around the node's box on each side.
 */
public class ItemKey {
	/**
	 * Key of the node data provider that holds an ItemKey per node.
	 */
	public static final Object NODE_KEY = "y.layout.NodeHalo.NODE_HALO_DPKEY";

	public static final ItemKey NONE = new ItemKey(0.0, 0.0, 0.0, 0.0);
	public static final ItemKey NORMAL = NONE;
	public static final Object TYPE_KEY = NODE_KEY;

	public final double top;
	public final double left;
	public final double bottom;
	public final double right;

	public ItemKey(double top, double left, double bottom, double right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	/**
	 * The halo stored for the node under NODE_KEY, or NONE when there is none.
	 */
	public static ItemKey forNode(AbstractGraphLayout graph, Node2 node) {
		NodeMap halos = graph.getDataProvider(NODE_KEY);
		Object halo = halos == null ? null : halos.get(node);
		return halo instanceof ItemKey ? (ItemKey) halo : NONE;
	}

	public static ItemKey get(AbstractGraphLayout graph, Node2 node) {
		return forNode(graph, node);
	}

	public static ItemKey typeOf(AbstractGraphLayout graph, Node2 node) {
		return forNode(graph, node);
	}

	/**
	 * Whether a provider of halos is registered under NODE_KEY.
	 */
	public static boolean hasKeys(AbstractGraphLayout graph) {
		return graph.getDataProvider(NODE_KEY) != null;
	}

	public static boolean isGrouped(AbstractGraphLayout graph) {
		return hasKeys(graph);
	}

	/**
	 * The node's box grown by its halo.
	 */
	public static DoubleRect getBox(AbstractGraphLayout graph, Node2 node) {
		DoubleRect box = graph.getNodeRect(node);
		ItemKey halo = forNode(graph, node);
		return new DoubleRect(box.x - halo.left, box.y - halo.top, box.width + halo.left + halo.right,
			box.height + halo.top + halo.bottom);
	}

	public static DoubleRect getItemRect(AbstractGraphLayout graph, Node2 node) {
		return getBox(graph, node);
	}

	public static DoubleRect groupBoundsOf(AbstractGraphLayout graph, Node2 node) {
		return getBox(graph, node);
	}

	public String toString() {
		return "ItemKey{top=" + this.top + ", left=" + this.left + ", bottom=" + this.bottom + ", right=" + this.right + '}';
	}
}
