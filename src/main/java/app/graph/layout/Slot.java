package app.graph.layout;

/**
 * An edge together with a boolean flag.
 */
class Slot {

  /**
   * Both fields are final and are set only in the constructor.
   */
  final app.graph.Edge key;
  final boolean flag;

  Slot(
      app.graph.Edge subpath, boolean lineType) {
    super();

    this.key = subpath;
    this.flag = lineType;
  }
}
