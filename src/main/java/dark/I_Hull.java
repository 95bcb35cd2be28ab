/*
 * Ship hull item. Hit points, resources, mass factor and model name come from the stats record
 * through applyStats. For ids 601 to 604, setData also reads a bounding box from script settings
 * and hard-codes the engine and primary weapon mount points. Each such id sets the primary weapon
 * count, which sizes two parallel arrays: one offset and one direction per weapon. Any other id
 * leaves the counts at 0 and the arrays null.
 */
package dark;

import pStats.cDarkItemStats;

import util.XYZ_Vector;

public class I_Hull extends Item {
	
	/**
	 * Number of primary weapons; it sets the length of h_weaponOffsets and h_weaponDirs.
	 */
	public int	h_numPriWeaps; 
	int 		h_numSecWeaps;
    int			h_numSimulSecWeaps;
    float       h_resources;
    int         h_maxResources;
	float		h_hp;
    float       h_maxHp; 
    float       h_massAdjustment;
    /**
     * One direction value per primary weapon, indexed like h_weaponOffsets.
     */
    float[]		h_weaponDirs;
    XYZ_Vector[]h_weaponOffsets;
    XYZ_Vector	h_engineOffset;
    int         h_numParts;

    String[][]  h_partTextures;
    String      h_modelName;

    /**
     * Bounding box corners, filled from script settings only for ids 601 to 604.
     */
    XYZ_Vector BBoxMin = new XYZ_Vector();
    XYZ_Vector BBoxMax = new XYZ_Vector();

    
	//------------------------------------------
	
	public I_Hull(int id, boolean setData)
	{
		super(id);
        // These defaults are set before setData and stay in force until applyStats succeeds.
        h_modelName = "";
        h_maxHp   =   100;
        h_hp    =   100;
        h_maxResources = 150;
        h_massAdjustment = 1;
        
		if(setData)
			setData();
	}
	
	//------------------------
	
	public int applyStats()
	{
		if(statsApplied)
			return 1;
		
		if(stats == null)
			return -1;
		if(stats.b_valid)
		{
			h_maxHp= stats.f_hp;
			h_hp= stats.f_hp;
            // The float resource stat is truncated to int; h_resources itself is not set here.
            h_maxResources = (int) stats.f_resources;
            h_massAdjustment = stats.f_massadjust;

            h_modelName = stats.s_model;

	        statsApplied = true;
	        
	        return 1;
		}
		else
			return 0;
		
	}
	
	//-----------------------------
	public void setData() 
	{
		stats = (cDarkItemStats) statics.parent.statistics.getStatsRef("pStats.cDarkItemStats","items.wdat" , itemId.id+"");

        // get bbox data..
        try
        {
            switch(itemId.id)
            {
                case 601:
                case 602:
                case 603:
                case 604:
                {
                   // get the bbox information from the data file
                    if ( (itemId.id >= 601) && (itemId.id <= 604) && (statics.darkScript != null)) {
                      
                      // Settings are read per ship number id - 600, so id 603 reads
                      // /Ships/Ship3/minX. Float.valueOf throws on text it cannot parse; the catch
                      // prints the error and keeps the components already read.
                      BBoxMin.x = Float.valueOf(statics.darkScript.getScriptSetting("/Ships/Ship"+(itemId.id-600)+"/minX"));
                      BBoxMin.y = Float.valueOf(statics.darkScript.getScriptSetting("/Ships/Ship"+(itemId.id-600)+"/minY"));
                      BBoxMin.z = Float.valueOf(statics.darkScript.getScriptSetting("/Ships/Ship"+(itemId.id-600)+"/minZ"));
                      
                      BBoxMax.x = Float.valueOf(statics.darkScript.getScriptSetting("/Ships/Ship"+(itemId.id-600)+"/maxX"));
                      BBoxMax.y = Float.valueOf(statics.darkScript.getScriptSetting("/Ships/Ship"+(itemId.id-600)+"/maxY"));
                      BBoxMax.z = Float.valueOf(statics.darkScript.getScriptSetting("/Ships/Ship"+(itemId.id-600)+"/maxZ"));
                    }     
                }
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }
		
		// Each case runs inside its own try; the break inside the try leaves the switch, so the
		// break after the catch runs only when an exception was thrown.
		switch(itemId.id)
		{
		case 601: {
            try 
            {
                h_numPriWeaps = 1;
                h_numSecWeaps = 3;
                h_numSimulSecWeaps = 1;

                h_engineOffset = new XYZ_Vector(0.036f, 0.502f, -0.977f);

                // The loop fills slot i through the inner switch, so adding a weapon means raising
                // the count and adding a matching case.
                h_weaponOffsets = new XYZ_Vector[h_numPriWeaps];
                h_weaponDirs = new float[h_numPriWeaps];

                for (int i = 0; i < h_numPriWeaps; i ++)
                {
                    h_weaponOffsets[i] = new XYZ_Vector();

                    switch (i)
                    {
                       case 0:
                       {
                           h_weaponOffsets[i].setTo (0.023f, -0.014f, 1.06f);
                           h_weaponDirs[i] = 0.0f;
                           break;
                       }
                    }
                }
                break;
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
            break;
        }

        case 602: {
           try 
           {
               h_numPriWeaps = 4;
               h_numSecWeaps = 3;
               h_numSimulSecWeaps = 1;

               h_engineOffset = new XYZ_Vector(0.0f, -0.25f, -1.115f);

               h_weaponOffsets = new XYZ_Vector[h_numPriWeaps];
               h_weaponDirs = new float[h_numPriWeaps];

               for (int i = 0; i < h_numPriWeaps; i ++)
               {
                   h_weaponOffsets[i] = new XYZ_Vector();

                   switch (i)
                   {
                      case 0:
                      {
                          h_weaponOffsets[i].setTo (-3.03f, 0.0f, 0.93f);
                          h_weaponDirs[i] = 0.0f;
                          break;
                      }

                      case 1:
                      {
                          h_weaponOffsets[i].setTo (-1.94f, 0.0f, 3.18f);
                          h_weaponDirs[i] = 0.0f;
                          break;
                      }

                      case 2:
                      {
                          h_weaponOffsets[i].setTo (1.68f, 0.0f, 3.23f);
                          h_weaponDirs[i] = 0.0f;
                          break;
                      }

                      case 3:
                      {
                         h_weaponOffsets[i].setTo (2.84f, 0.0f, 1.09f);
                         h_weaponDirs[i] = 0.0f;
                         break;
                      }
                   }
               }
               break;
           }
          catch(Exception e)
          {
        	  e.printStackTrace();
          }
          break;
       }

		case 603: {

            try 
            {
                h_numPriWeaps = 3;
                h_numSecWeaps = 3;
                h_numSimulSecWeaps = 2;

                h_engineOffset = new XYZ_Vector(0.0f, 0.505f, -1.07f);

                h_weaponOffsets = new XYZ_Vector[h_numPriWeaps];
                h_weaponDirs = new float[h_numPriWeaps];

                for (int i = 0; i < h_numPriWeaps; i ++)
                {
                    h_weaponOffsets[i] = new XYZ_Vector();

                    switch (i)
                    {
                       case 0:
                       {
                          h_weaponOffsets[i].setTo (-2.76f, 0.045f, 1.75f);
                          h_weaponDirs[i] = -10.0f;
                          break;
                       }

                       case 1:
                       {
                          h_weaponOffsets[i].setTo (0.0f, 0.045f, 1.73f);
                          h_weaponDirs[i] = 0.0f;
                          break;
                       }

                       case 2:
                       {
                           h_weaponOffsets[i].setTo (2.83f, 0.045f, 1.71f);
                           h_weaponDirs[i] = 10.0f;
                           break;
                       }
                    }
                }
                break;
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
            break;
        }

        case 604: {

            try 
            {
                h_numPriWeaps = 4;
                h_numSecWeaps = 3;
                h_numSimulSecWeaps = 1;

                h_engineOffset = new XYZ_Vector(0.0f, -1.07f, -0.43f);

                h_weaponOffsets = new XYZ_Vector[h_numPriWeaps];
                h_weaponDirs = new float[h_numPriWeaps];

                for (int i = 0; i < h_numPriWeaps; i ++)
                {
                    h_weaponOffsets[i] = new XYZ_Vector();

                    switch (i)
                    {
                       case 0:
                       {
                          h_weaponOffsets[i].setTo (-2.46f, -0.53f, 3.63f);
                          h_weaponDirs[i] = 1.0f;
                          break;
                       }

                       case 1:
                       {
                          h_weaponOffsets[i].setTo (2.46f, -0.53f, 3.63f);
                          h_weaponDirs[i] = -1.0f;
                          break;
                       }

                       case 2:
                       {
                           h_weaponOffsets[i].setTo (-1.05f, -0.136f, -1.55f);
                           h_weaponDirs[i] = 180.0f;
                           break;
                       }

                       case 3:
                       {
                          h_weaponOffsets[i].setTo (1.05f, -0.136f, -1.55f);
                          h_weaponDirs[i] = 180.0f;
                          break;
                       }
                    }
                }
                break;
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
            break;
        }   
		}
	}
	
	//----------------------------
	
	public void delete()
	{
		// Clears only hull data and does not call Item.delete, so the list links, id and sound
		// reference remain set.
		h_modelName = "";
		h_partTextures = null;
	}
	
	
}
