package app.layout;

import app.util.DataProviders;

/**
 * Layout stage that checks the node sizes of a graph once before running
 * the core layout of a {@link NodeSizeValidator}.
 */
class NodeSizeCheckingLayouter implements LayoutStage
{
  private AbstractLayouter validator;


  NodeSizeCheckingLayouter(AbstractLayouter validator)
  {
    this.validator = validator;
  }


  /**
   * Checks the node sizes unless the graph is already marked as checked,
   * then runs the core layout. A marker set here is removed again after
   * the core layout has finished.
   * @param graph the graph to be processed.
   */
  public void doLayout(AbstractGraphLayout graph)
  {
    // Records whether this call set the marker, so only the call that set it removes it. Nested
    // stages find the marker and skip the repeated size check.
    boolean remove = false;
    if( graph.getDataProvider("y.layout.CANONIC_MULTI_STAGE_LAYOUTER_NODE_SIZE_CHECKED_DPKEY") == null )
    {
      remove = true;
      AbstractLayouter.checkNodeSizes(validator,graph);
      graph.setDataProvider("y.layout.CANONIC_MULTI_STAGE_LAYOUTER_NODE_SIZE_CHECKED_DPKEY", DataProviders.constant(Boolean.TRUE));
    }
    validator.layoutCore(graph);
    if( remove )
      graph.removeDataProvider("y.layout.CANONIC_MULTI_STAGE_LAYOUTER_NODE_SIZE_CHECKED_DPKEY");
  }



  /**
   * The delegate is the layouter whose core layout this stage runs.
   */
  public Keys getDelegate()
  {
    return validator;
  }

  /**
   * Only a layouter with a core layout, a NodeSizeValidator, can be the delegate.
   */
  public void setDelegate(Keys delegate)
  {
    if( !(delegate instanceof AbstractLayouter) )
      throw new IllegalArgumentException("The delegate must be a NodeSizeValidator: " + delegate);
    validator = (AbstractLayouter) delegate;
  }

  /**
   * Checks if this layout algorithm can process a given graph instance.
   * If this method returns <code>false</code> then the {@link #doLayout}
   * method should not be called.
   * @param graph the graph to be processed.
   */
  public boolean canLayout(AbstractGraphLayout graph)
  {
    // The marker is never set here. An IllegalArgumentException from the size check means false;
    // any other exception propagates.
    if( graph.getDataProvider("y.layout.CANONIC_MULTI_STAGE_LAYOUTER_NODE_SIZE_CHECKED_DPKEY") == null )
    {
      try
      {
        AbstractLayouter.checkNodeSizes(validator, graph);
      }
      catch(IllegalArgumentException e)
      {
        return false;
      }
    }
    // Reached without a size check when the marker is already registered.
    return validator.canLayoutCore(graph);
  }
}
