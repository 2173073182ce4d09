// Stand-in for the outside GraphML framework (not part of this library).
package s.j.s.input;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the data elements of one key. The reader asks each registered handler whether it takes a
 * key definition, hands it every data element of that key, and calls finishDeserialization once
 * the document is read.
 */
public interface SerializationHandler {
	boolean isPortConstraintElement(Element keyDefinition);

	void deserializePortConstraints(DeserializationContext context, Node data) throws SerializationException;

	void finishDeserialization(DeserializationContext context) throws SerializationException;
}
