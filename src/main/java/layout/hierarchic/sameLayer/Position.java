package layout.hierarchic.sameLayer;

/**
 * A place in an order, compared by its value.
 */
public final class Position implements Comparable {
  private final int value;

  public Position(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public int compareTo(Object other) {
    return Integer.compare(value, ((Position) other).value);
  }
}
