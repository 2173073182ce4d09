package app.route.connector;

import app.layout.PortSide;

/**
 * A side of a cell, looked up by its side code.
 */
final class SideIndex {
  private final PortSide side;

  private SideIndex(PortSide side) {
    this.side = side;
  }

  /**
   * The side with the given code: 1 north, 2 south, 4 east, 8 west.
   */
  static SideIndex of(int code) {
    if (code == 1) {
      return new SideIndex(PortSide.NORTH);
    }
    if (code == 2) {
      return new SideIndex(PortSide.SOUTH);
    }
    return new SideIndex(code == 4 ? PortSide.EAST : PortSide.WEST);
  }

  PortSide getSide() {
    return side;
  }
}
