package layout.hierarchic.sameLayer;

import java.util.Collection;

import app.graph.Edge;
import app.graph.Node2;
import app.geom.Point2D2;
import app.layout.FixableFlag;
import app.layout.Port;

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

  /**
   * The group id of the edge at its target end; {@link #getKey()} is the one at its source.
   */
  Object getAltKey();

  /**
   * The edge of the user's graph this one belongs with, such as the original of a partial edge;
   * null for the edges of the graph themselves.
   */
  Edge getAssociatedEdge();

  /**
   * Bends the edge must keep, or null.
   */
  Object getBends();

  /**
   * A route the edge must keep, or null.
   */
  Object getRoute();

  /**
   * The point the source end must keep, relative to the node center, or null.
   */
  Point2D2 getSourcePoint();

  Point2D2 getTargetPoint();

  /**
   * The place of the source end among the ends at its node, counted from 0; -1 without one.
   */
  int getSourceTrack();

  int getTargetTrack();

  /**
   * True when the layout turned the edge to point downwards.
   */
  boolean isReversed();

  void setReversed(boolean reversed);

  double getWidth();

  double getHeight();

  int getRank();

  /**
   * The port the edge uses at its source, or null.
   */
  Port getPort();

  EdgeStyle getEdgeStyle();

  /**
   * The weight of the edge in the layering, or null for the default weight.
   */
  DoubleHolder getValueHolder();

  default FixableFlag getSourceFlag() {
    return getFixableFlag();
  }

  default FixableFlag getSourcePortConstraint() {
    return getFixableFlag();
  }

  default FixableFlag getTargetFlag() {
    return getSecondFixableFlag();
  }

  default FixableFlag getTargetPortConstraint() {
    return getSecondFixableFlag();
  }

  /**
   * The port candidates of the source end.
   */
  default Collection getSourcePorts() {
    return getNeighbors();
  }

  default Collection getTargetPorts() {
    return getItems();
  }

  default boolean isBackward() {
    return isReversed();
  }

  /**
   * True when the same-layer edge runs above its layer.
   */
  default boolean isMirrored() {
    return isFlagged();
  }

  default double getThickness() {
    return getExtent();
  }
}
