package layout.kandinsky.compact;

/**
 * The stop flag the compaction loops test.
 */
class ControlFlags
{
	static boolean stop;
}
