/*
 * Callbacks given the layout graph and context at the start of a visit, for single edges, and at
 * its end.
 */
package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.layout.AbstractGraphLayout;

public interface ComponentVisitor {
  void visitStart(AbstractGraphLayout graph, LayoutContext context);

  void visitEdge(AbstractGraphLayout graph, LayoutContext context, Edge edge);

  void visitEnd(AbstractGraphLayout graph, LayoutContext context);
}
