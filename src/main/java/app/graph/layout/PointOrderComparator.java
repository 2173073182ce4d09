/*
 * Orders Rectangle2D.Double values by y and breaks ties by x, both through MathUtil.compare;
 * arguments of any other type make the casts throw ClassCastException.
 */
package app.graph.layout;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;

class PointOrderComparator implements Comparator {
		
    private final OrthogonalLayouter owner;
    
    PointOrderComparator (OrthogonalLayouter owner){this.owner = owner;}
	public int compare( Object o1, Object o2 ){
		Rectangle2D.Double n1 = (Rectangle2D.Double)o1;
		Rectangle2D.Double n2 = (Rectangle2D.Double)o2;
		
		int res = app.util.MathUtil.compare(n1.y, n2.y);
		if( res == 0 ){ // same y values
			return app.util.MathUtil.compare(n1.x, n2.x);
		}
		return res;
	}
}
