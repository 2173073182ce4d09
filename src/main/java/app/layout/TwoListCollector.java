package app.layout;

import java.util.ArrayList;

/**
 * Stores two lists of items.
 */
class TwoListCollector
{
	ArrayList firstList;
	ArrayList secondList;

	void addFirst(CollectedItem ci)
	{
		// Each list stays null until its first add, so readers must allow for null.
		if(this.firstList == null)
		this.firstList = new ArrayList();
		this.firstList.add(ci);
	}
	
	void addSecond(CollectedItem ci)
	{
		if(this.secondList == null)
		this.secondList = new ArrayList();
		this.secondList.add(ci);
	}

	private TwoListCollector() {
	}

	TwoListCollector(CollectorOwner owner) {
		this();
	}
}
