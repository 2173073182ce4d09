// Stand-in for a part of the outside visual graph model (not part of this library).
package io.graphml.serializers;

/**
 * A serializer added through GraphMLSerializerRegistry.addSerializer.
 */
public interface Serializer {
}
