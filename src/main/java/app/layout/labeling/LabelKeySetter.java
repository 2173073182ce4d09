package app.layout.labeling;

import app.layout.Keys;

/**
 * A layouter that handles the elements marked in a data provider of the graph; the key of that
 * provider can be set.
 */
public interface LabelKeySetter extends Keys {
    /**
     * Sets the key of the data provider that marks the elements to handle. With no provider
     * registered under the key, every element is handled.
     */
    void setKey(Object key);
}
