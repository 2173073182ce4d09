// Stand-in for the outside visual graph model (not part of this library).
package s.diagram;

import s.j.s.input.TypeHandler;
import s.j.s.n.RealizerTypeHandler;

/**
 * Registered both as a type handler and as a realizer handler.
 */
public class PassThroughSerializer implements TypeHandler, RealizerTypeHandler {
}
