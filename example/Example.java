/*
 * Builds a five-node graph, runs RandomLayouter over it, then prints each node's box and each
 * edge's path. Control runs straight through: create nodes and edges, set sizes, lay out, then
 * read the results back through node and edge cursors.
 */
import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.layout.DefaultGraphLayout;
import app.layout.NodeLayout;
import app.layout.basic.RandomLayouter;

/**
 * Builds a small graph, lets RandomLayouter place its nodes, and prints the node boxes and the
 * edge paths the layout computed.
 */
public class Example {
    public static void main(String[] args) {
        DefaultGraphLayout graph = new DefaultGraphLayout();
        Node2[] nodes = new Node2[5];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = graph.createNode();
            // Every node gets the same 40 by 30 size before the layout runs.
            graph.setSize(nodes[i], 40, 30);
        }
        // These five edges form a diamond from node 0 through nodes 1 and 2 to node 3, then a tail
        // edge from 3 to 4.
        graph.createEdge(nodes[0], nodes[1]);
        graph.createEdge(nodes[0], nodes[2]);
        graph.createEdge(nodes[1], nodes[3]);
        graph.createEdge(nodes[2], nodes[3]);
        graph.createEdge(nodes[3], nodes[4]);

        RandomLayouter layouter = new RandomLayouter();
        // The seed is set before doLayout is called.
        layouter.setSeed(42);
        layouter.doLayout(graph);

        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            NodeLayout box = graph.getNodeLayout(nc.node());
            System.out.printf("node %d: x=%.1f y=%.1f width=%.1f height=%.1f%n", nc.node().index(),
                box.getX(), box.getY(), box.getWidth(), box.getHeight());
        }
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            PointList path = graph.getEdgePathWithEnds(edge);
            StringBuilder points = new StringBuilder();
            // Each point is printed with one decimal, as in " (12.0, 7.5)".
            Point2D2[] array = path.toArray();
            for (int i = 0; i < array.length; i++) {
                points.append(String.format(" (%.1f, %.1f)", array[i].getX(), array[i].getY()));
            }
            System.out.println("edge " + edge.source().index() + " -> " + edge.target().index() + ":" + points);
        }
    }
}
