package layout.circular.core.forces;

import app.layout.core2.Body;

/**
 * A {@link Body} measured by the size of the nodes it acts on: the size is the distance from
 * the anchor within which a node is left alone.
 */
public class SizedBody extends Body {

	public void setSize(double size) {
		setThreshold(size);
	}
}
