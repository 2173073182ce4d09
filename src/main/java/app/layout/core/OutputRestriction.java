package app.layout.core;

import app.layout.AbstractGraphLayout;
import app.layout.core2.OutputShape;
import app.layout.core2.RectangleCage;
import app.layout.core2.RestrictionContext;

/**
 * Restricts the area the result of a force run may take: applyTo sets the output shape of the
 * context, and applyShape adds the cages or shapes the run keeps its bodies in, which removeShape
 * takes away again. Restrictions without cages add none.
 */
abstract class OutputRestriction {
    abstract void applyTo(RestrictionContext context);

    void applyShape(RestrictionContext context, AbstractGraphLayout graph) {
    }

    void removeShape(RestrictionContext context, AbstractGraphLayout graph) {
    }

    /**
     * Puts the box of the given half width and half height, centred on the node, back inside the
     * cage; the restrictions other than the elliptical cage leave the node where it is.
     */
    void keepInside(LayoutNode node, double halfWidth, double halfHeight) {
    }

    static OutputShape restrictionOf(RestrictionContext context) {
        return context.getOutputShape();
    }

    static RectangleCage getCage(RestrictionContext context) {
        return context.getOutputCage();
    }
}
