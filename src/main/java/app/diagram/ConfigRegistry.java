/*
 * Keeps named edge configurations, each a set of strategy objects keyed by interface class, and
 * attaches them to edges. register copies sixteen entries from a class-keyed map into a new
 * EdgeConfiguration and stores it under its name, replacing any earlier one. lookup reads one
 * strategy back by name and interface, and bindTo installs a registered configuration on an edge,
 * notifies its listener and refreshes the edge. buildDefaultClasses yields the two entries
 * register requires, so a caller can add to that map and pass it on. The default configuration is
 * built apart and is never in the name map.
 */
package app.diagram;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.diagram.ConfigurableEdge.*;

public final class ConfigRegistry
{

	Set contextNames;
	
	/**
	 * Only the bend handler and path calculator are assigned to this configuration, in the
	 * constructor.
	 */
	private final EdgeConfiguration defaultContext = new EdgeConfiguration("DEFAULT");;

	Map contexts;

	
	ConfigRegistry()
	{
		this.defaultContext.bendHandler = new DefaultBendHandler();
		this.defaultContext.pathCalculator = new DefaultPathCalculator();
		this.contexts = new HashMap();
		// The key-set view is live and read-only, so registrations and removals show through
		// getContextNames; it wraps this map instance, so replacing the field would leave the view
		// stale.
		this.contextNames = Collections.unmodifiableSet(this.contexts.keySet()); 
	}

	
	/**
	 * Each call creates new handler instances, so configurations registered from separate calls
	 * share no handler objects.
	 */
	public Map buildDefaultClasses()
	{
		Map result = new HashMap();
		result.put(BendHandler.class, new DefaultBendHandler());
		result.put(PathCalculator.class, new DefaultPathCalculator());
		return result;
	}
	
	/**
	 * A missing key leaves that field null, and a value of the wrong type throws
	 * ClassCastException. The required-entry checks come after all copies but before the put, so a
	 * rejected map leaves the registry unchanged.
	 */
	public void register(String name, Map classes)
	{
		EdgeConfiguration newContext = new EdgeConfiguration(name);
		newContext.painter 	= (EdgePainter)classes.get(EdgePainter.class);
		newContext.containsTest 	= (ContainsTest)classes.get(ContainsTest.class);
		newContext.intersectionTest 	= (IntersectionTest)classes.get(IntersectionTest.class);
		newContext.boundsCalculator 	= (BoundsCalculator)classes.get(BoundsCalculator.class);
		newContext.arrowPainter 	= (ArrowPainter)classes.get(ArrowPainter.class);
		newContext.pathCalculator 	= (PathCalculator)classes.get(PathCalculator.class);
		newContext.bendPainter 	= (BendPainter)classes.get(BendPainter.class);
		newContext.labelLayout 	= (LabelLayout)classes.get(LabelLayout.class);
		newContext.serializer 	= (Serializer)classes.get(Serializer.class);
		newContext.unionRectCalculator 	= (UnionRectCalculator)classes.get(UnionRectCalculator.class);
		newContext.bendHandler 	= (BendHandler)classes.get(BendHandler.class);
		newContext.portHandler 	= (PortHandler)classes.get(PortHandler.class);
		newContext.copyHandler 	= (CopyHandler)classes.get(CopyHandler.class);
		newContext.configurationListener 	= (ConfigurationListener)classes.get(ConfigurationListener.class);
		newContext.userDataHandler 	= (UserDataHandler)classes.get(UserDataHandler.class);
		newContext.routeOptions 	= (RouteOptions)classes.get(RouteOptions.class);
		if(newContext.pathCalculator == null)
		{
			throw new IllegalArgumentException("Need PathCalculator instance!");
		}
		if(newContext.bendHandler == null)
		{
			throw new IllegalArgumentException("Need BendHandler instance!");
		}
		this.contexts.put(name, newContext);
	}

	/**
	 * Returns null for an unknown name, for an unset entry and for any class other than the
	 * sixteen; matching is by exact class identity, so an implementing class or subinterface finds
	 * nothing.
	 */
	public Object lookup(String name, Class type)
	{
		EdgeConfiguration ctx = (EdgeConfiguration)this.contexts.get(name);
		if(ctx == null)
		{
			return null;
		}
		if(type == EdgePainter.class) return ctx.painter;
		if(type == ContainsTest.class) return ctx.containsTest;
		if(type == IntersectionTest.class) return ctx.intersectionTest;
		if(type == BoundsCalculator.class) return ctx.boundsCalculator;
		if(type == ArrowPainter.class) return ctx.arrowPainter;
		if(type == PathCalculator.class) return ctx.pathCalculator;
		if(type == BendPainter.class) return ctx.bendPainter;
		if(type == LabelLayout.class) return ctx.labelLayout;
		if(type == Serializer.class) return ctx.serializer;
		if(type == UnionRectCalculator.class) return ctx.unionRectCalculator;
		if(type == BendHandler.class) return ctx.bendHandler;
		if(type == PortHandler.class) return ctx.portHandler;
		if(type == CopyHandler.class) return ctx.copyHandler;
		if(type == ConfigurationListener.class) return ctx.configurationListener;
		if(type == UserDataHandler.class) return ctx.userDataHandler;
		if(type == RouteOptions.class) return ctx.routeOptions;
		return null;
	}
	
	EdgeConfiguration getDefaultContext()
	{
		return this.defaultContext;
	}

	
	public void bindTo(ConfigurableEdge target, String name)
	{
		EdgeConfiguration ctx = (EdgeConfiguration)this.contexts.get(name);
		if(ctx == null)
		{
			throw new IllegalArgumentException();
		}
		// Binding an edge to the configuration it already has does nothing, so there is no second
		// listener call or refresh.
		if(ConfigurableEdge.getConfiguration(target) != ctx)
		{
			ConfigurableEdge.setConfiguration(target, ctx);
			if(ConfigurableEdge.getConfiguration(target).configurationListener != null)
			{
				ConfigurableEdge.getConfiguration(target).configurationListener.configurationApplied(target);
			}
			target.refresh();
			// In debug mode this prints the current call stack without throwing anything.
			if(Painter.debugMode)
			{
				new IllegalArgumentException().printStackTrace();
			}
		}
	}

	
	public Set getContextNames()
	{
		return this.contextNames;
	}

	public void unregister(String name)
	{
		// Removing an unknown name does nothing.
		this.contexts.remove(name);
	}
	
}
