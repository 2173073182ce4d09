/*
 * Holds a label's geometry, owner and model parameter in plain fields. The geometry is reachable
 * through two accessor pairs, and the location is read from it as a rectangle. Setting a location
 * replaces the geometry with a new object built from the rectangle.
 */
package app.layout;

import app.geom.DoubleRect;
import app.geom.Geometry;

public class AbstractLabel implements LabelHost
{
    private Geometry bounds;
    private Object owner;
    private Object modelParameter;

    public Geometry getBounds() {
        return this.bounds;
    }

    public void setBounds( Geometry b ) {
        this.bounds = b;
    }

    /**
     * Alias of getBounds, and setGeometry is an alias of setBounds, so both pairs read and write
     * the one bounds field.
     */
    public Geometry getGeometry() {
        return getBounds();
    }

    public void setGeometry( Geometry g ) {
        setBounds( g );
    }

    /**
     * The value the label's model turns into the label box. It starts null.
     */
    public Object getModelParameter() {
        return this.modelParameter;
    }

    public void setModelParameter( Object parameter ) {
        this.modelParameter = parameter;
    }

    /**
     * Reads through bounds, so bounds must be set first; while it is null this throws
     * NullPointerException.
     */
    public DoubleRect getLocation() {
        return this.bounds.getLocation();
    }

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
