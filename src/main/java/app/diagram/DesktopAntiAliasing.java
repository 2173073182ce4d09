/*
 * Turns on shape anti-aliasing for a Graphics2D and then adds the desktop's text rendering hints.
 * Hints for the drawing's own screen device are tried first, then the general desktop property. If
 * neither exists, only the anti-aliasing hint is set.
 */
package app.diagram;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.util.Map;

class DesktopAntiAliasing implements AntiAliasingHandler
{

	private static final String DESKTOP_HINTS_KEY = "awt.font.desktophints";

	/**
	 * With a private constructor, no other class can create instances.
	 */
	private DesktopAntiAliasing()
	{
	}

	public String toString()
	{
		return "anti-aliasing handler desktop";
	}

	public void apply(DiagramView item, Graphics2D graphics)
	{
		graphics.setRenderingHint(
			RenderingHints.KEY_ANTIALIASING, 
			RenderingHints.VALUE_ANTIALIAS_ON);
		GraphicsDevice device = getDevice(graphics);
		Map desktopHints = getDeviceHints(device);
		if(desktopHints != null)
		{
			graphics.addRenderingHints(desktopHints);
		}
	}

	private static Map getDeviceHints(GraphicsDevice device)
	{
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Map hints;
		if(device != null)
		{
			// The per-device key is the base key, a dot and the device's ID string.
			hints = getDesktopHints(toolkit,
					DESKTOP_HINTS_KEY + '.' + device.getIDstring());
			if(hints != null)
			{
				return hints;
			}
		}
		return getDesktopHints(toolkit, DESKTOP_HINTS_KEY);
	}

	private static Map getDesktopHints(Toolkit toolkit, String name)
	{
		return (Map)toolkit.getDesktopProperty(name);
	}

	private static GraphicsDevice getDevice(Graphics2D graphics)
	{
		GraphicsConfiguration cfg = graphics.getDeviceConfiguration();
		return (cfg == null) ? null : cfg.getDevice();
	}
	
}
