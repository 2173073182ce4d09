// Stand-in for a part of the outside visual graph model (not part of this library).
package io.graphml.serializers;

import app.graph.Graph;
import s.diagram.routing.BorderEdgeRouter;
import s.j.s.n.E;

/**
 * The realizer serializer of a diagram graph that carries a border edge router.
 */
class DiagramRealizerSerializer extends E {
	DiagramRealizerSerializer(BorderEdgeRouter router, Graph graph) {
	}
}
