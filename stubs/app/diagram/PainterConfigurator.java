/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import java.util.Map;

import s.A.AI;
import s.A.Du;
import s.A.RN;
import s.A.rQ;

/**
 * Sets up a painter with the services of a configuration map, keyed by service class.
 */
public final class PainterConfigurator {
  private PainterConfigurator() {
  }

  /**
   * The configuration name only labels the map; the services are taken over at once.
   */
  public static void apply(PainterWrapper painter, String configuration, Map services) {
    painter.painterService = (rQ) services.get(rQ.class);
    painter.containsTest = (RN) services.get(RN.class);
    painter.intersectionTest = (AI) services.get(AI.class);
    painter.hotSpotPainter = (Du) services.get(Du.class);
  }
}
