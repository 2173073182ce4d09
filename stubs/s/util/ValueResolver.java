// Stand-in for the outside GraphML framework (not part of this library).
package s.util;

/**
 * Turns a value read as text into an object of the requested type.
 */
public interface ValueResolver {
	Object lookup(String value, Class type);
}
