// Stand-in for the outside GraphML framework (not part of this library).
package s.j.s.input;

/**
 * A writer of one kind of GraphML element, registered through Flags2.add.
 */
public interface ElementWriter {
}
