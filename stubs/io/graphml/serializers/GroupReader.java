// Stand-in for a part of the outside visual graph model (not part of this library).
package io.graphml.serializers;

import s.j.s.n.RealizerReader;

class GroupReader implements RealizerReader {
	GroupReader(GraphMLSerializerRegistry registry) {
	}
}
