/*
 * Base for items: holds an id, a stats record that subclasses copy via applyStats, doubly linked
 * list pointers and a current sound.
 */
package dark;

import pStats.cDarkItemStats;

import wildtangent.webdriver.WTAudioClip;

public abstract class Item {

	cDarkItemStats stats;
	
	boolean statsApplied;
	public Item p_next;
	public Item p_prev;
	
	public itemInfo	itemId;

	//----------------
	
	WTAudioClip currentSound;
	
	//-----------------------------
	
	public Item(int id) 
	{
		itemId = new itemInfo(id);
	}
	
	
	public abstract int applyStats();
	
	public void delete()
	{
		p_next = null;
		p_prev = null;
		itemId = null;
		currentSound = null;
	}
}
