package app.layout3;

import app.layout.AbstractGraphLayout;
import app.layout.Keys;

/**
 * Lays out a graph from its single source at the top to its single sink at
 * the bottom: parts joined in series lie one below the other and parts
 * joined in parallel side by side, with orthogonal edge routes. A graph that
 * is not series-parallel is laid out as its largest series-parallel part
 * found, and its other edges are routed around the nodes afterwards. With
 * balanced set the layout places the edge labels as well.
 */
public class SeriesParallelLayouter extends BuildSettings implements Keys
{
	public boolean canLayout(AbstractGraphLayout graph)
	{
		return true;
	}

	public void doLayout(AbstractGraphLayout graph)
	{
		if (graph.isEmpty())
		{
			return;
		}
		LabelLayoutStage labelStage = new LabelLayoutStage();
		if (new Guard().check(graph))
		{
			labelStage.setDelegate(new DecompositionPlacer(this, labelStage, null));
		}
		else
		{
			GraphLayout reduction = new GraphLayout();
			reduction.setDelegate(new DecompositionPlacer(this, labelStage, reduction));
			labelStage.setDelegate(reduction);
		}
		labelStage.doLayout(graph);
	}
}
