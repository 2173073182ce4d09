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

  /**
   * Returns count different values drawn evenly from min (inclusive) to max (exclusive); the
   * range must hold at least count values.
   */
  public int[] randomArray(int count, int min, int max) {
    int[] pool = new int[max - min];
    for (int i = 0; i < pool.length; i++) {
      pool[i] = min + i;
    }
    int[] result = new int[count];
    for (int i = 0; i < count; i++) {
      int j = i + nextInt(pool.length - i);
      int value = pool[j];
      pool[j] = pool[i];
      pool[i] = value;
      result[i] = value;
    }
    return result;
  }
}
