/*
 * Map view that looks a key up in the holder's current map and returns the key itself when there
 * is no map or no entry.
 */
package layout.hierarchic.sameLayer;

import app.util.ForwardingMap;

class DefaultingMapper extends ForwardingMap {
    private final MapHolder holder;

    DefaultingMapper(MapHolder holder) {
        this.holder = holder;
    }

    public Object get(Object object) {
        // The holder's map is read on every call, so replacing it there takes effect at once.
        Object result = MapHolder.getMap(holder) != null ? MapHolder.getMap(holder).get(object) : null;
        return result == null ? object : result;
    }
}
