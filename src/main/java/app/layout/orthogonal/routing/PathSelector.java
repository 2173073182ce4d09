package app.layout.orthogonal.routing;

import java.util.ArrayList;
import java.util.List;

import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Node2;
import app.graph.layout.CompositeLayouter;
import app.layout.AbstractGraphLayout;

/**
 * Offers the orthogonal paths an edge may take between two node boxes, and the boxes each node
 * takes up. A path starts on the border of the source box and ends on the border of the target
 * box. The candidates are the straight paths where the boxes face each other, the two paths with
 * one bend, the two with two bends through the middle of the gap between the boxes, and the four
 * that go around both boxes at the given distance.
 */
public class PathSelector
{
	/**
	 * The boxes the node takes up, its own box first: here only the node's rectangle.
	 */
	public List getBoxes(AbstractGraphLayout graph, Node2 node)
	{
		List boxes = new ArrayList();
		boxes.add(graph.getNodeRect(node));
		return boxes;
	}

	/**
	 * The candidate paths, as PointLists, in the order given above. Boxes that overlap can leave
	 * no candidate.
	 */
	public List getPaths(DoubleRect source, DoubleRect target, double distance)
	{
		Point2D2 s = source.getCenter();
		Point2D2 t = target.getCenter();
		List shapes = new ArrayList();
		double left = Math.max(source.x, target.x);
		double right = Math.min(source.getMaxX(), target.getMaxX());
		if (left < right)
			shapes.add(CompositeLayouter.simplify(points(new double[] {(left + right) / 2, s.y, (left + right) / 2, t.y})));
		double top = Math.max(source.y, target.y);
		double bottom = Math.min(source.getMaxY(), target.getMaxY());
		if (top < bottom)
			shapes.add(CompositeLayouter.simplify(points(new double[] {s.x, (top + bottom) / 2, t.x, (top + bottom) / 2})));
		// The Z-shapes of boxes that overlap or touch cannot leave both boxes, and their straight
		// path is one of the L-shapes.
		shapes.addAll(CompositeLayouter.shapes(s, t, source, target, distance));

		List paths = new ArrayList();
		for (int i = 0; i < shapes.size(); i++)
		{
			List path = (List)shapes.get(i);
			if (path.size() < 2)
				continue;
			int last = path.size() - 1;
			Point2D2 start = exit((Point2D2)path.get(0), (Point2D2)path.get(1), source);
			Point2D2 end = exit((Point2D2)path.get(last), (Point2D2)path.get(last - 1), target);
			if (start != null && end != null)
			{
				path.set(0, start);
				path.set(last, end);
				paths.add(new PointList(path));
			}
		}
		return paths;
	}

	/**
	 * The path of a self-loop: out of the right side, around the top right corner at the given
	 * distance, and back in at the top.
	 */
	public PointList getLoopPath(DoubleRect box, double distance)
	{
		return new PointList(CompositeLayouter.loopPath(box, new Point2D2(box.getMaxX(), box.y), distance));
	}

	private static List points(double[] coordinates)
	{
		List points = new ArrayList();
		for (int i = 0; i < coordinates.length; i += 2)
			points.add(new Point2D2(coordinates[i], coordinates[i + 1]));
		return points;
	}

	/**
	 * Where the segment from a point inside the box toward next leaves the box, or null when next
	 * does not lie beyond the box.
	 */
	private static Point2D2 exit(Point2D2 inside, Point2D2 next, DoubleRect box)
	{
		Point2D2 border = CompositeLayouter.exitPoint(inside, next, box);
		return border.x == next.x && border.y == next.y ? null : border;
	}
}
