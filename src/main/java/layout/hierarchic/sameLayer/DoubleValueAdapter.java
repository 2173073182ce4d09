/*
 * Map view giving each edge a double: the value from the edge's value holder in the data store, or
 * the element map's default when the holder is null.
 */
package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.util.ForwardingMap;

class DoubleValueAdapter extends ForwardingMap {
    private final LayoutDataStore dataProvider;
    private final ElementMap elementMap;

    DoubleValueAdapter(ElementMap elementMap, LayoutDataStore dataProvider) {
        this.elementMap = elementMap;
        this.dataProvider = dataProvider;
    }

    public double getDouble(Object object) {
        // The key must be an Edge, or the cast throws.
        DoubleHolder f = dataProvider.forEdge((Edge) object).getValueHolder();
        return f != null ? f.value() : ElementMap.defaultValue(elementMap);
    }

    /**
     * The weight rounded down, for the layerings that read whole weights.
     */
    public int getInt(Object object) {
        // The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
        return (int) getDouble(object);
    }
}
