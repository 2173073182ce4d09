/*
 * Holds a node collection and a current node, both reached only through static accessors;
 * setCurrentNode returns the node it stored, so it can be assigned and used in one expression.
 */
package app.layout;

import app.graph.Node2;
import app.graph.NodeCollection;

class LayoutCursor
  {
    private Node2 currentNode;
    private NodeCollection layoutGraph;

    public LayoutCursor(NodeCollection layoutGraph)
      {
        this.layoutGraph = layoutGraph;
      }

    static Node2 setCurrentNode(LayoutCursor cursor, Node2 n)
      {
        return cursor.currentNode = n;
      }

    static NodeCollection getLayoutGraph(LayoutCursor cursor)
      {
        return cursor.layoutGraph;
      }

    static Node2 getCurrentNode(LayoutCursor cursor)
      {
        return cursor.currentNode;
      }

  }
