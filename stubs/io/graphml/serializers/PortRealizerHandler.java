// Stand-in for a part of the outside visual graph model (not part of this library).
package io.graphml.serializers;

class PortRealizerHandler {
	PortRealizerHandler(GraphMLSerializerRegistry registry) {
	}
}
