package app.route.connector;

import java.util.Comparator;

import app.util.MathUtil;

/**
 * A comparator to order overlays by the x-coordinate of their position.
 */
class OverlayComparator implements Comparator 
{

	/**
	 * Compares two overlays by the x-coordinate of their position.
	 */
	public int compare(Object o1, Object o2)
	{
		// Only x is compared, so overlays with equal x compare as equal whatever their y.
		return MathUtil.compare(((RoutedItem) o1).getPosition().getX(), 
				((RoutedItem) o2).getPosition().getX());
	}
}
