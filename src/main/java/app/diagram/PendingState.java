/*
 * Carries a source item, a target item and two flags, all given to its constructor.
 */
package app.diagram;

final class PendingState
{
	SourceItem first;
	TargetItem second;
	boolean flagD;
	boolean flagS;

	PendingState(SourceItem first, TargetItem second, boolean f1, boolean f2)
	{
		this.first = first;
		this.second = second;
		this.flagD = f1;
		this.flagS = f2;
	}
}
