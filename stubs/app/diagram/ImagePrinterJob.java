/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

/**
 * A print job for machines without a printer: it renders each page into an image, one pixel per
 * point, and shows no dialog.
 */
public class ImagePrinterJob extends PrinterJob {
  private final List pages = new ArrayList();
  private Printable printable;
  private PageFormat format = new PageFormat();
  private String jobName = "";
  private int copies = 1;
  private boolean cancelled;

  public List getPages() {
    return pages;
  }

  public void setPrintable(Printable painter) {
    setPrintable(painter, defaultPage());
  }

  public void setPrintable(Printable painter, PageFormat format) {
    this.printable = painter;
    this.format = format;
  }

  public void setPageable(Pageable document) {
    setPrintable(document.getPrintable(0), document.getPageFormat(0));
  }

  public boolean printDialog() {
    return true;
  }

  public PageFormat pageDialog(PageFormat page) {
    return page;
  }

  public PageFormat defaultPage(PageFormat page) {
    return (PageFormat) page.clone();
  }

  public PageFormat validatePage(PageFormat page) {
    return page;
  }

  /**
   * Renders pages until the printable has none left.
   */
  public void print() throws PrinterException {
    pages.clear();
    for (int index = 0; !cancelled; index++) {
      BufferedImage page = new BufferedImage((int) Math.ceil(format.getWidth()),
          (int) Math.ceil(format.getHeight()), BufferedImage.TYPE_INT_RGB);
      Graphics2D g = page.createGraphics();
      g.setColor(Color.WHITE);
      g.fillRect(0, 0, page.getWidth(), page.getHeight());
      g.setColor(Color.BLACK);
      int result = printable.print(g, format, index);
      g.dispose();
      if (result != Printable.PAGE_EXISTS) {
        return;
      }
      pages.add(page);
    }
  }

  public void setCopies(int copies) {
    this.copies = copies;
  }

  public int getCopies() {
    return copies;
  }

  public String getUserName() {
    return System.getProperty("user.name");
  }

  public void setJobName(String jobName) {
    this.jobName = jobName;
  }

  public String getJobName() {
    return jobName;
  }

  public void cancel() {
    cancelled = true;
  }

  public boolean isCancelled() {
    return cancelled;
  }
}
