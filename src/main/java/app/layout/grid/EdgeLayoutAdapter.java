/*
 * Forwards each visited indexed result to the layout facade, which lays out the item at that
 * result's index.
 */
package app.layout.grid;

import app.layout.core.LayoutFacade;

class EdgeLayoutAdapter implements Callback {

  private final LayoutFacade layouter;

  EdgeLayoutAdapter(LayoutFacade layouter) {
    this.layouter = layouter;
  }

  public void visit(IndexedValue result) {
    layouter.layoutAt(result.getIndex());
  }
}
