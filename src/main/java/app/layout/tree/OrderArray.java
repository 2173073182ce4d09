package app.layout.tree;

import java.util.Arrays;

/**
 * A fixed-length array of grid indices in which Integer.MAX_VALUE marks an unset entry.
 */
class OrderArray {
    private final int[] entries;

    /**
     * An array of the given length with every entry unset.
     */
    OrderArray(int length) {
        this.entries = new int[length];
        Arrays.fill(this.entries, Integer.MAX_VALUE);
    }

    int get(int index) {
        return this.entries[index];
    }

    void set(int index, int value) {
        this.entries[index] = value;
    }

    int size() {
        return this.entries.length;
    }
}
