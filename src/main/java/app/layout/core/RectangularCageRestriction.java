/*
 * Restricts the layout to an axis-aligned rectangle given by its corner and size. One cage shape,
 * built from that rectangle, is registered with a restriction context as both a shape and a cage,
 * and is later removed from both. applyShape and removeShape forward to these steps, while applyTo
 * writes the stored rectangle into the context's cage.
 */
package app.layout.core;

import java.awt.geom.Rectangle2D;

import app.layout.AbstractGraphLayout;
import app.layout.core2.CageShape;
import app.layout.core2.RectangleCage;
import app.layout.core2.RestrictionContext;

class RectangularCageRestriction extends OutputRestriction {
    private CageShape shape;
    private final double x;
    private final double y;
    private final double width;
    private final double height;

    RectangularCageRestriction(final double x, 
                                      final double y, 
                                      final double width, 
                                      final double height) 
    {
        super();
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
      
        shape = new RectangleCage(new Rectangle2D.Double(this.x, this.y, this.width, this.height));
    }

    void updateCage(final RestrictionContext context) {
        // The four fields are final, so each call writes the constructor's rectangle onto the cage
        // the context returns.
        getCage(context).setRectangle(x, y, width, height);
    }

    void addOutline(final RestrictionContext context, final AbstractGraphLayout graph) {
        context.addShape(shape);
        context.addCage(shape);
    }

    void removeOutline(final RestrictionContext context, final AbstractGraphLayout graph) {
        // This removes the same shape instance that addOutline registered, so both calls act on
        // one context's entries.
        context.removeShape(shape);
        context.removeCage(shape);        
    }

    void applyTo(final RestrictionContext context) {
        updateCage(context);
    }

    void applyShape(final RestrictionContext context, final AbstractGraphLayout graph) {
        addOutline(context, graph);
    }

    void removeShape(final RestrictionContext context, final AbstractGraphLayout graph) {
        removeOutline(context, graph);
    }

    public String toString() {
        final StringBuffer buf = new StringBuffer("Rectangular Cage OutputRestriction");
        buf.append(" x:").append(x);
        buf.append(" y:").append(y);
        buf.append(" w:").append(width);
        buf.append(" h:").append(height);
    
        return buf.toString();
    }
}
