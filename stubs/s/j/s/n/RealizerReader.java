// Stand-in for the outside GraphML framework (not part of this library).
package s.j.s.n;

/**
 * A reader of one kind of GraphML element, registered through RealizerContext.register.
 */
public interface RealizerReader {
}
