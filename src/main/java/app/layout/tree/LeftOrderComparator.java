package app.layout.tree;

import java.util.Comparator;

import app.graph.Node2;

/**
 * Orders the nodes of an order key by their index, so that equal node sets end up in equal order.
 */
class LeftOrderComparator implements Comparator {
    LeftOrderComparator(OrderKey key) {
    }

    public int compare(Object o1, Object o2) {
        return Integer.compare(((Node2) o1).index(), ((Node2) o2).index());
    }
}
