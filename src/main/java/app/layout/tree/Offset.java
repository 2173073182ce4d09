/*
 * Holds an offset value and two port lists, target and source, tied to an OffsetContext. The
 * constructors chain: the dummy variant starts from two empty lists and a zero offset, then adds
 * one port entry to each list.
 */
package app.layout.tree;

import app.graph.Node2;
import app.graph.ItemList;

/**
 * Encapsulates routing information for an offset.
 */
class Offset
{
  /**
   * Creates a new Offset.
   */
  Offset(OffsetContext context)
  {
    this(context, new ItemList(), new ItemList(), 0.0d);
  }


  /**
   * Creates a new Offset.
   */
  Offset(OffsetContext context, Node2 oppositeDummy)
  {
    this(context);
    
    // Each list gets its own NodeOffset instance, built from half the dummy's width as laid out in
    // the context. For example, a width of 40 gives 20.
    NodeOffset no = new NodeOffset(
      OffsetContext.layoutOf(context).getWidth(oppositeDummy) / 2.0d,
      0.0d);
    targetPorts.add(no);
    
    no = new NodeOffset(
      OffsetContext.layoutOf(context).getWidth(oppositeDummy) / 2.0d,
      0.0d);
    sourcePorts.add(no);
  }

  
  /**
   * Creates a new Offset.
   */
  Offset(
    OffsetContext context,
    ItemList targetPorts,
    ItemList sourcePorts,
    double offset)
  {
    this.owner = context;

    this.targetPorts = targetPorts;
    this.sourcePorts = sourcePorts;

    this.offset = offset;
  }

  /**
   * Only the offset value is printed; the port lists and the owner are left out.
   */
  public String toString()
  {
    return new StringBuffer().append("offset=").append(offset).toString();
  }

  
  double offset;
  ItemList sourcePorts;
  ItemList targetPorts;
  
  
  private final OffsetContext owner;
}
