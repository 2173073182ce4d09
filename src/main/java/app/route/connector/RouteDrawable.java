package app.route.connector;

/**
 * A piece of a route to draw: one item of its path with the style of the route.
 */
class RouteDrawable {
  private final PathSegment segment;
  private final PathStyle style;

  RouteDrawable(PathSegment segment, PathStyle style) {
    this.segment = segment;
    this.style = style;
  }

  PathSegment getSegment() {
    return segment;
  }

  PathStyle getStyle() {
    return style;
  }
}
