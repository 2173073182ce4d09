/*
 * Resolves items through the given delegate keys and hands the core layout step back to the
 * enclosing configuration's layoutCore method.
 */
package app.layout.grid;

import app.layout.AbstractGraphLayout;
import app.layout.ItemResolver;
import app.layout.Keys;

class HaloCoreLayouter extends ItemResolver {

  HaloCoreLayouter(Config outer, Keys delegate) {
    super(delegate);
    this.outer = outer;
  }

  protected void doCoreLayout(AbstractGraphLayout graph) {
    this.outer.layoutCore(graph);
  }

  private final Config outer;
}
