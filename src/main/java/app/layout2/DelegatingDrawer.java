/*
 * draw runs insertDummyNodes, then the delegate, then restoreEdges. The two phases share cellMap,
 * which maps each node to its cell in a layer, and nodePairs, which pairs each dummy with the
 * layer that holds it. Both are created at the start of each call and released at its end, and the
 * nodeMap field is reset at the same point. The layer map must be an IntMap, because dummies get
 * their layer ids written into it and the delegate draws with them in place.
 */
package app.layout2;

import app.graph.Edge;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeMap;
import app.graph.PointCursor;
import app.layout.AbstractGraphLayout;
import app.util.MathUtil;
import app.util.NodePair;

/**
 * Wraps another Drawer. Zero-sized dummy nodes are inserted into the layers before the delegate
 * draws, and taken out of the layers and the graph afterwards.
 */
public class DelegatingDrawer implements Drawer {
   protected Drawer delegate;
   /**
    * Holds the last map given to setNodeMap, which is also handed to the delegate; it is reset to
    * null at the end of every draw.
    */
   protected IntMap nodeMap;
   /**
    * Holds pairs of a dummy node and the layer collection it was inserted into; insertDummyNodes
    * fills it and restoreEdges consumes it.
    */
   private NodeCollection nodePairs;
   /**
    * Maps each layer node and each dummy to its PointCursor cell, so that cells can be walked and
    * removed without scanning a layer.
    */
   private IntMap cellMap;
   private IntMap layerIds;

   public DelegatingDrawer(Drawer delegate) {
      this.delegate = delegate;
   }

   public void draw(AbstractGraphLayout g, NodeCollection[] layer, NodeMap layerID) {
      if (!(layerID instanceof IntMap)) {
         throw new IllegalStateException("Expected NodeMap layerID!");
      } else {
         this.layerIds = (IntMap)layerID;
         this.cellMap = g.createIntMap();
         this.nodePairs = new NodeCollection();
         this.insertDummyNodes(g, layer, this.layerIds);
         this.delegate.draw(g, layer, this.layerIds);
         this.restoreEdges(g, layer, this.layerIds);
         if (this.layerIds != layerID) {
            throw new IllegalStateException("Expected NodeMap layerID!");
         } else {
            g.disposeMap(this.cellMap);
            this.cellMap = null;
            this.nodePairs = null;
            this.nodeMap = null;
         }
      }
   }

   public void setNodeMap(IntMap nodemap) {
      this.nodeMap = nodemap;
      this.delegate.setNodeMap(nodemap);
   }

   public void setRightBorder(double minDist) {
      if (minDist < 0.0) {
         throw new IllegalArgumentException("Minimum distance should be non-negative: " + minDist);
      } else {
         this.delegate.setRightBorder(minDist);
      }
   }

   public void setTopBorder(double minDist) {
      if (minDist < 0.0) {
         throw new IllegalArgumentException("Minimum distance should be non-negative: " + minDist);
      } else {
         this.delegate.setTopBorder(minDist);
      }
   }

   public void setBottomBorder(double minDist) {
      if (minDist < 0.0) {
         throw new IllegalArgumentException("Minimum distance should be non-negative: " + minDist);
      } else {
         this.delegate.setBottomBorder(minDist);
      }
   }

   public void setLeftBorder(double minDist) {
      if (minDist < 0.0) {
         throw new IllegalArgumentException("Minimum distance should be non-negative: " + minDist);
      } else {
         this.delegate.setLeftBorder(minDist);
      }
   }

   // Nodes with an even number (> 1) of out- or in-edges get a zero-sized dummy node in the
   // neighbouring layer, placed between the cells of the two middle edge ends.
   protected void insertDummyNodes(AbstractGraphLayout aag, NodeCollection[] layer, IntMap ints) {
      // The edge buffer is sized to the whole graph's edge count so it can hold any one node's
      // out-edges or in-edges.
      int numberOfEdges = aag.edgeCount();
      int numberOfNodes = aag.nodeCount();
      Edge[] edges = new Edge[numberOfEdges];
      int[] nodeIndices = new int[numberOfNodes];

      int i;
      // Each layer is scanned first to record each node's cell and its position within its layer;
      // these positions drive both comparators.
      for(int l = 0; l < layer.length; ++l) {
         i = 0;
         PointCursor ec = layer[l].firstCursor();

         while(ec != null) {
            this.cellMap.set(ec.getObject(), ec);
            nodeIndices[((Node2)ec.getObject()).index()] = i++;
            ec = ec.next();
         }
      }

      // Both comparators order edges by the within-layer positions in nodeIndices and differ only
      // in the flag passed to them; out-edges are sorted with edgeComparator and in-edges with
      // mapper.
      IndexOrderComparator mapper = new IndexOrderComparator(nodeIndices, true);
      IndexOrderComparator edgeComparator = new IndexOrderComparator(nodeIndices, false);
      int l = 0;

      int edgeCount;
      int m;
      // In this pass every layer except the last is checked for nodes with even out-degree, and
      // their dummies go into layer l + 1.
      while(l < layer.length - 1) {
         NodeCollection topLayer = layer[l + 1];

         for(PointCursor c = layer[l].firstCursor(); c != null; c = c.next()) {
            Node2 n = (Node2)c.getObject();
            if (n.outDegree() > 1 && n.outDegree() % 2 == 0) {
               edgeCount = 0;
               Edge e = n.firstOutEdge();

               while(e != null) {
                  edges[edgeCount++] = e;
                  e = e.nextOutEdge();
               }

               MathUtil.sort(edges, 0, edgeCount, edgeComparator);
               // m is the lower of the two middle indices: an out-degree of 4 gives m = 1, so
               // edges[1] and edges[2] form the middle pair.
               m = n.outDegree() / 2 - 1;
               Edge e1 = edges[m];
               PointCursor rc1 = (PointCursor)this.cellMap.get(edges[m].target());
               PointCursor rc2 = (PointCursor)this.cellMap.get(edges[m + 1].target());
               // When both middle edges end at the same cell there is no gap between them, so no
               // dummy is added.
               if (rc1 != rc2) {
                  // rc1 steps forward and rc2 steps back, in turn. Example: with cells at
                  // positions 2 and 5, rc1 moves to 3, rc2 to 4 and rc1 to 4, so the dummy is
                  // inserted before 4, between 3 and 4. Adjacent cells at 2 and 3 meet at 3.
                  boolean forward = true;

                  // walk both cells towards each other until they meet
                  while(rc1 != rc2) {
                     if (!forward) {
                        rc2 = rc2.prev();
                        forward = true;
                     } else {
                        rc1 = rc1.next();
                        forward = false;
                     }
                  }

                  // The dummy gets a cell in layer l + 1, layer id l + 1 and zero size, and it is
                  // recorded in nodePairs so that restoreEdges can find it.
                  Node2 dummy = aag.createNode();
                  this.nodePairs.add(NodePair.of(dummy, topLayer));
                  this.cellMap.set(dummy, topLayer.insertBefore(dummy, rc1));
                  ints.setInt(dummy, l + 1);
                  aag.connect(n, e1, dummy, (Edge)null, 0, 0);
                  aag.setSize(dummy, 0.0, 0.0);
               }
            }
         }

         ++l;
      }

      // This pass mirrors the first one, from the last layer down to layer 1: nodes with even
      // in-degree are handled, the sources of their in-edges are sorted with mapper, and the
      // dummies go into layer l - 1 with that id.
      l = layer.length - 1;
      NodeCollection bottomLayer = null;

      for(PointCursor c = null; l >= 1; --l) {
         bottomLayer = layer[l - 1];
         c = layer[l].firstCursor();

         while(c != null) {
            Node2 n = (Node2)c.getObject();
            if (n.inDegree() > 1 && n.inDegree() % 2 == 0) {
               edgeCount = 0;
               Edge e = n.firstInEdge();

               while(e != null) {
                  edges[edgeCount++] = e;
                  e = e.nextInEdge();
               }

               MathUtil.sort(edges, 0, edgeCount, mapper);
               m = n.inDegree() / 2 - 1;
               Edge e1 = edges[m];
               PointCursor rc1 = (PointCursor)this.cellMap.get(edges[m].source());
               PointCursor rc2 = (PointCursor)this.cellMap.get(edges[m + 1].source());
               if (rc1 != rc2) {
                  boolean forward = true;

                  while(rc1 != rc2) {
                     if (!forward) {
                        rc2 = rc2.prev();
                        forward = true;
                     } else {
                        rc1 = rc1.next();
                        forward = false;
                     }
                  }

                  Node2 dummy = aag.createNode();
                  this.nodePairs.add(NodePair.of(dummy, bottomLayer));
                  this.cellMap.set(dummy, bottomLayer.insertBefore(dummy, rc1));
                  ints.setInt(dummy, l - 1);
                  aag.connect(dummy, (Edge)null, n, e1, 0, 0);
                  aag.setSize(dummy, 0.0, 0.0);
               }
            }

            c = c.next();
         }
      }

   }

   /**
    * Takes each dummy's cell out of the layer it was inserted into and removes the dummy node, with
    * its edge, from the graph.
    */
   protected void restoreEdges(AbstractGraphLayout g, NodeCollection[] layer, IntMap ints) {
      // Each cell is removed through the layer recorded with its dummy, so the delegate's layer
      // lists end up without any of the inserted cells.
      for(PointCursor c2 = this.nodePairs.firstCursor(); c2 != null; c2 = c2.next()) {
         NodePair pair = (NodePair)c2.getObject();
         Node2 n = (Node2)pair.first;
         NodeCollection l = (NodeCollection)pair.second;
         l.remove((PointCursor)this.cellMap.get(n));
         g.removeNode(n);
      }

   }

   public Drawer getDelegate() {
      return this.delegate;
   }

   public void setDelegate(Drawer delegate) {
      this.delegate = delegate;
   }
}
