package app.layout.tree;

/**
 * Declares no fields or methods; it only tells constructors apart.
 */
class Marker {
}
