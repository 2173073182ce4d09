/*
 * Records a painter's offset when built. begin moves the painter to offset zero and activates it,
 * and end puts the recorded offset back. The start getters report the recorded values, which never
 * change.
 */
package app.diagram;

import app.util.StartPosition;

final class ViewPointState implements StartPosition, Phase
{

    private final double startX;
    private final double startY;
    private final Painter painter;
    private final ViewAnimation owner;

    ViewPointState(ViewAnimation painter, Painter paintNode)
    {
        this.owner = painter;
        this.startX = paintNode.getOffsetX();
        this.startY = paintNode.getOffsetY();
        this.painter = paintNode;
    }

    public double getStartX()
    {
        return this.startX;
    }

    public double getStartY()
    {
        return this.startY;
    }
    
    public void begin()
    {
        painter.setOffset(0, 0);
        painter.setActive(true);
    }
    
    public void end()
    {
        painter.setOffset(startX, startY);
    }

}
