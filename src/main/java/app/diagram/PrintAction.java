/*
 * Swing action labelled "Print ..." that prints through its owning PrintController.
 * actionPerformed picks a background or synchronous path from owner.isInBackground(); both first
 * set the controller's printable and page format on its printer job. The background path hands the
 * rest to a PrintJobRunner on a new thread, while the synchronous path shows the print dialog and,
 * if confirmed, prints, marks progress complete and repaints the owner.
 */
package app.diagram;

import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;

import javax.swing.AbstractAction;

/**
 * The <code>javax.swing.Action</code> implementation that wraps the print
 * action.
 */
final class PrintAction extends AbstractAction {
    private final PrintController owner;

    /**
     * Initializes a new <code>PrintAction</code> instance.
     * 
     * @param controller
     *            the owning <code>PrintController</code> instance.
     */
    public PrintAction(PrintController controller) {
        super("Print ...");
        this.owner = controller;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (owner.isInBackground()) {
            printInBackground();
        } else {
            printSynchronously();
        }
    }

    private void printInBackground() {
        PrintController.getPrinterJob(owner).setPrintable(PrintController.getPrintable(owner), PrintController.getPageFormat(owner));
        new Thread(new PrintJobRunner(this, PrintController.getProgress(owner), owner)).start();
    }

    private void printSynchronously() {
        PrintController.getPrinterJob(owner).setPrintable(PrintController.getPrintable(owner), PrintController.getPageFormat(owner));
        // A cancelled dialog skips printing, progress and repaint; a PrinterException is only
        // written to the error stream, leaving progress not completed.
        if (PrintController.getPrinterJob(owner).printDialog()) {
            try {
                PrintController.getPrinterJob(owner).print();
                PrintController.getProgress(owner).complete();
                owner.repaint();
            } catch (final PrinterException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Static accessor that hands the given action's owning controller to other code in the
     * package.
     */
    static PrintController getOwner(PrintAction action) {
        return action.owner;
    }
}
