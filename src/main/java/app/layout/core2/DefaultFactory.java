package app.layout.core2;

/**
 * The default point of a layout configuration: the origin.
 */
class DefaultFactory extends OriginPoint {
}
