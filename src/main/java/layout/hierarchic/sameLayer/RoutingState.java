/*
 * Answers, for each key of the wrapped node map, a list of turned port candidates built anew on
 * every get, or null when the key has no candidates.
 */
package layout.hierarchic.sameLayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import app.geom.Point2D2;
import app.graph.NodeMap;
import app.layout.FixableFlag;
import app.layout.Port;
import app.util.ForwardingMap;

/**
 * Answers the port candidates of the wrapped provider turned into the frame of an orientation:
 * located ports get their offset turned, every port its side.
 */
class RoutingState extends ForwardingMap {
  private final NodeMap entries;
  private final byte orientation;
  private final int mirrorMask;

  RoutingState(NodeMap entries, byte orientation, int mirrorMask) {
    this.entries = entries;
    this.orientation = orientation;
    this.mirrorMask = mirrorMask;
  }

  public Object get(Object edge) {
    Collection ports = (Collection) entries.get(edge);
    if (ports == null) {
      return null;
    }
    List turned = new ArrayList(ports.size());
    for (Iterator it = ports.iterator(); it.hasNext();) {
      Port port = (Port) it.next();
      byte side = port.getSide(orientation);
      if (port.isLocated()) {
        // Only the offset goes through the mirror mask; the side comes from getSide with the
        // orientation alone.
        Point2D2 offset = PortOrientation.transformPoint(port.getX(), port.getY(), orientation, mirrorMask);
        turned.add(Port.of(offset.getX(), offset.getY(), side));
      } else {
        // An unlocated candidate keeps only its turned side, wrapped as a flag, with no offset.
        turned.add(Port.of(FixableFlag.of(side)));
      }
    }
    return turned;
  }
}
