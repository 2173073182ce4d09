/*
 * Property change event raised by a SelectionModel that also carries the key whose value changed.
 * getOwner casts the source back to SelectionModel, which the constructor's parameter type
 * guarantees.
 */
package app.diagram;

import java.beans.PropertyChangeEvent;

public class ValueChangeEvent extends PropertyChangeEvent {
    private Object key;

    public ValueChangeEvent(SelectionModel source, Object key, String propertyName, Object oldValue, Object newValue) {
        super(source, propertyName, oldValue, newValue);

        this.key = key;
    }

    public SelectionModel getOwner() {
        return (SelectionModel) getSource();
    }

    public Object getKey() {
        return key;
    }

    @Override
    public String getPropertyName() {
        return super.getPropertyName();
    }
}
