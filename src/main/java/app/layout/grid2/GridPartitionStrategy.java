package app.layout.grid2;

import java.util.ArrayList;
import java.util.List;

import app.geom.BoundsProvider;
import app.geom.DoubleRect;
import app.geom.Listener;
import app.geom.OverlapSweep;
import app.graph.EdgeCursor;
import app.graph.IntMap;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;
import app.layout.PartitionStrategy;

/**
 * Divides the nodes of a drawing into parts. The mode tells what joins two nodes into one part:
 * bit 1 an edge between them, bit 2 boxes that come closer than the grid spacing. Parts are
 * numbered in the order of their first node. When the strategy is not enabled, all nodes form one
 * part.
 */
public class GridPartitionStrategy implements PartitionStrategy {
	/**
	 * Flag that the stages using this strategy test; nothing sets it.
	 */
	public static boolean singlePass;

	private boolean enabled;
	private byte mode = 3;
	private int gridSpacing;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public void setGridSpacing(int gridSpacing) {
		this.gridSpacing = gridSpacing;
	}

	public void assign(AbstractGraphLayout layout, final IntMap partitionIndices) {
		final Node2[] nodes = layout.getNodeArray();
		final int[] parent = new int[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			parent[i] = i;
			partitionIndices.setInt(nodes[i], i);
		}
		if (enabled && (mode & 1) != 0) {
			for (EdgeCursor ec = layout.edges(); ec.ok(); ec.next()) {
				join(parent, partitionIndices.getInt(ec.edge().source()), partitionIndices.getInt(ec.edge().target()));
			}
		}
		if (enabled && (mode & 2) != 0) {
			List boxes = new ArrayList();
			final double half = gridSpacing / 2.0;
			for (int i = 0; i < nodes.length; i++) {
				final DoubleRect box = layout.getNodeRect(nodes[i]);
				boxes.add(new BoundsProvider() {
					public DoubleRect getBounds() {
						return new DoubleRect(box.x - half, box.y - half, box.width + 2 * half, box.height + 2 * half);
					}
				});
			}
			final List order = boxes;
			OverlapSweep.detect(boxes, new Listener() {
				public void onPair(Object first, Object second) {
					DoubleRect a = ((BoundsProvider) first).getBounds();
					DoubleRect b = ((BoundsProvider) second).getBounds();
					// Boxes that only touch are as far apart as the grid spacing, which keeps them apart.
					if (DoubleRect.intersects(a, b)) {
						join(parent, order.indexOf(first), order.indexOf(second));
					}
				}
			});
		}
		int[] number = new int[nodes.length];
		int count = 0;
		for (int i = 0; i < nodes.length; i++) {
			int root = find(parent, i);
			if (root == i || !enabled) {
				number[root] = enabled ? count++ : 0;
			}
			partitionIndices.setInt(nodes[i], number[root]);
		}
	}

	private static int find(int[] parent, int i) {
		while (parent[i] != i) {
			parent[i] = parent[parent[i]];
			i = parent[i];
		}
		return i;
	}

	private static void join(int[] parent, int a, int b) {
		int rootA = find(parent, a);
		int rootB = find(parent, b);
		parent[Math.max(rootA, rootB)] = Math.min(rootA, rootB);
	}
}
