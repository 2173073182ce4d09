/*
 * Orders edges, or in MODE_VALUE any objects, by numbers read from an IntMap, with the mode fixed
 * at construction choosing the keys. MODE_PRIMARY ranks by target value first. Ties then go to
 * rightOffset of the source flag and target point, then to source value, then to leftOffset of the
 * target flag and source point. MODE_SECONDARY uses the same keys starting from the source side.
 * MODE_TERTIARY and MODE_QUATERNARY compare only the leftOffset or only the rightOffset key.
 */
package app.layout2;

import app.layout.AbstractGraphLayout;
import app.layout.FixableFlag;
import java.util.Comparator;
import app.graph.Edge;
import app.graph.IntMap;
import app.graph.Node2;
import app.util.MathUtil;
import app.geom.Point2D2;

class MultiKeyComparator implements Comparator {
	
    public static final byte MODE_PRIMARY = 0;
    public static final byte MODE_SECONDARY = 1;
    public static final byte MODE_VALUE = 2;
    public static final byte MODE_TERTIARY = 3;
    public static final byte MODE_QUATERNARY = 4;
	/**
	 * Read with getDouble at edge end nodes in the edge modes and at the compared objects in
	 * MODE_VALUE.
	 */
	protected IntMap values;
	/**
	 * Any value other than the five MODE constants makes compare throw IllegalStateException.
	 */
	protected byte mode;
	
	public MultiKeyComparator( IntMap keys, byte mode ) {
		values = keys;
		this.mode = mode;
	}

	public int compare( Object obj1, Object obj2 ) {

        switch (mode) {
            case MODE_PRIMARY : {
                Edge e1 = (Edge)obj1;
                Edge e2 = (Edge)obj2;
                // Flags and end points of both edges are read through the layout owning e1.
                AbstractGraphLayout gl = (AbstractGraphLayout)(e1.getOwner());
                Node2 n1 = e1.getTarget();
                Node2 n2 = e2.getTarget();

                // first, sort by value at targets
                double y1;
                double y2;
                y1 = values.getDouble(n1);
                y2 = values.getDouble(n2);

                int value = MathUtil.compare(y1, y2);
                if (value!=0) return value;

                // next, compare the end offsets of each edge
                value = MathUtil.compare(rightOffset(FixableFlag.sourceFlag(gl, e1), gl.getTargetPoint(e1)),
                                         rightOffset(FixableFlag.sourceFlag(gl, e2), gl.getTargetPoint(e2)));
                if (value!=0) return value;
                y1 = values.getDouble(e1.getSource());
                y2 = values.getDouble(e2.getSource());

                value = MathUtil.compare(y1, y2);
                if (value!=0) return value;
                value = MathUtil.compare(leftOffset(FixableFlag.targetFlag(gl, e1), gl.getSourcePoint(e1)),
                                         leftOffset(FixableFlag.targetFlag(gl, e2), gl.getSourcePoint(e2)));

                return value;
            }
            case MODE_SECONDARY : {
                Edge e1 = (Edge)obj1;
                Edge e2 = (Edge)obj2;
                AbstractGraphLayout gl = (AbstractGraphLayout)(e1.getOwner());
                Node2 n1 = e1.getSource();
                Node2 n2 = e2.getSource();

                // first, sort by value at sources
                double y1 = values.getDouble(n1);
                double y2 = values.getDouble(n2);

                int value = MathUtil.compare(y1, y2);
                if (value!=0) return value;

                // next, compare the end offsets of each edge
                value = MathUtil.compare(leftOffset(FixableFlag.targetFlag(gl, e1), gl.getSourcePoint(e1)),
                                         leftOffset(FixableFlag.targetFlag(gl, e2), gl.getSourcePoint(e2)));
                if (value!=0) return value;
                y1 = values.getDouble(e1.getTarget());
                y2 = values.getDouble(e2.getTarget());

                value = MathUtil.compare(y1, y2);
                if (value!=0) return value;
                value = MathUtil.compare(rightOffset(FixableFlag.sourceFlag(gl, e1), gl.getTargetPoint(e1)),
                                         rightOffset(FixableFlag.sourceFlag(gl, e2), gl.getTargetPoint(e2)));

                return value;
            }
            case MODE_VALUE : {
                // sort by the value of the compared objects
                return MathUtil.compare(values.getDouble(obj1), values.getDouble(obj2));
            }
            case MODE_TERTIARY : {
                Edge e1 = (Edge)obj1;
                Edge e2 = (Edge)obj2;
                AbstractGraphLayout gl = (AbstractGraphLayout)(e1.getOwner());
                return MathUtil.compare(leftOffset(FixableFlag.targetFlag(gl, e1), gl.getSourcePoint(e1)),
                                        leftOffset(FixableFlag.targetFlag(gl, e2), gl.getSourcePoint(e2)));
            }
            case MODE_QUATERNARY : {
                Edge e1 = (Edge)obj1;
                Edge e2 = (Edge)obj2;
                AbstractGraphLayout gl = (AbstractGraphLayout)(e1.getOwner());

                return MathUtil.compare(rightOffset(FixableFlag.sourceFlag(gl, e1), gl.getTargetPoint(e1)),
                                        rightOffset(FixableFlag.sourceFlag(gl, e2), gl.getTargetPoint(e2)));
            }
            default : {
                throw new IllegalStateException("Unknown mode "+mode);
            }
        }
	}

    /**
     * A null flag gives 0. Top ranks near 0.1, bottom near -0.1 and left near -0.3, while any
     * other side gives x/10000. The coordinate term stays within 0.1 of its base while its
     * magnitude is under 1000. Example: top with y 200 gives 0.08, and left with x 100 gives
     * -0.31.
     */
    public static double leftOffset( final FixableFlag flag, final Point2D2 pointRel ) {
        if (flag==null) return 0;
        double x = pointRel.x;
        double y = pointRel.y;
        // isTop is tested first, so a flag that also reports another side is ranked as top.
        if (flag.isTop())    return 0.1 - (y/10000);
        if (flag.isBottom()) return -0.1 + (y/10000);
        if (flag.isLeft())   return -0.3 - (x/10000);
        return x/10000;
    }

    /**
     * Mirrors leftOffset, with the y term reversed and right rather than left mapped near -0.3.
     * Example: bottom with y 200 gives -0.12, and right with x 100 gives -0.31.
     */
    public static double rightOffset( final FixableFlag flag, final Point2D2 pointRel ) {
        if (flag==null) return 0;
        double x = pointRel.x;
        double y = pointRel.y;
        if (flag.isTop())    return 0.1 + (y/10000);
        if (flag.isBottom()) return -0.1 - (y/10000);
        if (flag.isRight())  return -0.3 - (x/10000);
        return x/10000;
    }

    /**
     * Equal only for the same IntMap instance and the same mode, so map contents are never
     * compared.
     */
    public boolean equals( Object x ) {
        if (!(x instanceof MultiKeyComparator)) return false;
        return (this==x) || ((values==((MultiKeyComparator)x).values) && (mode==((MultiKeyComparator)x).mode));
    }

    public int hashCode() {
        // Matches equals: the same map instance and mode give the same hash.
        return 31*(values!=null ? values.hashCode() : 0) + mode;
    }

}
