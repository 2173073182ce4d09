package layout.hierarchic.sameLayer;

import app.graph.NodeMap;

/**
 * The {@link RoutingState} of the port candidates of the target ends.
 */
final class SecondaryRoutingState extends RoutingState {
  SecondaryRoutingState(NodeMap entries, byte orientation, int mirrorMask) {
    super(entries, orientation, mirrorMask);
  }
}
