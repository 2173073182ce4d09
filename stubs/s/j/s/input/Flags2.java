// Stand-in for the outside GraphML framework (not part of this library).
package s.j.s.input;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A registry that the serializer hooks fill: entries (writers, value serializers), handlers keyed
 * by the class they handle, named properties, and a nested registry of property writers. Only the
 * handlers are kept, since the reader reads nothing else.
 */
public class Flags2 {
	private final Map handlers = new LinkedHashMap();
	private Flags2 propertyWriters;

	public void add(Object entry) {
	}

	public void register(Object entry) {
		add(entry);
	}

	/**
	 * A later handler for the same class replaces the earlier one.
	 */
	public void put(Class type, Object handler) {
		handlers.put(type, handler);
	}

	/**
	 * The handlers in the order their classes were first registered.
	 */
	public Collection getHandlers() {
		return handlers.values();
	}

	public void setProperty(String name, Object value) {
	}

	public Flags2 getPropertyWriters() {
		if (propertyWriters == null) {
			propertyWriters = new Flags2();
		}
		return propertyWriters;
	}
}
