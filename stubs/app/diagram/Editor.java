/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import javax.swing.Action;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * The edit history of a diagram; its redo action is enabled while there is an edit to redo.
 */
public class Editor extends UndoManager {
  private final Action redoAction = new RedoAction(this);

  public Action getRedoAction() {
    return redoAction;
  }

  public synchronized boolean addEdit(UndoableEdit edit) {
    boolean added = super.addEdit(edit);
    refreshHistory();
    return added;
  }

  public synchronized void undo() {
    super.undo();
    refreshHistory();
  }

  /**
   * Brings the actions in step with the history.
   */
  void refreshHistory() {
    redoAction.setEnabled(canRedo());
  }

  static void notifyRedo(Editor editor) {
    editor.redo();
    editor.refreshHistory();
  }
}
