/*
 * Presents a set as an edge map that holds only boolean flags: a key reads true exactly when it is
 * in the set.
 */
package app.layout2;

import java.util.Set;

final class SetBackedMap implements app.graph.EdgeMap {
    private final Set members;

    SetBackedMap(Set members) {
        this.members = members;
    }

    /**
     * Object, double and int values are not supported, and each of these accessors throws
     * UnsupportedOperationException.
     */
    public Object get(Object key) {
        throw new UnsupportedOperationException();
    }

    public void put(Object key, Object value) {
        throw new UnsupportedOperationException();
    }

    /**
     * Setting true adds the key and setting false removes it, so setting the same value twice
     * changes nothing, and a key that was never set reads false.
     */
    public void setFlag(Object key, boolean value) {
        if (value) {
            members.add(key);
        } else {
            members.remove(key);
        }
    }

    public boolean getBool(Object key) {
        return members.contains(key);
    }

    public void setDouble(Object key, double value) {
        throw new UnsupportedOperationException();
    }

    public double getDouble(Object key) {
        throw new UnsupportedOperationException();
    }

    public void setInt(Object key, int value) {
        throw new UnsupportedOperationException();
    }

    public int getInt(Object key) {
        throw new UnsupportedOperationException();
    }
}
