package app.route.connector;

/**
 * Base of the parts that a {@link RouterState} runs and that read its state. The static flags
 * cut loops short; they keep their defaults.
 */
abstract class RouterBase {
  static boolean abortRequested;
  static boolean debugFlag;
  static boolean singlePass;

  /**
   * The router that runs this part, set by the router before the part is used.
   */
  RouterState router;

  RouterState getRouter() {
    return router;
  }
}
