// Stand-in for the outside GraphML framework (not part of this library).
package s.j.s.input;

/**
 * The kinds of data a SerializationHandler reads.
 */
public enum SerializedType {
	PORT_CONSTRAINTS
}
