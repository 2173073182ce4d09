package app.layout2;

import app.layout.AbstractGraphLayout;

/**
 * A layout whose core an adapter runs.
 */
interface LayoutHost {
  boolean canLayoutCore(AbstractGraphLayout graph);

  void doLayoutCore(AbstractGraphLayout graph);
}
