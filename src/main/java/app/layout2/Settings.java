package app.layout2;

/**
 * The settings a {@link LayoutState} computes with.
 */
final class Settings {
}
