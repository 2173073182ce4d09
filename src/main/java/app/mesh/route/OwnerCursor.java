/*
 * Wraps the owner list's cursor, delegating each step to it and casting the current item to Owner.
 */
package app.mesh.route;

/**
 * Walks a list of owners.
 */
class OwnerCursor {
	private final app.graph.PointIterator cursor;

	OwnerCursor(app.graph.ItemList owners) {
		this.cursor = owners.cursor();
	}

	boolean ok() {
		return cursor.ok();
	}

	Owner owner() {
		return (Owner)cursor.current();
	}

	void next() {
		cursor.next();
	}
}
