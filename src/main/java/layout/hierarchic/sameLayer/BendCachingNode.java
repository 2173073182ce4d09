/*
 * Wraps a NodeData so it can act as a LayoutSink with its own fixed identity: style, type 4,
 * margin NONE and a null size are answered locally, while bounds, order, layer and edge queries,
 * plus edge, spec, layer-index and annotation updates, go to the wrapped object. Writes through
 * the sink interface cast the delegate to LayoutSink, so the delegate must implement it or those
 * calls throw ClassCastException. Bend offsets are created lazily per corner index from the
 * NodeLayout passed in, then cached.
 */
package layout.hierarchic.sameLayer;

import app.geom.Offset;
import app.graph.Edge;
import app.graph.Node2;
import app.graph.PointCursor;
import app.layout.NodeLayout;
import app.layout.ItemKey;

/**
 * Stands in for a NodeData. It reports its own style, type, margin and null size, forwards
 * other queries and edge and spec additions to the delegate, and keeps up to four bend triples.
 */
final class BendCachingNode implements LayoutSink {
   final NodeData delegate;
   /**
    * Four-slot cache filled by createBend; it stays null until the first createBend call, so
    * getBend returns null before then.
    */
   Offset[] bendCache;

   BendCachingNode(final NodeData delegate) {
      this.delegate = delegate;
   }

   public NodeStyle getStyle() {
      return NodeStyle.DEFAULT;
   }

   public NodeBounds getBounds() {
      return this.delegate.getBounds();
   }

   public NodeSize getSize() {
      return null;
   }

   public NodeData getWrapped() {
      return this.delegate;
   }

   public PointCursor addEdgeItem(final Edge edge) {
      return ((LayoutSink)this.delegate).addEdgeItem(edge);
   }

   public void setEdgeItems(final PointCursor cell) {
      ((LayoutSink)this.delegate).setEdgeItems(cell);
   }

   public ItemKey getMargin() {
      return ItemKey.NONE;
   }

   /**
    * Builds the offset for corner index 0 to 3 on first request and returns the cached instance
    * afterwards, so the bounds argument is only read on that first request. Index 1 with width 40
    * and height 20 yields Offset(0.0, 20, 40). An index outside 0 to 3 throws
    * ArrayIndexOutOfBoundsException.
    */
   public Offset createBend(final int index, final NodeLayout bounds) {
      if (this.bendCache == null) {
         this.bendCache = new Offset[4];
      }

      if (this.bendCache[index] == null) {
         // The cases swap width and height between the second and third arguments: 0 uses (width,
         // 0), 1 uses (height, width), 2 uses (width, height) and 3 uses (height, 0).
         switch (index) {
            case 0:
               this.bendCache[index] = new Offset(0.0, bounds.getWidth(), 0.0);
               break;
            case 1:
               this.bendCache[index] = new Offset(0.0, bounds.getHeight(), bounds.getWidth());
               break;
            case 2:
               this.bendCache[index] = new Offset(0.0, bounds.getWidth(), bounds.getHeight());
               break;
            case 3:
               this.bendCache[index] = new Offset(0.0, bounds.getHeight(), 0.0);
         }
      }

      return this.bendCache[index];
   }

   /**
    * Read-only lookup that returns null for corners not yet created; once the cache exists, an
    * index outside 0 to 3 throws.
    */
   public Offset getBend(final int index) {
      return this.bendCache == null ? null : this.bendCache[index];
   }

   public Edge getEdge() {
      return this.delegate.getEdge();
   }

   public Node2 getNode() {
      return this.delegate.getNode();
   }

   public PointCursor getEdgeChain() {
      return this.delegate.getEdgeChain();
   }

   public Object getTag() {
      return this.delegate.getTag();
   }

   public Node2 getParentNode() {
      return this.delegate.getParentNode();
   }

   /**
    * Group and swimlane setters throw instead of forwarding, so this wrapper cannot change the
    * delegate's grouping.
    */
   public void addNodeItem(final Node2 node) {
      throw new UnsupportedOperationException("group cannot be set");
   }

   public LayerList getLayerList() {
      return this.delegate.getLayerList();
   }

   public int getRank() {
      return this.delegate.getRank();
   }

   public Node2 getOriginalNode() {
      return this.delegate.getOriginalNode();
   }

   public int getLayerIndex() {
      return this.delegate.getLayerIndex();
   }

   /**
    * Fixed type code, independent of the delegate's own type.
    */
   public byte getType() {
      return 4;
   }

   public int getOrder() {
      return this.delegate.getOrder();
   }

   public void addNodeSpec(final Layer spec) {
      ((LayoutSink)this.delegate).addNodeSpec(spec);
   }

   public void setLayerIndex(final int layerIndex) {
      ((LayoutSink)this.delegate).setLayerIndex(layerIndex);
   }

   public void addSubItem(final NodeBounds bounds) {
      throw new UnsupportedOperationException("swimlane cannot be set");
   }

   public void addSubItem(final Attributes attributes) {
      throw new UnsupportedOperationException("swimlane cannot be set");
   }

   public ItemKey getOwner() {
      return ((LayoutSink)this.delegate).getOwner();
   }

   public void setAnnotation(final Object annotation) {
      ((LayoutSink)this.delegate).setAnnotation(annotation);
   }
}
