/*
 * Stage that runs a list of stages as one. Before each check or run, it links every stage to the
 * next and the last stage to the chain's own delegate, then calls the first stage. Stages can be
 * added at either end between runs.
 */
package app.layout;

import java.util.ArrayList;
import java.util.List;

public class StageChain extends DelegatingLayoutStage {
	/**
	 * Kept in run order; getStages returns this live list, so changes made through it take effect
	 * on the next call.
	 */
	private List stages = new ArrayList();

	public StageChain() {
	}

	/**
	 * Builds a two-stage chain in which first hands over to last.
	 */
	public StageChain(LayoutStage first, LayoutStage last) {
		this();
		this.stages.add(first);
		this.stages.add(last);
	}

	public void addFirst(LayoutStage stage) {
		this.stages.add(0, stage);
	}

	public List getStages() {
		return this.stages;
	}

	public void addLast(LayoutStage stage) {
		this.stages.add(stage);
	}

	/**
	 * The links are rebuilt on every call, so stages added since the last run are included. A
	 * chain without stages runs its own delegate.
	 */
	public boolean canLayout(AbstractGraphLayout layout) {
		if(this.stages.isEmpty()) {
			return this.canLayoutDelegate(layout);
		}
		int i = 0;
		// With n stages, this links stage 0 to stage 1 up to stage n-2 to stage n-1; a single
		// stage needs no links and gets only the delegate hand-off below.
		if(0 < this.stages.size() - 1) {
			do {
				this.getStage(i).setDelegate(this.getStage(i + 1));
				++i;
				if(AbstractGraphLayout.guard != 0) {
					break;
				}
			} while(i < this.stages.size() - 1);
		}

		// The last stage's delegate is overwritten here, so a delegate set on that stage directly
		// is replaced.
		this.getStage(this.stages.size() - 1).setDelegate(this.getDelegate());
		return this.getStage(0).canLayout(layout);
	}

	public void doLayout(AbstractGraphLayout layout) {
		if(this.stages.isEmpty()) {
			this.doLayoutDelegate(layout);
			return;
		}
		int i = 0;
		if(0 < this.stages.size() - 1) {
			do {
				this.getStage(i).setDelegate(this.getStage(i + 1));
				++i;
				if(AbstractGraphLayout.guard != 0) {
					return;
				}
			} while(i < this.stages.size() - 1);
		}

		this.getStage(this.stages.size() - 1).setDelegate(this.getDelegate());
		// Only the first stage is called here, and later stages run only when each stage passes
		// control on to its delegate.
		this.getStage(0).doLayout(layout);
	}

	private LayoutStage getStage(int i) {
		return (LayoutStage)this.stages.get(i);
	}
}
