/*
 * Wraps a Paintable and draws it with alpha, rotation, shear and scale applied about the centre of
 * the wrapped bounds. The six values live in transformParams. getBounds and painting rebuild the
 * transform from that array on every call, so values changed through getTransformParams take
 * effect at the next call.
 */
package app.diagram;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import app.geom.GeometryUtil;

final class RotatedComponent implements Paintable
{

	// indices into transformParams
	static final int TYPE_ALPHA = 0;
	static final int TYPE_ROTATE = 1;
	static final int TYPE_SHEAR = 2;
	static final int TYPE_SHEAR_Y = 3;
	static final int TYPE_SCALE = 4;
	static final int TYPE_SCALE_Y = 5;
	
	private final Paintable wrapped;
	private final double[] transformParams;
	private final Rectangle cachedBounds;

	public RotatedComponent(Paintable component)
	{
		this.wrapped = component;
		// Order is alpha, rotation, shear x, shear y, scale x, scale y: fully opaque, unrotated,
		// unsheared and unit scale, so it first draws exactly like the wrapped component.
		this.transformParams = new double[] {1,0,0,0,1,1};
		// getBounds overwrites and returns this same rectangle, so a caller holding the result
		// sees it change on the next call.
		this.cachedBounds = new Rectangle(component.getBounds());
	}

	public Rectangle getBounds()
	{
		Rectangle originalBounds = this.wrapped.getBounds();
		double centerX = originalBounds.getCenterX();
		double centerY = originalBounds.getCenterY();
		AffineTransform transform = new AffineTransform();
		// Translating to the centre and back makes the transform pivot there; for bounds
		// (0,0,100,50) the centre (50,25) stays fixed under a quarter turn, and the corners then
		// span 25 to 75 in x and -25 to 75 in y.
		transform.translate(centerX, centerY);
		transform.rotate(this.transformParams[TYPE_ROTATE]);
		transform.shear(this.transformParams[TYPE_SHEAR], this.transformParams[TYPE_SHEAR_Y]);
		transform.scale(this.transformParams[TYPE_SCALE], this.transformParams[TYPE_SCALE_Y]);
		transform.translate(-centerX, -centerY);
		GeometryUtil.transformBounds(
				originalBounds.getX(), originalBounds.getY(), 
				originalBounds.width, originalBounds.height, 
				transform, this.cachedBounds);
		return this.cachedBounds;
	}

	public void paint(Graphics2D g)
	{
		paintTransformed(g, false);
	}

	public void paintWithoutClip(Graphics2D g)
	{
		paintTransformed(g, true);
	}

	private void paintTransformed(Graphics2D g, boolean noClip)
	{
		// A zero scale on either axis collapses the shape, so nothing is drawn and the graphics
		// state is not touched.
		if(
			0 == this.transformParams[TYPE_SCALE] ||
			0 == this.transformParams[TYPE_SCALE_Y])
		{
			return;
		}
		AffineTransform oldT = g.getTransform();
		Composite oldC = g.getComposite();
		// AlphaComposite.getInstance throws IllegalArgumentException if the alpha value lies
		// outside 0 to 1.
		g.setComposite(AlphaComposite.getInstance(
				AlphaComposite.SRC_OVER, 
				(float)this.transformParams[TYPE_ALPHA]));
		Rectangle originalBounds = this.wrapped.getBounds();
		double centerX = originalBounds.getCenterX();
		double centerY = originalBounds.getCenterY();
		AffineTransform transform = new AffineTransform();
		transform.translate(centerX, centerY);
		transform.rotate(this.transformParams[TYPE_ROTATE]);
		transform.shear(this.transformParams[TYPE_SHEAR], this.transformParams[TYPE_SHEAR_Y]);
		transform.scale(this.transformParams[TYPE_SCALE], this.transformParams[TYPE_SCALE_Y]);
		transform.translate(-centerX, -centerY);
		g.transform(transform);
		if(noClip)
		{
			this.wrapped.paintWithoutClip(g);
			if(Painter.debugMode)
			{
				this.wrapped.paint(g);
			}
		}else
		{
			this.wrapped.paint(g);
		}
		// Restoring composite and transform keeps later painting on the same graphics unaffected.
		g.setComposite(oldC);
		g.setTransform(oldT);
	}

	/**
	 * The six transform values, indexed by the TYPE constants; an animation writes them in place.
	 */
	static double[] getTransformParams(RotatedComponent component)
	{
		return component.transformParams;
	}

}
