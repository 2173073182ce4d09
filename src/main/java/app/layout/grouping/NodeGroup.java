package app.layout.grouping;

import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;

/**
 * Internal class which functions as a simple container class which collects all members of a given group ID.
 */
class NodeGroup {

        /**
         * May be AbstractGroupLayouter.NO_VALUE, which GroupSizeComparator treats as size 0.
         */
        private final Object key;
        private final NodeCollection nodes;

        NodeGroup(Object id) {
            this.key = id;
            this.nodes = new NodeCollection();
        }

        /**
         * Creates a group that already holds its first member.
         */
        NodeGroup(Object id, Node2 n) {
            this(id);
            addNode(n);
        }

        Object getKey() {
            return key;
        }
        
        void addNode(Node2 n) {
            nodes.add(n);
        }
        
        NodeCursor nodeIterator() {
            return nodes.cursor();
        }
        
        int nodeCount() {
            return nodes.size();
        }

}
