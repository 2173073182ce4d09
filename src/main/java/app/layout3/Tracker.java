package app.layout3;

/**
 * Values shared by the stages of a series-parallel layout.
 */
class Tracker
{
	/**
	 * Flag the loops of the placement test to stop early; it keeps its
	 * default.
	 */
	static int marker;

	/**
	 * Default key of the data provider that marks the edge labels to place
	 * after the layout.
	 */
	static Object defaultKey = "app.layout3.Tracker.defaultKey";
}
