/*
 * Holds an ordered pair of nodes as a value key, equal to another only when both hold the very
 * same node objects in the same positions.
 */
package family.layout;

import app.graph.Node2;

final class NodePair {
    private final Node2 first;
    private final Node2 second;

    NodePair(Node2 nodeFlag, Node2 node2) {
        this.first = nodeFlag;
        this.second = node2;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object != null && this.getClass() == object.getClass()) {
            NodePair other = (NodePair)object;
            if (this.second != other.second) {
                return false;
            } else {
                return this.first == other.first;
            }
        } else {
            return false;
        }
    }

    /**
     * Gives 31 * hash(first) + hash(second), so swapped pairs usually hash differently; a null
     * node throws NullPointerException here.
     */
    public int hashCode() {
        int result = this.first.hashCode();
        result = 31 * result + this.second.hashCode();
        return result;
    }
}
