/*
 * Holds the game's shared visual and audio resources and recycles frequently spawned objects
 * through pools, so that each effect does not have to be created fresh. loadStuff is a
 * step-by-step loader that is called repeatedly and advances one stage per call. The getb_ methods
 * build projectile and effect bitmaps the first time they are asked for and cache them. getItem
 * and the get/put pairs hand out pooled projectiles, missiles, lights, shadows, groups and
 * resources. Actors are kept per file path in ActorList pools that flagActorListsNonCurrent,
 * loadActor and trimActorLists prune in a mark-and-sweep pattern; killEmAll and purgeStacks tear
 * the pools down.
 */
package dark;

import java.util.Enumeration;
import java.util.Hashtable;

import pStats.cDarkItemStats;

import util.ArrayList;
import util.XYZ_Vector;

import wildtangent.webdriver.WTActor;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTSurfaceShader;

public class commonAssets
{
	/**
	 * Guard for initNews so that it runs only once until killEmAll sets it back to false.
	 */
	boolean initialized = false;
	/**
	 * Index of the next loadStuff stage. It is 0..8 for the real stages, and any higher value
	 * takes the default branch that finishes loading.
	 */
	private int iLoadingState = 0;
	private boolean bLoadingDone = false;
	private boolean bFontsLoaded;
	//fx stuff
	WTModel m_debris1;
	WTModel m_debris2;
	WTModel m_debris3;
	WTModel m_spark, m_sparkFlare, m_TEMP;
	public WTBitmap b_shadowBitmap;
	private WTBitmap b_contrailBitmap;
	private WTBitmap b_charredFleshBitmap;
	private WTBitmap b_sparkBitmap;
	private WTBitmap b_alienMassDriverBitmap;
	private WTBitmap b_pulseBitmap;
	private WTBitmap b_alienPulseBitmap;
	private WTBitmap b_plasmoidBitmap;
	private WTBitmap b_beamlaserBitmap;
	private WTBitmap b_vulcanFlameBitmap;
	private WTBitmap b_lightningBitmap;
	WTBitmap b_flashBitmap;
	WTBitmap[] ba_Flares;
	WTBitmap[] ba_explosionBitmapArray;
	WTBitmap b_gravitonParticle;
	private WTBitmap b_phasefieldBitmap;
	private WTBitmap b_poisongasParticle;
	private WTBitmap b_nukeringBitmap;
	//end fx stuff
	I_Weapon w_mine;
	private ArrayList s_contrails;
	private ArrayList s_pLights;
	private ArrayList s_resources;
	private ArrayList s_groups;
	private ArrayList s_shadows;
	private ArrayList s_hpBars;
	private ArrayList s_alienPulseLaserStack;
	private ArrayList s_pulseLaserStack;
	private ArrayList s_alienMassDriverStack;
	private ArrayList s_plasmoidStack;
	private int numUltraWeaponsToPrecreate;
	private Hashtable actorsTable;
	ArrayList s_fx_Sparks;
	ArrayList s_fx_Gravitons;
	private int numMissilesToPrecreate;
	/**
	 * One pool per missile-type item: index n holds recycled objects for item id 201+n, so index 0
	 * is id 201 and index 8 is id 209.
	 */
	ArrayList s_missilesStack[];
	ArrayList s_debrisStack;
	fx_explosion explosion;
	public TFONT fntMedium, fntSmall;
	public TFONT fntGreys[];
	public TFONT fntBlues[];
	/**
	 * Decides lazily whether surface shaders are used. 0 means not yet checked, 1 means the
	 * runtime reports version 2.1 or later and shaders are used, and 2 means plain textures are
	 * used.
	 */
	private int i_shaders = 0;
	/**
	 * Caches one surface shader per projectile bitmap, so models that share a bitmap also share a
	 * shader.
	 */
	private Hashtable shaders;
	
	/**
	 * Does one loading stage per call and returns true only after every stage has run, so callers
	 * poll it, for example once per frame. With stages 0..8, the tenth call reaches the default
	 * branch and returns true. After that, each call returns true at once.
	 */
	public boolean loadStuff()
	{
		if(bLoadingDone)
			return bLoadingDone;
		
		try 
		{
			// Later stages depend on earlier ones. Stages 3 and 4 texture m_TEMP, which is built
			// in stage 1, and stages 6 and 7 use the Ship created in stage 5. The stages therefore
			// must not be reordered.
			switch(iLoadingState)
			{
				case 0: //load shared model data (and textures)
					try 
					{
						// Each debris model and texture path comes from a script setting, and all
						// three are scaled uniformly by 2.5 before the scale is fixed with
						// setScaleTare.
						m_debris1 = statics.parent.assets.getModel(statics.darkScript.getScriptSetting("/Debris/1/model"), "debris");
						m_debris2 = statics.parent.assets.getModel(statics.darkScript.getScriptSetting("/Debris/2/model"), "debris");
						m_debris3 = statics.parent.assets.getModel(statics.darkScript.getScriptSetting("/Debris/3/model"), "debris");
						m_debris1.setTexture(statics.parent.assets.getBitmap(statics.darkScript.getScriptSetting("/Debris/1/texture")));
						m_debris2.setTexture(statics.parent.assets.getBitmap(statics.darkScript.getScriptSetting("/Debris/2/texture")));
						m_debris3.setTexture(statics.parent.assets.getBitmap(statics.darkScript.getScriptSetting("/Debris/3/texture")));
						m_debris1.setAbsoluteScale(2.5f,2.5f,2.5f); 
						m_debris2.setAbsoluteScale(2.5f,2.5f,2.5f); 
						m_debris3.setAbsoluteScale(2.5f,2.5f,2.5f);
						m_debris1.setScaleTare(); 
						m_debris2.setScaleTare(); 
						m_debris3.setScaleTare();
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				break;
				case 1:
					try
					{
						b_sparkBitmap = statics.parent.Wt.createBitmap(statics.darkScript.getScriptSetting("/Effects/spark/texture"), statics.READ_TYPE);
						WTBitmap b_alpha = statics.parent.Wt.createBitmap(statics.darkScript.getScriptSetting("/Effects/spark/alpha"), statics.READ_TYPE);
						b_sparkBitmap.setTextureOpacityMask(b_alpha);
						m_spark = statics.parent.assets.getModel(statics.darkScript.getScriptSetting("/Effects/spark/model"));
						m_spark.setTexture(b_sparkBitmap);
						m_spark.setAbsoluteScale(0.07f,0.07f,0.07f);
						m_sparkFlare = statics.parent.Wt.createPlane(0.5f, 0.5f, false, 0, 0, 1);
						m_sparkFlare.setName("spark flare model");
						WTBitmap b_flareTexture = statics.parent.Wt.createBlankBitmap(16,16);
						b_flareTexture.setName("spark flare texture");
						b_flareTexture.setColor(200,200,100);
						WTBitmap b_alpha2 = statics.parent.Wt.createBitmap(statics.darkScript.getScriptSetting("/Effects/spark/flareAlpha"), statics.READ_TYPE);
						b_flareTexture.setTextureOpacityMask(b_alpha2);
						m_sparkFlare.setTexture(b_flareTexture);
						m_sparkFlare.setMaterial(255,255,255,0,0,0,0);
						//gravitons
						m_TEMP = statics.parent.Wt.createPlane(1f, 1f, false, 0, 0, 1);
						b_gravitonParticle = statics.parent.Wt.createBlankBitmap(16,16);
						b_gravitonParticle.setColor(10,100,255);
						b_gravitonParticle.setTextureOpacityMask(b_alpha2);
						m_TEMP.setTexture(b_gravitonParticle);
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				break;
				case 2: //load projectile bitmaps
					try 
					{
						// Flashlaser shot art comes from item 209's stats rather than from the
						// script.
						cDarkItemStats w_item = (cDarkItemStats)statics.parent.statistics.getStatsRef("pStats.cDarkItemStats", "items.wdat", "209"); //flashlaser
						// When the stats are not valid, the decrement below cancels the increment
						// at the end of loadStuff, so this same stage is tried again on the next
						// call instead of being skipped.
						if(w_item.b_valid)
						{
							b_flashBitmap = statics.parent.Wt.createBitmap(w_item.s_shotTexture, statics.READ_TYPE);
							WTBitmap b_alpha = statics.parent.Wt.createBitmap(w_item.s_shotAlpha, statics.READ_TYPE);
							b_flashBitmap.setTextureOpacityMask(b_alpha);
						}
						else
							iLoadingState--;
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				break;
				case 3: //load explosions
					try{
						// The number of explosion textures is the number of children under the
						// script node. With 3 children, the array has length 3 and the loop below
						// fills indices 2, 1 and 0 from "/Textures/Explosions/2", then "/1", then
						// "/0".
						int i = statics.darkScript.getScriptChildCount("/Textures/Explosions");
						ba_explosionBitmapArray = new WTBitmap[i];
						for(--i;i>=0;i--)
						{
							ba_explosionBitmapArray[i] = statics.parent.Wt.createBitmap(statics.darkScript.getScriptSetting("/Textures/Explosions/"+i+"/image"),
										   				  statics.READ_TYPE);
							WTBitmap alpha = statics.parent.Wt.createBitmap(statics.darkScript.getScriptSetting("/Textures/Explosions/"+i+"/alpha"),
									  								  statics.READ_TYPE);
							ba_explosionBitmapArray[i].setTextureOpacityMask(alpha);
							m_TEMP.setTexture(ba_explosionBitmapArray[i]);
						}
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				break;
				case 4: //load fx bitmaps
					try
					{
						// The flare array has a single slot, so this loop runs only once, for
						// index 0, using fixed engine-flare paths.
						int i = 1;
						ba_Flares = new WTBitmap[i];
						for(--i;i>=0;i--)
						{
							ba_Flares[i] = statics.parent.Wt.createBitmap("art/ships/engines/engineflare.wjp", statics.READ_TYPE);
							WTBitmap alpha = statics.parent.Wt.createBitmap("art/ships/engines/engineflare_alpha.wjp", statics.READ_TYPE);
							ba_Flares[i].setTextureOpacityMask(alpha);
							m_TEMP.setTexture(ba_Flares[i]);
						}
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				break;
				case 5:
					try 
					{
						// The player ship is created here, and stages 6 and 7 expect it to exist.
						statics.parent.Ship = new player("PilotOne");
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				break;
				case 6:
					try
					{
						// The engine sound is created only if the ship has none and sound support
						// is on, so running this stage again does not replace an existing clip.
						if(statics.parent.Ship.a_thrustSound == null && statics.bSOUNDSUPPORT)
						{
							statics.parent.Ship.a_thrustSound = statics.parent.Wt.createAudioClip(statics.darkScript.getScriptSetting("/Sounds/Player/engine"), statics.READ_TYPE);
							statics.parent.Ship.a_thrustSound.setName("thrust sound");
						}
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				break;
				case 7:
					// Preloads the player sounds: shieldHit1 and 2, hullHit1 to 4, missileLock and
					// powerup. The ammo warning path is stored on the ship and loaded only when it
					// is not set yet and sound is supported.
					try
					{
						//player
						for(int i = 1;i<=2;i++)
							statics.parent.sounds.loadSound(statics.darkScript.getScriptSetting("/Sounds/Player/shieldHit"+i));
						for(int i = 1;i<=4;i++)
							statics.parent.sounds.loadSound(statics.darkScript.getScriptSetting("/Sounds/Player/hullHit"+i));
						statics.parent.sounds.loadSound(statics.darkScript.getScriptSetting("/Sounds/Player/missileLock"));
						statics.parent.sounds.loadSound(statics.darkScript.getScriptSetting("/Sounds/Player/powerup"));
						if(statics.parent.Ship.s_ammoWarning == null && statics.bSOUNDSUPPORT)
						{
							statics.parent.Ship.s_ammoWarning = statics.darkScript.getScriptSetting("/Sounds/Player/ammoWarning");
							statics.parent.sounds.loadSound(statics.parent.Ship.s_ammoWarning);
						}
					}
					catch (Exception e) 
					{
						e.printStackTrace();		
					}
				break;
				case 8:
	    			try
	    			{
	    				// The shadow is a blank 128x128 bitmap whose shape comes entirely from the
	    				// alpha mask file.
	    				b_shadowBitmap = statics.parent.Wt.createBlankBitmap(128,128);
	    				b_shadowBitmap.setName("b_shadowBitmap");
	        			WTBitmap b_alpha = statics.parent.Wt.createBitmap("art/effects/shadow_alpha.wjp", statics.READ_TYPE);
	        			b_shadowBitmap.setTextureOpacityMask(b_alpha);
	    			}
	    			catch (Exception e) 
	    			{
	    				e.printStackTrace();
	    			}
				break;
				// Reached on the first call after stage 8. It marks loading as done, and from then
				// on the early return at the top is taken.
				default:
					bLoadingDone = true;
				break;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The stage advances even when a stage threw and printed its exception, so a failed stage
		// is skipped and not retried. The only exception is the invalid-stats case of stage 2.
		iLoadingState++;
		return bLoadingDone;
	}
	
	/**
	 * Builds the lightning shot bitmap from item 108's stats on first use. It returns null when
	 * the stats are invalid or creation throws, and in that case the field stays null, so the next
	 * call tries again.
	 */
	public WTBitmap getb_lightningBitmap()
	{
		if(b_lightningBitmap == null)
		{
			try 
			{
				cDarkItemStats w_item = (cDarkItemStats)statics.parent.statistics.getStatsRef("pStats.cDarkItemStats", "items.wdat", "108"); //lightning
				if(w_item.b_valid)
				{
					b_lightningBitmap = statics.parent.Wt.createBitmap(w_item.s_shotTexture, statics.READ_TYPE);
					WTBitmap b_alpha = statics.parent.Wt.createBitmap(w_item.s_shotAlpha, statics.READ_TYPE);
					b_lightningBitmap.setTextureOpacityMask(b_alpha);
					return b_lightningBitmap;
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return null;
		}
		else
			return b_lightningBitmap;
	}
	
	/**
	 * The first step of the actor sweep: every list is marked stale. The lists that are still
	 * needed become current again through loadActor or getActor, and trimActorLists then deletes
	 * the rest.
	 */
	public void flagActorListsNonCurrent()
	{
		Enumeration actors = actorsTable.elements();
		while(actors.hasMoreElements())
			((ActorList)actors.nextElement()).current = false;
	}
	
	/**
	 * Returns true only when all six fonts report they are loaded. Before LoadFonts has run, the
	 * font fields are null; the resulting exception is caught and printed, and the method returns
	 * false.
	 */
	public boolean fontsLoaded()
	{
		try 
		{
			if(
					fntGreys[0].isLoaded() &&
					fntGreys[1].isLoaded() &&
					fntBlues[0].isLoaded() &&
					fntBlues[1].isLoaded() &&
					fntSmall.isLoaded() &&
					fntMedium.isLoaded()
			)
				return true;
			else
				return false;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Empties only the spare actors of every list. Each list's primary actor and its table entry
	 * are kept.
	 */
	public void clearActorLists()
	{
		Enumeration actors = actorsTable.elements();
		while(actors.hasMoreElements())
			((ActorList)actors.nextElement()).clearList();
	}
	
	/**
	 * Pops a recycled point light, or creates a new one when the pool is empty, handing it the
	 * pool list.
	 */
	public fx_pointLight getPLight()
	{
            if(s_pLights.isEmpty())
                    return new fx_pointLight(s_pLights);
            else
                    return (fx_pointLight)s_pLights.pop();
	}
	
	/**
	 * Deletes every actor list, including the primary actors, and then empties the table, so the
	 * next getActor for any path creates a new list.
	 */
	public void deleteActorLists()
	{	
		Enumeration actors = actorsTable.elements();
		while(actors.hasMoreElements())
			((ActorList)actors.nextElement()).delete();
		actorsTable.clear();
	}

	/**
	 * Cached lazily from item 705's stats. The same bitmap serves all six alien mass driver ids in
	 * getItem.
	 */
	public WTBitmap getb_alienMassDriverBitmap()
	{	
		if(b_alienMassDriverBitmap == null)
		{
			try 
			{
				cDarkItemStats w_item = (cDarkItemStats)statics.parent.statistics.getStatsRef("pStats.cDarkItemStats", "items.wdat", "705"); //alien mass driver
				if(w_item.b_valid)
				{
					b_alienMassDriverBitmap = statics.parent.Wt.createBitmap(w_item.s_shotTexture, statics.READ_TYPE);
					WTBitmap b_alpha = statics.parent.Wt.createBitmap(w_item.s_shotAlpha, statics.READ_TYPE);
					b_alienMassDriverBitmap.setTextureOpacityMask(b_alpha);
					return b_alienMassDriverBitmap;
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return null;
		}
		else
			return b_alienMassDriverBitmap;
	}
	
	/**
	 * Cached lazily from item 102's stats. It returns null and retries on a later call when the
	 * stats are invalid.
	 */
	public WTBitmap getb_beamlaserBitmap()
	{
		if(b_beamlaserBitmap == null)
		{
			try 
			{
				cDarkItemStats w_item = (cDarkItemStats)statics.parent.statistics.getStatsRef("pStats.cDarkItemStats", "items.wdat", "102"); //beam laser
				if(w_item.b_valid)
				{
					b_beamlaserBitmap = statics.parent.Wt.createBitmap(w_item.s_shotTexture, statics.READ_TYPE);
				    WTBitmap b_alpha = statics.parent.Wt.createBitmap(w_item.s_shotAlpha, statics.READ_TYPE);
					b_beamlaserBitmap.setTextureOpacityMask(b_alpha);
					return b_beamlaserBitmap;
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return null;
		}
		else
			return b_beamlaserBitmap;
	}
	
	/**
	 * The contrail uses a single image, the script's contrail alpha file, as both the texture and
	 * its own opacity mask.
	 */
	public WTBitmap getb_contrailBitmap()
	{
		if(b_contrailBitmap == null)
		{
			try
			{
    			b_contrailBitmap = statics.parent.Wt.createBitmap(statics.darkScript.getScriptSetting("/Effects/contrail/alpha"), statics.READ_TYPE);
				b_contrailBitmap.setTextureOpacityMask(b_contrailBitmap);
				return b_contrailBitmap;
				}
				catch(Exception e)
				{
				e.printStackTrace();
				return null;
				}
		}
		else
			return b_contrailBitmap;
	}
	
	/**
	 * Returns an actor for the file path and creates the path's pool on first request. The
	 * ActorList marks itself current and records the access time on every request.
	 */
	public WTActor getActor(String iFileName)
	{
		if(iFileName == null)
			return null;
		ActorList a_actor = (ActorList)actorsTable.get(iFileName);
		if(a_actor == null)
		{
			a_actor = new ActorList(iFileName);
			actorsTable.put(iFileName,a_actor);
		}
		return a_actor.getActor();
	}
	
	/**
	 * Returns an actor to its path's pool. When no pool exists yet, it makes one with this actor
	 * as the first spare. Null paths or actors are ignored.
	 */
	public void putActor(String iFileName, WTActor iActor)
	{
		if(iFileName == null || iActor == null)
			return;
		ActorList a_actor = (ActorList)actorsTable.get(iFileName);
		if(a_actor == null)
			actorsTable.put(iFileName,new ActorList(iFileName, iActor));
		else
			a_actor.putActor(iActor);
	}
	
	/**
	 * The key and value enumerations of the same Hashtable are walked in step, so each key lines
	 * up with its list. Lists not marked current since the last flag call are deleted and removed.
	 */
	public void trimActorLists()
	{
		//walk through the list and clean out lists that are no longer current
		Enumeration actors = actorsTable.elements();
		Enumeration actorPaths = actorsTable.keys();
		while(actors.hasMoreElements())
		{
			String s_key = (String)actorPaths.nextElement();
			ActorList a_actor = (ActorList)actors.nextElement();
			if(!a_actor.current)
			{
				a_actor.delete();
				actorsTable.remove(s_key);
			}
		}
	}

	/**
	 * Pops a recycled hit-point bar, or creates a new one with the pool list when the pool is
	 * empty.
	 */
	public fx_hpBar getHpBar()
	{
		if(s_hpBars.isEmpty())
			return new fx_hpBar(s_hpBars);
		else
			return (fx_hpBar)s_hpBars.pop();
	}
	
	/**
	 * New groups are created by the runtime only when the pool is empty. Groups come back to the
	 * pool through putGroup.
	 */
	public WTGroup getGroup()
	{
		if(s_groups.isEmpty())
		{
			WTGroup iGroup = statics.parent.Wt.createGroup();
			iGroup.setName("groupstack group");
			return iGroup;
		}
		else
			return (WTGroup)s_groups.pop();
	}
	
	public void putGroup(WTGroup iGroup)
	{
		s_groups.push(iGroup);
	}
	
	/**
	 * Pops a recycled contrail, or creates a new one with the pool list and the runtime object.
	 */
	public fx_Contrail getContrail()
	{
		if(s_contrails.isEmpty())
			return new fx_Contrail(s_contrails, statics.parent.Wt);
		else
			return (fx_Contrail)s_contrails.pop();
	}
	
	/**
	 * Like the contrail, the gas particle uses its alpha file as both the texture and its own
	 * opacity mask.
	 */
	public WTBitmap getb_poisongasParticle()
	{
		if(b_poisongasParticle == null)
		{
			try
			{
				b_poisongasParticle = statics.parent.Wt.createBitmap(statics.darkScript.getScriptSetting("/Effects/gas/alpha"), statics.READ_TYPE);
				b_poisongasParticle.setTextureOpacityMask(b_poisongasParticle);
				return b_poisongasParticle;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		else
			return b_poisongasParticle;
	}
	
	/**
	 * A recycled resource is given the new position and vector through reinit, while a new one
	 * receives them in its constructor, so both paths return a resource placed at iPosition.
	 */
	public groundResource getGRes(XYZ_Vector iPosition, XYZ_Vector iVector)
	{
		if(s_resources.isEmpty())
			return new groundResource(s_resources, iPosition, iVector);
		else
		{
			groundResource gres = (groundResource)s_resources.pop(); 
			gres.reinit(iPosition,iVector);
			return gres;
		}
	}
	
	public void putGRes(groundResource iResource)
	{
		s_resources.push(iResource);
	}
	
	/**
	 * Hands out a projectile object for a weapon item id. Beam projectiles come from per-type
	 * pools or are built as textured planes. Ids in the 200s map to missile pools. Ids that match
	 * nothing return null.
	 */
	public Object getItem(int iItemID)
	{
		// The version check runs on the first call only. When it passes, the runtime is told the
		// game targets 2.1.
		if(i_shaders == 0)
		{
			shaders = new Hashtable();
			i_shaders = statics.parent.Wt.checkVersion("2.1") >= 0 ? 1 : 2;
			if(i_shaders == 1)
				statics.parent.Wt.designedForVersion("2.1");
		}
		switch(iItemID)
		{
			case 101: //pulse laser
				if(s_pulseLaserStack.isEmpty())
				{
					WTModel model = statics.parent.Wt.createPlane(1.5f,1.5f,false,0,0,1);
					WTBitmap bmp = getb_pulseBitmap();
					if(i_shaders == 1 && bmp != null)
					{
						// The shader is looked up by bitmap, so every pulse-laser model built
						// after the first reuses the same shader object.
						Object obj = shaders.get(bmp);
						WTSurfaceShader sh = null;
						if(obj == null)
						{
							sh = statics.parent.Wt.createSurfaceShader();
							sh.setNumLayers(1);
							sh.setFrameBufferOperation(5);
							sh.setLayerSource(0,2);
							sh.setLayerType(0,3);
							sh.setTexture(0,bmp);
							shaders.put(bmp,sh);
						}
						else
							sh = (WTSurfaceShader)obj;
						model.setSurfaceShader(sh);
					}
					else
						model.setTexture(bmp);
					model.setMaterial(255,255,255,0,0,0,0);
					return new WP_Projectile(model, s_pulseLaserStack);
				}
				else
					return s_pulseLaserStack.pop();
			case 106: //plasmoid
				if(s_plasmoidStack.isEmpty())
				{
					WTModel model = statics.parent.Wt.createPlane(1.5f,1.5f,false,0,0,1);
					WTBitmap bmp = getb_plasmoidBitmap();
					if(i_shaders == 1 && bmp != null)
					{
						Object obj = shaders.get(bmp);
						WTSurfaceShader sh = null;
						if(obj == null)
						{
							sh = statics.parent.Wt.createSurfaceShader();
							sh.setNumLayers(1);
							sh.setFrameBufferOperation(5);
							sh.setLayerSource(0,2);
							sh.setLayerType(0,3);
							sh.setTexture(0,bmp);
							shaders.put(bmp,sh);
						}
						else
							sh = (WTSurfaceShader)obj;
						model.setSurfaceShader(sh);
					}
					else
						model.setTexture(bmp);
					model.setMaterial(255,255,255,0,0,0,0);
					return new WP_Projectile(model, s_plasmoidStack);
				}
				else
					return s_plasmoidStack.pop();
			// The six alien pulse ids share one pool and one bitmap, taken from item 701.
			case 701: //alien pulse lasers
			case 711:
			case 721:
			case 731:
			case 741:
			case 751:
				if(s_alienPulseLaserStack.isEmpty())
				{
					WTModel model = statics.parent.Wt.createPlane(1.5f,1.5f,false,0,0,1);
					WTBitmap bmp = getb_alienPulseBitmap();
					if(i_shaders == 1 && bmp != null)
					{
						Object obj = shaders.get(bmp);
						WTSurfaceShader sh = null;
						if(obj == null)
						{
							sh = statics.parent.Wt.createSurfaceShader();
							sh.setNumLayers(1);
							sh.setFrameBufferOperation(5);
							sh.setLayerSource(0,2);
							sh.setLayerType(0,3);
							sh.setTexture(0,bmp);
							shaders.put(bmp,sh);
						}
						else
							sh = (WTSurfaceShader)obj;
						model.setSurfaceShader(sh);
					}
					else
						model.setTexture(bmp);
					model.setMaterial(255,255,255,0,0,0,0);
					return new WP_Projectile(model, s_alienPulseLaserStack);
				}
				else
					return s_alienPulseLaserStack.pop();
			case 705: //alien mass drivers
			case 715:
			case 725:
			case 735:
			case 745:
			case 755:
				if(s_alienMassDriverStack.isEmpty())
				{
					// Alien mass driver shots use a larger 3.5 plane, where the other projectiles
					// use 1.5.
					WTModel model = statics.parent.Wt.createPlane(3.5f,3.5f,false,0,0,1);
					WTBitmap bmp = getb_alienMassDriverBitmap();
					if(i_shaders == 1 && bmp != null)
					{
						Object obj = shaders.get(bmp);
						WTSurfaceShader sh = null;
						if(obj == null)
						{
							sh = statics.parent.Wt.createSurfaceShader();
							sh.setNumLayers(1);
							sh.setFrameBufferOperation(5);
							sh.setLayerSource(0,2);
							sh.setLayerType(0,3);
							sh.setTexture(0,bmp);
							shaders.put(bmp,sh);
						}
						else
							sh = (WTSurfaceShader)obj;
						model.setSurfaceShader(sh);
					}
					else
						model.setTexture(bmp);
					model.setMaterial(255,255,255,0,0,0,0);
					return new WP_Projectile(model, s_alienMassDriverStack);
				}
				else
					return s_alienMassDriverStack.pop();
		}

		// Integer division selects ids 200 to 299. For example, 206/100 is 2.
		if(iItemID/100 == 2) //missiles
		{
			// Only ids up to 209 index a pool, since there are 9 missile stacks. For example, id
			// 206 gives zstack 5.
			if(iItemID-201 < s_missilesStack.length)
			{
				int zstack = iItemID-201;
				if(!s_missilesStack[zstack].isEmpty())
					return s_missilesStack[zstack].pop();
				else
				{
					cDarkItemStats rStats = (cDarkItemStats)statics.parent.statistics.getStatsRef("pStats.cDarkItemStats", "items.wdat", ""+iItemID);
					if(rStats.b_valid)
					{
						WTModel model;
						float f_flareoffset = rStats.f_flareoffset;
						// Stacks 0, 1, 2 and 7 (ids 201, 202, 203 and 208) build guided missiles,
						// stack 5 (id 206) builds a mortar and stack 6 (id 207) builds a mine.
						// Each is built with its pool list and the model and texture from the
						// item's stats.
						switch(zstack)
						{
							case 0:
							case 1:
							case 2:
							case 7:
								model = statics.parent.assets.getModel(rStats.s_model);
								model.setTexture(statics.parent.assets.getBitmap(rStats.s_texture));
								return new WSP_Missile(model, s_missilesStack[zstack], f_flareoffset);
							case 5:
								model = statics.parent.assets.getModel(rStats.s_model);
								model.setTexture(statics.parent.assets.getBitmap(rStats.s_texture));
								return new WSP_Mortar(model, s_missilesStack[zstack]);		
							case 6:
							{
								model = statics.parent.assets.getModel(rStats.s_model);
								model.setTexture(statics.parent.assets.getBitmap(rStats.s_texture));
								return new WSP_Mine(model, s_missilesStack[zstack]);
							}
							// Stacks 3, 4 and 8 (ids 204, 205 and 209) build nothing here, so
							// those ids get null when their pool is empty.
							default:
								return null;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Only the pools and the actor table are created here. Bitmaps, models and fonts are left for
	 * loadStuff, LoadFonts and the lazy getters.
	 */
	public commonAssets()
	{
		// Initial capacity 10 with a load factor of 0.5, so the table rehashes once it is half
		// full.
		actorsTable = new Hashtable(10,.5f);
		s_alienPulseLaserStack = new ArrayList();
		s_pulseLaserStack = new ArrayList();
		s_plasmoidStack = new ArrayList();
		s_alienMassDriverStack = new ArrayList();
		s_pLights = new ArrayList();
		s_hpBars = new ArrayList();
		s_shadows = new ArrayList();
		s_groups = new ArrayList(); 
		s_resources = new ArrayList(10);
		s_contrails = new ArrayList(5);
		s_fx_Sparks = new ArrayList();
		s_fx_Sparks.ensureCapacity(50);
		s_fx_Gravitons = new ArrayList();
		s_fx_Gravitons.ensureCapacity(30);
		s_debrisStack = new ArrayList();
		s_debrisStack.ensureCapacity(15);
		
		//missiles
		s_missilesStack = new ArrayList[9];
		// One empty stack per missile item id from 201 to 209, each with room for 5 elements
		// before growing.
		for(int i = 0; i < 9; i++)
		{
			s_missilesStack[i] = new ArrayList();
			s_missilesStack[i].ensureCapacity(5);
		}
	}
	
	/**
	 * Runs only once, guarded by fntGreys. If a font constructor throws partway, the arrays stay
	 * allocated with the later slots null, and later calls return at once without retrying.
	 */
	public void LoadFonts()
	{
		// A non-null fntGreys means fonts were already created.
		if(fntGreys != null)
			return;
		try 
		{
			fntGreys = new TFONT[2];
			fntBlues = new TFONT[2];
			
			fntGreys[0]= new TFONT(statics.parent.Wt,"art/fonts/12ptgrey.wcfg");
			fntGreys[1]= new TFONT(statics.parent.Wt,"art/fonts/18ptgrey.wcfg");
			fntBlues[0]= new TFONT(statics.parent.Wt,"art/fonts/12ptblue.wcfg");
			fntBlues[1]= new TFONT(statics.parent.Wt,"art/fonts/18ptblue.wcfg");
			fntMedium = new TFONT(statics.parent.Wt, "medium");
			fntSmall = new TFONT(statics.parent.Wt,"art/fonts/10pt.wcfg");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}		
	}
	
	/**
	 * Built lazily from the script's charred-meat texture, with no opacity mask. It returns null
	 * on failure so the next call tries again.
	 */
	public WTBitmap getb_charredFleshBitmap()
	{
		if(b_charredFleshBitmap == null)
		{
			try
			{
				b_charredFleshBitmap = statics.parent.Wt.createBitmap(statics.darkScript.getScriptSetting("/Textures/Misc/charredmeat"), statics.READ_TYPE);
				return b_charredFleshBitmap;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		else
			return b_charredFleshBitmap;
	}
	
	/**
	 * Cached lazily from item 701's stats. The texture and alpha paths are written to the debug
	 * output before each bitmap is created.
	 */
	public WTBitmap getb_alienPulseBitmap()
	{
		if(b_alienPulseBitmap == null)
		{
			try 
			{
				cDarkItemStats w_item = (cDarkItemStats)statics.parent.statistics.getStatsRef("pStats.cDarkItemStats", "items.wdat", "701"); //alien pulse laser
				if(w_item.b_valid)
				{
					statics.parent.Wt.outDebugString("loading image: "+w_item.s_shotTexture);
					b_alienPulseBitmap = statics.parent.Wt.createBitmap(w_item.s_shotTexture, statics.READ_TYPE);
					
					statics.parent.Wt.outDebugString("loading alpha: "+w_item.s_shotAlpha);
					WTBitmap b_alpha = statics.parent.Wt.createBitmap(w_item.s_shotAlpha, statics.READ_TYPE);
					b_alienPulseBitmap.setTextureOpacityMask(b_alpha);
					m_TEMP.setTexture(b_alienPulseBitmap); 
					return b_alienPulseBitmap;
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return null;
		}
		else
			return b_alienPulseBitmap;
	}
	
	/**
	 * Cached lazily from item 106's stats. Like the pulse and alien pulse bitmaps, it is also
	 * applied to m_TEMP, which stage 1 of loadStuff creates.
	 */
	public WTBitmap getb_plasmoidBitmap()
	{
		if(b_plasmoidBitmap == null)
		{
			try 
			{
				cDarkItemStats w_item = (cDarkItemStats)statics.parent.statistics.getStatsRef("pStats.cDarkItemStats", "items.wdat", "106"); //plasmoid
				if(w_item.b_valid)
				{
					b_plasmoidBitmap = statics.parent.Wt.createBitmap(w_item.s_shotTexture, statics.READ_TYPE);
					WTBitmap b_alpha = statics.parent.Wt.createBitmap(w_item.s_shotAlpha, statics.READ_TYPE);
					b_plasmoidBitmap.setTextureOpacityMask(b_alpha);
					m_TEMP.setTexture(b_plasmoidBitmap);
					return b_plasmoidBitmap;
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return null;
		}
		else
			return b_plasmoidBitmap;
	}
	
	/**
	 * Cached lazily from item 103's stats. It returns null and retries later when the stats are
	 * invalid or creation throws.
	 */
	public WTBitmap getb_vulcanFlameBitmap()
	{
		if(b_vulcanFlameBitmap == null)
		{
			try 
			{
				cDarkItemStats w_item = (cDarkItemStats)statics.parent.statistics.getStatsRef("pStats.cDarkItemStats", "items.wdat", "103"); //vulcan flame
				if(w_item.b_valid)
				{
					b_vulcanFlameBitmap = statics.parent.Wt.createBitmap(w_item.s_shotTexture, statics.READ_TYPE);
					WTBitmap b_alpha = statics.parent.Wt.createBitmap(w_item.s_shotAlpha, statics.READ_TYPE);
					b_vulcanFlameBitmap.setTextureOpacityMask(b_alpha);
					return b_vulcanFlameBitmap;
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return null;
		}
		else
			return b_vulcanFlameBitmap;
	}
	
	/**
	 * The nuke ring texture and its alpha mask both come from script settings under
	 * /Textures/Misc.
	 */
	public WTBitmap getb_nukeringBitmap()
	{
		if(b_nukeringBitmap == null)
		{
			try
			{
				b_nukeringBitmap = statics.parent.Wt.createBitmap(statics.darkScript.getScriptSetting("/Textures/Misc/nukering"), statics.READ_TYPE);
				WTBitmap b_alpha = statics.parent.Wt.createBitmap(statics.darkScript.getScriptSetting("/Textures/Misc/nukeringAlpha"), statics.READ_TYPE);
				b_nukeringBitmap.setTextureOpacityMask(b_alpha);
				return b_nukeringBitmap;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		else
			return b_nukeringBitmap;
	}
	
	/**
	 * Preloads a path's actor list, or marks an existing one current so that the next
	 * trimActorLists keeps it.
	 */
	public void loadActor(String iPath)
	{
		if(iPath == null)
			return;
		ActorList a_actor = (ActorList)actorsTable.get(iPath);
		if(a_actor == null) 
			actorsTable.put(iPath, new ActorList(iPath));
		else
			a_actor.current = true;
	}
	
	/**
	 * Sets up the shared explosion effect and the mine weapon (item 301) once. Each is created
	 * only if it is still missing.
	 */
	public void initNews()
	{
		if(initialized)
			return;
		initialized = true;
		
		if(explosion == null)
			explosion = new fx_explosion();
		if(w_mine == null)
			w_mine = (I_Weapon)statics.newItem(301);
		if(s_groups.isEmpty())
		{
		}
	}
	
	/**
	 * Tears down all game assets: sound, the missile, plasmoid, debris and pulse-laser pools, the
	 * mine and the explosion. It clears the initialized flag so initNews can run again.
	 */
	public void killEmAll()
	{
		try
		{
			statics.parent.sounds.delete();
			// Stack 5 holds mortars and stack 6 holds mines, and each is cast to its own type
			// before delete. Every other stack holds missiles.
			for(int i = 0; i < 9; i++)
				while(s_missilesStack[i] != null && !s_missilesStack[i].isEmpty())
					switch(i)
					{
						case 5:
							((WSP_Mortar)s_missilesStack[i].pop()).delete();
							continue;
						case 6:
							((WSP_Mine)s_missilesStack[i].pop()).delete();
							continue;
						default:
							((WSP_Missile)s_missilesStack[i].pop()).delete();
							continue;
					}
			while(!s_plasmoidStack.isEmpty())
				((WP_Projectile)s_plasmoidStack.pop()).delete();
			while(!s_debrisStack.isEmpty())
				((debris)s_debrisStack.pop()).delete();
			while(!s_pulseLaserStack.isEmpty())
				((WP_Projectile)s_pulseLaserStack.pop()).delete();
			if(w_mine != null)
				w_mine.delete();
			w_mine = null;
			if(explosion != null)
				explosion.delete();
			explosion = null;
			initialized = false;
			// Clearing these cached bitmaps makes the matching getb_ methods build them again on
			// their next call.
			b_sparkBitmap = null;
			b_vulcanFlameBitmap = null;
			b_alienMassDriverBitmap = null;
			b_lightningBitmap = null;
			b_pulseBitmap = null;
			b_alienPulseBitmap = null;
			b_plasmoidBitmap = null;
			b_phasefieldBitmap = null;
			b_beamlaserBitmap = null;
			b_nukeringBitmap = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Empties every pool and deletes the pooled objects. The actor lists keep only their primary
	 * actors. Groups are dropped from the pool without being deleted, and resources are nullified
	 * rather than deleted.
	 */
	public void purgeStacks()
	{
		try
		{
			// Only spare actors are released here. The lists and their primary actors survive.
			clearActorLists();
			for(int i = 0; i < 9; i++)
				while(s_missilesStack[i] != null && !s_missilesStack[i].isEmpty())
					switch(i)
					{
						case 5:
							((WSP_Mortar)s_missilesStack[i].pop()).delete();
							continue;
						case 6:
							((WSP_Mine)s_missilesStack[i].pop()).delete();
							continue;
						default:
							((WSP_Missile)s_missilesStack[i].pop()).delete();
						continue;
					}
			while(!s_plasmoidStack.isEmpty())
				((WP_Projectile)s_plasmoidStack.pop()).delete();
			while(!s_debrisStack.isEmpty())
				((debris)s_debrisStack.pop()).delete();
			while(!s_pulseLaserStack.isEmpty())
				((WP_Projectile)s_pulseLaserStack.pop()).delete();
			while(!s_alienMassDriverStack.isEmpty())
				((WP_Projectile)s_alienMassDriverStack.pop()).delete();
			while(!s_alienPulseLaserStack.isEmpty())
				((WP_Projectile)s_alienPulseLaserStack.pop()).delete();
			while(!s_hpBars.isEmpty())
				((fx_hpBar)s_hpBars.pop()).deleteFromGameCam();
			while(!s_shadows.isEmpty())
				((fx_shadow)s_shadows.pop()).delete();
			while(!s_fx_Sparks.isEmpty())
				((fx_Spark)s_fx_Sparks.pop()).delete();
			while(!s_fx_Gravitons.isEmpty())
				((fx_GravitonParticle)s_fx_Gravitons.pop()).delete();
			while(!s_resources.isEmpty())
				((groundResource)s_resources.pop()).nullify();
			while(!s_contrails.isEmpty())
				((fx_Contrail)s_contrails.pop()).delete();
			// Pooled groups are only removed from the list, with no delete call on them.
			s_groups.removeAllElements();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Pops a recycled shadow, or creates a new one with the pool list when the pool is empty.
	 */
	public fx_shadow getShadow()
	{
		if(s_shadows.isEmpty())
			return new fx_shadow(s_shadows);
		else
			return (fx_shadow)s_shadows.pop();
	}
		
	/**
	 * Cached lazily from item 101's stats. It is used by the pulse laser branch of getItem.
	 */
	public WTBitmap getb_pulseBitmap()
	{
		if(b_pulseBitmap == null)
		{
			try 
			{
				cDarkItemStats w_item = (cDarkItemStats)statics.parent.statistics.getStatsRef("pStats.cDarkItemStats", "items.wdat", "101"); //pulse laser
				if(w_item.b_valid)
				{
					b_pulseBitmap = statics.parent.Wt.createBitmap(w_item.s_shotTexture, statics.READ_TYPE);
					WTBitmap b_alpha = statics.parent.Wt.createBitmap(w_item.s_shotAlpha, statics.READ_TYPE);
					b_pulseBitmap.setTextureOpacityMask(b_alpha);
					m_TEMP.setTexture(b_pulseBitmap);
					return b_pulseBitmap;
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return null;
		}
		else 
			return b_pulseBitmap;
	}

	/**
	 * Cached lazily from item 107's stats. It returns null and retries later when the stats are
	 * invalid or creation throws.
	 */
	public WTBitmap getb_phasefieldBitmap()
	{
		if(b_phasefieldBitmap == null)
		{
			try 
			{
				cDarkItemStats w_item = (cDarkItemStats)statics.parent.statistics.getStatsRef("pStats.cDarkItemStats", "items.wdat", "107"); //phasefield gun
				if(w_item.b_valid)
				{
					b_phasefieldBitmap = statics.parent.Wt.createBitmap(w_item.s_shotTexture, statics.READ_TYPE);
					WTBitmap b_alpha = statics.parent.Wt.createBitmap(w_item.s_shotAlpha, statics.READ_TYPE);
					b_phasefieldBitmap.setTextureOpacityMask(b_alpha);
					return b_phasefieldBitmap;
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return null;
		}
		else
			return b_phasefieldBitmap;
	}
	
	/**
	 * A pool of actors loaded from one file path. theActor is always kept ready as a fresh spare,
	 * and extras is a stack of returned actors whose top is iExtraIndex, with -1 meaning empty.
	 */
	private class ActorList
	{
		/**
		 * A spare actor created ahead of time. getActor hands it out when extras is empty and
		 * immediately creates a replacement.
		 */
		private WTActor theActor;
		private WTActor[] extras;
		private int iExtraIndex;
		private int iMaxExtras;
		private int iLC;
		private String sActorPath;
		private long lLastAccessed;
		public boolean current;
		
		/**
		 * Removes every stored extra from the world, clears its user data, and resets the stack to
		 * empty. An exception on one slot is printed and the loop continues.
		 */
		public void clearList()
		{
			for(iLC = 0;iLC < iMaxExtras; iLC++)
			{
				try
				{
					if(extras[iLC] != null)
					{
						extras[iLC].setUserData("");
						statics.RemoveGroupFromWorld(extras[iLC]);
						extras[iLC] = null;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			// An index of -1 marks the extras stack as empty.
			iExtraIndex = -1;
		}
		
		/**
		 * Starts with room for 15 extras and an empty stack, and creates the spare primary actor
		 * from the path.
		 */
		ActorList(String iActorPath)
		{
			sActorPath = new String(iActorPath);
			iMaxExtras = 15;
			iExtraIndex = -1;
			extras = new WTActor[iMaxExtras];
			try 
			{
				theActor = statics.parent.Wt.createActor(sActorPath, statics.READ_TYPE);
				theActor.setName(sActorPath);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			current = true;
			lLastAccessed = statics.currentTime;
		}
		
		/**
		 * Seeds the stack with the returned actor at index 0 and still builds a new primary actor
		 * from the path.
		 */
		ActorList(String iActorPath, WTActor iActor)
		{
			sActorPath = new String(iActorPath);
			iMaxExtras = 15;
			extras = new WTActor[iMaxExtras];
			if(iActor != null)
			{
				extras[0] = iActor; 
				iExtraIndex = 0;
			}
			try 
			{
				theActor = statics.parent.Wt.createActor(sActorPath, statics.READ_TYPE);
				theActor.setName(iActorPath);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			iActor.setUserData("");
			current = true;
			lLastAccessed = statics.currentTime;
		}
		
		/**
		 * Reports the path and the top index. For example, "ship.wac: 2" means three extras are
		 * stored.
		 */
		public String printStats()
		{
			return sActorPath+": "+iExtraIndex;
		}

		/**
		 * Prefers a returned actor from the top of the stack, nulling its slot so the pool no
		 * longer holds it. Every call marks the list current and records the access time.
		 */
		public WTActor getActor()
		{
			lLastAccessed = statics.currentTime;
			current = true;
			if(iExtraIndex >= 0)
			{
				WTActor theReturn = extras[iExtraIndex];
				extras[iExtraIndex--] = null;
				return theReturn;
			}
			else
			{
				// Handing out the primary actor requires creating its replacement at once, so a
				// spare is always ready for the next request.
				WTActor toReturn = theActor;
				theActor = statics.parent.Wt.createActor(sActorPath, statics.READ_TYPE);
				theActor.setName(sActorPath);
				return toReturn;
			}
		}
		
		/**
		 * Pushes a returned actor onto the extras stack and clears its user data.
		 */
		public void putActor(WTActor iActor)
		{
			if(iActor == null)
				return;
			if(lLastAccessed-statics.currentTime > 5000) //it's just not worth it to keep it
			{
				iActor = null;
				return;
			}
			// The array doubles when full. With capacity 15 and iExtraIndex 14, it grows to 30 and
			// copies the 15 stored actors before the push.
			if(iExtraIndex+1 >= iMaxExtras)
			{
				iMaxExtras *= 2;
				WTActor[] theNewExtras = new WTActor[iMaxExtras];
				System.arraycopy(extras,0,theNewExtras,0,iExtraIndex+1);
				extras = theNewExtras;
			}
			// Pre-increment moves the top to the first free slot, so an empty stack at -1 stores
			// the actor at index 0.
			extras[++iExtraIndex] = iActor;
			iActor.setUserData("");
		}
	
		/**
		 * Removes the primary actor from the world, releases all extras, and marks the list stale.
		 * After this the list cannot hand out a new primary actor.
		 */
		public void delete()
		{
			theActor.setUserData("");
			statics.RemoveGroupFromWorld(theActor);
			theActor = null;
			clearList();
			current = false;
		}
	}
}
