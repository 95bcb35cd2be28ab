/*
 * Engine item holding mana and movement limits. With setData, the constructor only fetches a stats
 * record by item id, and applyStats later copies that record into the fields; otherwise fixed
 * defaults apply. recharge refills mana each tick, up to the maximum.
 */
package dark;

import pStats.cDarkItemStats;

public class I_Engine extends Item {
	
	float e_manaRecharge;
	float e_mana;
	float e_maxMana;
	float e_minVel;
	float e_maxVel;
	float e_turnVel;
	float e_acceleration;
	float e_strafeVel;

	//-------------------------------------------

	public I_Engine(int id, boolean setData)
	{
		super(id);
		if(setData)
			setData();
		else
		{
		   	e_manaRecharge  =   20;  
	    	e_maxMana       =   500;	
	    	e_mana          =   500;
	    	e_minVel        =   -15;
	    	e_maxVel        =   30;
	    	e_turnVel       =   275;
	    	e_acceleration  =   30;
	    	e_strafeVel     =   25;
		}
	}
	
	//------------------------------

	public int applyStats()	{
		if(statsApplied)
				return 1;
		// Returns -1 without a record and 0 while it is not yet valid, so the caller can retry;
		// returns 1 once applied.
		if(stats == null)
			return -1;
		if(stats.b_valid)
		{
			e_manaRecharge	= stats.f_recharge;
			e_maxMana		= stats.f_energy;
			e_mana			= stats.f_energy;
			e_minVel 		= stats.f_minvel;
			e_maxVel		= stats.f_maxvel;
			e_turnVel		= stats.f_turnvel;
			e_acceleration	= stats.f_accel;
			e_strafeVel		= stats.f_strafevel;
			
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
		if( e_manaRecharge == 0)
			return;

		// Scaled by the tick length; before applyStats succeeds on the setData path, the rate is 0
		// and this returns early.
		e_mana += (e_manaRecharge*statics.timingTick);
		
		if(e_mana > e_maxMana)
			e_mana = e_maxMana;
	}
	
}
