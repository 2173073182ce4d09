package layout.hierarchic.sameLayer;

/**
 * The position of every node in its layer, by node index, that the runs of a layer count with.
 */
final class RunTable {
  private final int[] order;

  RunTable(int[] order) {
    this.order = order;
  }

  static int[] getOrder(RunTable table) {
    return table.order;
  }
}
