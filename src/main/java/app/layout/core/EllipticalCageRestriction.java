/*
 * Restricts output to the ellipse inscribed in the rectangle x, y, w, h. applyTo records the
 * ellipse bounds on the context's restriction. applyShape adds a rectangular cage and an
 * elliptical repulsion to the context, and removeShape removes those same two objects. keepInside
 * pulls a single node back toward the ellipse when it reaches too far out.
 */
package app.layout.core;

import java.awt.geom.Rectangle2D;

import app.layout.AbstractGraphLayout;
import app.layout.core2.CageShape;
import app.layout.core2.CircleRepulsion;
import app.layout.core2.RectangleCage;
import app.layout.core2.RestrictionContext;

class EllipticalCageRestriction extends OutputRestriction {
    private CageShape shape;
    private CageShape ellipse;
    private final double x;
    private final double y;
    private final double w;
    private final double h;

    EllipticalCageRestriction(double x, double y, double w, double h) {
        super();
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        // Both shapes are built once here and held in fields, so removeShape gets exactly the
        // instances that applyShape added.
        this.shape = new RectangleCage(new Rectangle2D.Double(this.x, this.y, this.w, this.h));
        // The ellipse is centered on the rectangle's center with semi-axes w/2 and h/2; for 0, 0,
        // 100, 60 that gives center (50,30) and radii 50 and 30.
        this.ellipse = new CircleRepulsion(this.x + (this.w * 0.5d), this.y + (this.h * 0.5d), this.w * 0.5d, this.h * 0.5d);
    }

    @Override
    void applyTo(RestrictionContext context) {
        restrictionOf(context).setEllipticalBounds(this.x, this.y, this.w, this.h);
    }

    @Override
    void applyShape(RestrictionContext context, AbstractGraphLayout graph) {
        context.addCage(this.shape);
        context.addRepulsion(this.ellipse);
    }

    @Override
    void removeShape(RestrictionContext context, AbstractGraphLayout graph) {
        context.removeCage(this.shape);
        context.removeRepulsion(this.ellipse);
    }

    @Override
    void keepInside(LayoutNode node, double halfWidth, double halfHeight) {
        double dx = node.getCenterX() - (this.x + (this.w * 0.5d));
        double dy = node.getCenterY() - (this.y + (this.h * 0.5d));
        // When t exceeds 1 the node's offset from the ellipse center is divided by t, which keeps
        // its direction and shrinks its length; with dx 80, dy 0 and t 2 the center moves to 40
        // right of the ellipse center.
        double t = CircleRepulsion.reach(dx, dy, halfWidth, halfHeight, this.w * 0.5d, this.h * 0.5d);
        if (t > 1) {
            node.setCenterX(this.x + (this.w * 0.5d) + (dx / t));
            node.setCenterY(this.y + (this.h * 0.5d) + (dy / t));
        }
    }

    @Override
    public String toString() {
        return "Elliptical Cage OutputRestriction x:" + this.x + " y:" + this.y + " width:" + this.w + " height:" + this.h;
    }
}
