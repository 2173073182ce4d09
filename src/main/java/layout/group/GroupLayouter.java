package layout.group;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import app.layout.Keys;
import app.layout.Layouter;

/**
 * A layouter that lays out a group graph layer by layer.
 * Top-level groups without edges form layers together with their nested content;
 * the remaining nodes form the last layer.
 * The core layout algorithm is called for each layer and the size of the
 * enclosing group node is adjusted to its content.
 */
public class GroupLayouter extends Layouter {
	/**
	 * Set anew by each non-empty doLayout call and used by the helper methods.
	 */
	private Guide grouping;
	private DefaultBoundsCalculator buffer = new DefaultBoundsCalculator();

	/**
	 * Creates an instance of this layouter for the given keys.
	 */
	public GroupLayouter(Keys whichKeysToConsider) {
		super(whichKeysToConsider);
	}

	/**
	 * Creates an instance of this layouter.
	 */
	public GroupLayouter() {
	}

	/**
	 * Assigns a layer to each node and returns the number of layers.
	 */
	protected int countLayers(AbstractGraphLayout graph, IntMap layers) {
		// The interrupt flag is read once, so loops stop only if it was already set here.
		boolean ret = Guide.interrupted;
		NodeCollection rootNodes = grouping.membersOf(grouping.rootGroup());

		// initialize IntMap
		for (NodeCursor cursor = graph.nodes(); cursor.valid() && !ret;
		     cursor.next()) {
			// -1 means unassigned; markSubtree assigns only nodes still at -1, so each node lands
			// in exactly one layer.
			layers.set(cursor.node(), -1);
		}

		int layerNumber = 0;

		for (NodeCursor cursor = rootNodes.cursor(); cursor.valid() && !ret;
		     cursor.next()) {
			Node2 group = cursor.node();

			// Only edge-less top-level groups get a layer of their own. The group node itself
			// stays unmarked and falls into the last layer, while its content goes into this
			// layer.
			if (grouping.isGroupNode(group) &&
					grouping.outgoingEdges(group).isEmpty() &&
					grouping.incomingEdges(group).isEmpty()) {
				// mark all nodes of the given group
				// and if we have successfully marked any node, advance to the next layer
				int markCount = markSubtree(graph, group, layers, layerNumber);

				// A group with no unmarked children uses up no layer number.
				if (markCount > 0) {
					layerNumber++;
				}
			}
		}

		// we need a last layer handling the remaining unmarked nodes
		int markCount = markSubtree(graph, null, layers, layerNumber);

		if (markCount > 0) {
			layerNumber++;
		}

		// The result is always at least 0. Every node gets a layer in [0, result).
		return layerNumber;
	}

/**
 * Marks all unmarked nodes in the given group subtree with layerNumber
 * and returns the number of nodes being marked.
 * A null group stands for the root.
 */
	int markSubtree(Graph graph, Node2 group, IntMap layers, int layerNumber) {
		// The recursion goes as deep as the groups are nested. Returns 0 for a group with no
		// unmarked children.
		boolean ret = Guide.interrupted;
		int markCount = 0;

		for (NodeCursor cursor = grouping.childrenOf(group).cursor();
		     cursor.valid() && !ret;
		     cursor.next()) {
			Node2 node = cursor.node();
			int index = layers.getInt(node);

			if (index < 0) {
				layers.set(node, layerNumber);
				markCount++;

				if (grouping.isGroupNode(node)) {
					markCount += markSubtree(graph, node, layers, layerNumber);
				}
			}
		}

		return markCount;
	}

	/**
	 * Lays out the graph layer by layer and adjusts the group nodes to their content.
	 */
	public void doLayout(AbstractGraphLayout graph) {
		boolean ret = Guide.interrupted;

		// Returns before grouping is replaced, so an empty graph leaves the previous Guide in
		// place.
		if (graph.isEmpty()) {
			return;
		}

		grouping = new Guide(graph);

		buffer.reset(bounds());
		buffer.include(bounds());
		buffer.setGridSpacing(gridSize());

		IntMap layers = graph.layerMap();

		// first compute the number of required layers
		int layerCount = countLayers(graph, layers);

		// Set up intermediate data structures to hold nodes and edges from different layers
		NodeCollection[] nodesByLayer = new NodeCollection[layerCount];
		EdgeGroup[] edgesByLayer = new EdgeGroup[layerCount];
		DoubleRect[] originalBounds = new DoubleRect[layerCount];
		Node2[] parentGroups = new Node2[layerCount];

		for (int i = 0; i < layerCount; i++) {
			nodesByLayer[i] = new NodeCollection();
			edgesByLayer[i] = new EdgeGroup();
		}

		NodeCursor cursor;

		// iterate over all edges and distribute them according to their target layer
		for (EdgeCursor dct = graph.edges(); dct.valid(); dct.next()) {
			Edge edge = dct.edge();
			// Each edge is kept with the layer of its target node.
			edgesByLayer[layers.getInt(edge.target())].add(edge);
			// remove the edge from the layout graph
			graph.detachEdge(edge);
		}

		// iterate over all nodes and distribute them according to layers
		for (NodeCursor nc = graph.nodes(); nc.valid(); nc.next()) {
			// remove them from the layout graph
			Node2 node = nc.node();

			nodesByLayer[layers.getInt(node)].add(node);
			graph.detachNode(nc.node());
		}

		// layout each layer successively
		for (int index = 0; index < layerCount; index++) {
			// put nodes of the current layer back into the graph
			for (cursor = nodesByLayer[index].cursor(); cursor.valid() && !ret;
			     cursor.next()) {
				graph.attachNode(cursor.node());
			}

			// attach edges from the current layer to the graph
			for (EdgeCursor dct = edgesByLayer[index].cursor();
			     dct.valid() && !ret; dct.next()) {
				graph.attachEdge(dct.edge());
			}

			// lay out current layer
			// internal structure of group nodes is performed by superclass
			super.doLayout(graph);

			// Find out if any of the nodes in the current layer has a parent
			// group in a later layer. If so, store it for this layer
			{
				Node2 parentGroup = null;

				for (cursor = graph.nodes(); cursor.valid() &&
						(parentGroup == null) && !ret;
				     cursor.next()) {
					// The first node whose group sits in a later layer decides the group that this
					// layer fills. In practice that is the edge-less top-level group it was marked
					// under.
					Node2 group = this.grouping.groupOf(cursor.node());

					if (group != null && layers.getInt(group) > index) {
						parentGroup = group;
					}
				}

				if (parentGroup == null) {
					parentGroup = parentGroups[index];
				} else {
					parentGroups[index] = parentGroup; // Save group for later use
				}

				// Before group nodes are consumed, determine their new size (that is,
				// the combined rectangle encompassing the children)
				if (parentGroup != null) {
					Rectangle boundingRect = graph.getGraphBounds();
					// Resize the group before its own layer is laid out, so the content layout
					// sees the group at its final size.
					Rectangle2D newGroupBounds = this.buffer.boundsOf
							(graph, parentGroups[index],
									this.grouping.childrenOf(parentGroups[index]));
					double deltaX = snapToGrid(newGroupBounds.getCenterX()) -
							newGroupBounds.getCenterX();
					double deltaY = snapToGrid(newGroupBounds.getCenterY()) -
							newGroupBounds.getCenterY();

					// Expand to center on grid
					if (deltaX < 0.0) {
						newGroupBounds.setFrame(newGroupBounds.getX() + 2.0 * deltaX,
								newGroupBounds.getY(),
								newGroupBounds.getWidth() - 2.0 * deltaX,
								newGroupBounds.getHeight());
					} else if (deltaX > 0.0) {
						newGroupBounds.setFrame(newGroupBounds.getX(), newGroupBounds.getY(),
								newGroupBounds.getWidth() + 2.0 * deltaX,
								newGroupBounds.getHeight());
					}

					if (deltaY < 0.0) {
						newGroupBounds.setFrame(newGroupBounds.getX(),
								newGroupBounds.getY() + 2.0 * deltaY,
								newGroupBounds.getWidth(),
								newGroupBounds.getHeight() - 2.0 * deltaY);
					} else if (deltaY > 0.0) {
						newGroupBounds.setFrame(newGroupBounds.getX(), newGroupBounds.getY(),
								newGroupBounds.getWidth(),
								newGroupBounds.getHeight() + 2.0 * deltaY);
					}

					// Keeps the group's corner and the extent of this layer's layout. The
					// placement step later needs both to shift the layer.
					originalBounds[index] =
							new DoubleRect(newGroupBounds.getX(),
									newGroupBounds.getY(),
									boundingRect.width, boundingRect.height);
					graph.setSize(parentGroups[index], newGroupBounds.getWidth(),
							newGroupBounds.getHeight());
				}
			}

			// detach all edges from the current layer
			for (EdgeCursor ec = edgesByLayer[index].cursor(); ec.valid() && !ret;
			     ec.next()) {
				graph.detachEdge(ec.edge());
			}

			// detach nodes in the current layer from the layout graph
			for (NodeCursor nc2 = nodesByLayer[index].cursor(); nc2.valid() && !ret;
			     nc2.next()) {
				graph.detachNode(nc2.node());
			}
		}

		// put all nodes and edges into the graph
		for (int index = 0; index < layerCount; index++) {
			for (cursor = nodesByLayer[index].cursor(); cursor.valid() && !ret;
			     cursor.next()) {
				graph.attachNode(cursor.node());
			}
		}

		for (int index = 0; index < layerCount && !ret; index++) {
			for (EdgeCursor dct = edgesByLayer[index].cursor(); dct.valid() && !ret;
			     dct.next()) {
				graph.attachEdge(dct.edge());
			}
		}

		// Without a grid, place each layer at the location of its group
		if (gridSize() <= 0.0) {
			// Starts at layerCount - 2 because the last layer holds the top-level nodes and the
			// groups themselves, and that layer keeps its position. Every earlier layer then
			// follows where its group ended up.
			for (int index = layerCount - 2; index >= 0 && !ret; index--) {
				Node2 group = parentGroups[index];
				DoubleRect origBounds = originalBounds[index];
				NodeCollection nodes = nodesByLayer[index];

				placeLayer(graph, nodes, edgesByLayer[index],
						graph.getLocation(group), origBounds);
			}
		} else { // Move groups, and also move children, to same relative position on grid
			for (int index = layerCount - 2; index >= 0 && !ret; index--) {
				Node2 group = parentGroups[index];
				DoubleRect origBounds = originalBounds[index];

				// Snap the distance the group has moved to the grid
				double dx = snapToGrid(graph.getX(group) - origBounds.x());
				double dy = snapToGrid(graph.getY(group) - origBounds.y());

				// Anchor the layer at the original location plus the snapped movement
				double anchorX = originalBounds[index].x() + dx;
				double anchorY = originalBounds[index].y() + dy;
				NodeCollection nodes = nodesByLayer[index];

				placeLayer(graph, nodes, edgesByLayer[index],
						new Point2D2(anchorX, anchorY), origBounds);
				graph.setLocationXY(group, anchorX, anchorY);
			}
		}

		this.grouping.finish();
		// Restores the layer data that was in place before layerMap was taken.
		graph.restoreLayers(layers);
	}

	/*Snap to grid, centered around origin:  round(36/60)*60 = 60,  round(-36/60)*60 = -60  */
	private double snapToGrid(double d) {
		double gridSnapDistance = gridSize();

		// Only an exact 0 turns snapping off. Math.round rounds halves upward, so -0.5 steps give
		// 0.
		if (gridSnapDistance == 0.0) {
			return d;
		}
		return Math.round(d / gridSnapDistance) * gridSnapDistance;
	}
}
