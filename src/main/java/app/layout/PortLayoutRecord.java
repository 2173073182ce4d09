/*
 * Mutable layout record for one port or label: the Generator that owns it, a free model parameter,
 * its geometry and an associated node. The DoubleRect constructor wraps the rectangle in a new
 * Geometry, while the other constructor keeps the given Geometry as is. The model-style accessors
 * forward to the owner and data accessors, and getBoundingRect is derived from the current
 * geometry each time it is called.
 */
package app.layout;

import app.geom.DoubleRect;
import app.geom.Geometry;
import app.graph.Node2;

public class PortLayoutRecord implements NodeLabelLayout
  {
    private Generator owner;
    private Geometry position;
    private Node2 offset;
    private Object data;

    public PortLayoutRecord(Generator owner, Object data, DoubleRect boundingRect, Node2 position)
      {
        this.owner = owner;
        this.data = data;
        this.offset = position;
        this.position = new Geometry(boundingRect);
      }

    public PortLayoutRecord(Generator owner, Object data, Geometry position, Node2 offset)
      {
        this.owner = owner;
        this.data = data;
        this.position = position;
        this.offset = offset;
      }

    public DoubleRect getBoundingRect()
      {
        return this.position.getBounds();
      }

    public Geometry getPosition()
      {
        return this.position;
      }

    public Generator getOwner()
      {
        return this.owner;
      }

    public void setData(Object s)
      {
        this.data = s;
      }

    public Object getData()
      {
        return this.data;
      }

    public Node2 getOffset()
      {
        return this.offset;
      }

    public Geometry getBounds()
      {
        return getPosition();
      }

    public void setGeometry(Geometry position)
      {
        this.position = position;
      }

    public Generator getModel()
      {
        return getOwner();
      }

    public Object getModelParameter()
      {
        return getData();
      }

    public void setModelParameter(Object parameter)
      {
        setData(parameter);
      }
  }
