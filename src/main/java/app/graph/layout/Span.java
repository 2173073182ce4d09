package app.graph.layout;

/**
 * A weight with a capacity and a demand.
 */
class Span {

  /**
   * Fields are mutable and package-visible.
   */
  double weight;
  int capacity;
  int demand;

  Span(
      double num, int count, int sum) {
    super();

    this.weight = num;
    this.capacity = count;
    this.demand = sum;
  }
}
