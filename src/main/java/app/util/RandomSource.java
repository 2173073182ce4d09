package app.util;

import java.util.Random;

/**
 * A seeded random number generator: the same seed gives the same sequence.
 */
public class RandomSource extends Random {
  public RandomSource(long seed) {
    super(seed);
  }

  /**
   * Returns a value evenly distributed between min (inclusive) and max (exclusive). Equal
   * bounds give min.
   */
  public double nextDouble(double min, double max) {
    return min + (max - min) * nextDouble();
  }
}
