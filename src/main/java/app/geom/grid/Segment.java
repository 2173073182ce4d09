package app.geom.grid;

import app.geom.Vector2;

/**
 * An immutable straight connection from one grid cell to another. Two segments with equal start
 * and end cells are equal; {@link Grid#segment(Cell, Cell)} hands out one instance per pair.
 */
public class Segment {
  private final Cell start;

  private final Cell end;

  public Segment(Cell start, Cell end) {
    this.start = start;
    this.end = end;
  }

  public Cell getStart() {
    return start;
  }

  public Cell getEnd() {
    return end;
  }

  /**
   * Returns the step from the start cell to the end cell, in columns and rows.
   */
  public Vector2 direction() {
    return new Vector2(end.getX() - start.getX(), end.getY() - start.getY());
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof Segment)) {
      return false;
    }
    Segment s = (Segment) other;
    return start.equals(s.start) && end.equals(s.end);
  }

  public int hashCode() {
    return start.hashCode() * 31 + end.hashCode();
  }

  public String toString() {
    return start + " -> " + end;
  }
}
