/*
 * Hook applied with per-node placers, modes and values, then released.
 */
package app.layout.tree;

import app.graph.Consumer;

public interface LayoutCallback {
    void apply(Consumer placers, Consumer modes, Consumer values);

    void release();
}
