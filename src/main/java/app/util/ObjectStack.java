package app.util;

/**
 * A last-in, first-out stack of objects that grows as needed.
 */
public class ObjectStack {
  private Object[] items;

  private int size;

  /**
   * Creates an empty stack with room for the given number of objects.
   */
  public ObjectStack(int capacity) {
    items = new Object[Math.max(capacity, 1)];
  }

  public void push(Object item) {
    if (size == items.length) {
      items = java.util.Arrays.copyOf(items, size * 2);
    }
    items[size++] = item;
  }

  /**
   * Removes and returns the object pushed last; throws java.util.EmptyStackException when the
   * stack is empty.
   */
  public Object pop() {
    if (size == 0) {
      throw new java.util.EmptyStackException();
    }
    Object item = items[--size];
    items[size] = null;
    return item;
  }

  public boolean isEmpty() {
    return size == 0;
  }
}
