/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.swing.Action;

/**
 * Prints the content of a view at its world scale, on as many pages as it takes, through the
 * print job it is given, in the background or not.
 */
public class PrintController {
  private final DiagramView view;
  private final PrinterJob printerJob;
  private final PageFormat pageFormat;
  private final PrintProgress progress = new PrintProgress();
  private final Printable printable = new ViewPages();
  private final Action printAction = new PrintAction(this);
  private boolean inBackground;

  public PrintController(DiagramView view, PrinterJob printerJob) {
    this.view = view;
    this.printerJob = printerJob;
    this.pageFormat = printerJob.defaultPage();
  }

  public Action getPrintAction() {
    return printAction;
  }

  public boolean isInBackground() {
    return inBackground;
  }

  public void setInBackground(boolean inBackground) {
    this.inBackground = inBackground;
  }

  public void repaint() {
    view.updateView();
  }

  static PrinterJob getPrinterJob(PrintController controller) {
    return controller.printerJob;
  }

  static Printable getPrintable(PrintController controller) {
    return controller.printable;
  }

  static PageFormat getPageFormat(PrintController controller) {
    return controller.pageFormat;
  }

  static PrintProgress getProgress(PrintController controller) {
    return controller.progress;
  }

  /**
   * The content cut into pages of the imageable size, row by row.
   */
  private class ViewPages implements Printable {
    public int print(Graphics graphics, PageFormat format, int index) {
      Rectangle2D content = view.getContentBounds();
      if (content == null) {
        return NO_SUCH_PAGE;
      }
      double width = format.getImageableWidth();
      double height = format.getImageableHeight();
      int columns = (int) Math.ceil(content.getWidth() / width);
      int rows = (int) Math.ceil(content.getHeight() / height);
      if (index >= columns * rows) {
        return NO_SUCH_PAGE;
      }
      Graphics2D g = (Graphics2D) graphics.create();
      g.translate(format.getImageableX(), format.getImageableY());
      g.clip(new Rectangle2D.Double(0, 0, width, height));
      g.translate(-content.getX() - index % columns * width, -content.getY() - index / columns * height);
      view.paintContent(g);
      g.dispose();
      return PAGE_EXISTS;
    }
  }
}
