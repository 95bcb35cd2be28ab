/*
 * Shield item whose hit points and recharge rate are copied from its stats record by applyStats;
 * recharge then refills the shield each tick.
 */
package dark;

import pStats.cDarkItemStats;

public class I_Shield extends Item {

	float s_shieldHp;
	float s_maxShieldHp;
	float s_shieldRecharge;
	

	public I_Shield(int id, boolean setData)
	{
		super(id);
		if(setData)
			setData();
		else
		{
			s_shieldRecharge   = 0;
			s_shieldHp         = 0;
			s_maxShieldHp      = 0;
		}
	}
	
	//-------------------------------------------

	public int applyStats()	{
		if(statsApplied)
			return 1;
		
		if(stats == null)
			return -1;
		
		if(stats.b_valid)
		{
			s_shieldRecharge = stats.f_recharge;
			s_shieldHp		 = stats.f_hp;
			s_maxShieldHp	 = stats.f_hp;
			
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
	
	//-------------------------------------
	
	public void recharge()
	{
		if( s_shieldRecharge == 0)
			return;

		// The gain scales with the tick length and is capped at the maximum; before stats apply,
		// the rate is 0 and this returns early.
		s_shieldHp += (s_shieldRecharge*statics.timingTick);
		
		if(s_shieldHp > s_maxShieldHp)
			s_shieldHp = s_maxShieldHp;
	}
}
