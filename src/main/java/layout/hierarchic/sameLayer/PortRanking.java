package layout.hierarchic.sameLayer;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import app.graph.NodeMap;
import app.layout.Port;

/**
 * Orders edges by the least cost of the port candidates of their ends under the given provider,
 * edges without candidates last; ties go to the chain comparator. Kind and spacing are kept for
 * the router that asked for the ranking.
 */
final class PortRanking implements Comparator {
  private final NodeMap candidates;
  private final Comparator chain;
  final byte kind;
  final int spacing;

  PortRanking(NodeMap candidates, Comparator chain, byte kind, int spacing) {
    this.candidates = candidates;
    this.chain = chain;
    this.kind = kind;
    this.spacing = spacing;
  }

  public int compare(Object o1, Object o2) {
    int result = Double.compare(cost(o1), cost(o2));
    return result != 0 ? result : chain.compare(o1, o2);
  }

  private double cost(Object edge) {
    Collection ports = candidates == null ? null : (Collection) candidates.get(edge);
    double cost = Double.MAX_VALUE;
    if (ports != null) {
      for (Iterator it = ports.iterator(); it.hasNext();) {
        cost = Math.min(cost, ((Port) it.next()).getCost());
      }
    }
    return cost;
  }
}
