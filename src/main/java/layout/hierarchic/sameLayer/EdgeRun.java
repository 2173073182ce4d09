/*
 * Describes a run of consecutive entries between two cursors, first and last. Positions come from
 * RunTable's order array, which is indexed by node index.
 */
package layout.hierarchic.sameLayer;

import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.PointCursor;

class EdgeRun {

    PointCursor first;
    PointCursor last;
    Object data;
    private final RunTable table;

    EdgeRun(RunTable table) {
        this.table = table;
    }

    /**
     * Inclusive count: a start of 2 and an end of 5 give 4. The result is 0 when either cursor is
     * null.
     */
    int getSpan() {
        if(isDegenerate())
            return 0;
        else
            return 1 + (getEndIndex() - getStartIndex());
    }

    boolean isDegenerate() {
        return first == null || last == null;
    }

    int getEndIndex() {
        int[] order = RunTable.getOrder(table);
        return order[((Node2) last.current()).getIndex()];
    }

    int getStartIndex() {
        int[] order = RunTable.getOrder(table);
        return order[((Node2) first.current()).getIndex()];
    }

    /**
     * Walks from first up to and including last. It adds the cursors themselves rather than their
     * nodes, prepending each one when reverse is set, so the list comes out in reverse order.
     */
    NodeCollection collect(boolean reverse) {
        boolean flag = Flags.abort;
        PointCursor cursor = first;
        PointCursor cursor1 = last.next();
        NodeCollection ver = new NodeCollection();
        do {
            if(cursor == cursor1)
                break;
            if(reverse) {
                ver.addFirst((Object) cursor);
                if(flag)
                    ver.add(cursor);
            } else {
            ver.add(cursor);
			}
            cursor = cursor.next();
            if(flag)
                break;
        } while(true);
        return ver;
    }

    /**
     * Gap between two runs measured from the nearer ends. For example, this run at 2..4 and the
     * other at 7..9 give 7 - 4 = 3.
     */
    int distance(EdgeRun other) {
        if(getStartIndex() < other.getStartIndex())
            return other.getStartIndex() - getEndIndex();
        else
            return getStartIndex() - other.getEndIndex();
    }
}
