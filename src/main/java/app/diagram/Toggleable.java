/*
 * Declares a switchable feature that holds diagram items, can be reset and updated, and reports
 * changes to ChangeListeners.
 */
package app.diagram;

import javax.swing.event.ChangeListener;

public interface Toggleable
{
    boolean isActive();
    
    boolean removeItem(DiagramItem item);
    
    boolean isEnabled();
    
    void reset();
    
    void addItem(DiagramItem item);

    void update();

    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);
}
