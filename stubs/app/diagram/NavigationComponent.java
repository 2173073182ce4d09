/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Navigation controls of a view; its button toggles fitting the content.
 */
public class NavigationComponent extends JPanel {
  final DiagramView view;
  private final Action fitContentAction;

  public NavigationComponent(DiagramView view) {
    this.view = view;
    this.fitContentAction = new FitContentAction(this, null);
    add(new JButton(fitContentAction));
  }

  public Action getFitContentAction() {
    return fitContentAction;
  }
}
