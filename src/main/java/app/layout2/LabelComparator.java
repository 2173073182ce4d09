package app.layout2;

import java.util.Comparator;

import app.util.MathUtil;

/**
 * Keys are read from the owner's arrays, indexed by edge index or by target node index.
 */
class LabelComparator implements Comparator {

    LabelComparator(EdgeOrdering owner) {
        super();
        this.outer = owner;
    }

    public int compare(Object o1, Object o2) {
        app.graph.Edge e1 = (app.graph.Edge)o1,
            e2 = (app.graph.Edge)o2;

        //First order by edge priority

        int n1 = e1.index();
        int n2 = e2.index();

        int t = MathUtil.compare(outer.edgePriority[n1], outer.edgePriority[n2]);

        if ( t != 0 ) {
            return t;
        }

        //Then by fix order, edges with a positive value first

        n1 = outer.fixOrder[n1];
        n2 = outer.fixOrder[n2];

        // A value of 0 or below counts as unfixed: fixed edges sort first, and two unfixed edges
        // fall through to the next key.
        if ( n1 > 0 ) {
            if ( n2 > 0 ) {
                return MathUtil.compare(n1, n2);
            } else {
                return -1;
            }
        } else if ( n2 > 0 ) {
            return 1;
        }

        //Then by the order of the target nodes

        int p1 = outer.nodeOrder[e1.target().index()],
            p2 = outer.nodeOrder[e2.target().index()];

        t = MathUtil.compare(p1, p2);
        if ( t != 0 ) {
            return t;
        }

        //Then by edge position

        n1 = e1.index();
        n2 = e2.index();

        t = MathUtil.compare(outer.edgePosition[n1], outer.edgePosition[n2]);

        if ( t != 0 ) {
            return t;
        }

        //Then by section fix order, edges with a positive value first

        n1 = outer.sectionFixOrder[n1];
        n2 = outer.sectionFixOrder[n2];

        if ( n1 > 0 ) {
            if ( n2 > 0 ) {
                return MathUtil.compare(n1, n2);
            } else {
                return -1;
            }
        } else if ( n2 > 0 ) {
            return 1;
        }


        // Distinct edges that tie on every key compare equal, so their relative order is left to
        // the sorting algorithm.
        return 0;
    }

    private final EdgeOrdering outer;

}
