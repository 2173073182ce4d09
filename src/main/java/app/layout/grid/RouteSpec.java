/*
 * Describes one routing request: a layout context and a kind fixed at creation, flags set by the
 * constructors, and a mutable cost, level, stamp, priority and item list. Every constructor chains
 * to the two-argument one, so level always starts equal to kind. The kind itself cannot change
 * afterwards.
 */
package app.layout.grid;

import java.util.List;

import app.layout.AbstractGraphLayout;

class RouteSpec {
  private double cost;
  private byte kind;
  private byte level;
  private long stamp;
  private byte priority;
  private boolean marked;
  private final AbstractGraphLayout context;
  private List items;
  private boolean horizontal;
  private boolean vertical;
  private boolean locked;

  RouteSpec(final AbstractGraphLayout context, final byte kind) {
    this.context = context;
    this.kind = kind;
    this.level = kind;
  }

  /**
   * Only this constructor sets marked; the others leave it false.
   */
  RouteSpec(final AbstractGraphLayout context, final byte kind, final boolean marked) {
    this(context, kind);
    this.marked = marked;
  }

  /**
   * The two shorter constructors leave horizontal, vertical and locked false; the list form
   * derives vertical as the opposite of horizontal.
   */
  RouteSpec(final AbstractGraphLayout context, final byte kind, final boolean horizontal, final boolean vertical, final boolean locked) {
    this(context, kind);
    this.horizontal = horizontal;
    this.vertical = vertical;
    this.locked = locked;
  }

  /**
   * A request for the given edges: vertical is the opposite of horizontal, and the request is
   * neither locked nor marked.
   */
  RouteSpec(final AbstractGraphLayout context, final byte kind, final List items, final double cost, final boolean horizontal) {
    this(context, kind, horizontal, !horizontal, false);
    this.items = items;
    this.cost = cost;
  }

  public double getCost() {
    return cost;
  }

  public void setCost(final double cost) {
    this.cost = cost;
  }

  public byte getKind() {
    return kind;
  }

  public byte getLevel() {
    return this.level;
  }

  /**
   * Changes only the level; getKind keeps returning the kind given at construction.
   */
  public void setLevel(final byte level) {
    this.level = level;
  }

  /**
   * Null unless the list constructor or setItems supplied a list; the list is stored as given.
   */
  public List getItems() {
    return this.items;
  }

  public void setItems(final List items) {
    this.items = items;
  }

  public long getStamp() {
    return stamp;
  }

  public void setStamp(final long stamp) {
    this.stamp = stamp;
  }

  public byte getPriority() {
    return priority;
  }

  public void setPriority(final byte priority) {
    this.priority = priority;
  }

  public boolean isMarked() {
    return marked;
  }

  public AbstractGraphLayout getContext() {
    return this.context;
  }

  public boolean isHorizontal() {
    return this.horizontal;
  }

  public boolean isVertical() {
    return this.vertical;
  }

  public boolean isLocked() {
    return this.locked;
  }
}
