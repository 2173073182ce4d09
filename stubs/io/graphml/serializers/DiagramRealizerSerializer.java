// Stand-in for a part of the outside visual graph model (not part of this library).
package io.graphml.serializers;

import app.graph.Graph;
import s.diagram.routing.BorderEdgeRouter;
import s.j.s.n.E;

/**
 * The realizer serializer of a diagram graph that carries a border edge router.
 */
class DiagramRealizerSerializer extends E {
	private final BorderEdgeRouter router;
	private final Graph graph;

	DiagramRealizerSerializer(BorderEdgeRouter router, Graph graph) {
		this.router = router;
		this.graph = graph;
	}
}
