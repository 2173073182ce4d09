/*
 * Callbacks for the start, each visit and the end of a traversal.
 */
package app.mesh.route;

public interface Listener {

	void onVisit(Traversal traversal);

	void onBegin();

	void onEnd();
}
