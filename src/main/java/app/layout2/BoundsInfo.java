/*
 * Mutable record of two counts, a lower and an upper bound, and a position that starts as NaN.
 */
package app.layout2;

final class BoundsInfo {
   int[] counts = new int[2];
   double lowerBound;
   double upperBound;
   double position = Double.NaN;
}
