package app.diagram;

/**
 * Has no instances; a constructor that takes it as a parameter is one other classes of the package
 * may call, with null.
 */
final class AccessToken {
  private AccessToken() {
  }
}
