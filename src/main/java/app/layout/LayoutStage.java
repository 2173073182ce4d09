package app.layout;

/**
 * A layout algorithm that wraps another one, its delegate, and runs it as part of its own
 * doLayout.
 */
public interface LayoutStage extends Keys {
	/**
	 * Null when no delegate is set.
	 */
	Keys getDelegate();

	void setDelegate(Keys delegate);
}
