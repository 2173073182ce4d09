/*
 * Immutable pairing of an integer index with a double value.
 */
package app.layout.grid;

class IndexedValue {
  private final double value;
  private final int index;

  IndexedValue(final int index, final double value) {
    this.index = index;
    this.value = value;
  }

  public int getIndex() {
    return index;
  }

  public double getValue() {
    return value;
  }
}
