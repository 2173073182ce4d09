package app.diagram;

import java.awt.print.PrinterException;

/**
 * Prints the job of an action's controller on the thread it runs on, then completes the progress
 * and repaints the view. A PrinterException is just written to stderr.
 */
final class PrintJobRunner implements Runnable {
  private final PrintAction action;
  private final PrintProgress progress;
  private final PrintController controller;

  PrintJobRunner(PrintAction action, PrintProgress progress, PrintController controller) {
    this.action = action;
    this.progress = progress;
    this.controller = controller;
  }

  public void run() {
    try {
      PrintController.getPrinterJob(PrintAction.getOwner(action)).print();
      progress.complete();
      controller.repaint();
    } catch (PrinterException ex) {
      ex.printStackTrace();
    }
  }
}
