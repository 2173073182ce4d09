/*
 * Key that combines an object with two node sequences, each copied from a cursor and sorted by
 * LeftOrderComparator on construction. Sorting makes the stored order depend on that comparator
 * rather than on the cursor order. equals compares the key object and then both sequences element
 * by element as arrays. hashCode mixes the same three parts with a multiplier of 31, consistent
 * with equals.
 */
package app.layout.tree;

import java.util.Arrays;

import app.graph.NodeCollection;
import app.graph.NodeCursor;

class OrderKey {
    private NodeCollection leftOrder;
    private NodeCollection rightOrder;
    private Object key;

    OrderKey(NodeCursor leftCursor, NodeCursor rightCursor, Object key) {
        this.key = key;
        this.leftOrder = new NodeCollection(leftCursor);
        this.leftOrder.sort(new LeftOrderComparator(this));
        this.rightOrder = new NodeCollection(rightCursor);
        this.rightOrder.sort(new LeftOrderComparator(this));
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            OrderKey orderKey = (OrderKey)o;
            // A null key matches only another null key.
            if (this.key != null ? !this.key.equals(orderKey.key) : orderKey.key != null) {
                return false;
            } else if (!Arrays.equals(this.leftOrder.toNodeArray(), orderKey.leftOrder.toNodeArray())) {
                return false;
            } else {
                return Arrays.equals(this.rightOrder.toNodeArray(), orderKey.rightOrder.toNodeArray());
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        int result = Arrays.hashCode(this.leftOrder.toNodeArray());
        result = 31 * result + Arrays.hashCode(this.rightOrder.toNodeArray());
        result = 31 * result + (this.key != null ? this.key.hashCode() : 0);
        return result;
    }
}
