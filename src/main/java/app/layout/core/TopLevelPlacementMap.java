/*
 * Map view that returns the main RestrictionContext for any object in the top-level node set and
 * null for everything else, so only top-level nodes get the main placement. Membership uses the
 * set's equals and hashCode.
 */
package app.layout.core;

import java.util.HashSet;

import app.layout.core2.RestrictionContext;
import app.util.ForwardingMap;

class TopLevelPlacementMap extends ForwardingMap {
    private final HashSet topLevelNodes;
    private final RestrictionContext mainPlacement;
    private final LayoutFacade this$0;

    TopLevelPlacementMap(LayoutFacade layoutFacade, HashSet topLevelNodes, RestrictionContext mainPlacement) {
        this.this$0 = layoutFacade;
        this.topLevelNodes = topLevelNodes;
        this.mainPlacement = mainPlacement;
    }

    @Override
    public Object get(Object obj) {
        if (this.topLevelNodes.contains(obj)) {
            return this.mainPlacement;
        }
        return null;
    }
}
