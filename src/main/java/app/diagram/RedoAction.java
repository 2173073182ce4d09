/*
 * Swing action labelled Redo and disabled when created; when triggered, it refreshes the editor
 * history and then calls Editor.notifyRedo.
 */
package app.diagram;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RedoAction extends AbstractAction {

  private final Editor owner;

  /**
   * Instantiate an action associated with the specified editor.
   */
  RedoAction(Editor owner) {
    super("Redo");
    this.owner = owner;
    setEnabled(false);
  }

  public void actionPerformed(ActionEvent e) {
    owner.refreshHistory();
    Editor.notifyRedo(owner);
  }
}
