/*
 * Hands out new grids through a static method and cannot be instantiated itself.
 */
package app.geom.grid;

/**
 * Creates grids.
 */
public final class Grids {
  private Grids() {
  }

  /**
   * Each call gives a fresh grid whose segment cache starts empty.
   */
  public static Grid newGrid() {
    return new Grid();
  }
}
