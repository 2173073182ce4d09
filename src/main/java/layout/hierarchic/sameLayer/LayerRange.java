/*
 * Immutable pair of lowest and highest layer numbers for a node. computeRange returns 0 to 0 when
 * the graph has no GroupState. When the node has group entries, it returns their smallest and
 * largest positions. Otherwise it returns 0 to one less than the group state's node count.
 */
package layout.hierarchic.sameLayer;

import java.util.Iterator;

import app.graph.Node2;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import layout.core.partition.GroupEntry;
import layout.core.partition.GroupLayers;
import app.layout.model.GroupState;

class LayerRange {
  private final int minLayer;

  private final int maxLayer;

  LayerRange(int minLayer, int maxLayer) {
    this.minLayer = minLayer;
    this.maxLayer = maxLayer;
  }

  public int getMaxLayer() {
    return this.maxLayer;
  }

  public int getMinLayer() {
    return this.minLayer;
  }

  public static LayerRange computeRange(Node2 nodeToLayer, AbstractGraphLayout graphs) {
    boolean flag = Toggles.flag;
    GroupState state = GroupState.stateOf(graphs);

    if (state == null) {
      return new LayerRange(0, 0);
    } else {
      NodeMap nodeGroupMember = graphs.getDataMap(GroupLayers.KEY);
      GroupLayers position = (GroupLayers)nodeGroupMember.get(nodeToLayer);
      if (position != null && !position.getEntries().isEmpty()) {
        // Both ends start at the int extremes, so the first entry sets them. Positions 3, 1 and 4
        // give a range of 1 to 4.
        int minRange = 2147483647;
        int maxRange = -2147483648;
        Iterator group = position.getEntries().iterator();

        do {
          if (!group.hasNext()) {
            return new LayerRange(minRange, maxRange);
          }

          GroupEntry entry = (GroupEntry)group.next();
          int value = entry.getPosition().getValue();
          minRange = Math.min(minRange, value);
          maxRange = Math.max(maxRange, value);
        } while (!flag);

        return new LayerRange(minRange, maxRange);
      } else {
        return new LayerRange(0, state.nodes().size() - 1);
      }
    }
  }
}
