package app.layout.grid;

/**
 * Callback that ignores every visited value.
 */
class NoopListener implements Callback {

  public void visit(final IndexedValue value) {
    // nothing to do
  }
}
