package app.layout.orthogonal.core;

/**
 * A step that works on an orthogonal drawing: attached to the drawing's model first, then run.
 */
public interface LayoutDelegate
{
	void attach(BaseLayouter layouter);

	void compact();
}
