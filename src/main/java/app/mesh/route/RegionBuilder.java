package app.mesh.route;

import java.util.HashMap;

import app.layout.AbstractGraphLayout;

/**
 * Surrounds a layout with a frame of auxiliary nodes placed around the convex hull
 * of its node boxes and edge paths. Every hull corner that belongs to a node is
 * connected to a node on the frame.
 */
public class RegionBuilder {
	/**
	 * Holds every auxiliary node made by the latest buildRegions call; removeVertices removes
	 * exactly these.
	 */
	private app.graph.NodeCollection vertices;

	public void buildRegions(AbstractGraphLayout graph) {
		// Maps each box corner to its node, so hull points can be traced back to a node; edge-path
		// points have no entry.
		HashMap vertexEntries = new HashMap();
		app.graph.ItemList allPoints;
		double tmp, minX, minY, maxX, maxY;
		app.graph.NodeCursor nc;
		app.graph.Node2 node;
		app.graph.Edge currEdge;
		app.geom.Point2D2 point;
		app.graph.ItemList contourPoints;

		// Collect the corners of all node boxes

		allPoints = new app.graph.ItemList();
		// A new collection on each call, so removeVertices only sees the nodes of the latest call.
		vertices = new app.graph.NodeCollection();

		nc = graph.nodeCursor();
		while(nc.hasNext()) {
			node = nc.node();

			minX = graph.getX(node); maxX = graph.getX(node)+graph.getWidth(node);
			minY = graph.getY(node); maxY = graph.getY(node)+graph.getHeight(node);

			point = new app.geom.Point2D2(minX, minY);
			allPoints.add(point);
			vertexEntries.put(point, node);

			point = new app.geom.Point2D2(minX, maxY);
			allPoints.add(point);
			vertexEntries.put(point, node);

			point = new app.geom.Point2D2(maxX, minY);
			allPoints.add(point);
			vertexEntries.put(point, node);

			point = new app.geom.Point2D2(maxX, maxY);
			allPoints.add(point);
			vertexEntries.put(point, node);

			nc.next();
		}

		for(app.graph.EdgeCursor edgeCursor = graph.edgeCursor(); edgeCursor.hasNext(); edgeCursor.next()) {
			app.geom.PointCursor edgeInterface;

			currEdge = edgeCursor.edge();
			edgeInterface = graph.getEdgePath(currEdge).vertexEdges();

			while(edgeInterface.hasNext()) {
				allPoints.add(edgeInterface.point());		// Add the points of the edge path
				edgeInterface.next();
			}
		}

		// Edge path points take part, so the frame encloses edge bends as well as node boxes.
		contourPoints = app.geom.GeometryUtil.convexHull(allPoints);
		// The walk below goes round the hull the other way, from the positive y axis towards the
		// positive x axis, still starting at the point with the smallest x.
		contourPoints.reverse();
		contourPoints.addFirst(contourPoints.popLast());

		// Compute minimal and maximal coordinates of the hull

		tmp = Double.MAX_VALUE;
		// Starting from plus and minus MAX_VALUE lets the first hull point set all four bounds.
		minX = tmp; maxX = -tmp;
		minY = tmp; maxY = -tmp;

		for(app.graph.PointIterator pointIter = contourPoints.iterator(); pointIter.hasNext(); pointIter.next()) {
			point = (app.geom.Point2D2)pointIter.current();

			if (point.x() < minX)
				minX = point.x();
			if (point.x() > maxX)
				maxX = point.x();
			if (point.y() < minY)
				minY = point.y();
			if (point.y() > maxY)
				maxY = point.y();
		}

		app.graph.Node2 newNode;
		app.graph.NodeCollection[] nodeLists;
		app.graph.Edge newEdge;
		app.graph.Node2 sourceNode, targetNode;
		app.graph.NodeCollection sidesNodes;
		app.graph.PointCursor pointCursor;
		boolean[] visited;
		int v, k, side, rightSide;
		double prevX, prevY;

		nodeLists = new app.graph.NodeCollection[4]; // One node-list per side
		for(v = 0; v < 4; v++)
			nodeLists[v] = new app.graph.NodeCollection();

		// Indexed by node index; keeps a node from getting a second auxiliary node when several of
		// its corners lie on the hull.
		visited = new boolean[graph.nodeCount()];

		// Walk along the hull and attach one auxiliary node per hull node

		side = 0;
		rightSide = 0;
		// tmp now serves as the offset of the start point and as the size of auxiliary nodes.
		tmp = 1;

		// The start lies below and left of every hull point, so the first step never changes side
		// and the walk begins on side 0.
		prevX = minX-tmp;
		prevY = minY-tmp;

		sidesNodes = new app.graph.NodeCollection();

		pointCursor = contourPoints.firstCursor();

		while(pointCursor != null) {
			point = (app.geom.Point2D2)contourPoints.pointAt(pointCursor);

			sourceNode = (app.graph.Node2)vertexEntries.get(point);

			if (sourceNode != null) {
				k = sourceNode.index();

				// Track on which part of the hull the walk currently is

				if ((side == 0) && (point.x() - prevX < 0.0)) {
					side = 2;
				}
				if ((side == 0) && (point.y() - prevY < 0.0)) {
					side = 1;
				}
				if ((side == 1) && (point.y() - prevY > 0.0)) {
					side = 3;
				}
				if ((side == 1) && (point.x() - prevX < 0.0)) {
					side = 2;
				}
				if ((side == 2) && (point.y() - prevY > 0.0)) {
					side = 3;
				}

				// Pick the nearer of the two frame sides

				if (side == 0) {
					// Frame sides are 0 at x=minX-50, 1 at y=maxY+50, 2 at x=maxX+50 and 3 at
					// y=minY-50. For example, on side 0 a point 10 right of minX and 30 below maxY
					// goes to frame side 0.
					if (point.x() - minX < maxY - point.y())
						rightSide = 0;
					else
						rightSide = 1;
				}

				if (side == 1) {
					if (maxX - point.x() < maxY - point.y())
						rightSide = 2;
					else
						rightSide = 1;
				}

				if (side == 2) {
					if (maxX - point.x() < point.y() - minY)
						rightSide = 2;
					else
						rightSide = 3;
				}

				if (side == 3) {
					if (point.x() - minX < point.y() - minY)
						rightSide = 0;
					else
						rightSide = 3;
				}

				// Further hull corners of an attached node, and edge path points, are dropped from
				// the hull list.
				if (!visited[k]) {

					visited[k] = true;

					newNode = graph.createNode(); // Create auxiliary vertex
					vertices.add(newNode);
					graph.setSize(newNode, tmp, tmp);

					// Nodes found before the first change of side are appended to side 0 later

					if ((side == 0) && (rightSide == 0))
						sidesNodes.add(newNode);
					else
						nodeLists[rightSide].addLast(newNode);

					// Place it on the chosen side of the frame

					if (rightSide == 0)
						graph.setCenterXY(newNode, minX-50, point.y());
					if (rightSide == 1)
						graph.setCenterXY(newNode, point.x(), maxY+50);
					if (rightSide == 2)
						graph.setCenterXY(newNode, maxX+50, point.y());
					if (rightSide == 3)
						graph.setCenterXY(newNode, point.x(), minY-50);

					targetNode = sourceNode;

					// Connect the auxiliary vertex to the hull node
					newEdge = graph.createEdge(newNode, targetNode);

					// Let the edge end at the hull point

					graph.setAbsoluteTargetPoint(newEdge, point);
				}
				else {
					contourPoints.removeAt(pointCursor);
				}
			}
			else {
				contourPoints.removeAt(pointCursor);
			}

			// Updated for dropped points too, so side tracking follows the whole hull.
			prevX = point.x();
			prevY = point.y();

			pointCursor = contourPoints.nextCursor(pointCursor);
		}

		// Append the nodes found before the first change of side to side 0
		for(app.graph.PointIterator iter = sidesNodes.iterator(); iter.hasNext(); iter.next()) {
			nodeLists[0].add(iter.current());
		}

		// Create the four corners of the frame

		for(v = 0; v < 4; v++) {
			// Wraps 3 to 0, so each corner ends side v and starts side v+1. For example, the
			// corner at (minX-50, maxY+50) closes side 0 and opens side 1.
			side = v+1;
			if (side > 3)
				side = 0;

			newNode = graph.createNode(); // Create new 'corner'-node
			vertices.add(newNode);
			graph.setSize(newNode, tmp, tmp);

			nodeLists[v].addLast(newNode); // Add new vertex at end of this side
			nodeLists[side].addFirst(newNode); // Also add to beginning of next side

			if (v == 0)
				graph.setCenterXY(newNode, minX-50, maxY+50);
			if (v == 1)
				graph.setCenterXY(newNode, maxX+50, maxY+50);
			if (v == 2)
				graph.setCenterXY(newNode, maxX+50, minY-50);
			if (v == 3)
				graph.setCenterXY(newNode, minX-50, minY-50);
		}

		// Chain the nodes of each side with edges

		for(v = 0; v < 4; v++) {
			// Every list holds at least its two corners, so the first node exists. n nodes give
			// n-1 edges.
			nc = nodeLists[v].nodeCursor();
			node = nc.node();
			nc.next();

			while(nc.hasNext()) {
				newNode = node; // The previous node
				node = nc.node();

				graph.createEdge(newNode, node);

				nc.next();
			}
		}
	}

	/**
	 * Removes the auxiliary vertices created by buildRegions.
	 */
	public void removeVertices(AbstractGraphLayout graph) {
		// Requires a prior buildRegions call; before that, vertices is null.
		app.graph.NodeCursor nodes = vertices.nodeCursor();
		while(nodes.hasNext()) {
			app.graph.Node2 node = nodes.node();
			graph.removeNode(node);
			nodes.next();
		}
	}
}
