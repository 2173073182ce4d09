/*
 * Map view over a SelectionModel: boolean reads and writes go to isSelected and setSelected, with
 * each key cast to Element, so any other key type raises ClassCastException.
 */
package app.diagram;

import app.util.ForwardingMap;
import app.model.Element;

final class SelectionModelAdapter extends ForwardingMap {
    private SelectionModel selectionModel;

    SelectionModelAdapter(SelectionModel selectionModel) {
        this.selectionModel = selectionModel;
    }

    @Override
    public void setValue(Object key, boolean value) {
        selectionModel.setSelected((Element) key, value);
    }

    @Override
    public boolean getBool(Object key) {
        return selectionModel.isSelected((Element) key);
    }
}
