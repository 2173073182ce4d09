// Stand-in for a part of the outside visual graph model (not part of this library).
package io.graphml.serializers;

class PropertyWriterRegistrar {
	private final GraphMLSerializerRegistry registry;

	PropertyWriterRegistrar(GraphMLSerializerRegistry registry) {
		this.registry = registry;
	}
}
