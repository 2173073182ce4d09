package layout.hierarchic.sameLayer;

/**
 * The record a layered layout keeps for a node of its layers.
 */
public interface NodeData {

  /**
   * Type of a node of the user's graph.
   */
  byte NORMAL = 0;

  /**
   * Type of a node the layout inserted where an edge crosses a layer; it becomes a bend.
   */
  byte BEND = 1;

  byte getType();
}
