/*
 * Places a node's children in a row past its bottom edge and centers the node over the middle
 * child or middle pair. Each child's previous result is shifted nodeGap past the node's current
 * bounds in y and placed after the preceding child in x. All children are merged, and the node's
 * own result is moved sideways and absorbs them.
 */
package app.layout2;

import java.awt.geom.Rectangle2D;
import app.layout.tree.AbstractValueComputer;
import app.layout.tree.LayoutResult;
import app.graph.Edge;
import app.graph.Node2;
import app.geom.Corner;

public class ClusterLayout 
extends AbstractValueComputer {
	
	private final double nodeGap;
	
	public ClusterLayout( double nodeGap ) {
		this.nodeGap = nodeGap;
	}

	/**
	 * The -2 is returned for every node, and computeValue ignores its mode argument.
	 */
	protected byte computeMode( Node2 node ) { return -2; }

	protected LayoutResult computeValue( Node2 node, byte mode ) {
		if (node.childCount()==0) return getCurrent(node);
		double centerX = 0;
		LayoutResult ret = null;
		int i=0;
		LayoutResult sl = getCurrent(node);
		Rectangle2D slb = sl.getBounds();
		Corner p=null;
		double maxX = -Double.MAX_VALUE;
		double minX = Double.MAX_VALUE;
		for (Edge e=node.firstOutEdge(); e!=null; e=e.nextEdge(), i++) {
			LayoutResult pr = getPrevious(e.getTarget());
			// Example: node bounds ending at y 50, nodeGap 10 and a child min y of 0 give a shift
			// of 60.
			pr.translate(0, slb.getMaxY()+nodeGap-pr.getMinY());
			// place each following child next to the previous one
			if (p==null) {
				p = pr.getPoint(1);
			} else {
				pr.translate(p.distance(pr.getPoint(0))+nodeGap, 0);
				p.setTo(pr.getPoint(1));
			}
			minX = Math.min(minX, pr.getX());
			maxX = Math.max(maxX, pr.getX());
			if (ret==null) {
				ret = pr;
			} else {
				ret.merge(pr);
			}
			boolean even = ((node.childCount()%2)==0);
			// Four children give middle 1, so centerX averages the x of children 1 and 2; three
			// children also give middle 1, which is used alone.
			int middle = (node.childCount()%2)==1 ? (node.childCount()-1)/2 : (node.childCount()/2-1);
			if (even && i==middle) {
				centerX = pr.getX();
			} else if (even && i==middle+1) {
				centerX = (centerX+pr.getX())*0.5d;
			} else if (i==middle) {
				centerX = pr.getX();
			}
		}
		// center the node above its middle child(ren)
		sl.translate(centerX - slb.getCenterX(), 0);
		sl.merge(ret);
		return sl;
	}
	

}
