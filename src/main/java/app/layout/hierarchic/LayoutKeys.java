package app.layout.hierarchic;

import app.layout.Port;

/**
 * Keys of the entry data of a layered layout that turns with the orientation of the layout: the
 * port candidates of the source ends (main) and of the target ends (secondary).
 */
public final class LayoutKeys {
  public static final Object MAIN_ENTRY_KEY = Port.SOURCE_KEY;

  public static final Object SECONDARY_ENTRY_KEY = Port.TARGET_KEY;

  private LayoutKeys() {
  }
}
