package io.graphml.serializers;

/**
 * Switches tested by the serializers of this package.
 */
class Options {
    /** Tested after each child element is read; false by default. */
    static boolean ENABLED;
}
