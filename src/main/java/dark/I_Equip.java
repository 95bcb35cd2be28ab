/*
 * Equipment item whose only value is a cargo resource amount, copied from its stats record by
 * applyStats with the same -1, 0 and 1 results as the other items.
 */
package dark;

import pStats.cDarkItemStats;

public class I_Equip extends Item {
	
	float cargo_res;

	public I_Equip(int id, boolean setData)
	{
		super(id);
		if(setData)
			setData();
		else
		{
		    cargo_res    =   0;
		}
	}

	//-----------------------------------------------------
	
	public int applyStats()	{
		
		if(statsApplied)
			return 1;
		if(stats == null)
			return -1;
		if(stats.b_valid)
		{
			cargo_res		= stats.f_resources;
	        statsApplied = true;
	        return 1;
		}
		else
			return 0;

	}
	
	//------------------------------
	
	void setData()
	{
		stats = (cDarkItemStats) statics.parent.statistics.getStatsRef("pStats.cDarkItemStats","items.wdat" , itemId.id+"");
	}
}
