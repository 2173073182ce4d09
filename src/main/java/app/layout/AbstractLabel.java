package app.layout;

import app.geom.DoubleRect;
import app.geom.Geometry;

public class AbstractLabel implements LabelHost
{
    private Geometry bounds;
    private Object owner;

    public Geometry getBounds() {
        return this.bounds;
    }

    public void setBounds( Geometry b ) {
        this.bounds = b;
    }

    /**
     * Requires bounds to be set first, because the field starts null.
     */
    public DoubleRect getLocation() {
        return this.bounds.getLocation();
    }

    /**
     * Replaces the whole bounds with a Geometry built from the rectangle.
     */
    public void setLocation( DoubleRect l ) {
        this.bounds = new Geometry( l );
    }

    public Object getOwner() {
        return this.owner;
    }

    public void setOwner( Object owner ) {
        this.owner = owner;
    }
}
