/*
 * Read-only holder of an item's id, start, duration, kind and location. The constructor builds a
 * new Vector2 from the one passed in, but getLocation returns the stored instance.
 */
package app.layout;

public class TimedItem
{
	private int id;
	private double start;
	private double duration;
	private app.geom.Vector2 location;
	private byte kind;

	public TimedItem( int id, double start,
		app.geom.Vector2 where, byte kind, double duration )
	{
		this.id = id;
		this.start = start;
		this.location = new app.geom.Vector2( where );
		this.kind = kind;
		this.duration = duration;
	}

	public int getId()
	{
		return id;
	}

	public double getStart()
	{
		return start;
	}

	public app.geom.Vector2 getLocation()
	{
		return location;
	}

	public byte getKind()
	{
		return kind;
	}

	public double getDuration()
	{
		return duration;
	}
}
