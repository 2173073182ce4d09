package app.layout.grouping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import app.layout.core.LayoutFacade;

/**
 * Constructs node groups based on a relationship to one of two given nodes.
 */
abstract class AbstractGroupBuilder extends AbstractGroupLayouter {
  static final double SPACING_RATIO = 0.33d;

  protected final LayoutFacade layout;

  /**
   * The node marking the source of a path.
   */
  protected final Node2 sourceGroupId;

  /**
   * The node marking the target of a path.
   */
  protected final Node2 targetGroupId;

  /**
   * Collection of builders by relationship to {@link #targetGroupId}.
   */
  ArrayList forwardGroups;

  /**
   * Collection of builders by relationship to {@link #sourceGroupId}.
   */
  ArrayList backwardGroups;

  /**
   * Creates a new builder with the given marker nodes and the given nodes
   * that can be grouped.
   */
  AbstractGroupBuilder(final Node2 sourceGroupId,
      final Node2 targetGroupId, final NodeCollection nodes,
      final AbstractGraphLayout graph,
      final LayoutFacade layout) {
    super(nodes, graph);
    this.sourceGroupId = sourceGroupId;
    this.targetGroupId = targetGroupId;
    this.layout = layout;
    buildGroups();
    // The lists are null only when hasMaps() failed or no key was shared. A chosen list of one
    // group still counts as changed, even though it adds no groups.
    changed = (forwardGroups != null) || (backwardGroups != null);
  }

  /**
   * Constructs the possible path groups. Depending on their number and
   * completeness the most suitable list is then regarded as valid. If none
   * of them is feasible, both are discarded.
   */
  private void buildGroups() {
    if (!hasMaps()) {
      return;
    }
    // The non-short-circuit | always builds both lists. With ||, a true forward result would skip
    // the backward pass and leave backwardGroups null for chooseGroupList.
    if (!(collectGroups(true) | collectGroups(false))) {
      forwardGroups = null;
      backwardGroups = null;
      return;
    }
    final ArrayList groupData = chooseGroupList();
    if (groupData != null) {
      for (int i = 0; i < groupData.size(); i++) {
        final GroupBuilder builder = (GroupBuilder) groupData.get(i);
        final NodeGroup data = new NodeGroup(builder.getKey());
        groups.add(data);
        for (final EdgeCursor ic = builder.getEdges(); ic.ok(); ic.next()) {
          // Each group holds the far ends of the edges to the reference node, which are the
          // grouped nodes themselves.
          data.addNode(ic.edge().opposite(builder.getRefNode()));
        }
      }
    }
  }

  /**
   * Tries to determine the best assignment of groups.
   */
  private ArrayList chooseGroupList() {
    // A list splits the nodes only with at least two groups. When both lists qualify, the one with
    // more keyed groups wins, and a tie picks backwardGroups. With neither, no groups are added.
    if (forwardGroups.size() > 1 && backwardGroups.size() > 1) {
      return countMismatches(forwardGroups) > countMismatches(backwardGroups)
          ? forwardGroups : backwardGroups;
    } else if (forwardGroups.size() > 1) {
      return forwardGroups;
    } else if (backwardGroups.size() > 1) {
      return backwardGroups;
    }
    return null;
  }

  /**
   * Counts builders whose key is not NO_VALUE, compared with equals.
   */
  private int countMismatches(final ArrayList list) {
    int cnt = 0;
    for (final Iterator it = list.iterator(); it.hasNext();) {
      if (!NO_VALUE.equals(((GroupBuilder) it.next()).getKey())) {
        cnt++;
      }
    }
    return cnt;
  }

  /**
   * Creates builders for groups determined by either <code>targetGroupId
   * </code> or <code>sourceGroupId</code>, depending on the value of
   * <code>fwd</code>. All found builders are added to the respective list.
   *
   * @param fwd
   *          <code>true</code> if the relationship to
   *          <code>targetGroupId</code> is to be regarded, <code>false
   *          </code> if the relationship to <code>sourceGroupId</code>
   *          should be used.
   * @return <code>true</code>, iff a key other than <code>NO_VALUE</code>
   *         is shared by more than one node.
   */
  private boolean collectGroups(final boolean fwd) {
    final HashMap keyMap = new HashMap();
    final ArrayList elements;
    if (fwd) {
      elements = forwardGroups = new ArrayList();
    } else {
      elements = backwardGroups = new ArrayList();
    }
    boolean hasValues = false;

    for (final NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      final Node2 node = nc.node();
      // Every node needs an edge to the marker node, because groupKeyOf reads the edge's source.
      final Edge link = node.getEdge(fwd ? targetGroupId : sourceGroupId);

      final Object key = groupKeyOf(node, fwd);
      // The first node with a key creates its builder. Only a repeat of a key other than NO_VALUE
      // marks a shared value.
      if (!keyMap.containsKey(key)) {
        final GroupBuilder data = new GroupBuilder(key,
            fwd ? targetGroupId : sourceGroupId);
        data.addEdge(link);
        keyMap.put(key, data);
        elements.add(data);
      } else {
        ((GroupBuilder) keyMap.get(key)).addEdge(link);
        if (key != NO_VALUE) {
          hasValues = true;
        }
      }
    }
    return hasValues;
  }

  private Object groupKeyOf(final Node2 node, final boolean forward) {
    final Node2 matchNode = forward ? targetGroupId : sourceGroupId;
    final Edge link = node.getEdge(matchNode);
    // The flag tells lookupValue whether the edge starts at the marker node.
    return lookupValue(link, link.source() == matchNode);
  }
}
