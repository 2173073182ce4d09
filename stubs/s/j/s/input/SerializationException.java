// Stand-in for the outside GraphML framework (not part of this library).
package s.j.s.input;

/**
 * A GraphML document that cannot be read.
 */
public class SerializationException extends Exception {
	public SerializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
