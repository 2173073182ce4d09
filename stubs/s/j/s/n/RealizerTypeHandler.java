// Stand-in for the outside GraphML framework (not part of this library).
package s.j.s.n;

/**
 * A handler of one realizer type, registered through GraphMLSerializerBase.registerRealizerHandler.
 */
public interface RealizerTypeHandler {
}
