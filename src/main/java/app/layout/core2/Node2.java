package app.layout.core2;

/**
 * A body of the force simulation: the moving stand-in of one graph node. Its position is the
 * point it stands for.
 */
public abstract class Node2 extends VertexState implements GraphFactory {
	private int index;
	private boolean hidden;

	public abstract app.graph.Node2 getGraphNode();

	/**
	 * A fixed body does not move.
	 */
	public abstract boolean isFixed();

	/**
	 * Moves the body; fixed bodies are moved only by whoever fixed them.
	 */
	public abstract void setPosition(double x, double y, double z);

	public GraphFactory getPosition() {
		return this;
	}

	/**
	 * The position of the body among the bodies of its frame, from 0.
	 */
	public int getIndex() {
		return index;
	}

	void setIndex(int index) {
		this.index = index;
	}

	/**
	 * A hidden body neither moves nor pushes others.
	 */
	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
