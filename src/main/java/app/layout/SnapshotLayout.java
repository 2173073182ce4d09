/*
 * Keeps fixed port end points in place across a delegate layout. For each edge, the source point
 * is recorded when its source constraint is fixed, and the target point likewise. Once every edge
 * is recorded the delegate runs, and a second walk writes the recorded points back. Ends without a
 * fixed constraint, or missing from either constraint map, keep whatever the delegate produced.
 */
package app.layout;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.NodeMap;
import app.util.Maps;

public class SnapshotLayout extends DelegatingLayoutStage
{
    public boolean canLayout(AbstractGraphLayout graph)
    {
        return true;
    }
    
    public void doLayout(AbstractGraphLayout graph)
    {
    	int gl = AbstractGraphLayout.guard;
        // Either map may be absent; that end is then never recorded.
        NodeMap srcPorts = graph.getMap(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
        NodeMap tgtPorts = graph.getMap(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
        EdgeMap srcPoints = Maps.createEdgeMap();
        EdgeMap tgtPoints = Maps.createEdgeMap();
        EdgeCursor ec = graph.getEdgeCursor();
        Edge edge = null;
        // ps is reused: in the restore walk it holds the current edge's recorded source point.
        Object ps = null;
        boolean restoring;

        // remember the end points of fixed port constraints, run the delegate, then put them back
        while(true)
        {
        	if(ec.ok())
        	{
        		edge = ec.edge();
        		ps = srcPorts;
                if(gl != 0)
                {
                	restoring = true;
                	break;
                }
                
                if(srcPorts != null)
                	{
                    FixableFlag fl = (FixableFlag)srcPorts.get(edge);
                    if(fl != null && fl.isFixed())
                    	{
                       srcPoints.put(edge, graph.getSourcePoint(edge));
                    	}
                	}
                if(tgtPorts != null)
                {
                	FixableFlag fl = (FixableFlag)tgtPorts.get(edge);
                	if(fl != null && fl.isFixed())
                	{
                		tgtPoints.put(edge, graph.getTargetPoint(edge));
                	}
                }
                ec.next();
                if(gl == 0)
                	continue;
        	}
            // A fresh cursor restarts the walk over the edges after the delegate.
            doLayoutDelegate(graph);
            ec = graph.getEdgeCursor();
            restoring = false;
            break;
        }

        // Alternates two steps per edge: fetching its recorded source point sets restoring, and
        // writing both ends and advancing the cursor clears it.
        while(true)
        {
        	if(restoring)
        	{
        		Point2D2 sp = (Point2D2)ps;
        		if(sp != null)
        		{
        			// A null point means that end was not recorded, so the delegate's point stays.
        			graph.setSourcePoint(edge, sp);
        		}
        		Point2D2 pt = (Point2D2)tgtPoints.get(edge);
        		if(pt != null)
        		{
        			graph.setTargetPoint(edge, pt);
        		}
        		ec.next();
        		if(gl == 0)
        		{
        			restoring = false;
        			continue;
        		}
        	}
        	else if(ec.ok())
        	{
        		edge = ec.edge();
        		ps = srcPoints.get(edge);
        		restoring = true;
        		continue;
        	}
        	return;
        }
    }

}
