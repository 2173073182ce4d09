package app.graph;

/**
 * A cell of an {@link ItemList}: it holds one element and links to the cells before and after it.
 * A list is walked cell by cell with
 * <pre>
 *   for (PointCursor c = list.firstCell(); c != null; c = c.next()) use(c.current());
 * </pre>
 * A cell taken out of its list keeps its links, so a walk standing on it can go on.
 */
public class PointCursor {
  Object value;
  PointCursor prev;
  PointCursor next;
  /**
   * The list the cell is in, or null once it has been taken out.
   */
  ItemList list;

  PointCursor(ItemList list, Object value) {
    this.list = list;
    this.value = value;
  }

  /**
   * Returns the element held by the cell.
   */
  public Object current() {
    return value;
  }

  public Object getValue() {
    return current();
  }

  public Object getObject() {
    return current();
  }

  public Object point() {
    return current();
  }

  public Object getPoint() {
    return current();
  }

  public Object value() {
    return current();
  }

  public Object getInfo() {
    return current();
  }

  public Object getElement() {
    return current();
  }

  public Object node() {
    return current();
  }

  /**
   * Replaces the element held by the cell.
   */
  public void set(Object value) {
    this.value = value;
  }

  public void setValue(Object value) {
    set(value);
  }

  /**
   * Returns the following cell, or null at the end of the list.
   */
  public PointCursor next() {
    return next;
  }

  public PointCursor successor() {
    return next();
  }

  public PointCursor nextCursor() {
    return next();
  }

  /**
   * Returns the preceding cell, or null at the start of the list.
   */
  public PointCursor prev() {
    return prev;
  }

  public PointCursor previous() {
    return prev();
  }
}
