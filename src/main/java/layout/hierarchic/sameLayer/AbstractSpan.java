/*
 * Hands out evenly spaced positions starting at origin. Each next() call returns the current
 * offset and then advances it by spacing, and reset() or any change to origin or size starts again
 * from origin. Edges are kept in a lazily created EdgeGroup whose size drives getMin and getMax.
 */
package layout.hierarchic.sameLayer;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeGroup;

abstract class AbstractSpan implements Span {

    protected double origin;
    protected double spacing;
    protected double size;
    private double offset;
    private EdgeGroup items;

    AbstractSpan() {
        origin = 0.0D;
        // setSize later overwrites this default, making spacing equal to size.
        spacing = 10D;
        reset();
    }

    /**
     * Position of the last slot. With origin 0, spacing 10 and 3 items the result is 20; with no
     * items it is origin.
     */
    public double getMin() {
        int c = count();
        if(c < 1)
            return origin;
        else
            return origin + (double)(c - 1) * spacing;
    }

    /**
     * End of the last slot. With the same example and size 10 the result is 30.
     */
    public double getMax() {
        int c = count();
        if(c < 1)
            return origin;
        else
            return (origin + (double)(c - 1) * spacing) + size;
    }

    public void reset() {
        offset = origin;
    }

    public double next() {
        double d = offset;
        offset += spacing;
        return d;
    }

    public void setOrigin(double d) {
        origin = d;
        reset();
    }

    public void setSize(double d) {
        size = d;
        spacing = d;
        reset();
    }

    public void addItem(Edge edge) {
        getItems().addLast(edge);
    }

    public int count() {
        return items == null ? 0 : items.size();
    }

    public EdgeGroup getItems() {
        if(items == null)
            items = new EdgeGroup();
        return items;
    }

    public Point2D2 getRange(double d) {
        return new Point2D2(startAt(d), endAt(d));
    }

    public void insertItem(Edge edge) {
        getItems().addFirst(edge);
    }
}
