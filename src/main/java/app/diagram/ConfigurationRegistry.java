/*
 * Keeps named ComponentContext objects, each built from a factory map plus the shared defaults,
 * and switches a PortContext between them. register builds and stores a context per description.
 * applyConfiguration puts that context, or a fresh default context for a null description, on the
 * PortContext, then refreshes it and fires a change. lookup picks one of five service fields of a
 * registered context by comparing the requested Class with classes cached lazily in PortContext
 * statics.
 */
package app.diagram;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ConfigurationRegistry {

	private final Map defaults;
	Map entries = new HashMap();
	/**
	 * Read-only live view of the map's keys, so getNames reflects later register and unregister
	 * calls without copying.
	 */
	Set entryNames = Collections.unmodifiableSet(entries.keySet());

	ConfigurationRegistry(Map factoryMap) {
		defaults = factoryMap;
	}

	public Map copyDefaults() {
		Map copy = new HashMap();
		copy.putAll(defaults);
		return copy;
	}

	public void register(String description, Map factories) {
		if (description == null) {
			throw new NullPointerException("description");
		}
		// Registering a description again replaces its earlier context; only the description is
		// checked for null.
		entries.put(description, new ComponentContext(factories, defaults, description));
	}

	public void applyConfiguration(PortContext ctx, String description) {
		ComponentContext cc;
		if (description == null) {
			ctx.currentContext = ctx.createDefaultContext();
		} else {
			cc = (ComponentContext) entries.get(description);

			if (cc != null) {
				// Assignment is skipped when the context is already current, but refresh and
				// fireChanged still run in every case.
				if (ctx.currentContext != cc) {
					ctx.currentContext = cc;
				}
			} else {
				throw new IllegalArgumentException("Unregistered configuration: " + description);
			}
		}

		ctx.refresh();
		ctx.fireChanged();
	}

	public Set getNames() {
		return entryNames;
	}

	public void unregister(String description) {
		entries.remove(description);
	}

	public Object lookup(String name, Class clazz) {
		ComponentContext context = (ComponentContext) entries.get(name);
		if (context != null) {

			// Each comparison fills the PortContext static from PortContext.loadClass while it is
			// still null; an unknown name or unmatched class falls through to null.
			if (clazz == (PortContext.tuClass == null ? (PortContext.tuClass = PortContext.loadClass("s.A.Tu")) : PortContext.tuClass)) {
				return context.tuService;
			}

			if (clazz == (PortContext.primaryClass == null ? (PortContext.primaryClass = PortContext.loadClass("s.A.P")) : PortContext.primaryClass)) {
				return context.primaryService;
			}

			if (clazz == (PortContext.tbClass == null ? (PortContext.tbClass = PortContext.loadClass("s.A.TB")) : PortContext.tbClass)) {
				return context.tbService;
			}

			if (clazz == (PortContext.nxClass == null ? (PortContext.nxClass = PortContext.loadClass("s.A.nx")) : PortContext.nxClass)) {
				return context.nxService;
			}

			if (clazz == (PortContext.akClass == null ? (PortContext.akClass = PortContext.loadClass("s.A.Ak")) : PortContext.akClass)) {
				return context.akService;
			}
		}
		return null;
	}
}
