package app.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its stages as one chain. Each stage delegates to the next, and the last one delegates to
 * this chain's own delegate.
 */
public class StageChain extends DelegatingLayoutStage {
	private List stages = new ArrayList();

	public StageChain() {
	}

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
	 * The links are rebuilt on every call, so stages added since the last run are included. The
	 * chain needs at least one stage, because getStage(size - 1) is always called.
	 */
	public boolean canLayout(AbstractGraphLayout layout) {
		int i = 0;
		if(0 < this.stages.size() - 1) {
			do {
				this.getStage(i).setDelegate(this.getStage(i + 1));
				++i;
				if(AbstractGraphLayout.guard != 0) {
					break;
				}
			} while(i < this.stages.size() - 1);
		}

		this.getStage(this.stages.size() - 1).setDelegate(this.getDelegate());
		return this.getStage(0).canLayout(layout);
	}

	public void doLayout(AbstractGraphLayout layout) {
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
		this.getStage(0).doLayout(layout);
	}

	private LayoutStage getStage(int i) {
		return (LayoutStage)this.stages.get(i);
	}
}
