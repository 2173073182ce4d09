package app.layout.grid;

import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;

import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeGroup;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import app.layout.BusRouteGeometry;

/**
 * Sub graph hierarchy container.
 */
class LayoutNode {
  /**
   * The graph layout.
   */
  private final AbstractGraphLayout context;
  private final NodeCollection nodes;
  private final Node2 baseBounds;
  private final boolean fixed;
  private final boolean pinned;
  private EdgeGroup leftItems;
  private NodeCollection extraRects;
  private EdgeGroup movedItems;
  private EdgeGroup pendingItems;
  private boolean dirty;
  private Set nodeSet;
  private SortedSet sortedOrder;
  private Rectangle2D cachedBounds;

  /**
   * Constructs a cluster layout information container.
   *
   * @param _contents the cluster contents.
   * @param _fixed if the cluster is fixed.
   * @param _pinned if the cluster node is pinned.
   * @param _context the graph layout.
   */
  LayoutNode(
      final NodeCollection _contents,
      final boolean _fixed,
      final boolean _pinned,
      final AbstractGraphLayout _context) {
    super();
    this.nodes = _contents;
    // The set makes contains() a hash lookup. It is copied once, so later changes to the
    // collection are not reflected.
    this.nodeSet = new HashSet(_contents);
    this.fixed = _fixed;
    // pinned can only be true for a fixed cluster.
    this.pinned = _fixed && _pinned;
    this.context = _context;

    this.extraRects = new NodeCollection();
    this.leftItems = new EdgeGroup();
    this.movedItems = new EdgeGroup();
    this.pendingItems = new EdgeGroup();

    this.baseBounds = _contents.getRepresentative();

    // For a non-fixed cluster the cache changes only through updateBounds() or translate().
    updateBounds();
  }

  /**
   * If this cluster is pinned.
   */
  public boolean isPinned() {
    return this.pinned;
  }

  /**
   * If this cluster is fixed.
   */
  public boolean isFixed() {
    return this.fixed;
  }

  /**
   * Tests for membership of a node.
   *
   * @param node the node to test for.
   */
  public boolean contains(
      final Node2 node) {
    return this.nodeSet.contains(node);
  }

  static Set getNodeSet(LayoutNode node) {
    return node.nodeSet;
  }

  /**
   * Fetches a cursor for the content nodes.
   */
  public NodeCursor getPath() {
    return this.nodes.getCursor();
  }

  /**
   * Returns the content nodes.
   */
  public NodeCollection getNodes() {
    return this.nodes;
  }

  /**
   * Compute the location center.
   */
  public Point2D2 getCenter() {
    final Rectangle2D r = getBounds();
    return new Point2D2(r.getCenterX(), r.getCenterY());
  }

  /**
   * Returns the representative node.
   *
   * @return representative node.
   */
  public Node2 getBaseBounds() {
    return this.baseBounds;
  }

  /**
   * Get the auxiliary rectangles.
   */
  public NodeCollection getExtraRects() {
    return this.extraRects;
  }

  void addExtraRect(
      final Node2 item) {
    this.extraRects.add(item);
  }

  public boolean isDirty() {
    return this.dirty;
  }

  void setDirty(final boolean flag) {
    this.dirty = flag;
  }

  /**
   * Get the left items.
   */
  public EdgeGroup getLeftItems() {
    return this.leftItems;
  }

  /**
   * Add a left item.
   */
  void addLeftItem(
      final Edge item) {
    this.leftItems.add(item);
  }

  /**
   * Get the moved items.
   */
  public EdgeGroup getMovedItems() {
    return this.movedItems;
  }

  /**
   * Add a moved item.
   */
  void addMovedItem(
      final Edge item) {
    this.movedItems.add(item);
  }

  /**
   * Get the pending items.
   */
  public EdgeGroup getPendingItems() {
    return this.pendingItems;
  }

  /**
   * Add a pending item.
   */
  void addPendingItem(
      final Edge item) {
    this.pendingItems.add(item);
  }

  /**
   * Compute the size.
   */
  public int size() {
    return this.nodes.size();
  }

  /**
   * Get the sorted order.
   */
  public SortedSet getSortedOrder() {
    return this.sortedOrder;
  }

  /**
   * Set the sorted order.
   */
  void setSortedOrder(final SortedSet sorted) {
    this.sortedOrder = sorted;
  }

  /**
   * Computes the bounds of the cluster.
   */
  public Rectangle2D getBounds() {
    // A fixed cluster always rereads its bounds from the representative node and overwrites the
    // cache; any other cluster returns the cached value.
    if (this.fixed) {
      this.cachedBounds =
          toRectangle2D(
              this.context.getNodeRect(this.baseBounds));
    }
    return this.cachedBounds;
  }

  private static Rectangle2D toRectangle2D(final DoubleRect r) {
    return new Rectangle2D.Double(r.x, r.y, r.width, r.height);
  }

  /**
   * Helper to update the nodes bounds.
   */
  void updateBounds() {
    this.cachedBounds =
    		BusRouteGeometry.getBounds(this.context, getPath());
  }

  /**
   * Update all cluster nodes by some offset.
   */
  void translate(
      final double dx, final double dy) {
    // The cache is shifted, not recomputed, so it matches the nodes only if it was current
    // beforehand.
    BusRouteGeometry.moveNodes(this.context, getPath(), dx, dy);
    // shift the cached bounds as well
    this.cachedBounds = new Rectangle2D.Double(
        this.cachedBounds.getX() + dx,
        this.cachedBounds.getY() + dy,
        this.cachedBounds.getWidth(),
        this.cachedBounds.getHeight());
  }

  /**
   * A fixed cluster is centred by moving only its representative node.
   */
  void centerAt(final Point2D2 center) {
    if (this.isFixed()) {
      // simple change of base node will do
      this.context.setCenter(this.getBaseBounds(), center);
      if (!Config.stop) {
        return;
      }
    }

    Rectangle2D b = getBounds();
    translate(center.x - b.getCenterX(), center.y - b.getCenterY());
  }




}
