/*
 * An abstract sortable key that pairs a position with a byte kind; both can be changed through
 * setters. Subclasses supply the rest of OrderedKey.
 */
package app.graph.layout;

import app.util.MathUtil;
import app.util.OrderedKey;

/**
 * Saves an ordered node position.
 */
abstract class PositionKey implements Comparable, OrderedKey {
  private byte type;
  private double position;

  final static byte KIND_START = 0;
  final static byte KIND_MIDDLE = 1;
  final static byte KIND_END = 2;
  final static byte KIND_THIRD = 3;
  final static byte KIND_FOURTH = 4;

  protected PositionKey(byte type, double position) {
    this.type = type;
    this.position = position;
  }

  /**
   * Changing the position or type of a key held in a sorted structure leaves that structure out of
   * order. Remove the key before changing it and insert it again afterwards.
   */
  public void setPosition(double position) {
    this.position = position;
  }

  public void setType(byte type) {
    this.type = type;
  }

  public int compareTo(Object target) {
    PositionKey key = (PositionKey) target;
    // Position decides first. The type only breaks ties between equal positions: end keys come
    // before middle keys, and middle keys before start keys.
    int result = MathUtil.compare(position, key.getPosition());

    if (result != 0) {
      return result;
    }

    // Only kinds 0 to 2 are ranked. Any tie involving KIND_THIRD or KIND_FOURTH falls through to
    // 0, so it equals any key at that position. For example, a start key at 5.0 against an end key
    // at 5.0 returns 1.
    switch (getType()) {
    case KIND_START:
      switch (key.getType()) {
      case KIND_START:
        return 0;
      case KIND_MIDDLE:
        return 1;
      case KIND_END:
        return 1;
      }

      break;

    case KIND_MIDDLE:
      switch (key.getType()) {
      case KIND_START:
        return -1;
      case KIND_MIDDLE:
        return 0;
      case KIND_END:
        return 1;
      }

      break;

    case KIND_END:
      switch (key.getType()) {
      case KIND_START:
        return -1;
      case KIND_MIDDLE:
        return -1;
      case KIND_END:
        return 0;
      }

      break;
    }

    return 0;
  }

  public double getPosition() {
    return position;
  }

  public byte getType() {
    return type;
  }
}
