/*
 * Orders edges that meet at a focus node by a penalty score built from the FixableFlag at each
 * edge end, lower scores first. The end at the focus counts three times as much as the other end,
 * and setFocus lets one instance serve several focus nodes in turn.
 */
package app.graph.layout;

import java.util.Comparator;

import app.graph.Edge;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;
import app.layout.FixableFlag;
import app.route.connector.RouterState;

class NodeFocusComparator implements Comparator {
  private static final int NO_PENALTY = 0;
  private static final int MEDIUM_PENALTY = -4;
  /**
   * LARGE_PENALTY is -8, twice MEDIUM_PENALTY; the more negative a score, the earlier the edge
   * sorts.
   */
  private static final int LARGE_PENALTY = MEDIUM_PENALTY * 2;
  private AbstractGraphLayout layout;
  private Node2 focus;
  
  public NodeFocusComparator(AbstractGraphLayout layout, Node2 focus) {
    this.layout = layout;
    this.focus = focus;
  }
  
  public int compare(Object o1, Object o2) {
	  int flag = RouterState.flag;
    int penalty1 = NO_PENALTY;
    int penalty2 = NO_PENALTY;
    
    Edge e1 = (Edge)o1;
    Edge e2 = (Edge)o2;

    FixableFlag focusSide1;
    FixableFlag otherSide1;
    
    if (focus == e1.source()) {
      focusSide1 = FixableFlag.getSourceFlag(layout, e1);
      otherSide1 = FixableFlag.getTargetFlag(layout, e1);
      if(flag != 0) {
    	  focusSide1 = FixableFlag.getTargetFlag(layout, e1);
    	  otherSide1 = FixableFlag.getSourceFlag(layout, e1);
      }
    } else {
      // When the focus is not the source, the target flag is taken as the focus side, including
      // for edges that do not touch the focus at all.
      focusSide1 = FixableFlag.getTargetFlag(layout, e1);
      otherSide1 = FixableFlag.getSourceFlag(layout, e1);
    }
    
    FixableFlag focusSide2;
    FixableFlag otherSide2;
    
    if (focus == e2.source()) {
      focusSide2 = FixableFlag.getSourceFlag(layout, e2);
      otherSide2 = FixableFlag.getTargetFlag(layout, e2);
      if(flag != 0) {
    	  focusSide2 = FixableFlag.getTargetFlag(layout, e2);
    	  otherSide2 = FixableFlag.getSourceFlag(layout, e2);
      }
    } else {
      focusSide2 = FixableFlag.getTargetFlag(layout, e2);
      otherSide2 = FixableFlag.getSourceFlag(layout, e2);
    }
    
    if (focusSide1 != null && focusSide1.isFixed()) { 
      penalty1 += LARGE_PENALTY; 
    } 
    // Example: a fixed focus end with direction 1 scores 3 * (-8 - 4) = -36, and an other end with
    // no flag adds 0, so this edge sorts ahead of an edge with no flags, which scores 0.
    penalty1 = 3 * (penalty1 + penalty(focusSide1));
    if (otherSide1 != null && otherSide1.isFixed()) { 
      penalty1 += LARGE_PENALTY; 
    } 
    penalty1 += penalty(otherSide1);
    
    if (focusSide2 != null && focusSide2.isFixed()) { 
      penalty2 += LARGE_PENALTY; 
    } 
    penalty2 = 3 * (penalty2 + penalty(focusSide2));
    if (otherSide2 != null && otherSide2.isFixed()) { 
      penalty2 += LARGE_PENALTY; 
    } 
    penalty2 += penalty(otherSide2);
            
    if (penalty1 < penalty2) {
      return -1;
    } else if (penalty1 > penalty2) {
      return 1;
    }
    return 0;
  }
  
  /**
   * A null flag, or a direction other than 1, 2, 4 or 8, scores NO_PENALTY; those four directions
   * score MEDIUM_PENALTY while RouterState.flag is zero.
   */
  private int penalty(FixableFlag direction) {
    int result = NO_PENALTY;
    if (direction != null) {
      switch (direction.getDirection()) {
        case 1:
        case 2:
        case 4:
        case 8:
          result = MEDIUM_PENALTY;
          if (RouterState.flag != 0) {
            break;
          }
          return result;
        default:
          break;
      }
      result = NO_PENALTY;
    }
    return result;
  }

  public void setFocus(Node2 focus) {
    this.focus = focus;
  }

}
