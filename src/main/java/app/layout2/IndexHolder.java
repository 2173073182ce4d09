package app.layout2;

/**
 * Holds one value per node index, by which {@link IndexComparator} and
 * {@link EdgeOrderComparator} order nodes and edges.
 */
class IndexHolder {
   private final double[] indexes;

   IndexHolder(double[] indexes) {
      this.indexes = indexes;
   }

   static double[] indexes(IndexHolder holder) {
      return holder.indexes;
   }
}
