// Stand-in for the outside GraphML framework (not part of this library).
package s.j.s.input;

/**
 * A handler of one value type, registered through GraphMLSerializerBase.registerHandler.
 */
public interface TypeHandler {
}
