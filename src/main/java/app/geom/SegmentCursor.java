package app.geom;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Walks a sequence of {@link PathSegment}s from the first to the last. Other cursors can be
 * attached in front of the segments still to come or after the last one.
 */
public class SegmentCursor {
  private final ArrayList segments;

  private int index;

  public SegmentCursor(Collection segments) {
    this.segments = new ArrayList(segments);
  }

  /**
   * True while the cursor stands on a segment.
   */
  public boolean ok() {
    return index < segments.size();
  }

  public boolean valid() {
    return ok();
  }

  public boolean hasNext() {
    return ok();
  }

  /**
   * Moves to the following segment.
   */
  public void next() {
    index++;
  }

  public void advance() {
    next();
  }

  /**
   * Returns the segment the cursor stands on, null past the end.
   */
  public PathSegment segment() {
    return ok() ? (PathSegment) segments.get(index) : null;
  }

  public PathSegment current() {
    return segment();
  }

  /**
   * Puts the segments still ahead of the other cursor in front of the segment this cursor
   * stands on, so they are walked first. The other cursor ends up past its end.
   */
  public void attachStart(SegmentCursor other) {
    segments.addAll(index, other.drain());
  }

  /**
   * Puts the segments still ahead of the other cursor after the last segment of this cursor.
   * The other cursor ends up past its end.
   */
  public void attachEnd(SegmentCursor other) {
    segments.addAll(other.drain());
  }

  private ArrayList drain() {
    ArrayList rest = new ArrayList(segments.subList(Math.min(index, segments.size()),
        segments.size()));
    index = segments.size();
    return rest;
  }
}
