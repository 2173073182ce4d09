package app.layout.curve;

/**
 * Guard flag tested by the curve loops; nothing sets it.
 */
final class Toggles {
    static boolean flag;

    private Toggles() {
    }
}
