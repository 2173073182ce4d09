package app.graph.layout;

/**
 * The record of an edge under {@link LabelContext#INFO_KEY}: edges whose records hold equal data
 * form a group and may share their routes. A fixed edge keeps its path. The lock, the offset and
 * the count go along unchanged when the scope check copies a record; the check runs when a
 * selected edge has a record with a count of 1, the default.
 */
public class MapData {
  private final Object data;
  private final boolean fixed;
  private final boolean locked;
  private final double offset;
  private final int count;

  public MapData(Object data) {
    this(data, false);
  }

  public MapData(Object data, boolean fixed) {
    this(data, fixed, false, 0);
  }

  public MapData(Object data, boolean fixed, boolean locked, double offset) {
    this(data, fixed, locked, offset, 1);
  }

  public MapData(Object data, boolean fixed, boolean locked, double offset, int count) {
    this.data = data;
    this.fixed = fixed;
    this.locked = locked;
    this.offset = offset;
    this.count = count;
  }

  public Object getData() {
    return data;
  }

  public boolean isFixed() {
    return fixed;
  }

  public boolean isLocked() {
    return locked;
  }

  public double getOffset() {
    return offset;
  }

  public int getCount() {
    return count;
  }
}
