package app.layout;

/**
 * Base implementation of a {@link LayoutStage} that can forward
 * calls to {@link #doLayout(AbstractGraphLayout)} and {@link #canLayout(AbstractGraphLayout)}
 * to an embedded delegate instance.
 * Note that if this delegate instance is <code>null</code>, forwarded
 * <code>doLayout()</code> operations do nothing and
 * {@link #canLayoutDelegate(AbstractGraphLayout)} indicates success.
 */
public abstract class DelegatingLayoutStage implements LayoutStage
{
  /**
   * This may be null. Subclasses that call getDelegate() directly, instead of the delegate
   * helpers, must handle null themselves.
   */
  private Keys delegate;

  /**
   * Initializes a new instance of <code>DelegatingLayoutStage</code> using <code>null</code> as delegate.
   */
  public DelegatingLayoutStage()
  {
    this( null );
  }

  /**
   * Initializes a new instance of <code>DelegatingLayoutStage</code>.
   * @param delegate the delegate instance or <code>null</code> if no delegate should be used.
   */
  public DelegatingLayoutStage(final Keys delegate)
  {
    this.delegate = delegate;
  }

  /**
   * Sets the <code>LayoutStage</code> this stage uses as its delegate.
   * @param delegate the delegate to use or <code>null</code> if no delegate should be used.
   */
  public void setDelegate(final Keys delegate)
  {
    this.delegate = delegate;
  }

  /**
   * Returns the <code>LayoutStage</code> this stage uses as its delegate.
   * This method returns <code>null</code> if no delegate is currently used.
   */
  public Keys getDelegate()
  {
    return delegate;
  }

  /**
   * Delegates the <code>doLayout()</code> call to the forwarding stage
   * if such a stage is available.
   * @param graph the graph to be laid out
   * @see #setDelegate(Keys)
   */
  protected void doLayoutDelegate(final AbstractGraphLayout graph)
  {
    // With no delegate this does nothing and the graph is left as it is.
    if ( delegate != null )
    {
      delegate.doLayout( graph );
    }
  }

  /**
   * Delegates the <code>canLayout()</code> call to the forwarding stage
   * if such a stage is available.
   * @param graph the graph to be laid out
   * @see #setDelegate(Keys)
   */
  protected boolean canLayoutDelegate(final AbstractGraphLayout graph)
  {
    // A missing delegate imposes no restriction, so the result is true.
    return delegate != null ? delegate.canLayout( graph ) : true;
  }
}
