// Stand-in for a part of the outside visual graph model (not part of this library).
package io.graphml.serializers;

import s.j.s.input.TypeHandler;

class EdgeMapper implements TypeHandler {
	EdgeMapper(GraphMLSerializerRegistry registry) {
	}
}
