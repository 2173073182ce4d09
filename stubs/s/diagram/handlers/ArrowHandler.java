// Stand-in for the outside visual graph model (not part of this library).
package s.diagram.handlers;

import s.j.s.input.TypeHandler;

public class ArrowHandler implements TypeHandler {
}
