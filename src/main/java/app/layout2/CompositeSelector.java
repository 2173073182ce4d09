/*
 * Combines three strategies: selectNodes goes to secondary, draw and the border and node map
 * setters go to fallback, and assignLayers wraps primary. assignLayers puts explicit in nodes on
 * an extra first layer and out nodes on an extra last layer. It runs primary either once or once
 * per value below highestLayer, shifts everything up by one when a first layer exists, and returns
 * the total layer count. primary, secondary and fallback are set directly on the fields and are
 * dereferenced without checks.
 */
package app.layout2;

import app.layout.AbstractGraphLayout;
import app.graph.EdgeGroup;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.graph.PointCursor;
import app.algo.GraphConnectivity;
import app.util.GraphHider;

/**
*   Implements the Layerer, NodeSelector and Drawer interfaces by delegating
*   to other implementations.
*/
class CompositeSelector
     implements Layerer, NodeSelector, Drawer {
    /** the primary layerer. */
	Layerer primary;
	/** the secondary node selector. */
	NodeSelector secondary;
	/** the fallback Drawer. */
	Drawer fallback;
	/** Nodes that should be assigned to layer 0. */
	NodeCollection inNodes = null;
	/** Nodes that should be the last layer. */
	NodeCollection outNodes = null;
	
    /**
     * Supplies nodeMap, which is passed to GraphConnectivity.countLayers and read per node as an
     * int when primary runs repeatedly.
     */
    private final LayerContext context;
    
    CompositeSelector(LayerContext context) {
        this.context = context;
    }
	
	
	/**
	 * A null or empty collection, or one holding no node of the laid-out graph, adds no extra
	 * first layer.
	 */
	void setInNodes(NodeCollection snc) {
		inNodes = snc;
	}
	
	void setOutNodes(NodeCollection snc) {
		outNodes = snc;
	}
	
	/*
	 * Also assigns nodes that have been explicitly specified as
	 * source/target nodes to a layer.
	 */
	public int assignLayers(AbstractGraphLayout graphLayout, IntMap layerIDs, EdgeGroup backEdges) {
		boolean startLayerUsed = false;
		boolean endLayerUsed = false;
		GraphHider inpool = new GraphHider(graphLayout);
		if (inNodes != null && inNodes.size() > 0) {
			for (PointCursor objs = inNodes.firstCell(); objs != null; objs=objs.next()) {
				Node2 n = (Node2) objs.node();
				if (graphLayout.contains(n)) {
					layerIDs.set(n, 0);
					inpool.add(n);
					startLayerUsed = true;
				}
			}
		}
		if (outNodes != null && outNodes.size() > 0) {
			for (PointCursor objs = outNodes.firstCell(); objs != null; objs=objs.next()) {
				Node2 n = (Node2) objs.node();
				if (graphLayout.contains(n)) {
					inpool.add(n);
					endLayerUsed = true;
				}
			}
		}
		// Counts the extra layers, 0 to 2, that the explicit in and out nodes add around the
		// primary's layers.
		int startLayers = (startLayerUsed ? 1 : 0) + (endLayerUsed ? 1 : 0);
		int highestLayer = 0;
		// A ChainLayerer is always called just once, through the else branch below.
		if (primary instanceof ChainLayerer) {
			highestLayer = 1;
		} else {
			highestLayer = GraphConnectivity.countLayers(graphLayout, context.nodeMap);
		}
		int layersAssigned = highestLayer;
		if (highestLayer > 1) {
			int maxLayer = 0;
			GraphHider grp = new GraphHider(graphLayout);
			// Each pass adds to grp every node whose nodeMap int differs from i, calls primary on
			// the full graphLayout, and keeps the largest count returned.
			for (int i = highestLayer - 1; i >= 0; --i) {
				for (NodeCursor nodes = graphLayout.getNodeCursor(); nodes.hasNext(); nodes.next()) {
					Node2 n = nodes.node();
					if (context.nodeMap.getInt(n) != i) {
						grp.add(n);
					}
				}
				int layers = primary.assignLayers(graphLayout, layerIDs, backEdges);
				maxLayer = Math.max(maxLayer, layers);
				grp.clear();
			}
			layersAssigned = maxLayer;
		} else {
			layersAssigned = primary.assignLayers(graphLayout, layerIDs, backEdges);	
		}
		if (startLayerUsed) {
			/* shift every layer by one to make room for the explicit start layer */
			for (NodeCursor nodes = graphLayout.getNodeCursor(); nodes.hasNext(); nodes.next()) {
				Node2 n = nodes.node();
				int layer = layerIDs.getInt(n);
				layerIDs.set(n, layer+1);
    		}
		}
		inpool.clear();
		// In nodes are written to 0 again after the shift, so they end on layer 0 whatever the
		// primary and the shift gave them.
		if (startLayerUsed) {
			for (PointCursor objs = inNodes.firstCell(); objs != null; objs=objs.next()) {
				Node2 n = (Node2) objs.node();
				if (graphLayout.contains(n)) {
					layerIDs.set(n, 0);
				}
			}
		}	
		if (endLayerUsed) {
			for (PointCursor objs = outNodes.firstCell(); objs != null; objs=objs.next()) {
				Node2 n = (Node2) objs.node();
				if (graphLayout.contains(n)) {
					// Example: primary returns 3 and both extra layers exist, so startLayers is 2
					// and out nodes land on layer 4 of 0 to 4.
					layerIDs.set(n, layersAssigned+startLayers-1);
				}
			}
		}
		
		return layersAssigned + startLayers;
	}

	public NodeCollection[] selectNodes( AbstractGraphLayout graphLayout,
                                         IntMap layerIDs, int layer ) {
		 return secondary.selectNodes(graphLayout, layerIDs, layer);
	}

	public void draw( AbstractGraphLayout graphLayout, NodeCollection[] nodeLayers, NodeMap order ) {
		fallback.draw(graphLayout, nodeLayers, order);
	}

	public void setNodeMap( IntMap map ) {
		fallback.setNodeMap(map);
	}

	public void setRightBorder( double b ) {
		fallback.setRightBorder(b);
	}

	public void setTopBorder( double b ) {
		fallback.setTopBorder(b);
	}

	public void setBottomBorder( double b ) {
		fallback.setBottomBorder(b);
	}

	public void setLeftBorder( double b ) {
		fallback.setLeftBorder(b);
	}

}
