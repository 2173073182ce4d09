/*
 * Path source that appends to a GeneralPath, copies or reverses itself, and reads segments as
 * doubles or floats.
 */
package app.diagram;

import java.awt.geom.GeneralPath;

public interface PathBuilder {

	public int getSegmentCount();

	public void appendPath(GeneralPath gp);

	public PathBuilder duplicate();

	public PathBuilder reverse();

	public int readSegment(double[] data);

	public int readSegmentFloat(float[] data);
}
