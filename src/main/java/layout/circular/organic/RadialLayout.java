/*
 * Arranges nodes on a circle around position. doLayout picks a radius, makes candidate points on a
 * ring of radius plus spacing, and walks those points, giving a point the node that
 * findClosestNode scores lowest unless that node already has one. Unless reversed, assigned nodes
 * move to their points, are sorted by AngleComparator and are then placed at distance radius from
 * the coordinate origin with a fixed angle step. Assigned nodes stay available through getNodes.
 */
package layout.circular.organic;

import app.layout.AbstractGraphLayout;
import app.layout.Keys;
import app.graph.ItemList;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.PointIterator;
import app.algo.SightCache;
import app.geom.GeometryUtil;
import app.geom.Point2D2;

class RadialLayout implements Keys {
	
	/**
	 * doLayout sets true in this map for nodes it assigns, when one was given through
	 * setFixedNodes.
	 */
	private IntMap listener;
	private Point2D2 position;
	boolean autoRadius;
	boolean reversed;
	/**
	 * Widens only the candidate ring; final positions use radius alone.
	 */
	double spacing;
	private double baseRadius;
	/**
	 * weightedCost returns this when the cosine is exactly 0, meaning the node and the ring center
	 * form a right angle as seen from the candidate point.
	 */
	private static final double NO_PATH_COST = 0x10001;
	
	private NodeCollection nodes;
	double radius;
	
	RadialLayout() {
		position = new Point2D2();
		autoRadius = true;
		reversed = false;
		spacing = 0.0D;
	}
	
	public Point2D2 getPosition() {
		return position;
	}
	
	public void setPosition(Point2D2 newPosition) {
		position = newPosition;
	}
	
	boolean isAutoRadius() {
		return autoRadius;
	}
	
	void setAutoRadius(boolean autoRadius) {
		this.autoRadius = autoRadius;
	}
	
	public double getSpacing() {
		return spacing;
	}
	
	public void setSpacing(double spacing) {
		this.spacing = spacing;
	}
	
	void setBaseRadius(double baseRadius) {
		this.baseRadius = baseRadius;
	}
	
	public NodeCollection getNodes() {
		return nodes;
	}
	
	// Candidate points on the circle, added with successively halved angular steps.
	private ItemList ringPositions(AbstractGraphLayout layout,
									double r, double x, double y) {
		boolean z = Flags.ENABLED;
		ItemList points = new ItemList();
		points.add(ringPoint(x, y, r, 0, 0));
		Node2[] sortedNodes = layout.getNodeArray();
		// Each round halves the angular step and adds the odd multiples: pi; then pi/2, 3pi/2;
		// then pi/4 to 7pi/4. Rounds stop once count reaches twice the node count, so 3 nodes give
		// 1+1+2+4 = 8 points.
		for (int count = 1; count < 2 * sortedNodes.length; count <<= 1) {
			for (int k = 1; k < 2 * count; k += 2) {
				points.add(ringPoint(x, y, r, k, count));

				if (z) { break; }
			} 
			if (z) break;
		} 
		return points;
	} 
	
	private double cosineAngle(double x1, double y1, double x2, double y2,
									double x3, double y3) {
		double deltaX1 = x2 - x1;
		double deltaY1 = y2 - y1;
		double deltaX2 = x3 - x1;
		double deltaY2 = y3 - y1;
		return (deltaX1 * deltaX2 + deltaY1 * deltaY2) / 
					(Math.sqrt(deltaX1 * deltaX1 + deltaY1 * deltaY1) * 
					Math.sqrt(deltaX2 * deltaX2 + deltaY2 * deltaY2));
	} 
	
	/**
	 * Scores nodes by distance from point, weighted by the cosine of the angle at point between
	 * the node center and (x, y); the lowest score wins, earlier nodes keep ties, and an empty
	 * array gives null.
	 */
	private Node2 findClosestNode(Point2D2 point,
									AbstractGraphLayout layout,
									Node2[] nodeArray,
									IntMap marks,
									double x, double y) {
		boolean z = Flags.ENABLED;

		Node2 closest = null;
		double bestCost = Double.MAX_VALUE;
		
		for (int i = 0; i < nodeArray.length; i++) {
			Node2 entry = nodeArray[i];

			if (z) {
				return entry;
			}

			Node2 candidate = entry;
			double x2 = layout.getCenterX(candidate);
			double y2 = layout.getCenterY(candidate);
			double cosine = cosineAngle(point.x, point.y, x2, y2, x, y);
			double cost = weightedCost(point.x, point.y, x2, y2, cosine);
			if (cost < bestCost) {
				bestCost = cost;
				closest = candidate;
			} 
			if (z) { break; }
		} 
		return closest;
	} 
	
	private double distanceToPoint(AbstractGraphLayout layout,
									Node2 node, Point2D2 point) {
		return point.distanceTo(layout.getCenterX(node), layout.getCenterY(node));
	}
	
	// Distance, penalized heavily when the cosine weight is close to zero.
	double weightedCost(double x1, double y1, double x2, double y2, double weight) {
		double distance = Point2D2.distance(x1, y1, x2, y2);
		// A node on the point scores 0, the lowest possible cost.
		if (distance == 0.0D) { return distance; }

		if (weight == 0.0D) {
			return NO_PATH_COST;
		}
		
		if (weight == 1.0D || weight == -1.0D) {
			return distance;
		}

		// The factor is (4/(100·weight))^8, even in weight: 0.5 adds about 1.7e-9, 0.04 doubles
		// the distance, and 0.02 multiplies it by 257.
		double f = 4.0D / (weight * 100.0D);
		f = Math.pow(f, 8D);
		return distance * (1.0D + f);
	} 

	/**
	 * Index 0 is handled apart because it is called with count 0, where pi·0/0 would be NaN.
	 */
	private Point2D2 ringPoint(double x, double y, double radius, int index, int count) {
		double angle = (index == 0) ? 0.0 : 
			(Math.PI * index) / count;
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		return new Point2D2(x + cos * radius, y + sin * radius);
	}
	
	public boolean canLayout(AbstractGraphLayout layout) {
		return true;
	}
	
	public double getRadius() {
		return radius;
	}
	
	public boolean isReversed() {
		return reversed;
	}
	
	public void setReversed(boolean z) {
		reversed = z;
	}
	
	public void doLayout(AbstractGraphLayout layout) {
		boolean z = Flags.ENABLED;
		double centerX = position.getX();
		double centerY = position.getY();
		if (autoRadius) {
			radius = maxDistanceFrom(layout, centerX, centerY);

			if (z) {
				radius = baseRadius;
			}
		} else {
			radius = baseRadius;
		}
		
		ItemList points = ringPositions(layout, radius + spacing, centerX, centerY);
		// chosen keeps any node from taking two points; targets maps node to point.
		IntMap chosen = layout.createIntMap();
		IntMap targets = layout.createIntMap();
		Node2[] nodeArray = layout.getNodeArray();
		int mark = 0;
		nodes = new NodeCollection();
		SightCache sightCache = SightCache.of(layout);
		PointIterator it = points.iterator();
		do {
			if (!it.ok()) { break; }
			
			sightCache.commit();
			
			if (mark > nodeArray.length) { break; }
			
			Point2D2 point = (Point2D2) it.current();
			Node2 node = findClosestNode(point, layout, nodeArray, chosen, centerX, centerY);
			// If the best node is already taken, this point goes unused.
			if (node != null && !chosen.getBool(node)) {
				targets.put(node, point);
				nodes.add(node);
				if (listener != null) {
					listener.setBool(node, true);
				}
				mark++;
				chosen.setBool(node, true);
			}
						
			it.next();
			
			if (z) break;
		} while (true);
		
		// When reversed, positions stay as they were; only nodes and the fixed-node marks result.
		if (!reversed) {
			NodeCursor cursor = layout.getNodeCursor();
			do {
				if (!cursor.ok()) { break; }
				Node2 node = cursor.current();
				Point2D2 target = (Point2D2) targets.get(node);
				if (target != null) {
					layout.setCenter(node, target);
				}
				cursor.next();
				
				if (z) break;
			} while (true);
			// The reference point passed is the ring point at angle pi, to the left of the center.
			nodes.sort(new AngleComparator(targets, centerX - (radius + spacing), centerY));
			Node2 first = nodes.first();
			NodeCursor ring = nodes.cursor();
			double angle = Math.atan2(layout.getY(first), layout.getX(first));
			double delta = GeometryUtil.normalizeAngle(360.0 / ring.size());
			ring.rewind();
			while (ring.ok()) {
				double newX = Math.cos(angle) * radius;
				double newY = Math.sin(angle) * radius;
				layout.setCenterXY(ring.current(), newX, newY);
				angle += delta;
				ring.next();
								
				if (z) return;
			} 
		} 
		// Maps are released here; nodes is kept for getNodes.
		layout.disposeIntMap(targets);
		layout.disposeIntMap(chosen);
	}
	
	private double maxSpan(AbstractGraphLayout layout) {
		boolean z = Flags.ENABLED;
		double max = 0.0;
		Node2[] nodeArray = layout.getNodeArray();
		for (int i = 0; i < nodeArray.length; i++) {
			Point2D2 center = layout.getCenter(nodeArray[i]);
			for(int j = i + 1; j < nodeArray.length; j++) {
				max = Math.max(max, distanceToPoint(layout, nodeArray[j], center));
				
				if (z) break;
			}
			if (z) break;
		} 
		return max / 2.0;
	}
	
	/**
	 * Largest distance from a node center to (centerX, centerY); 0 for an empty graph.
	 */
	private double maxDistanceFrom(AbstractGraphLayout layout, double centerX, double centerY) {
		boolean z = Flags.ENABLED;
		double max = 0.0D;
		NodeCursor cursor = layout.getNodeCursor();
		do {
			if (!cursor.ok()) { break; }
			max = Math.max(max, layout.getCenter(cursor.current()).distanceTo(centerX, centerY));
			cursor.next();
						
			if (z) break;
		} while (true);
		return max;
	}
	
	public void setFixedNodes(IntMap listener) {
		this.listener = listener;
	}
}
