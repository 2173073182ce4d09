/*
 * Toggles between fitting the view to its content and restoring the zoom and view point saved
 * before the fit. pending marks an active fit with saved state. Any zoom, view point or bounds
 * change made outside this action clears it, so the next click fits again instead of restoring an
 * outdated view. suppressReset is raised while the action runs so its own view changes don't clear
 * pending.
 */
package app.diagram;

import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class FitContentAction extends AbstractAction implements PropertyChangeListener
{
	
	private boolean pending;
	private boolean suppressReset;
	private double savedZoom;
	private Point2D savedViewPoint;
	private final NavigationComponent owner;
	private boolean animate;

	public FitContentAction(NavigationComponent owner, Icon icon)
	{
		this.owner = owner;
		if(icon != null)
		{
			putValue(SMALL_ICON, icon);
		}
		putValue(SHORT_DESCRIPTION, "Toggle Fit Content"); 
		// The listener stays registered on the view component; nothing here removes it.
		owner.view.getViewComponent().addPropertyChangeListener(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		this.suppressReset = true;
		Object animation = owner.getClientProperty("NavigationComponent.AnimateFitContent");
		if(animation != null)
		{
			// This is read on each click; when the property is absent, the earlier value stays,
			// starting as false.
			animate = "True".equalsIgnoreCase(String.valueOf(animation));
		}
		if(this.pending)
		{
			this.owner.view.zoomTo(this.savedZoom, new Point2D.Double(this.savedViewPoint.getX(), this.savedViewPoint.getY()), this.animate);
			this.pending = false;
			this.owner.view.updateView();
			if(!Painter.debugMode)
			{
				this.suppressReset = false;
				return;
			}
		}
		this.pending = true;
		this.savedZoom = this.owner.view.getZoom();
		this.savedViewPoint = this.owner.view.getViewPoint();
		this.owner.view.fitContent(this.animate);
		this.owner.view.updateView();
		this.suppressReset = false;
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		if((
				"Zoom".equals(evt.getPropertyName()) ||
				"ViewPoint".equals(evt.getPropertyName()) || 
				"Bounds".equals(evt.getPropertyName())) && !this.suppressReset)
		{
			this.pending = false;
		}
	}
	
}
