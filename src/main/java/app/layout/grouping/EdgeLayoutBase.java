/*
 * Builds and drives a list of group layouters over one graph. apply must run first: it wraps the
 * graph in a GraphHider shared by all later steps, caches the movable, forced, directedness and
 * value node maps, asks the subclass for the layouters, runs applyLayout on them and maps their
 * proxy nodes to them in edgeIndex. prepareAll, applyAll, finishAll and resetAll then walk the
 * same list calling onPrepare, onCleanup, layoutNodes and onFinish respectively. The cached maps
 * back the node tests that subclasses use.
 */
package app.layout.grouping;

import java.util.Iterator;
import java.util.List;

import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.Keys;
import app.layout.core.LayoutFacade;
import app.layout.groups.GroupState;
import app.util.GraphHider;

abstract class EdgeLayoutBase {
   /**
    * Maps a proxy node to its layouter, filled by apply; may be null, in which case no node has an
    * index.
    */
   private final IntMap edgeIndex;
   protected NodeMap values;
   protected LayoutFacade layoutGraph;
   protected GraphHider wrapper;
   protected List edges;
   private NodeMap directedness;
   private NodeMap forcedFlags;
   private NodeMap skipFlags;
   protected int count;
   /**
    * Sentinel that valueOrDefault returns for a missing value, so absence is compared by identity
    * rather than as null.
    */
   static final Object NO_VALUE = new Object();

   EdgeLayoutBase(LayoutFacade layoutGraph, IntMap edgeIndex) {
      this.layoutGraph = layoutGraph;
      this.edgeIndex = edgeIndex;
   }

   public void apply(AbstractGraphLayout graph) {
      int count = StackedPlacer.count;
      this.wrapper = new GraphHider(graph);
      this.skipFlags = graph.getNodeMap(FilterManager.movableElementsKey);
      this.forcedFlags = graph.getNodeMap(LayoutFacade.FORCED_KEY);
      this.directedness = graph.getNodeMap(GroupState.DIRECTEDNESS_KEY);
      this.values = graph.getNodeMap(Keys.VALUES_KEY);
      this.edges = this.createEdges(graph);
      Iterator iterator = this.edges.iterator();

      while(iterator.hasNext()) {
         AbstractGroupLayouter layouter = (AbstractGroupLayouter)iterator.next();
         layouter.applyLayout(wrapper);
         // A proxy node is registered only when it is set and an index map was given.
         if (layouter.proxyNode != null && this.edgeIndex != null) {
            this.edgeIndex.set(layouter.proxyNode, layouter);
            if (count != 0) {
               break;
            }
         }
      }

   }

   abstract List createEdges(AbstractGraphLayout graph);

   protected boolean isDrawn(Node2 node) {
      if (!this.isHidden(node) && !this.isForced(node)) {
         // A node counts as drawn unless it is hidden or forced; for a node with a layouter in
         // edgeIndex the answer is that layouter's reversed flag.
         return this.hasIndex(node) ? ((AbstractGroupLayouter)this.edgeIndex.get(node)).reversed : true;
      } else {
         return false;
      }
   }

   protected boolean hasIndex(Node2 node) {
      return this.edgeIndex != null && this.edgeIndex.get(node) != null;
   }

   protected boolean isHidden(Node2 node) {
      // With a movable map present, a node is hidden when its flag is false; without the map no
      // node is hidden.
      return this.skipFlags != null && !this.skipFlags.getBool(node);
   }

   protected boolean isForced(Node2 node) {
      return this.forcedFlags != null && this.forcedFlags.getBool(node);
   }

   protected Object valueOrDefault(Node2 node) {
      Object value = this.values == null ? null : this.values.get(node);
      return value == null ? NO_VALUE : value;
   }

   boolean sameDirectedness(Node2 a, Node2 b) {
      if (this.directedness == null) {
         return true;
      } else {
         Object dir1 = this.directedness.get(a);
         Object dir2 = this.directedness.get(b);
         // Null-safe comparison: two missing values match, one missing value does not, and with no
         // map at all every pair matches.
         return dir1 != null ? dir1.equals(dir2) : dir2 == null;
      }
   }

   /**
    * Needs apply first, since edges and wrapper are only set there.
    */
   void prepareAll() {
      int count = StackedPlacer.count;
      Iterator iterator = this.edges.iterator();

      while(iterator.hasNext()) {
         AbstractGroupLayouter layouter = (AbstractGroupLayouter)iterator.next();
         layouter.onPrepare(wrapper);
         if (count != 0) {
            break;
         }
      }

   }

   void applyAll() {
      int count = StackedPlacer.count;
      Iterator iterator = this.edges.iterator();

      while(iterator.hasNext()) {
         AbstractGroupLayouter layouter = (AbstractGroupLayouter)iterator.next();
         layouter.onCleanup(wrapper);
         if (count != 0) {
            break;
         }
      }

   }

   public void finishAll() {
      int count = StackedPlacer.count;
      Iterator iterator = this.edges.iterator();

      while(iterator.hasNext()) {
         AbstractGroupLayouter layouter = (AbstractGroupLayouter)iterator.next();
         layouter.layoutNodes(wrapper);
         if (count != 0) {
            break;
         }
      }

   }

   void resetAll() {
      int count = StackedPlacer.count;
      Iterator iterator = this.edges.iterator();

      while(iterator.hasNext()) {
         AbstractGroupLayouter layouter = (AbstractGroupLayouter)iterator.next();
         layouter.onFinish(wrapper);
         if (count != 0) {
            break;
         }
      }

   }

   void collectPositions(IntMap posMap) {
      int count = StackedPlacer.count;
      Iterator iterator = this.edges.iterator();

      while(iterator.hasNext()) {
         AbstractGroupLayouter layouter = (AbstractGroupLayouter)iterator.next();
         if (layouter.proxyNode != null) {
            // Records isApplicable for layouters that have a proxy node; the others leave posMap
            // unchanged.
            posMap.set(layouter.proxyNode, layouter.isApplicable());
            if (count != 0) {
               break;
            }
         }
      }

   }
}
