/*
 * Node label that adds a settable Generator model to the base label state.
 */
package app.layout;

public class NodeLabel extends AbstractLabel implements NodeLabelLayout
{
    private Generator model;

    public Generator getModel() {
        return this.model;
    }

    public void setModel( Generator model ) {
        this.model = model;
    }
}
