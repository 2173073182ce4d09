package layout.hierarchic.sameLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * What a group level hid from its layering: nodes and edges, and the edges to bring back once
 * both their ends are back.
 */
final class MoveSet {
  final List groupNodes = new ArrayList();
  final List groupEdges = new ArrayList();
  final List pendingEdges = new ArrayList();
}
