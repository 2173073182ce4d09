package app.graph;

/**
 * Walks the cells of an {@link ItemList}. When the current cell is taken out of the list, next()
 * and prev() go on along its links and skip cells that were taken out too. remove() takes out the
 * element that next() returned last.
 */
class CellCursor implements PointIterator {
  final ItemList list;
  private PointCursor cell;
  private PointCursor lastReturned;

  CellCursor(ItemList list) {
    this.list = list;
    this.cell = list.head;
  }

  public boolean ok() {
    return cell != null;
  }

  public Object current() {
    return cell == null ? null : cell.value;
  }

  public Object next() {
    PointCursor c = cell;
    if (c == null) {
      return null;
    }
    PointCursor candidate = c.next;
    while (candidate != null && candidate.list != list) {
      candidate = candidate.next;
    }
    cell = candidate;
    lastReturned = c;
    return c.value;
  }

  public void prev() {
    if (cell != null) {
      PointCursor candidate = cell.prev;
      while (candidate != null && candidate.list != list) {
        candidate = candidate.prev;
      }
      cell = candidate;
    }
  }

  public int size() {
    return list.size();
  }

  public void toFirst() {
    cell = list.head;
  }

  public void toLast() {
    cell = list.tail;
  }

  public void remove() {
    if (lastReturned == null || lastReturned.list != list) {
      throw new IllegalStateException();
    }
    list.removeCell(lastReturned);
    lastReturned = null;
  }

  /**
   * Returns the cell the cursor stands on, or null.
   */
  PointCursor cell() {
    return cell;
  }

  /**
   * A cursor over a list of nodes.
   */
  static final class Nodes extends CellCursor implements NodeCursor {
    Nodes(ItemList list) {
      super(list);
    }

    public Node2 current() {
      return (Node2)super.current();
    }

    public Node2 node() {
      return current();
    }
  }

  /**
   * A cursor over a list of edges.
   */
  static final class Edges extends CellCursor implements EdgeCursor {
    Edges(ItemList list) {
      super(list);
    }

    public Edge current() {
      return (Edge)super.current();
    }

    public Edge edge() {
      return current();
    }
  }
}
