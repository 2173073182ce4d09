/*
 * Collects items into two independent lists, each created on its first add, so a list stays null
 * until an item is added to it.
 */
package app.layout;

import java.util.ArrayList;

/**
 * Stores two lists of items.
 */
class TwoListCollector
{
	ArrayList firstList;
	ArrayList secondList;

	void addFirst(Object ci)
	{
		if(this.firstList == null)
		this.firstList = new ArrayList();
		this.firstList.add(ci);
	}
	
	void addSecond(Object ci)
	{
		if(this.secondList == null)
		this.secondList = new ArrayList();
		this.secondList.add(ci);
	}

	TwoListCollector() {
	}
}
