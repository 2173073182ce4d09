/*
 * Numeric codes for compaction direction, priority, mode and state, plus side indices N, E, S and
 * W into four-element per-side arrays.
 */
package layout.kandinsky.compact;

public interface CompactorConstants 
{
	short DIRECTION_NONE = 0;
	short DIRECTION_UP = 1;
	short DIRECTION_DOWN = 2;
	short DIRECTION_LEFT = 3;
	short DIRECTION_RIGHT = 4;	
	
	short PRIORITY_LOW = 0, MODE_ZERO = 0, STATE_OFF = 0;
	short PRIORITY_NORMAL = 1, MODE_ONE = 1, STATE_ON = 1;
	short PRIORITY_HIGH = 2, MODE_TWO = 2;
	short PRIORITY_URGENT = 3;
	short PRIORITY_CRITICAL = 4;
	
	int W = 3, N = 0, E = 1, S = 2;	
}
