package app.graph;

import java.util.AbstractSequentialList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * A doubly linked list of arbitrary elements. Besides the java.util.List operations it hands out
 * its cells ({@link PointCursor}), so that an element can be reached, inserted next to and removed
 * in constant time, and cursors ({@link PointIterator}).
 * <p>
 * Equality is identity, so a list can be used as a key while its contents change.
 */
public class ItemList extends AbstractSequentialList {
  PointCursor head;
  PointCursor tail;
  private int size;

  public ItemList() {
  }

  /**
   * Creates a list holding the elements of the collection, in its iteration order.
   */
  public ItemList(Collection c) {
    addAll(c);
  }

  /**
   * Creates a list holding the elements the cursor yields from its current position on.
   */
  public ItemList(PointIterator cursor) {
    appendAll(cursor);
  }

  public int size() {
    return size;
  }

  public boolean isEmpty() {
    return size == 0;
  }

  // ---------------------------------------------------------------------------------------------
  // Cursors

  /**
   * Returns a cursor standing on the first element.
   */
  public PointIterator cursor() {
    return new CellCursor(this);
  }

  public PointIterator iterator() {
    return cursor();
  }

  public PointIterator pointIterator() {
    return cursor();
  }

  public PointIterator listCursor() {
    return cursor();
  }

  public ListIterator listIterator(int index) {
    return new CellListIterator(index);
  }

  // ---------------------------------------------------------------------------------------------
  // Ends

  /**
   * Returns the first element, or null for an empty list.
   */
  public Object first() {
    return head == null ? null : head.value;
  }

  public Object getFirst() {
    return first();
  }

  /**
   * Returns the last element, or null for an empty list.
   */
  public Object last() {
    return tail == null ? null : tail.value;
  }

  public Object getLast() {
    return last();
  }

  /**
   * Removes and returns the first element.
   */
  public Object popFirst() {
    if (head == null) {
      throw new NoSuchElementException();
    }
    return removeCell(head);
  }

  public Object removeFirst() {
    return popFirst();
  }

  /**
   * Removes and returns the last element.
   */
  public Object popLast() {
    if (tail == null) {
      throw new NoSuchElementException();
    }
    return removeCell(tail);
  }

  public Object removeLast() {
    return popLast();
  }

  /**
   * Inserts the element at the front and returns its cell.
   */
  public PointCursor addFirst(Object o) {
    return insertBefore(o, head);
  }

  public PointCursor prepend(Object o) {
    return addFirst(o);
  }

  public PointCursor push(Object o) {
    return addFirst(o);
  }

  /**
   * Appends the element and returns its cell.
   */
  public PointCursor addLast(Object o) {
    return insertAfter(o, tail);
  }

  public PointCursor append(Object o) {
    return addLast(o);
  }

  public PointCursor create(Object o) {
    return addLast(o);
  }

  public boolean add(Object o) {
    addLast(o);
    return true;
  }

  /**
   * Appends the elements of the collection.
   */
  public void appendAll(Collection c) {
    for (Iterator it = c.iterator(); it.hasNext(); ) {
      addLast(it.next());
    }
  }

  /**
   * Appends the elements the cursor yields from its current position on.
   */
  public void appendAll(PointIterator cursor) {
    for (; cursor.ok(); cursor.next()) {
      addLast(cursor.current());
    }
  }

  public boolean addAll(Collection c) {
    appendAll(c);
    return !c.isEmpty();
  }

  public void addAll(PointIterator cursor) {
    appendAll(cursor);
  }

  /**
   * Replaces the first element, or adds the point to an empty list. On a path whose first element
   * is the source end, this moves that end.
   */
  public void setSourcePoint(Object point) {
    if (head == null) {
      addFirst(point);
    } else {
      head.value = point;
    }
  }

  /**
   * Replaces the last element, or adds the point to an empty list. On a path whose last element is
   * the target end, this moves that end.
   */
  public void setTargetPoint(Object point) {
    if (tail == null) {
      addLast(point);
    } else {
      tail.value = point;
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Cells

  /**
   * Returns the cell of the first element, or null for an empty list.
   */
  public PointCursor firstCell() {
    return head;
  }

  public PointCursor firstCursor() {
    return firstCell();
  }

  public PointCursor getPathCursor() {
    return firstCell();
  }

  public PointCursor headCursor() {
    return firstCell();
  }

  public PointCursor getHeadCursor() {
    return firstCell();
  }

  /**
   * Returns the cell of the last element, or null for an empty list.
   */
  public PointCursor lastCell() {
    return tail;
  }

  public PointCursor getTailCursor() {
    return lastCell();
  }

  /**
   * Returns the cell at the position.
   */
  public PointCursor getCell(int index) {
    if (index < 0 || index >= size) {
      throw new IndexOutOfBoundsException("Index: " + index + ", size: " + size);
    }
    PointCursor c;
    if (index < size / 2) {
      c = head;
      for (int i = 0; i < index; i++) {
        c = c.next;
      }
    } else {
      c = tail;
      for (int i = size - 1; i > index; i--) {
        c = c.prev;
      }
    }
    return c;
  }

  public PointCursor getCursorAt(int index) {
    return getCell(index);
  }

  /**
   * Returns the cell after the given one, or null.
   */
  public PointCursor nextCursor(PointCursor cell) {
    return cell.next;
  }

  /**
   * Returns the element held by the cell.
   */
  public Object pointAt(PointCursor cell) {
    return cell.value;
  }

  /**
   * Returns the cell after the given one, wrapping around from the last cell to the first.
   */
  public PointCursor representative(PointCursor cell) {
    return cell.next != null ? cell.next : head;
  }

  /**
   * Returns the cell of the first element equal to o, or null.
   */
  public PointCursor find(Object o) {
    for (PointCursor c = head; c != null; c = c.next) {
      if (o == null ? c.value == null : o.equals(c.value)) {
        return c;
      }
    }
    return null;
  }

  /**
   * Inserts the element after the cell and returns the new cell.
   */
  public PointCursor assign(Object o, PointCursor cell) {
    return insertAfter(o, cell);
  }

  /**
   * Inserts the element before the cell, or at the end if the cell is null, and returns the new
   * cell.
   */
  public PointCursor insertBefore(Object o, PointCursor cell) {
    if (cell == null) {
      return insertAfter(o, tail);
    }
    checkCell(cell);
    PointCursor c = new PointCursor(this, o);
    c.prev = cell.prev;
    c.next = cell;
    if (cell.prev == null) {
      head = c;
    } else {
      cell.prev.next = c;
    }
    cell.prev = c;
    size++;
    modCount++;
    return c;
  }

  /**
   * Inserts the element after the cell, or at the front if the cell is null, and returns the new
   * cell.
   */
  public PointCursor insertAfter(Object o, PointCursor cell) {
    PointCursor c = new PointCursor(this, o);
    if (cell == null) {
      c.next = head;
      if (head == null) {
        tail = c;
      } else {
        head.prev = c;
      }
      head = c;
    } else {
      checkCell(cell);
      c.prev = cell;
      c.next = cell.next;
      if (cell.next == null) {
        tail = c;
      } else {
        cell.next.prev = c;
      }
      cell.next = c;
    }
    size++;
    modCount++;
    return c;
  }

  /**
   * Takes the cell out of the list and returns its element. The cell keeps its links.
   */
  public Object removeCell(PointCursor cell) {
    checkCell(cell);
    if (cell.prev == null) {
      head = cell.next;
    } else {
      cell.prev.next = cell.next;
    }
    if (cell.next == null) {
      tail = cell.prev;
    } else {
      cell.next.prev = cell.prev;
    }
    cell.list = null;
    size--;
    modCount++;
    return cell.value;
  }

  public Object dispose(PointCursor cell) {
    return removeCell(cell);
  }

  public Object remove(PointCursor cell) {
    return removeCell(cell);
  }

  public Object removeAt(PointCursor cell) {
    return removeCell(cell);
  }

  public Object removeCursor(PointCursor cell) {
    return removeCell(cell);
  }

  /**
   * Removes the element the cursor stands on and returns it; the cursor may then go on with
   * next(). A cursor that does not walk this list has its current element removed by value.
   */
  public Object remove(PointIterator cursor) {
    if (cursor instanceof CellCursor && ((CellCursor)cursor).list == this) {
      return removeCell(((CellCursor)cursor).cell());
    }
    Object o = cursor.current();
    remove(o);
    return o;
  }

  public Object removeAt(PointIterator cursor) {
    return remove(cursor);
  }

  public Object removeCursor(PointIterator cursor) {
    return remove(cursor);
  }

  /**
   * Removes the last element, if any.
   */
  public void clearTail() {
    if (tail != null) {
      removeCell(tail);
    }
  }

  public boolean remove(Object o) {
    PointCursor c = find(o);
    if (c == null) {
      return false;
    }
    removeCell(c);
    return true;
  }

  /**
   * Removes every element that the collection contains.
   */
  public boolean removeAll(Collection c) {
    HashSet drop = new HashSet(c);
    boolean changed = false;
    for (PointCursor cell = head; cell != null; cell = cell.next) {
      if (drop.contains(cell.value)) {
        removeCell(cell);
        changed = true;
      }
    }
    return changed;
  }

  public void clear() {
    for (PointCursor c = head; c != null; c = c.next) {
      c.list = null;
    }
    head = null;
    tail = null;
    size = 0;
    modCount++;
  }

  private void checkCell(PointCursor cell) {
    if (cell.list != this) {
      throw new IllegalArgumentException("Cell is not in this list");
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Reordering

  /**
   * Sorts the elements by the comparator, or by their natural order if it is null; the sort is
   * stable. The cells move with their elements, so a cell still holds the same element afterwards.
   */
  public void sort(Comparator comparator) {
    final Comparator order = comparator != null ? comparator : Comparator.naturalOrder();
    PointCursor[] cells = cells();
    Arrays.sort(cells, new Comparator() {
      public int compare(Object a, Object b) {
        return order.compare(((PointCursor)a).value, ((PointCursor)b).value);
      }
    });
    relink(cells);
  }

  /**
   * Reverses the order of the elements, moving the cells with them.
   */
  public void reverse() {
    PointCursor[] cells = cells();
    for (int i = 0, j = cells.length - 1; i < j; i++, j--) {
      PointCursor c = cells[i];
      cells[i] = cells[j];
      cells[j] = c;
    }
    relink(cells);
  }

  private PointCursor[] cells() {
    PointCursor[] cells = new PointCursor[size];
    int i = 0;
    for (PointCursor c = head; c != null; c = c.next) {
      cells[i++] = c;
    }
    return cells;
  }

  private void relink(PointCursor[] cells) {
    head = null;
    tail = null;
    for (int i = 0; i < cells.length; i++) {
      PointCursor c = cells[i];
      c.prev = tail;
      c.next = null;
      if (tail == null) {
        head = c;
      } else {
        tail.next = c;
      }
      tail = c;
    }
    modCount++;
  }

  public boolean equals(Object o) {
    return this == o;
  }

  public int hashCode() {
    return System.identityHashCode(this);
  }

  /**
   * The java.util.ListIterator over the cells, used by the positional List operations.
   */
  private final class CellListIterator implements ListIterator {
    private PointCursor nextCell;
    private PointCursor lastReturned;
    private int nextIndex;

    CellListIterator(int index) {
      if (index < 0 || index > size) {
        throw new IndexOutOfBoundsException("Index: " + index + ", size: " + size);
      }
      nextCell = index == size ? null : getCell(index);
      nextIndex = index;
    }

    public boolean hasNext() {
      return nextIndex < size;
    }

    public Object next() {
      if (nextCell == null) {
        throw new NoSuchElementException();
      }
      lastReturned = nextCell;
      nextCell = nextCell.next;
      nextIndex++;
      return lastReturned.value;
    }

    public boolean hasPrevious() {
      return nextIndex > 0;
    }

    public Object previous() {
      if (nextIndex == 0) {
        throw new NoSuchElementException();
      }
      nextCell = nextCell == null ? tail : nextCell.prev;
      lastReturned = nextCell;
      nextIndex--;
      return lastReturned.value;
    }

    public int nextIndex() {
      return nextIndex;
    }

    public int previousIndex() {
      return nextIndex - 1;
    }

    public void remove() {
      if (lastReturned == null) {
        throw new IllegalStateException();
      }
      if (lastReturned == nextCell) {
        nextCell = nextCell.next;
      } else {
        nextIndex--;
      }
      removeCell(lastReturned);
      lastReturned = null;
    }

    public void set(Object o) {
      if (lastReturned == null) {
        throw new IllegalStateException();
      }
      lastReturned.value = o;
    }

    public void add(Object o) {
      insertBefore(o, nextCell);
      nextIndex++;
      lastReturned = null;
    }
  }
}
