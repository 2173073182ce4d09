// Stand-in for the outside visual graph model (not part of this library).
package s.diagram.handlers;

import s.j.s.n.RealizerTypeHandler;

public class ShapeHandler implements RealizerTypeHandler {
}
