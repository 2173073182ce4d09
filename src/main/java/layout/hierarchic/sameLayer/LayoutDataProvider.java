package layout.hierarchic.sameLayer;

import java.util.Collection;

import app.graph.Edge;
import app.graph.Node2;
import app.layout.FixableFlag;

public interface LayoutDataProvider {
  /**
   * The KIND codes are the consecutive bytes 0 to 7 used as values of getKind.
   */
  byte KIND_0 = 0;
  byte KIND_1 = 1;
  byte KIND_2 = 2;
  byte KIND_3 = 3;
  byte KIND_4 = 4;
  byte KIND_5 = 5;
  byte KIND_6 = 6;
  byte KIND_7 = 7;

  byte getKind();

  Node2 getNode();

  Edge getEdge();

  FixableFlag getFixableFlag();

  Object getUserData();

  Collection getNeighbors();

  FixableFlag getSecondFixableFlag();

  Object getKey();

  Collection getItems();

  Object getPayload();

  Object getTag();

  Object getValue();

  boolean isSet();

  boolean isMarked();

  LabelInfo getLabelInfo();

  void setFlagged(boolean flagged);

  boolean isFlagged();

  double getOffset();

  double getExtent();

  int getIndex();

}
