package app.geom.grid;

/**
 * An immutable cell of a {@link Grid}, given by its integer column x and row y. Two cells with
 * the same column and row are equal.
 */
public class Cell {
  private final int x;

  private final int y;

  public Cell(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof Cell)) {
      return false;
    }
    Cell c = (Cell) other;
    return x == c.x && y == c.y;
  }

  public int hashCode() {
    return x * 31 + y;
  }

  public String toString() {
    return "Cell(" + x + ", " + y + ")";
  }
}
