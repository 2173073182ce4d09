package app.layout.core2;

/**
 * Pulls a node towards an anchor once it is farther away than the threshold minus the stiffness.
 */
public class Body implements Force {
	private double stiffness = 0.0;
	private double threshold = 0.0;
	private GraphFactory anchor = new OriginPoint();
	
	public Body() {
		
	}
	
	public Body(GraphFactory anchor, double stiffness, double threshold) {
		this.stiffness = stiffness;
		this.threshold = threshold;
		this.anchor = anchor;
	}

	public double getStiffness() {
		return stiffness;
	}

	public void setStiffness(double stiffness) {
		this.stiffness = stiffness;
	}

	public double getThreshold() {
		return threshold;
	}

	public void setThreshold(double threshold) {
		this.threshold = threshold;
	}

	public GraphFactory getAnchor() {
		return anchor;
	}

	public void setAnchor(GraphFactory anchor) {
		this.anchor = anchor;
	}

	/**
	 * Attempts to keep the vertex within a certain distance of the anchor. Nodes closer than the threshold minus the stiffness get no force.
	 * @param box the node to move
	 * @param context the layout context
	 * @param force the vector that receives the force
	 * @return the force vector
	 */
	public GraphFactory applyForce(Node2 box, LayoutContext2 context, MutableVector force) {
		GraphFactory boxPosition = box.getPosition();
		double dx = anchor.getX() - boxPosition.getX();
		double dy = anchor.getY() - boxPosition.getY();
		double distance = Math.sqrt(dx*dx+dy*dy);
		
		// Radius of the free zone. Example: threshold 10 and stiffness 2 leave nodes within 8
		// untouched, and at distance 12 the pull is (12 - 8) / 2 = 2 towards the anchor.
		double delta = threshold-stiffness;
		
		// A non-positive stiffness or zone returns the force unchanged, which also keeps the
		// division below away from zero.
		if (stiffness <= 0 || delta <= 0) {
			return force; 
		} else if (distance < threshold-stiffness) {
			return force; //within zone
		} else {
			double factor = (distance-delta)/stiffness;
			// Here distance is at least delta, so it is positive.
			double fx = (dx/distance)*factor;
			double fy = (dy/distance)*factor;
			force.setX(fx);
			force.setY(fy);
			force.setZ(0);
			return force;
		}
	}
}
