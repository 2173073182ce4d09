package layout.hierarchic.sameLayer;

import java.util.Comparator;

import app.algo.GraphConnectivity;
import app.graph.IntMap;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.util.SubgraphHider;
import app.util.MathUtil;

/**
 * A {@link NodeAction} that first splits the graph into its connected components, then independently layers each component using the
 * specified {@link NodeAction}, and finally merges the layers of the components again.
 *
 * <p>
 * To change the order of the components a {@link Comparator} can be specified. Alternatively, a custom {@link ComponentsMerger}
 * implementation can be set that merges the components in a specific way.
 * </p>
 */
public class MergingLayerer implements NodeAction {

  /**
   * The layerer for a single component.
   */
  private NodeAction layerer;

  /**
   * The merger for the layered components.
   */
  private ComponentsMerger merger;

  /**
   * The comparator for the node lists of the individual components.
   */
  private Comparator comparator;


  /**
   * Creates a new instance and sets the given {@link NodeAction} instance as single component layerer.
   *
   * @param layerer The <code>NodeAction</code> instance for an individual component.
   * @see #getLayerer() 
   */
  public MergingLayerer(NodeAction layerer) {
    // Uses the default merger and no comparator, so components keep their id order.
    this(layerer, new DefaultComponentsMerger(), null);
  }

  /**
   * Creates a new instance using the given objects.
   *
   * @param singleComponentLayerer  The layerer for a single component.
   * @param layeredComponentsMerger The merger for the layered components.
   * @param comparator              The comparator for the node lists of the individual components.
   */
  public MergingLayerer(NodeAction singleComponentLayerer, ComponentsMerger layeredComponentsMerger, Comparator comparator) {
    try {
      // The layerer and merger are required; the comparator may be null.
      if (singleComponentLayerer != null && layeredComponentsMerger != null) {
        this.comparator = comparator;
        this.merger = layeredComponentsMerger;
        this.layerer = singleComponentLayerer;
      } else {
        throw new IllegalArgumentException("Single component layerer and merger instance must not be null");
      }
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * Layers each connected component separately and merges the results into the given layers. A
   * graph with a single component is layered in place.
   */
  public void apply(AbstractGraphLayout graph, LayerList layers, LayoutDataStore context) {
    boolean flag = Toggles.flag;
    NodeAction singleComponentLayerer = getLayerer();
    ComponentsMerger componentsMerger = getMerger();
    // The id map is released in the finally block, even when a layerer or merger throws.
    IntMap componentIds = graph.createIntMap();

    try {
      // Node ids index componentNodes below, so each id must lie in 0 to componentCount-1.
      int componentCount = GraphConnectivity.count(graph, componentIds);

      try {
        // With one component there is no slicing, no copying and no merge.
        if (componentCount == 1) {
          singleComponentLayerer.apply(graph, layers, context);
          if (!flag) {
            return;
          }
        }
      } catch (IllegalArgumentException e) {
        throw e;
      }

      NodeCollection[] componentNodes = new NodeCollection[componentCount];
      int i = 0;

      // Creates one empty collection per component before the nodes are distributed.
      do {
        if (i >= componentNodes.length) {
          NodeCursor nodeCursor = graph.getNodeCursor();

          while (nodeCursor.ok()) {
            componentNodes[componentIds.getInt(nodeCursor.node())].add(nodeCursor.node());
            nodeCursor.next();
            if (flag) {
              break;
            }
          }

          // Sorting comes before layering, so the comparator fixes the order in which components
          // are layered and merged.
          sortLayerNodes(componentNodes, componentIds);
          SubgraphHider slice = new SubgraphHider(graph, componentIds);
          int componentIndex = 0;

          do {
            if (componentIndex >= componentCount) {
              // Reached after the last component; the slice is restored only on this path.
              slice.restore();
              break;
            }

            slice.setComponent(componentIds.get(componentNodes[componentIndex].getFirst()));
            // Each component is layered on a copy of the layers merged so far, and the merger then
            // folds that copy back into the target.
            LayerList tempLayers = layers.copy();
            singleComponentLayerer.apply(graph, tempLayers, context);
            componentsMerger.merge(graph, context, tempLayers, layers);
            componentIndex++;
          } while (!flag);
          break;
        }

        componentNodes[i] = new NodeCollection();
        ++i;
      } while (!flag);
    } finally {
      graph.disposeIntMap(componentIds);
    }

  }

  /**
   * Sorts the node lists of the individual components with the comparator, if one is set.
   *
   * @param nodes An array of the node lists of the components.
   * @param ids   The map with the component identifiers of the nodes.
   */
  protected void sortLayerNodes(NodeCollection[] nodes, NodeMap ids) {
    // With no comparator the array stays in component id order.
    Comparator cmp = getComparator();
    try {
      if (cmp != null) {
        MathUtil.sort(nodes, cmp);
      }

    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * Returns the single component layerer which is used to layer an individual component.
   *
   * @return the single component layerer which is used to layer an individual component.
   *
   * @see #setLayerer(NodeAction)
   */
  public NodeAction getLayerer() {
    return this.layerer;
  }

  /**
   * Sets the single component layerer which is used to layer an individual component.
   *
   * @param singleComponentLayerer The new single component layerer which is used to layer an individual component.
   *
   * @see #getLayerer()
   */
  public void setLayerer(NodeAction singleComponentLayerer) {
    try {
      // Rejecting null keeps apply from calling a missing layerer; the old value is kept.
      if (singleComponentLayerer == null) {
        throw new IllegalArgumentException("SingleComponentLayerer must not be null");
      }
    } catch (IllegalArgumentException e) {
      throw e;
    }

    this.layerer = singleComponentLayerer;
  }

  /**
   * Returns the component merger which is used to merge the individually layered components.
   *
   * @return the component merger which is used to merge the individually layered components.
   *
   * @see #setMerger(ComponentsMerger)
   */
  public ComponentsMerger getMerger() {
    return this.merger;
  }

  /**
   * Sets the component merger which is used to merge the individually layered components.
   *
   * @param layeredComponentsMerger The new component merger.
   *
   * @see #getMerger()
   */
  public void setMerger(ComponentsMerger layeredComponentsMerger) {
    try {
      // Rejecting null keeps apply from calling a missing merger; the old value is kept.
      if (layeredComponentsMerger == null) {
        throw new IllegalArgumentException("LayeredComponentsMerger must not be null");
      }
    } catch (IllegalArgumentException e) {
      throw e;
    }

    this.merger = layeredComponentsMerger;
  }

  /**
   * Returns the comparator which is used to sort the node lists of the individual components.
   *
   * @return the comparator which is used to sort the node lists of the individual components.
   *
   * @see #setComparator(Comparator)
   */
  public Comparator getComparator() {
    return this.comparator;
  }

  /**
   * Sets the comparator which is used to sort the node lists of the individual components.
   * If this comparator is null, the node lists are not sorted.
   *
   * @param comparator The new comparator which is used to sort the node lists of the individual
   *                   components.
   *
   * @see #getComparator()
   */
  public void setComparator(Comparator comparator) {
    // Null is allowed and turns sorting off.
    this.comparator = comparator;
  }
}
