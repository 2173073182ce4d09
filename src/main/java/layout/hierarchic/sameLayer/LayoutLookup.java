/*
 * Map view that returns the element map's value for an edge key; keys must be Edge.
 */
package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.util.ForwardingMap;

class LayoutLookup extends ForwardingMap {
    private final ElementMap elementMap;

    LayoutLookup(ElementMap elementMap) {
        this.elementMap = elementMap;
    }

    public Object get(Object object) {
        return elementMap.getValue((Edge) object);
    }
}
