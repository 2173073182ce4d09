/*
 * Contract for objects that capture some layout state and write it back into a given layout.
 */
package app.layout.grid;

import app.layout.AbstractGraphLayout;

interface LayoutRestorer {

  void restoreState(AbstractGraphLayout layout);
}
