package app.layout;

import app.graph.IntMap;
import app.graph.NodeCollection;
import app.graph.Node2;
import app.geom.Point2D2;
import app.geom.Bounds;
import app.graph.NodeCursor;

/**
 * This layout stage ensures that certain nodes have a certain size while layouting,
 * i.e. it increases the size of all nodes that are smaller than a certain threshold.
 * After the core layout is finished the sizes of the nodes are restored to their original size.
 */
public class NodeSizeLayouter extends DelegatingLayoutStage {
	private double nodeSizeThreshold;
	private double minHeight;


	/**
	 * nodeSizeThreshold acts as the minimum width and minHeight as the minimum height.
	 */
	public NodeSizeLayouter(Keys delegatee,double nodeSizeThreshold,double minHeight) {
		this.minHeight = minHeight;
		this.nodeSizeThreshold = nodeSizeThreshold;
		setDelegate(delegatee);
	}


	public NodeSizeLayouter(Keys delegatee) {
		this(delegatee,1.0,1.0);
	}


	public boolean canLayout(AbstractGraphLayout layout) {
		return canLayoutDelegate(layout);
	}


	public void doLayout(AbstractGraphLayout layout) {
		IntMap sizeMap = layout.createIntMap();
		NodeCollection rs = new NodeCollection();
		Bounds bn;
		Node2 n;
		Point2D2 center;
		for (NodeCursor nc = layout.getNodeCursor(); nc.valid(); nc.next()) {
			n = nc.node();
			bn = layout.getSize(n);
			// Each axis grows only as far as its minimum. With both minima at 1, a 0.5 x 3 node
			// becomes 1 x 3. The original size is kept for the restore.
			if (bn.getWidth()<nodeSizeThreshold||bn.getHeight()<minHeight) {
				sizeMap.set(n,bn);
				center = layout.getCenter(n);
				layout.setSize(n,Math.max(nodeSizeThreshold,bn.getWidth()),Math.max(minHeight,bn.getHeight()));
				layout.setCenter(n,center);
				rs.add(n);
			}
		}
		doLayoutDelegate(layout);
		for (NodeCursor nc = rs.nodeCursor(); nc.valid(); nc.next()) {
			n = nc.node();
			bn = (Bounds) sizeMap.get(n);
			// The center is read before the old size is put back, so the node shrinks around the
			// place the core layout chose.
			center = layout.getCenter(n);
			layout.setSizeOf(n,bn);
			layout.setCenter(n,center);
		}
		layout.disposeIntMap(sizeMap);
	}

}
