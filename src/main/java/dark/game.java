/*
 * Runs one game session on the WildTangent web driver: the constructor sets up the stage, terrain,
 * camera, sound, assets and save-data access, and update() advances everything by one frame.
 * LoadLevel starts a level change, and update() then drives it through advanceLevels. That method
 * is a numbered state machine that takes down the old map a few objects per frame, builds the new
 * one with createObjects and CreateObject2, and restores HUD, fog, camera and teleporter links.
 * Saves, preferences and statistics are packed into delimited strings kept either in a browser
 * cookie or in a data object reached by reflection, chosen by i_GameVersion. Cursor fields such as
 * curGlobObj, curPatch and curDelPatch keep resumable loops in place across calls, so each such
 * pass has to run to completion before another pass over the same cursors begins.
 */
package dark;

import com.ms.wfc.util.Debug;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import pStats.cStatsManager;

import terrain.TMAPDEF;
import terrain.TMAPOBJECT;
import terrain.TMAPPATCH;
import terrain.scape;

import util.DataStorage;
import util.XYZ_Vector;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTActor;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTCamera;
import wildtangent.webdriver.WTConstants;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTDrop;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTLight;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTStage;

import wtgutils.com.gameutils;

public class game implements WTConstants
{
	
	/**
	 * Edition flag, one of the IGV_ constants; it selects cookie or reflected data storage and
	 * gates several features. checkUnlock can raise it to IGV_FULL, and the constructor forces it
	 * back to IGV_DEMO if the data class cannot be set up.
	 */
	private int i_GameVersion=0;
	public static final int IGV_DEMO=0;
	public static final int IGV_FULL=1;
	public static final int IGV_FULLONLINE=2;
	public static final int IGV_DEMOONLINE=3;
	public WT Wt;
	public WTStage Stage;
	public WTGroup gGlobalNonColl;
	public player Ship;
	public scape Ground;
	public camControl Camera;
	public assetManager assets;
	public commonAssets common;
	public cSoundManager sounds;
	
	Trigger trgTownPortal;
	fx_GravitonParticle prtTownPortal,prtTownPortalEnd;
	
	/**
	 * Instance of the class loaded in the constructor; setData, getData and deleteData call its
	 * SetData, GetData and DeleteData methods through the mthd_ fields.
	 */
	Object cdf_DarkFile;

	//stats
	public int St_BonkerKills;
	public int St_HiderKills;
	public int St_FighterKills;
	public int St_TurretKills;
	public int St_Deaths;
	public float St_Cash;
	public long St_Time;
	
	/**
	 * Indexes of the lifetime counters kept in GAMESTATS. Each difficulty has its own row of
	 * ST_NUMSTATS entries, so stat s at difficulty d lives at d*9+s; ST_DEATHS at difficulty 2 is
	 * slot 21.
	 */
	public static final int ST_GAMES_STARTED=0;
	public static final int ST_GAMES_FINISHED=1;
	public static final int ST_DMG_TAKEN=2;
	public static final int ST_DEATHS=3;
	public static final int ST_MAX_RES_COLL=4;
	public static final int ST_MIN_RES_COLL=5;
	public static final int ST_BAY_VISITS=6;
	public static final int ST_MIN_KILLS_FINISH=7;
	public static final int ST_SECS_FIRED=8;
		
	public static final int ST_NUMSTATS=9;
	
	/**
	 * Four rows of ST_NUMSTATS counters, one row per difficulty 0 to 3, saved to the darkstats
	 * cookie by writeStats and refilled by readStats. iDifficulty picks the row, so it has to stay
	 * within 0 to 3 for setStat, getStat and incStat.
	 */
	private int[] GAMESTATS;
	
	public cStatsManager statistics;
		
	
	/**
	 * Per-level keyed storage. advanceLevels stores a level's teleporter links in it under
	 * "<level>/teleporters", and loadGame and ResurrectAllObjects decompress and clear it.
	 */
	DataStorage dsGameData;
	/**
	 * Dead bits of object ids for level i_objstatForLevel, seven ids per byte as written by
	 * flagObjectDead. createObjects skips flagged objects, and saveGame stores the bytes together
	 * with the level number.
	 */
	private byte[] bt_objectstatus;
	private int i_objstatForLevel;
	/**
	 * Copy of the HUD map exploration bits for level i_mapForLevel. It is captured when entering
	 * level 2 from another level and put back on the HUD when that level is loaded again in the
	 * full edition.
	 */
	private byte[] bt_map;
	private int i_mapForLevel;
	public WTLight ltGamma;
	public int iGammaLevel;
	public int iMaxGammaLevel;
	
	public int iDifficulty;
	
	public int iDetailLevel;
	public int iMinDetailLevel;
	public int iMaxDetailLevel;
	
	public float fNMEHitpointMultiplier;
	public float fNMEDamageMultiplier;
	public float fResourceMultiplier;	
	
	
	/**
	 * Triggers created while a map is being built; initTriggers gives each one update and then
	 * empties the stack.
	 */
	private Stack sTriggersList;
	public linkList gameEffectsList;
	public linkList gameWeaponsList;
	
	private TMAPDEF CurrentMap;
	/**
	 * Loop indexes shared by update, updateBSPs, advanceLevels, DeleteAllDarkObjectsFromMap and
	 * reLinkTeleporters. Each method sets them at the start of its loops, so calling one of these
	 * from inside another's loop would overwrite the outer loop's position.
	 */
	private int iIndex;
	private int jIndex;
	private int kIndex;
	private int lIndex;
	
	private object tObj;
	private TMAPPATCH tPatch;
	private TMAPPATCH tPatch2;
		
	private int loopCount;
	public int currentLevel;
	public int prevLevel;
	public boolean upgrading;
	private boolean setOffset;

	
	float fRespawnTimer;
	boolean paused;
	boolean playerControl;
	/**
	 * While true, update hands every frame to advanceLevels and skips all game logic. LoadLevel
	 * sets it, and the default branch of advanceLevels clears it.
	 */
	boolean levelAdvancing;	
	public boolean bShowBayTips;
	
	public repairBay currentBay;
	
	/**
	 * Point the terrain is centred on each frame: the camera target's position, or the ship's when
	 * the camera has no target.
	 */
	XYZ_Vector scapePos;
	XYZ_Vector scapeOffset;
	/**
	 * Map being loaded during a level change; state 9 of advanceLevels makes it statics.amap and
	 * clears this field.
	 */
	TMAPDEF loadingMap;
	int transitionAnimation;
	public TSCRIPTEDSEQUENCE scriptedAnim;
	/**
	 * Position the ship takes on the new map. Left at zero, it makes advanceLevels clear
	 * Ship.isPositioned so that the map's player start point decides where the ship goes.
	 */
	XYZ_Vector miscVec;
	XYZ_Vector animPos;
	
	/**
	 * Consumed by the next update, which teleports the ship there and sets this back to null.
	 */
	public XYZ_Vector telePos;

	fx_TSCREENFADE screenFader;
	
	/**
	 * Range-limited decorations of the current map, kept out of the map's object lists; updateBSPs
	 * adds each one to the stage or removes it by distance. BSPListOLD holds the previous map's
	 * list during a level change so that matching models can be reused.
	 */
	public Vector BSPList;
	Vector BSPListOLD;
	/**
	 * Objects waiting to become solid; update marks one solid once its fSolidTimeout has dropped
	 * below zero and then takes it off the list.
	 */
	Vector vSolidCheckList;
	/**
	 * Objects created with a nonzero trigLink, or a Trigger with a nonzero uberLink; initTriggers
	 * empties it.
	 */
	Vector objectsWithTrigLinks;
	/**
	 * Names of deactivated trigger groups joined with no separator. Membership is tested by
	 * substring search, and the whole text is saved and loaded as one save field.
	 */
	private String sDeactivatedTriggersList;
	String sTriggerReLinks;
	
	/**
	 * Current step of advanceLevels, from 0 to 17; the default branch sets it to -1 once loading
	 * is finished.
	 */
	int iLoadingState;
	private float fPercentLoaded;
	/**
	 * Object count of the new map taken in state 6; state 7 uses it to size each progress step.
	 */
	private int iNumObjectsThatWillBeCreated;
	
	public static final boolean memTest=false;
	
	/**
	 * Reflected SetData(Object,Object), GetData(Object) and DeleteData(Object) of the data class.
	 * They stay null when the class could not be loaded.
	 */
	private Method mthd_sd,mthd_gd,mthd_dd;
	
	/**
	 * 64-symbol alphabet for the stats cookie: a-z are 0-25, A-Z 26-51, digits 52-61, '_' 62 and
	 * '-' 63. It matches the single-character decode below.
	 */
	private char[] table;

	/**
	 * Half the cursor bitmap's width and height. They are filled once the bitmap has loaded, so
	 * SetCursorPos can centre the image on the pointer.
	 */
	private int cursorWidth2;
	private int cursorHeight2;
	private WTDrop cursorDrop;
	private WTBitmap cursorBitmap;
	private int iProgressBarNum;
	/**
	 * Time left, in statics.timingTick units, during which every BSP decoration is placed in the
	 * world and keeps its lights. update resets it on every loading frame, and updateBSPs counts
	 * it down.
	 */
	private float fBSPLightingAllowance=5;
	/**
	 * Resume point of DeleteMostDarkObjectsFromMap between calls: the patch and the entry within
	 * it.
	 */
	private int curDelPatch=0;
	private int curDelObj=0;

	//map object types
	private final int o_playerStartPoint=0;
	/**
	 * Object type codes read from each script entry's Type setting. CreateObject2 switches on
	 * them; a code with no case creates nothing and makes it return false.
	 */
	private final int o_decoration=1;
	private final int o_turret=2;
	private final int o_collectible=3;
	private final int o_repairBay=6;
	private final int o_nmeFighter=8;
	private final int o_nmeBoss=11;
	private final int o_groundResource=12;
	private final int o_nmeHider=13;
	private final int o_nmeBonker=14;
	private final int o_collisionObject=996;
	private final int o_switch=997;
	private final int o_slidingDoor=998;
	private final int o_trigger=999;
	private final int o_pointLight=1000;
	private final int o_directionalLight=1001;

	/**
	 * Resume points of createObjects: the next global object, the next patch and the next object
	 * within that patch. All three are reset to zero when a pass completes.
	 */
	private int curGlobObj=0;
	private int curPatch=0;
	private int curPatchObj=0;
	/**
	 * Count of created objects per script path, filled by addDesc.
	 */
	private Hashtable objCounterTable;

	/**
	 * Fills table with 26+26+10+2 = 64 symbols, one for each 6-bit value.
	 */
	private void createTable()
	{
    table = new char[64];
    int n = 0;
    for (char ch = 'a'; ch <= 'z'; ch++, n++) table[n] = ch;
    for (char ch = 'A'; ch <= 'Z'; ch++, n++) table[n] = ch;
    for (char ch = '0'; ch <= '9'; ch++, n++) table[n] = ch;
    table[n++] = '_';
    table[n++] = '-';
    }
 
    /**
     * Writes i as a fixed number of base-64 symbols, most significant first. Each step shifts by
     * 6*(remaining-1) and masks 6 bits: encode(70,2) gives table[1] and table[6], which is "bg". A
     * value of 64^bytes or more does not fit, so every symbol is written as '-', the largest
     * digit; encode(5000,2) gives "--".
     */
    private String encode(int i,int bytes)
    {
    String out = "";
    try{
    double max = Math.pow(64,bytes);
    if (i < max) 
    	{
    	int shift = 0;
        while (bytes > 0) 
        	{
            shift = (bytes -1) * 6;
            out += table[(i >> shift) & 0x3F];
            bytes--;
        	}
    	}
    else
    	{
        for (int ctr = 0; ctr <  bytes; ctr++) out += table[63];
    	}
    }catch(Exception e){e.printStackTrace();}
    return out;
    }

    
    /**
     * Reverse of table: maps a symbol back to 0-63, or to -1 for any character outside the
     * alphabet.
     */
    private static int decode(char c)
    {
        if (c >= 'a' && c <= 'z') return c - 'a';
        if (c >= 'A' && c <= 'Z') return c - 'A' + 26;
        if (c >= '0' && c <= '9') return c - '0' + 52;
        if (c == '_') return 62;
        if (c == '-') return 63;
        return -1;
    }

    /**
     * Reads the characters in [start,end) from the last one backwards and packs each digit into
     * its own 6-bit slot, as encode wrote them. Example: "bg" gives b1=1 and b0=6, so the result
     * is 1<<6|6 = 70. At most four characters take part.
     */
    private int decode(String s,int start,int end)
    {
    int out = 0;
    // If end runs past the string, charAt throws inside the try and out stays 0, so a field
    // missing from a short cookie reads as zero.
    try{
    int b0 = 0, b1 = 0, b2 = 0, b3 = 0;
    int a = --end;
    if (a >= start)
    	{
    	b0 = decode(s.charAt(a--));
        }
    if (a >= start) b1 = decode(s.charAt(a--));
    if (a >= start) b2 = decode(s.charAt(a--));
    if (a >= start) b3 = decode(s.charAt(a--));
    out = b3 << 18 | b2 << 12 | b1 << 6 | b0;
    }catch(Exception e){e.printStackTrace();}
    return out;
    }
	/**
	 * Builds the darkstats cookie stat by stat. For each of the nine stats the four difficulty
	 * values are written at a fixed width, so one difficulty takes 1+1+4+2+4+4+3+3+3 = 25 symbols
	 * and the whole cookie 100. readStats walks the fields in exactly this order and with these
	 * widths.
	 */
	private void writeStats()
    {
	String s="";
    int tempbytes=0;
    int i,j;
    for (i=0;i<ST_NUMSTATS;i++)
    	{
    	//number of encoded characters per stat
        switch(i)
        	{
        	case ST_GAMES_STARTED:tempbytes=1;break;
        	case ST_GAMES_FINISHED:tempbytes=1;break;
        	case ST_DMG_TAKEN:tempbytes=4;break;
        	case ST_DEATHS:tempbytes=2;break;
        	case ST_MAX_RES_COLL:tempbytes=4;break;
        	case ST_MIN_RES_COLL:tempbytes=4;break;
        	case ST_BAY_VISITS:tempbytes=3;break;
        	case ST_MIN_KILLS_FINISH:tempbytes=3;break;
        	case ST_SECS_FIRED:tempbytes=3;break;
        	}
        // Stat-major order: all four difficulties of one stat are written before the next stat
        // starts.
        for (j=0;j<4;j++)
        	{
        	s+=encode(GAMESTATS[j*ST_NUMSTATS+i],tempbytes);
        	}
    	}
        statics.setCookie("darkstats",s);
    }

    /**
     * Refills GAMESTATS from the darkstats cookie, using the same widths and order as writeStats
     * and moving startbytes forward by each field's width. It returns the raw cookie text, or ""
     * when there is no cookie, in which case GAMESTATS is left as it was.
     */
    private String readStats()
    {
	String s="";
	s=statics.getCookie("darkstats");
	if (s==null){return "";}
	if (s.length()<1){return "";}
    int startbytes=0;int endbytes=0;
    int tempbytes=0;
    int i,j;
    for (i=0;i<ST_NUMSTATS;i++)
    	{
    	switch(i)
    		{
    		case ST_GAMES_STARTED:tempbytes=1;break;
    		case ST_GAMES_FINISHED:tempbytes=1;break;
    		case ST_DMG_TAKEN:tempbytes=4;break;
    		case ST_DEATHS:tempbytes=2;break;
    		case ST_MAX_RES_COLL:tempbytes=4;break;
    		case ST_MIN_RES_COLL:tempbytes=4;break;
    		case ST_BAY_VISITS:tempbytes=3;break;
    		case ST_MIN_KILLS_FINISH:tempbytes=3;break;
    		case ST_SECS_FIRED:tempbytes=3;break;
    		}
    		
    	for (j=0;j<4;j++)
    		{
    		endbytes=startbytes+tempbytes;
    		GAMESTATS[j*ST_NUMSTATS+i]=decode(s,startbytes,endbytes);
    		startbytes+=tempbytes;
    		}
    	}
	return s;
    }

	/**
	 * Reports a group as active unless its name appears anywhere inside sDeactivatedTriggersList;
	 * the test is a plain substring search.
	 */
	public boolean getTriggerGroupStatus(String group)
		{
		if(sDeactivatedTriggersList.indexOf(group)<0)
			{return true;}
		else {return false;}
		}
	
	
	/**
	 * Shuts the session down. It autosaves first, while the ship and map still exist. It then
	 * deletes the cursor, map objects, camera, ship, effect lists, assets, terrain, sounds and BSP
	 * decorations, and clears whatever is still attached to the stage. Last, it drops every
	 * reference.
	 */
	public void end()
		{
		try{
		AutoSave();

		if (scriptedAnim!=null)
			{
			scriptedAnim.delete();
			}
		scriptedAnim=null;
		
		// The drop is detached from the camera here, before the camera itself is deleted further
		// down.
		if (cursorDrop!=null){cursorDrop.detach();Camera.cam.removeDrop(cursorDrop);}
		cursorDrop=null;
		if (cursorBitmap!=null){cursorBitmap.destroy();}
		cursorBitmap=null;
		
		CurrentMap=Ground.GetActiveMap();
		if(CurrentMap!=null)
			{
			DeleteAllDarkObjectsFromMap(CurrentMap);
			}

		if (Camera!=null){Camera.delete();}
		if (Ship!=null){Ship.delete();}
		if (trgTownPortal!=null){trgTownPortal.delete();}
		if (gameEffectsList!=null){gameEffectsList.delete();}
		if (gameWeaponsList!=null){gameWeaponsList.delete();}
		
		if (common!=null){common.purgeStacks();}
		if (common!=null){common.killEmAll();}
		
		if (assets!=null){assets.shutdown();}
		if (Ground!=null){Ground.Destroy();}
		if (sounds!=null){sounds.delete();}
		if (statistics!=null){statistics.delete();}
		if (objectsWithTrigLinks!=null){objectsWithTrigLinks.removeAllElements();}
		if (BSPList!=null)
			{
			int size=BSPList.size();
			decoration tempDeco=null;
			for(int i=0;i<size;i++) 
				{
				try {
				tempDeco=(decoration)BSPList.elementAt(i); 
				tempDeco.delete();
				statics.CleanGroup(tempDeco.container);
				}catch(Exception e){e.printStackTrace();
					}
				}
			BSPList.removeAllElements();
			}

		//check for any hidden items in the root, cameras are skipped
		int i=0;
		// Walks the stage's children by index. Removing a child shifts the next one into slot i,
		// so i only moves past children that stay, which are the cameras; the loop ends when i
		// reaches the child count.
		while(true)
		{
			if(Stage.getChildCount()>i)
			{
			WTObject wao=Stage.getChildByIndex(i);
			System.out.println("Stage count:  "+Stage.getChildCount()+"  - "+wao.getName());
			wao.setUserData("");
			int objType=wao.getObjectType();
			// The type codes are matched as labelled on each case; any other type is removed as a
			// plain container.
			switch(objType)
				{
				case 54://group
					System.out.println(((WTGroup)wao).getName());
					statics.CleanGroup((WTGroup)wao);
					Stage.removeObject((WTGroup)wao);
					wao=null;
					break;

				case 86://camera
					i++;System.out.println("CAMERA:  "+i);
					wao=null;
					break;
					
				case 150://light
					Stage.removeObject((WTLight)wao);
					wao=null;
					break;
					
				case 262198://actor
					Stage.removeObject((WTActor)wao);
					wao=null;
					break;
					
				default:
					Stage.removeObject((WTContainer)wao);
					wao=null;
				}
			}
			else {((WTObject)Stage).setUserData("");break;}
		}		
		}catch(Exception e){e.printStackTrace();}
		
		// References are cleared outside the try, so they are dropped even when a teardown step
		// threw.
		gameEffectsList=null;
		gameWeaponsList=null;
		common=null;
		assets=null;
		Ground=null;
		Wt=null;
		Stage=null;
		gGlobalNonColl=null;
		Ship=null;
		Camera=null;
		sounds=null;
		prtTownPortal=null;
		prtTownPortalEnd=null;
		trgTownPortal=null;
		cdf_DarkFile=null;
		GAMESTATS=null;
		statistics=null;
		tPatch=null;
		tPatch2=null;
		tObj=null;
		scriptedAnim=null;
		objectsWithTrigLinks=null;
		mthd_dd=null;
		mthd_gd=null;
		mthd_sd=null;
		}	
	
	/**
	 * Starts a level change and returns at once; update then runs advanceLevels on each frame. A
	 * level with no /levels/<n> setting is ignored. When no level is loaded yet (currentLevel <
	 * 0), it goes through loadGame(12,...), which builds a ship record, sets currentLevel and
	 * calls back here.
	 */
	public void LoadLevel(int whatLevel)
		{
		try{
		//is this a real level?
		if(statics.darkScript.getScriptSetting("/levels/"+whatLevel)==null){return;}
		if (currentLevel<0)
			{
			loadGame(12,whatLevel);
			return;
			}
		
		currentLevel=whatLevel;

		// From here on, update runs only the loading steps until advanceLevels reaches its default
		// branch.
		levelAdvancing=true;
		transitionAnimation=0;
		animPos=new XYZ_Vector();		
		
		// The new map starts loading now, and state 4 waits until it reports loaded.
		loadingMap=Ground.GetMap(LoadMap(statics.darkScript.getScriptSetting("/levels/"+currentLevel),10));
		// Zero means no forced position, so the new map's player start point places the ship.
		miscVec.Reset();//init miscvec for use as a position vector
		iLoadingState=0;
		playerControl=false;
		}catch(Exception e){e.printStackTrace();}
		}

	/**
	 * -1 keeps the current iDifficulty and only recomputes the multipliers.
	 */
	public void setMultipliers()
		{
		setMultipliers(-1);
		}
	/**
	 * Stat indexes out of range are ignored; iDifficulty picks the row.
	 */
	void setStat(int whichStat,int val)
		{
		if((whichStat<0)||(whichStat>=ST_NUMSTATS)){return;}
		GAMESTATS[iDifficulty*ST_NUMSTATS+whichStat]=val;
		}
	/**
	 * Returns -1 for a stat index out of range.
	 */
	int getStat(int whichStat)
		{
		if((whichStat<0)||(whichStat>=ST_NUMSTATS)){return -1;}
		return GAMESTATS[iDifficulty*ST_NUMSTATS+whichStat];
		}

	/**
	 * Recomputes the enemy damage, enemy hit point and resource multipliers. First come the
	 * difficulty's scalers from /difficulty/<d>/..., each falling back to 1.0 when missing or
	 * unparsable. These are then multiplied by the level's own /levels/<n>d, h and r factors:
	 * enemydmgscaler 1.5 and a /levels/3d of 2 give 3.0 on level 3. A missing level factor throws
	 * inside its own try and leaves the value unchanged.
	 */
	public void setMultipliers(int difficulty)
		{
		if(difficulty>=0)
			{
			iDifficulty=difficulty;
			}
		if(iDifficulty>=0)
			{
			try{fNMEDamageMultiplier=Float.valueOf(statics.darkScript.getScriptSetting("/difficulty/"+iDifficulty+"/enemydmgscaler"));
			}catch(Exception e){e.printStackTrace();fNMEDamageMultiplier=1.0f;}
			try{fNMEHitpointMultiplier=Float.valueOf(statics.darkScript.getScriptSetting("/difficulty/"+iDifficulty+"/enemyhpscaler"));
			}catch(Exception e){e.printStackTrace();fNMEHitpointMultiplier=1.0f;}
			try{fResourceMultiplier=Float.valueOf(statics.darkScript.getScriptSetting("/difficulty/"+iDifficulty+"/resscaler"));
			}catch(Exception e){e.printStackTrace();fResourceMultiplier=1.0f;}
			}
		else
			{
			fResourceMultiplier=1.0f;
			fNMEHitpointMultiplier=1.0f;
			fNMEDamageMultiplier=1.0f;
			}
		if(currentLevel>=0)
			{
			try{fNMEDamageMultiplier*=Float.valueOf(statics.darkScript.getScriptSetting("/levels/"+currentLevel+"d"));
			}catch(Exception e){e.printStackTrace();}
			try{fNMEHitpointMultiplier*=Float.valueOf(statics.darkScript.getScriptSetting("/levels/"+currentLevel+"h"));
			}catch(Exception e){e.printStackTrace();}
			try{fResourceMultiplier*=Float.valueOf(statics.darkScript.getScriptSetting("/levels/"+currentLevel+"r"));
			}catch(Exception e){e.printStackTrace();}
			}
		}
	
	/**
	 * Runs one step of the level-change state machine per call, chosen by iLoadingState. A step
	 * that waits on loading breaks without advancing, so the same step runs again on the next
	 * frame. Each step feeds the loading animation a percentage and a message text from
	 * /loadmsgs/<n>.
	 */
	private void advanceLevels()
		{
		switch(iLoadingState)
			{
			case 0:
				{
				// A loading animation left ready from an earlier change is deleted, and a new one
				// is built for the move from prevLevel to currentLevel. The cursor stays hidden
				// until the default branch.
				System.gc();
				if((scriptedAnim!=null)&&(scriptedAnim.isReady)){scriptedAnim.delete();scriptedAnim=null;}
				if(scriptedAnim==null)
					{
					scriptedAnim=new TSCRIPTEDSEQUENCE(transitionAnimation,animPos,prevLevel,currentLevel);
					}
				if (cursorDrop!=null){cursorDrop.setVisible(false);}
				scriptedAnim.SetLoadingText(statics.messageScript.getScriptSetting("/loadmsgs/1"));
				scriptedAnim.update(false);
				scriptedAnim.setPercentDone((fPercentLoaded=.26f));						
				scriptedAnim.update(false);
				iLoadingState++;
				}
				break;
				
			case 1://store teleporter links, load the object script
				// Teleporter links of the level being left are stored in dsGameData under that
				// level's number before its objects go away.
				if(prevLevel>0)
					{
					dsGameData.addValue(prevLevel+"/teleporters","relinks",saveTeleporters());
					}
				setMultipliers(iDifficulty);
				// The object script is loaded once and kept in statics.mapScript; the online demo
				// reads the "low" variant of the file.
				if(statics.mapScript==null)
					{
					scriptedAnim.SetLoadingText(statics.messageScript.getScriptSetting("/loadmsgs/2"));

					statics.mapScript=new Script();
					statics.mapScript.addScriptFile(Wt,"objects"+((i_GameVersion==IGV_DEMOONLINE)?"low":"")+".wcfg");
					}
				if(Ship!=null)
					{
					if(Ship.a_thrustSound!=null)
						{Ship.a_thrustSound.stop();}
					}
				iLoadingState++;
				break;					
				
			case 2://wait for the anim and the object script
				
				// Progress creeps by 0.1 per frame while waiting, capped at 5.
				scriptedAnim.setPercentDone((fPercentLoaded+=.1));if (fPercentLoaded>5){fPercentLoaded=5;}

				scriptedAnim.update(false);
				// Both the animation and the object script have to be ready before the old map is
				// taken apart.
				if ((!(scriptedAnim.isReady))||(statics.mapScript.isLoaded()==false)){break;}
				// The old BSP list is kept so CreateObject2 can reuse decorations whose model name
				// matches, while a fresh list collects the new map's decorations.
				BSPListOLD=BSPList;
				BSPList=new Vector();
				BSPList.ensureCapacity(20);
				iLoadingState++;
				iProgressBarNum=getNumberOfObjectsInMap(statics.amap);
				scriptedAnim.SetLoadingText(statics.messageScript.getScriptSetting("/loadmsgs/3")+iProgressBarNum);
				break;
				
			case 3://delete the old map's objects a chunk at a time
				scriptedAnim.setPercentDone((fPercentLoaded+=.15));
				if (fPercentLoaded>30){fPercentLoaded=30;}
				// Reloading the same map skips deletion. Otherwise DeleteMostDarkObjectsFromMap
				// removes up to 25 objects per frame from patches not currently visible, and
				// returns true once every patch has been visited. The countdown text drops by 25
				// each time, floored at 0.
				if(loadingMap==statics.amap)
					{
					iLoadingState++;
					}
				else if (DeleteMostDarkObjectsFromMap(statics.amap,25))
					{
					iLoadingState++;
					scriptedAnim.SetLoadingText(statics.messageScript.getScriptSetting("/loadmsgs/4"));
					}
				else
					{
					scriptedAnim.SetLoadingText(statics.messageScript.getScriptSetting("/loadmsgs/3")+Math.max(0,(iProgressBarNum-=25)));
					}
				scriptedAnim.update(false);
				break;
			
			case 4://wait for the new map to load
					// Progress keeps creeping by 0.15 per frame, capped at 50, until the map
					// reports loaded. The map's own status text replaces the message whenever it
					// has one.
					if(loadingMap.isLoaded()==true)
						{
						iLoadingState++;
						scriptedAnim.SetLoadingText(statics.messageScript.getScriptSetting("/loadmsgs/5"));

						}
					if(loadingMap.s_maploadstatus!=null)
						{
						scriptedAnim.SetLoadingText(loadingMap.s_maploadstatus);
						}
					scriptedAnim.setPercentDone((fPercentLoaded+=.15));if (fPercentLoaded>50){fPercentLoaded=50;}
					scriptedAnim.update(false);
				break;
				
			case 5://take over the new map's dimensions
				scriptedAnim.setPercentDone((fPercentLoaded+=.15));
				scriptedAnim.SetLoadingText(statics.messageScript.getScriptSetting("/loadmsgs/6"));
				scriptedAnim.update(false);
				// Actor and sound pools are flagged here and trimmed in state 13, after the new
				// map's objects have been created.
				common.flagActorListsNonCurrent();
				sounds.flagSoundListsNonCurrent();					
				
					// Global entries of the old map that point at the ship are cleared, so
					// deleting the old map's objects in state 9 does not delete the ship.
					if (statics.amap!=null)
						{
						int size=statics.amap.globalObjectCount;
						for (int i=0;i<size;i++)
							{
							if (statics.amap.GlobalObjects[i].objRef==statics.parent.Ship)
								{
								statics.amap.GlobalObjects[i].objRef=null;
								}
							}
						}
				if(loadingMap!=null)
					{
					// Map dimensions are copied into statics before any objects are created. The
					// ship's bounds keep a 2-unit margin: 64 tiles of size 8 give maxX = 512 - 2 =
					// 510.
					statics.MAPAREA=loadingMap.mapArea;
					statics.MAPWIDTH=loadingMap.mapWidth;
					statics.MAPHEIGHT=loadingMap.mapHeight;
					statics.TILESIZE=(int)loadingMap.tileSize;
					statics.MAXHEIGHT=loadingMap.maxHeight;
					statics.MINHEIGHT=loadingMap.minHeight;
					statics.playHeight=loadingMap.playHeight;
					statics.PATCHSIZE=loadingMap.patchSize;
					statics.faceWidth=loadingMap.faceWidth;
					Ship.minZ=2;
					Ship.maxZ=statics.MAPHEIGHT*statics.TILESIZE-Ship.minZ;
					Ship.minX=2;
					Ship.maxX=statics.MAPWIDTH*statics.TILESIZE-Ship.minX;
					}
				// A zero miscVec leaves positioning to the map's player start point; otherwise the
				// ship's x and z are set now, and again in state 9.
				if(miscVec.EqualsZero())
					{
					Ship.isPositioned=false;
					}
				else
					{
					Ship.position.x=miscVec.x;
					Ship.position.z=miscVec.z;
					}
				iLoadingState++;
				break;

			case 6://Cleaning up gameEffectsList, gameWeaponsList,and BSPlist
				try{
					// Old weapons and effects are deleted. Old BSP decorations are only taken off
					// the stage here, because CreateObject2 may still reuse them in state 7.
					gameEffectsList.delete();gameWeaponsList.delete();
					if(BSPListOLD!=null)
						{
						int size=BSPListOLD.size();
						decoration tempDeco;
						for(int i=0;i<size;i++) 
							{
							try{
							tempDeco=(decoration)BSPListOLD.elementAt(i); 
							if(tempDeco.triggersList!=null){tempDeco.triggersList.delete();}
							Stage.removeObject(tempDeco.container);
							tempDeco.b_inworld=false;
							}catch(Exception e){e.printStackTrace();
							}	
						}

					}
				System.gc();
				}catch(Exception e){e.printStackTrace();
				}
				iProgressBarNum=getNumberOfObjectsInMap(loadingMap);
				iNumObjectsThatWillBeCreated=iProgressBarNum;
				scriptedAnim.SetLoadingText(statics.messageScript.getScriptSetting("/loadmsgs/7")+iProgressBarNum);
				iLoadingState++;
				scriptedAnim.setPercentDone((fPercentLoaded+=1));
				scriptedAnim.update(false);
				break;
				
			case 7://Actually create objects from the map script for the new map
				// Creates five objects per frame. Each call adds 45*5/N percent, so about 45
				// points are spread over the N/5 calls; N=100 adds 2.25 per frame for 20 frames.
				// createObjects returns true once every object has been processed.
				if (iNumObjectsThatWillBeCreated>0)
					{
					scriptedAnim.setPercentDone((fPercentLoaded+=( (float)(45.0f*((float)5/(float)iNumObjectsThatWillBeCreated) )  ) ));if (fPercentLoaded>95){fPercentLoaded=95;}
					scriptedAnim.SetLoadingText(statics.messageScript.getScriptSetting("/loadmsgs/7")+(iProgressBarNum-=5));
					scriptedAnim.update(false);			
					if (createObjects(loadingMap,5))
						{
						iLoadingState++;
						}
					}
				else
					{
					iLoadingState++;
					}
				break;
				
			case 8://close out and make sure anim is ready for current map
				scriptedAnim.SetLoadingText(statics.messageScript.getScriptSetting("/loadmsgs/8"));
				scriptedAnim.setPercentDone((fPercentLoaded=96));
				scriptedAnim.update(false);
				// Waits until the loading animation reports ready.
				if(scriptedAnim.isReady==false)
					{
					break;
					}
				else
					{
					Wt.outDebugString("waiting for anim readiness");
					iLoadingState++;
					}
				break;
			case 9:
				Wt.outDebugString("cpt 1");
				if (loadingMap!=null)
					{
					// The new map becomes the active terrain and the ship is placed on it. Unless
					// the old map is the same map, its remaining objects and then the map itself
					// are deleted.
					Ground.UseMap(loadingMap);
					}
				Wt.outDebugString("cpt 2");
				if (miscVec.EqualsZero()==false)
					{
					Ship.position.x=miscVec.x;
					Ship.position.z=miscVec.z;
					}
				((WTContainer)(Ship.container)).setAbsolutePosition(Ship.position.x,Ship.position.y,Ship.position.z);
				Wt.outDebugString("cpt 3");
				if (statics.amap!=loadingMap)
					{
					Wt.outDebugString("cpt 4");
					DeleteAllDarkObjectsFromMap(statics.amap);
					Wt.outDebugString("cpt 5");
					Ground.DeleteMap(statics.amap);
					}
				statics.amap=loadingMap;
				loadingMap=null;
				Wt.outDebugString("cpt 6");
				scriptedAnim.SetLoadingText(statics.messageScript.getScriptSetting("/loadmsgs/9"));
				scriptedAnim.setPercentDone((fPercentLoaded+=.15));
				scriptedAnim.update(false);
				iLoadingState++;
				Wt.outDebugString("cpt 7");
				break;
				
			case 10://initialize BSP objects (generate BSPs, set position/orientation)
				// Terrain is updated around the ship first. The step repeats until LoadBSP returns
				// true for every decoration. Each decoration in range is put on the stage with
				// collision mask 1 and its stored position and heading, and the others are taken
				// off. range is compared with a squared distance, so a range of 400 reaches 20
				// units.
				Ground.update(Ship.position.x,Ship.position.y,Ship.position.z,0,1,0);
				boolean finished=true;
				iIndex=BSPList.size();				
				decoration tBSP;
				for (jIndex=0;jIndex<iIndex;jIndex++)
					{
					tBSP=(decoration)BSPList.elementAt(jIndex);	
					if (tBSP.LoadBSP())
						{
						tBSP.scratch1.x=Ship.position.x-tBSP.position.x;
						tBSP.scratch1.y=0;
						tBSP.scratch1.z=Ship.position.z-tBSP.position.z;
						if (tBSP.scratch1.LengthSquared()<tBSP.range)
							{
							tBSP.b_inworld=true;
							Stage.addObject(tBSP.container);
							((WTContainer)(tBSP.container)).setCollisionMask(1);
							((WTContainer)(tBSP.container)).setAbsolutePosition(tBSP.position.x,tBSP.position.y,tBSP.position.z);
							((WTContainer)(tBSP.container)).setOrientation(0,1,0,tBSP.heading);
							}
						else
							{
							tBSP.b_inworld=false;
							Stage.removeObject(tBSP.container);
							}
						}
					else
						{
						finished=false;
						}
					}
				if (finished)
					{
					scriptedAnim.SetLoadingText(statics.messageScript.getScriptSetting("/loadmsgs/10"));
					scriptedAnim.setPercentDone((fPercentLoaded+=.15));
					scriptedAnim.update(false);
					iLoadingState++;
					}
				break;

			case 11:
				// Runs once every object of the new map has been created in state 7.
				initTriggers();
				scriptedAnim.SetLoadingText(statics.messageScript.getScriptSetting("/loadmsgs/11"));
				scriptedAnim.setPercentDone((fPercentLoaded+=.15));
				scriptedAnim.update(false);
				iLoadingState++;
				break;
				
			case 12:
			//set up map and hud
				if(statics.amap!=null)
				{
				Camera.addHud();
				//store old map's bits
				if(currentLevel==2)
					{
					// Entering level 2 from another level copies that level's explored HUD map
					// bits. In the full edition they are put back below whenever currentLevel
					// matches i_mapForLevel.
					if((prevLevel>0)&&(prevLevel!=2))
						{
						byte[] newbytes=Camera.shipHud.getMapBits();
						bt_map=new byte[newbytes.length];
						System.arraycopy(newbytes,0,bt_map,0,bt_map.length);
						i_mapForLevel=prevLevel;
						}
					}
				String temp=statics.darkScript.getScriptSetting("/levels/"+currentLevel+"map");
				Camera.shipHud.changeMap(temp,currentLevel);
				if((i_GameVersion==IGV_FULL)&&(i_mapForLevel==currentLevel))
					{
					Camera.shipHud.setMapBits(bt_map);
					}
				if(Camera!=null){if(Camera.shipHud!=null)
					{
					// HUD readouts use item id offsets: hull ids start at 600, shields at 400 and
					// engines at 500, so hull 603 shows as 3.
					Camera.shipHud.setHudDisplays((Ship.hull.itemId.id-600),(Ship.shield.itemId.id-400),(Ship.engine.itemId.id-500));
					Ship.setVisibleEquipment();
					for(int i=0;i<3;i++){
						if(Ship.secondaryWeapons[i]!=null)
							{
							Camera.shipHud.setSecondaryWeaponCount(i,((Item)Ship.secondaryWeapons[i]).itemId.ammo);
							}
						else
							{
							Camera.shipHud.setSecondaryWeaponCount(i,0);
							}
					}
					Camera.shipHud.setSecondaryWeaponIcon(Ship.secondaryWeapons[Ship.currentSWeap]);
					Camera.shipHud.setPrimaryWeaponIcons(Ship.primaryWeapon);
					}}
				}
				scriptedAnim.SetLoadingText(statics.messageScript.getScriptSetting("/loadmsgs/12"));
				scriptedAnim.setPercentDone((fPercentLoaded+=.15));
				scriptedAnim.update(false);
				iLoadingState++;
				break;
			
			case 13:
				setGamma(iGammaLevel);
				if(fPercentLoaded>99){fPercentLoaded=99;}
				common.trimActorLists();
				sounds.trimSoundLists();
				if(Ship!=null)
					{
					if(Ship.a_thrustSound!=null)
						{
						if(sounds.soundEnabled){Ship.a_thrustSound.start(1);Ship.a_thrustSound.setVolume(1);}
						else{Ship.a_thrustSound.stop();}
						}
					}
				scriptedAnim.SetLoadingText(statics.messageScript.getScriptSetting("/loadmsgs/13"));
				scriptedAnim.setPercentDone((fPercentLoaded+=.15));
				scriptedAnim.update(false);
				iLoadingState++;
				break;
				
			case 14:
				if(statics.amap!=null)
					{
					try{
					// Fog needs both /levels/<n>FogSD and FogED, and its colour also becomes the
					// background. A missing or bad colour value throws before fog is enabled, and
					// the catch leaves fog off.
					if((statics.darkScript.getScriptSetting("/levels/"+currentLevel+"FogSD")!=null)&&(statics.darkScript.getScriptSetting("/levels/"+currentLevel+"FogED")!=null))
						{	
						int FogStartDistance,FogEndDistance,r,g,b;
						FogStartDistance=Integer.parseInt(statics.darkScript.getScriptSetting("/levels/"+currentLevel+"FogSD"));
						FogEndDistance=Integer.parseInt(statics.darkScript.getScriptSetting("/levels/"+currentLevel+"FogED"));
					
						r=Integer.parseInt(statics.darkScript.getScriptSetting("/levels/"+currentLevel+"FogR"));
						g=Integer.parseInt(statics.darkScript.getScriptSetting("/levels/"+currentLevel+"FogG"));
						b=Integer.parseInt(statics.darkScript.getScriptSetting("/levels/"+currentLevel+"FogB"));
					
						Stage.setFogEnabled(true);
						Stage.setFogColor(r,g,b);
						Stage.setFogStartDistance(FogStartDistance);
						Stage.setFogEndDistance(FogEndDistance);
					
						Stage.setBGColor(r,g,b);
						}
					else 
						{
						Stage.setFogEnabled(false);
						Stage.setBGColor(0,0,0);
						}
					}catch(Exception e){Stage.setFogEnabled(false);e.printStackTrace();}
					}
				scriptedAnim.SetLoadingText(statics.messageScript.getScriptSetting("/loadmsgs/14"));
				scriptedAnim.setPercentDone((fPercentLoaded+=.15));
				scriptedAnim.update(false);
				iLoadingState++;
				break;

			case 15:
				if(statics.amap!=null)
					{
					try{
					StringTokenizer st;
					int which=currentLevel;
					// Camera offsets come from /levels/<n>cam, else from level 0's entry, else
					// from -27,70,-40. An entry that does not hold exactly three comma-separated
					// values keeps those defaults.
					if(statics.darkScript.getScriptSetting("/levels/"+which+"cam")==null){which=0;}
					
					if(statics.darkScript.getScriptSetting("/levels/"+which+"cam")!=null)
						{
						int x=-27,y=70,z=-40;
						st=new StringTokenizer(statics.darkScript.getScriptSetting("/levels/"+which+"cam"),",",false);
						if(st.countTokens()==3)
							{
							x=Integer.parseInt(st.nextToken());
							y=Integer.parseInt(st.nextToken());
							z=Integer.parseInt(st.nextToken());
							}
						Camera.setCamDefaultOffsets(x,y,z,true);
						}
					else{Camera.setCamDefaultOffsets(-27,70,-40,true);}
					}catch(Exception e){e.printStackTrace();Camera.setCamDefaultOffsets(-27,70,-40,true);}
					}
				scriptedAnim.SetLoadingText(statics.messageScript.getScriptSetting("/loadmsgs/15"));
				scriptedAnim.setPercentDone((fPercentLoaded+=.15));
				scriptedAnim.update(false);
				iLoadingState++;
				break;
			
			case 16://cleanup
				
				Wt.outDebugString("checkpoint 1");
				Ground.SetVisDistance(150);
				Wt.outDebugString("checkpoint 2");
				try{
					// Old decorations that CreateObject2 did not reuse are still in BSPListOLD,
					// and they are deleted now.
					if(BSPListOLD!=null)
						{
						Wt.outDebugString("checkpoint 3");
						Enumeration enu=BSPListOLD.elements();
						decoration tempDeco;
						while(enu.hasMoreElements())
							{
							Wt.outDebugString("checkpoint 4....");
							tempDeco=(decoration)enu.nextElement();
							Stage.removeObject(tempDeco.container);
							tempDeco.delete();
							tempDeco=null;
							}
						BSPListOLD.removeAllElements();
						BSPListOLD=null;
						}
					Wt.outDebugString("checkpoint 5");
					System.gc();
					Wt.outDebugString("checkpoint 6");
				Wt.outDebugString("checkpoint 7");
				}catch(Exception e){e.printStackTrace();}					
				Wt.outDebugString("checkpoint 8");
				scriptedAnim.SetLoadingText(statics.messageScript.getScriptSetting("/loadmsgs/16"));
				scriptedAnim.setPercentDone((fPercentLoaded+=.15));
				scriptedAnim.update(false);
				iLoadingState++;
				Wt.outDebugString("checkpoint 9");
				break;
				
			case 17://mop-up
				if(statics.amap!=null)
					{
					// Saved teleporter links are applied only outside the demo editions; they are
					// then cleared so they apply once.
					if((i_GameVersion!=IGV_DEMO)&&(i_GameVersion!=IGV_DEMOONLINE))
						{
						reLinkTeleporters(sTriggerReLinks);
						}
				}
				sTriggerReLinks=null;
				prevLevel=currentLevel;
				// With no active map, a menu key press is simulated.
				if(statics.amap==null){TWTIO.menuKey.pressed=true;}
				
				//Save at the end of each level.
				AutoSave();

				scriptedAnim.SetLoadingText(statics.messageScript.getScriptSetting("/loadmsgs/17"));
				scriptedAnim.setPercentDone((fPercentLoaded=100));
				scriptedAnim.update(false);
				iLoadingState++;
				break;
				
			// Loading is finished: the cursor returns, control goes back to the player, and the
			// animation gets a final update(true).
			default:
				fPercentLoaded=-1;
				iLoadingState=-1;
				if (cursorDrop!=null){cursorDrop.setVisible(true);}
				levelAdvancing=false;
				playerControl=true;
				scriptedAnim.update(true);
			}
		}
	
	/**
	 * Starts from the built-in new-game record (slot 10) and counts a game started in the current
	 * difficulty's row.
	 */
	public void newGame()
	{
	transitionAnimation=0;
	loadGame(10);
	incStat(ST_GAMES_STARTED);
	}
	
	/**
	 * Reads the colon-separated preference string that savePreferences writes: detail level,
	 * gamma, sound on/off, bay tips, an ignored field and secondary auto-switch, as in
	 * "4:10:1:1:0:0". The full edition reads it from the data object, the others from the DODETAIL
	 * cookie. Fields missing from the end are left as they were, and a parse error resets the
	 * detail level to 4.
	 */
	void loadPreferences()
		{
		String details=null;
		if(i_GameVersion==IGV_FULL){details=((String)getData("DODETAIL"));}
			else {details=statics.getCookie("DODETAIL");}
		if (details==null){return;}
		try{
			StringTokenizer st=new StringTokenizer(details,":",false);
			if(st.hasMoreTokens())
				{iDetailLevel=Integer.parseInt(st.nextToken());}
			
			if(st.hasMoreTokens())
				{this.setGamma(Integer.parseInt(st.nextToken()));}
			
			// Without sound support, the stored flag is consumed but sound stays disabled.
			if(st.hasMoreTokens())
				{if(!statics.bSOUNDSUPPORT){sounds.setEnabled(false);st.nextToken();}else {sounds.setEnabled((Integer.parseInt(st.nextToken())>0));}}
			
			if(st.hasMoreTokens())
				{bShowBayTips=Integer.parseInt(st.nextToken())>0;}

			//unused field
			if(st.hasMoreTokens())
				{st.nextToken();}
			
			if(st.hasMoreTokens())
				{if ((Integer.parseInt(st.nextToken())>0)){statics.bAutoSwitchSec=true;}else{statics.bAutoSwitchSec=false;}}

			}catch(Exception e){iDetailLevel=4;e.printStackTrace();}
		}

	/**
	 * The fifth field is always written as 0, keeping the layout loadPreferences expects.
	 */
	public void savePreferences()
		{
		String details=""+iDetailLevel+":"+iGammaLevel+":"+(sounds.soundEnabled?"1":"0")+":"+(bShowBayTips?"1":"0")+":0:"+(statics.bAutoSwitchSec?"1":"0");
		if(i_GameVersion==IGV_FULL){setData("DODETAIL",details);}
		else {statics.setCookie("DODETAIL",details);}
		}
	
	/**
	 * Registers itself in statics.parent before anything else is built, since the objects created
	 * below reach the game through it.
	 */
	public game(WT wt,WTStage stage,WTCamera cam)
	{
		statics.parent=this;//so static objects can access the parent
		Wt=wt;
		bShowBayTips=true;
		iDetailLevel=4;
		playerControl=true;
		iMaxGammaLevel=40;
		iMinDetailLevel=1;
		iMaxDetailLevel=4;
	
		fResourceMultiplier=1;
		fNMEHitpointMultiplier=1;	
		fNMEDamageMultiplier=1;
	
		fRespawnTimer=-1;
		iLoadingState=0;
		telePos=null;//position to teleport the player to
		prevLevel=-1;
		currentLevel=-1;
		object.selfCounter=0;
		paused=false;
		upgrading=false;
		setOffset=false;
		Camera=null;
		Ship=null;
		iDifficulty=1;
		i_GameVersion=IGV_DEMO;
		sDeactivatedTriggersList="";
		// One row of ST_NUMSTATS counters for each of the four difficulties.
		GAMESTATS=new int[4*ST_NUMSTATS];
		
		createTable();
		
		scapeOffset=new XYZ_Vector();
		scapePos=new XYZ_Vector();
		gameEffectsList=new linkList();
		gameWeaponsList=new linkList();
		BSPList=new Vector();
		BSPList.ensureCapacity(20);
		sTriggersList= new Stack();
		vSolidCheckList=new Vector();
		objectsWithTrigLinks=new Vector(30,20);
		miscVec=new XYZ_Vector();
		animPos=new XYZ_Vector();
		
 		statistics=new cStatsManager();
		sounds=new cSoundManager();
		dsGameData=new DataStorage();
		objCounterTable=new Hashtable(20,.5f);
		Stage=stage;((WTObject)Stage).setUserData(new String("Stage"));
		gGlobalNonColl=wt.createGroup();((WTObject)gGlobalNonColl).setName("gGlobalNonColl");
		// gGlobalNonColl goes on the stage with collision mask 0.
		Stage.addObject(gGlobalNonColl);((WTContainer)gGlobalNonColl).setCollisionMask(0);
				
		if(Ground==null)
			{
			Ground=new scape(wt,Stage);
			}
		if(Camera==null)
			{
			Camera=new camControl(1,20,1,cam);
			}
		
		assets=new assetManager(Wt);
		// checkUnlock sets i_GameVersion before the data class is loaded below; a failure there
		// still drops it back to the demo edition.
		checkUnlock();

		try{
			int debugInts[]=new int[4];
			Class templ=null;
			
			// If the data class cannot be loaded, templ stays null and newInstance throws. The
			// outer catch then leaves the mthd_ fields null and the demo edition in place.
			try{
				templ=gameutils.loadClass("cdarkfile.dat","util.cDarkFile");
			}catch(Error e){templ=null;i_GameVersion=IGV_DEMO;}
			catch(Exception e){templ=null;i_GameVersion=IGV_DEMO;}

			cdf_DarkFile=templ.newInstance();
			
			// The storage methods are looked up with Object parameters: SetData takes two, GetData
			// and DeleteData take one.
			Class[] tClass=new Class[2];
			tClass[0]=new Object().getClass();
			tClass[1]=new Object().getClass();
			mthd_sd=templ.getMethod("SetData",tClass);
			tClass=new Class[1];
			tClass[0]=new Object().getClass();
			mthd_gd=templ.getMethod("GetData",tClass);
			tClass=new Class[1];
			tClass[0]=new Object().getClass();
			mthd_dd=templ.getMethod("DeleteData",tClass);
		}catch(Exception e){
			i_GameVersion=IGV_DEMO;
			e.printStackTrace();
		}
		
		// Preferences are read only after storage access is set up, because the full edition reads
		// them through getData.
		loadPreferences();
		
		String productName="WildTangent Dark Orbit";
		// The browser page title is set according to the edition.
		switch(i_GameVersion)
			{
			case IGV_DEMO:productName="WildTangent Dark Orbit: Demo";break;
			case IGV_FULL:
			case IGV_FULLONLINE:productName="WildTangent Dark Orbit: Registered Version";break;	
			case IGV_DEMOONLINE:productName="WildTangent Dark Orbit: Online Demo";break;
			default:break;
			}
			try{Main.host.eval("document.title=\""+productName+"\"");	
			}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Gamma as a percentage of its maximum; level 10 of 40 gives 25.
	 */
	public float getGammaPercent(){return (100*((float)(this.iGammaLevel))/(float)(iMaxGammaLevel));}
	
	/**
	 * Clamps the level to 0..iMaxGammaLevel. A positive level adds a light to the stage, created
	 * on first use, with the level as each of its red, green and blue values. Level 0 removes that
	 * light and drops it.
	 */
	public void setGamma(int level)
		{
		try{
		iGammaLevel=MathMethods.Clamp(level,0,this.iMaxGammaLevel);
		if(iGammaLevel>0)
			{
			if(ltGamma==null)
				{ltGamma=Wt.createLight(0);}
			Stage.addObject(ltGamma);
			ltGamma.setColor(iGammaLevel,iGammaLevel,iGammaLevel);
			}
		else
			{
			if(ltGamma==null){return;}
			Stage.removeObject(ltGamma);
			ltGamma=null;
			}
		}catch(Exception e){e.printStackTrace();}	
		}
	
	public int getGamma(){return iGammaLevel;}
	
	/**
	 * deleteData, setData and getData forward to DeleteData, SetData and GetData of cdf_DarkFile
	 * by reflection. Any failure, including null method fields, is printed and ignored, and
	 * getData then returns null.
	 */
	void deleteData(Object key)
		{
		try
			{
			Object[] excps=new Object[1];excps[0]=key;
			mthd_dd.invoke(cdf_DarkFile,excps);
			}catch(Exception e){e.printStackTrace();}
		}

	void setData(Object key,Object data)
		{
		try
			{
			Object[] excps=new Object[2];excps[0]=key;excps[1]=data;
			mthd_sd.invoke(cdf_DarkFile,excps);
			}catch(Exception e){e.printStackTrace();}
		}
	Object getData(Object key)
		{
		try
			{
			Object[] excps=new Object[1];excps[0]=key;
			return mthd_gd.invoke(cdf_DarkFile,excps);
			}catch(Exception e){e.printStackTrace();}
		return null;
		}

	/**
	 * Per-frame driver. During a level change it only runs advanceLevels and the camera. While a
	 * scripted animation plays, it returns early unless the animation has ended, or is ready with
	 * no tunnel1. The normal frame then handles the teleport request, camera, terrain, global and
	 * visible-patch objects, BSPs, weapons, effects, sounds and solidity timers.
	 */
	public void update()
	{
			try{
		if (levelAdvancing)
			{
			TWTIO.io.UnPressAllKeys();statics.bKeyChecks=true;
			advanceLevels();
			Camera.update();
			// Reset on every loading frame so the BSP lighting window starts fresh when play
			// resumes: 5 for the online demo, none otherwise.
			fBSPLightingAllowance=(i_GameVersion==IGV_DEMOONLINE)?5:-1;
			return;
			}
		
		if (scriptedAnim!=null)
			{
			TWTIO.io.UnPressAllKeys();statics.bKeyChecks=false;
			// A negative result means the animation has ended, so play resumes and the animation
			// is released.
			if (scriptedAnim.update(statics.bKeypressed)<0)
				{
				playerControl=true;
				scriptedAnim.delete();scriptedAnim=null;
				}
			else if ((scriptedAnim.isReady)&&(scriptedAnim.tunnel1==null)){}
			else
				{								
				statics.bKeyChecks=true;statics.bKeypressed=false;
				return;
				}
			}

		if(telePos!=null)
			{
			statics.parent.Ship.teleportTo(telePos);
			telePos=null;
			}
		
		if(Camera.target!=null)
			{
			scapePos.setTo(Camera.target.position);
			// A new camera target clears the active map's visibility list.
			if(Camera.newTarget){Ground.GetActiveMap().ClearVisList();}
			}
		else
			{scapePos.setTo(Ship.position);}

		statics.bBossChildBonesUpdated=false;
		Camera.update();
			
		CurrentMap=Ground.GetActiveMap();

		if(CurrentMap!=null)
			{
			Ground.update(scapePos.x,scapePos.y,scapePos.z,.25f,.75f,0);
			Camera.shipHud.exposeMapArea(scapePos.x,scapePos.z);

			// Global objects are updated whether or not they are visible. A killed object is
			// destructed; unless it is the ship, its map entry and the object are deleted and the
			// index steps back so the slot is checked again.
			for(iIndex=0;iIndex<CurrentMap.globalObjectCount;iIndex++)
				{
				if (CurrentMap.GlobalObjects[iIndex].objRef!=null)
					{
					tObj=CurrentMap.GlobalObjects[iIndex].objRef;
					if (tObj.updateable) {tObj.update();}									
					if (tObj.killme)
						{tObj.destruct();
						if(tObj!=Ship){CurrentMap.GlobalObjects[iIndex].delete();tObj.delete();iIndex--;}
						}
					}
				}
			updateBSPs();
			gameWeaponsList.update();

			// Only the visible patches are walked, bounded by both cPointer and the length of the
			// visibility array.
			iIndex=Math.min(CurrentMap.cPointer,CurrentMap.a_VisList.length);	

			for(jIndex=0;jIndex<iIndex;jIndex++)
				{
				tPatch=CurrentMap.a_VisList[jIndex];
				if (tPatch!=null)
					{									
					for(kIndex=0;kIndex<tPatch.ObjCount;kIndex++)
						{
						if (tPatch.ObjectList[kIndex].objRef!=null)
							{
							tObj=tPatch.ObjectList[kIndex].objRef;
							
							// Actors are loaded lazily the first time their object is visible, and
							// added to the object's container once loaded.
							if(tObj.usesActor&&(tObj.b_isLoading||(tObj.actor==null)))
								{
								tObj.LoadActor();
								if(tObj.b_loaded){tObj.container.addObject(tObj.actor);}
								}
							if (tObj.name.equals("Baseport"))
								{
								tObj=tObj;
								}
							if (tObj.updateable) {tObj.update();}									
							// Dead or killed objects are recorded in bt_objectstatus, except on
							// level 2, so createObjects skips them when their level is built
							// again.
							if (tObj.isdead)
								{
								if (currentLevel!=2) {flagObjectDead(tPatch.ObjectList[kIndex].Id);}
								}
							if (tObj.killme)
								{
								if (currentLevel!=2) {flagObjectDead(tPatch.ObjectList[kIndex].Id);}
								tPatch.ObjectList[kIndex].delete();tObj.destruct();tObj.delete();kIndex--;
								tObj=null;
								}
							}							
						}
					}
				}
			//move mobile objects into the patch they are now in
			for(jIndex=0;jIndex<iIndex;jIndex++)
				{
				tPatch=CurrentMap.a_VisList[jIndex];
				if (tPatch!=null){	
					for(kIndex=0;kIndex<tPatch.ObjCount;kIndex++)
						{
						tObj=tPatch.ObjectList[kIndex].objRef;							
						if ((tObj!=null)&&(tObj.mobile))
							{
							if (tPatch.InPatch(tObj.position))
								{}
							else
								{
								// An object that has left its patch moves to the patch containing
								// its position, provided that patch exists and confirms it. The
								// index steps back so this slot is checked again after the
								// removal.
								tPatch2=CurrentMap.patchList[CurrentMap.GetPatchId(tObj.position)];
								if (tPatch2!=null)
									{
									if (tPatch2.InPatch(tObj.position))
										{
										tPatch2.AddObject(tPatch.RemoveObject(kIndex));kIndex--;
										}
									}
								}
							}
						}
					}
				}
			}
		
		gameEffectsList.update();		
			
		sounds.update();			
		
		if (vSolidCheckList.isEmpty()==false)
			{
			iIndex=vSolidCheckList.size();
			for(jIndex=0;jIndex<iIndex;jIndex++)
				{
				tObj=(object)vSolidCheckList.elementAt(jIndex);
				// An object whose fSolidTimeout has gone below zero becomes solid and leaves the
				// list; the method returns after the first such object.
				if (tObj.fSolidTimeout<0){tObj.solid=true;vSolidCheckList.removeElement(tObj);return;}
				}
			}
			}catch(Exception e){
				// Unexpected errors in a frame are written to the web driver's debug output, and
				// the debug window is opened.
				try{
				String temp=Debug.getExceptionText(e);
				Wt.outDebugString(temp);
				statics.alert("Send contents of WT Debug window to Avery. Click OK to bring up the debug window.");
				Wt.debugWindow(true);
				}catch(Exception e2){e2.printStackTrace();}
			}
	}

	/**
	 * Loads the cursor image named in the script, keys out magenta (255,0,255), adds it to the
	 * camera as a hidden drop and sets mouse cursor state 0. If anything fails, state 1 is set
	 * instead.
	 */
	public void AddCursor()
		{
		try{
		cursorBitmap=Wt.createBitmap(statics.darkScript.getScriptSetting("/Textures/Misc/mouseCursor"),statics.READ_TYPE);
		cursorBitmap.setColorKey(255,0,255);
		cursorDrop=Camera.cam.addDrop(cursorBitmap,true);
		cursorDrop.setVisible(false);
		Wt.setMouseCursorState(0);
		}catch(Exception e){e.printStackTrace();Wt.setMouseCursorState(1);}
		}
	
	/**
	 * Appends the group name unless it already occurs in the list. Names are joined with no
	 * separator, and saveGame stores the list as one field.
	 */
	public void deactivateTriggerGroup(String triggerGroup)
		{
		if(sDeactivatedTriggersList.indexOf(triggerGroup)<0)
			{sDeactivatedTriggersList+=triggerGroup;}
		}
		
	/**
	 * Deletes every live object of the map, the globals first and then each patch. It clears
	 * objRef and visCallback on each map entry so nothing later reaches the deleted objects; the
	 * map entries themselves stay.
	 */
	void DeleteAllDarkObjectsFromMap(TMAPDEF theMap)
		{
		try{if (theMap==null){return;}
		for(iIndex=0;iIndex<theMap.GlobalObjects.length-1;iIndex++)
			{
			if (theMap.GlobalObjects[iIndex]==null){continue;}
			if (theMap.GlobalObjects[iIndex].objRef!=null){theMap.GlobalObjects[iIndex].objRef.delete();}
			theMap.GlobalObjects[iIndex].objRef=null;
			theMap.GlobalObjects[iIndex].visCallback=null;
			}
		for (iIndex=0;iIndex<theMap.mapArea;iIndex++)
			{
			tPatch=theMap.patchList[iIndex];

			for(jIndex=0;jIndex<tPatch.ObjCount;jIndex++)
				{
				if (tPatch.ObjectList[jIndex]==null){continue;}
				if (tPatch.ObjectList[jIndex].objRef!=null)
					{
					tPatch.ObjectList[jIndex].objRef.delete();
					}
				tPatch.ObjectList[jIndex].objRef=null;
				tPatch.ObjectList[jIndex].visCallback=null;
				}
			}
		
		System.gc();
		}catch(Exception e){e.printStackTrace();}
		}
	
	/**
	 * Adds to the current difficulty's counter. The float variant truncates, so 2.9 adds 2.
	 */
	void incStat(int which)
		{
		if((which<0)||(which>=ST_NUMSTATS)){return;}
		GAMESTATS[iDifficulty*ST_NUMSTATS+which]++;
		}
	
	void incStat(int which,float amount)
		{
		if((which<0)||(which>=ST_NUMSTATS)){return;}
		GAMESTATS[iDifficulty*ST_NUMSTATS+which]+=(int)amount;
		}

		
	/**
	 * Passes the map to the terrain loader with flags 0; LoadLevel hands the returned value to
	 * Ground.GetMap.
	 */
	public int LoadMap(String theMap)
		{
		return LoadMap(theMap,0);
		}
	public int LoadMap(String theMap,int iFlags)
		{
		int retVal=Ground.LoadMap(theMap,iFlags);
		return retVal;
		}
	
	/**
	 * Applies the /perf/<level> settings from the script. The level is stored even when no such
	 * entry exists, and each sub-setting is optional. Sparks above the new maximum are popped from
	 * the shared spark pool and deleted, and a changed contrail setting purges the common pools.
	 */
	public void setDetailLevel(int whichPerf)
	{
	try{
		this.iDetailLevel=whichPerf;
		String path="/perf/"+iDetailLevel;
		if(statics.darkScript.getScriptSetting(path)==null){return;}
	
	String temp;
	if((temp=statics.darkScript.getScriptSetting(path+"/sparks"))!=null)
		{
		statics.iMaxSparks=Integer.parseInt(temp);
		while (fx_Spark.iSparkCounter>statics.iMaxSparks)
			{
			((fx_Spark)common.s_fx_Sparks.pop()).delete();
			}
		}
	if((temp=statics.darkScript.getScriptSetting(path+"/sparklife"))!=null)
		{
		statics.fSparkLife=Float.valueOf(temp);
		}
	if((temp=statics.darkScript.getScriptSetting(path+"/sparksperprojectile"))!=null)
		{
		statics.iSparksPerProjectile=Integer.parseInt(temp);
		}		
	if((temp=statics.darkScript.getScriptSetting(path+"/soundinstances"))!=null)
		{
		statics.iMaxSounds=Integer.parseInt(temp);
		if(common!=null)
			{sounds.setNumSounds(statics.iMaxSounds);}
		}							
	if((temp=statics.darkScript.getScriptSetting(path+"/enginelight"))!=null)
		{
		statics.bEngineLight=Integer.parseInt(temp)>0;
		if(Ship!=null){Ship.addRemoveLight(statics.bEngineLight);}
		}
	if((temp=statics.darkScript.getScriptSetting(path+"/debris"))!=null)
		{
		statics.bDebris=Integer.parseInt(temp)>0;
		}
	if((temp=statics.darkScript.getScriptSetting(path+"/explosionlights"))!=null)
		{
		statics.bExplosionLights=Integer.parseInt(temp)>0;
		}
	
	//particles/actors
	if((temp=statics.darkScript.getScriptSetting(path+"/contrails"))==null){return;}
	int tmpContrails=Integer.parseInt(temp);
	if(tmpContrails==statics.iContrails){return;}
	statics.iContrails=tmpContrails;
	if(common==null){return;}
	common.purgeStacks();
	}catch(Exception e){e.printStackTrace();}	
	}

	/**
	 * Gives each trigger queued during object creation one update, then empties that queue and
	 * objectsWithTrigLinks.
	 */
	public void initTriggers()
	{
		try{
		Enumeration enu=sTriggersList.elements();
		while(enu.hasMoreElements())
			{
			((Trigger)enu.nextElement()).update();
			}
		objectsWithTrigLinks.removeAllElements();
		sTriggersList.removeAllElements();
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Always writes the stats cookie; the demo editions stop there, and so does any level of 0 or
	 * below. Otherwise the game is saved to slot 6 under the name "<difficulty>-AutoSave |<level
	 * name>".
	 */
	public void AutoSave()
		{
		try{	
		writeStats();
		if((i_GameVersion==IGV_DEMO)||(i_GameVersion==IGV_DEMOONLINE)){return;}
		
		if (currentLevel<=0)
			{
			return;
			}
		Wt.outDebugString("Autosaving");
		saveGame(6,""+iDifficulty+"-AutoSave |"+statics.darkScript.getScriptSetting("/levels/"+currentLevel+"name"));
		}catch(Exception e){e.printStackTrace();}

		}	

	/**
	 * Packs the ship and progress into one colon-separated record and stores it as
	 * "DOP<slot>:<record>" among the '~'-separated entries of DOSAVES, replacing that slot's entry
	 * or appending one. The field order has to match loadGame. The fields are: name, level,
	 * inventory flags, hull, engine and shield; then four primaries, then three secondaries as
	 * id,ammo. After those come the unlocked ids, the inventory, the inventory secondaries as
	 * id.ammo, then resources and stash level and capacity. Last are the teleporter links, trigger
	 * groups, a spare 0, equipment, object status, difficulty and the St_ counters.
	 */
	public void saveGame(int game,String name)
		{
		if((game>9)||(game<0)){return;}
		String theStr="";
		try{
		// Only the text before the first colon becomes the name, so a name cannot shift the
		// fields. An empty name is saved as "Unknown Soldier".
		StringTokenizer st=new StringTokenizer(name,":",false);
		if(st.hasMoreTokens()){theStr+=st.nextToken()+":";}
		else{theStr+="Unknown Soldier:";}
		theStr+=currentLevel+":";
		theStr+=Ship.inventoryFlags+":";
		theStr+=Ship.hull.itemId.id+":";
		theStr+=Ship.engine.itemId.id+":";
		theStr+=Ship.shield.itemId.id+":";
		for(int i=0;i<4;i++)
			{
			if(Ship.primaryWeapon[i]!=null){theStr+=((Item)Ship.primaryWeapon[i]).itemId.id+":";}
			else{theStr+="0:";}
			}
		for(int i=0;i<3;i++)
			{
			if(Ship.secondaryWeapons[i]!=null){theStr+=((Item)Ship.secondaryWeapons[i]).itemId.id+","+((Item)Ship.secondaryWeapons[i]).itemId.ammo+":";}
			else{theStr+="0,0:";}
			}
		Enumeration enu=Ship.unlockedItems.elements();
		while(enu.hasMoreElements())
			{
			theStr+=((Integer)enu.nextElement()).intValue()+",";
			}
		// Each list ends with 000, so the field is never empty. StringTokenizer drops empty fields
		// between colons, and an empty field would misalign every later field in loadGame.
		theStr+="000:";
		int id;
		//inventory items other than secondaries
		for(int i=1;i<=Ship.invList.numWeaps;i++)
			{
			id=Ship.invList.getWeap(i).itemId.id;
			// Ids in the 200s are secondaries (203/100 is 2); they go to the next list together
			// with their ammo.
			if(id/100!=2){theStr+=id+",";}
			}
		theStr+="000:";
		//secondaries with their ammo
		for(int i=1;i<=Ship.invList.numWeaps;i++)
			{
			id=Ship.invList.getWeap(i).itemId.id;
			if(id/100==2){theStr+=id+"."+Ship.invList.getWeap(i).itemId.ammo+",";}
			}
		theStr+="000:";
		theStr+=(int)Ship.hull.h_resources+":";
		theStr+=Ship.stashLevel+":";
		theStr+=Ship.stashCapacity+":";
		theStr+=saveTeleporters();
		// Appending 00 keeps this field non-empty for the same tokenizer reason.
		if(sDeactivatedTriggersList!=null){theStr+=sDeactivatedTriggersList+"00:";}
		else{theStr+="00:";}
		theStr+="0:";
		for(int i=0;i<4;i++)
			{
			if(Ship.equipment[i]!=null){theStr+=Ship.equipment[i].itemId.id+",";}
			else{theStr+="0,";}
			}
		theStr+=":";
		if((bt_objectstatus!=null)&&(i_objstatForLevel>0))
			{theStr+=""+i_objstatForLevel+","+statics.bytesToString(bt_objectstatus)+":";}
		else{theStr+="0:";}
		theStr+=iDifficulty+":";
		theStr+=St_BonkerKills+":"+St_HiderKills+":"+St_FighterKills+":"+St_TurretKills+":"+St_Deaths+":"+St_Cash+":"+St_Time+":";
		// The full edition saves the explored HUD map separately under MAP<slot>, with the level
		// number in byte 0 ahead of the bits.
		if((Camera.shipHud.mapForLevel>0)&&(i_GameVersion==IGV_FULL))
			{
			byte[] mapBits=Camera.shipHud.getMapBits();
			byte[] saveBits=new byte[mapBits.length+1];
			System.arraycopy(mapBits,0,saveBits,1,mapBits.length);
			saveBits[0]=(byte)Camera.shipHud.mapForLevel;
			setData("MAP"+game,saveBits);
			}
		}catch(Exception e){e.printStackTrace();}

		String temp;
		// Slots live in the data object for the full edition and in the DOSAVES cookie otherwise.
		if(i_GameVersion==IGV_FULL){temp=(String)getData("DOSAVES");}
		else{temp=statics.getCookie("DOSAVES");}
		boolean found=false;
		String saves="";
		if(temp!=null)
			{
			StringTokenizer st=new StringTokenizer(temp,"~",false);
			String entry;
			while(st.hasMoreTokens())
				{
				entry=st.nextToken();
				if(entry.startsWith("DOP"+game))
					{
					found=true;
					saves+="DOP"+game+":"+theStr+"~";
					}
				else{saves+=entry+"~";}
				}
			}
		if(!found){saves+="DOP"+game+":"+theStr+"~";}
		if(i_GameVersion==IGV_FULL){setData("DOSAVES",saves);}
		else{statics.setCookie("DOSAVES",saves);}
		}
	
		/**
		 * Lists every teleport-start trigger whose message starts with "base", in any case, and
		 * whose target is a trigger. Each one is written as a "<message>.<target message>," pair,
		 * globals first and then patches, and the list is closed by "000:", as in
		 * "baseA.outpost,000:". Before level 1, or when anything fails, only "000:" is returned.
		 */
		private String saveTeleporters()
			{
			if(currentLevel<1){return ("000:");}
			try{
			String theStr="";
			for(int i=0;i<statics.amap.GlobalObjects.length-1;i++)
				{
				if(statics.amap.GlobalObjects[i]==null){continue;}
				if(statics.amap.GlobalObjects[i].objRef instanceof Trigger)
					{
					Trigger temptrig=(Trigger)statics.amap.GlobalObjects[i].objRef;
					if	((temptrig.triggerAction==temptrig.ta_teleportStart)&&
						(temptrig.target instanceof Trigger)&&
						(temptrig.msgString.toLowerCase().startsWith("base")))
							{theStr+=temptrig.msgString+"."+((Trigger)temptrig.target).msgString+",";}
					}
				}
			for(int i=0;i<statics.amap.mapArea;i++)
				{
				tPatch=statics.amap.patchList[i];
				for(int j=0;j<tPatch.ObjCount;j++)
					{
					if (tPatch.ObjectList[j]==null){continue;}
					if (tPatch.ObjectList[j].objRef instanceof Trigger)
						{
						Trigger temptrig=(Trigger)tPatch.ObjectList[j].objRef;
						if	((temptrig.triggerAction==temptrig.ta_teleportStart)&&
							(temptrig.target instanceof Trigger)&&
							(temptrig.msgString.toLowerCase().startsWith("base")))
								{theStr+=temptrig.msgString+"."+((Trigger)temptrig.target).msgString+",";}									
						}
					}
				}
			return theStr+"000:";
			}catch(Exception e){e.printStackTrace();}
			return "000:";
			}
	
	public void SetCursorVis(boolean yes)
		{
		if (cursorDrop==null){return;}
		cursorDrop.setVisible(yes);
		}

	/**
	 * Centres the cursor image on (x,y) and brings it to the front; for a 32x32 bitmap the drop
	 * goes to (x-16,y-16). Until the bitmap has loaded the half sizes stay 0, so the image's
	 * corner sits on the point.
	 */
	public void SetCursorPos(int x,int y)
		{	
		if (cursorDrop==null){return;}
		if ((this.cursorWidth2==0)&&(cursorBitmap.isLoaded()))
			{
			cursorWidth2=cursorBitmap.getWidth()/2;
			cursorHeight2=cursorBitmap.getHeight()/2;
			}

		cursorDrop.setVisible(true);
		cursorDrop.setPosition((x-cursorWidth2),(y-cursorHeight2));
		cursorDrop.bringToFront();
		}
	
	/**
	 * Starts as the demo edition and switches to IGV_FULL only when the class named here loads and
	 * can be instantiated. Any error or exception keeps the demo edition.
	 */
	private final void checkUnlock()
		{
		i_GameVersion=IGV_DEMO;
		
			try{
				gameutils.setProduct("<PRODUCT-ID>",null,Wt);
				Class dof=gameutils.loadClass("AtraDarkProps09102k1","AtraDarkProps09102k1");
				if(dof!=null)
					{
					Object o=dof.newInstance();
					i_GameVersion=IGV_FULL;
					o=null;
					}
				else{i_GameVersion=IGV_DEMO;}
				dof=null;
				
			}catch(Error e){i_GameVersion=IGV_DEMO;}
		catch(Exception e){i_GameVersion=IGV_DEMO;}	 
		}

	/**
	 * Sends the stats cookie text to the page's saveStats script function, labelled by edition.
	 */
	final void saveStats()
		{
		try{
		String stats=readStats();
		//keep the stored text from breaking out of the script string
		stats=stats.replace("\\","\\\\").replace("\"","\\\"");
		if(i_GameVersion==IGV_FULL)
			{
			Main.host.eval("saveStats( \"Dark Orbit 1.8.27.1 FULL\", \""+stats+"\" );");
			}
		else
			{
			Main.host.eval("saveStats( \"Dark Orbit 1.8.27.1\", \""+stats+"\" );");
			}
		}catch(Exception e){e.printStackTrace();}
		}
	
	public final int getGameVersion(){return this.i_GameVersion;}
	
	/**
	 * Returns the name field of a slot's record, the second colon field after "DOP<slot>". It
	 * returns null for slots outside 0-9, when there are no saves, or when the slot has no record.
	 */
	public String getGameName(int game)
		{
		String retVal=null;
		try{
		if((game>9)||(game<0)){return retVal;}
		String temp="";
		if(i_GameVersion==IGV_FULL){temp=(String)getData("DOSAVES");}
		else {temp=statics.getCookie("DOSAVES");}
		if(temp==null){return retVal;}

		StringTokenizer st=new StringTokenizer(temp,"~",false);
		String theStr=null;
		while(st.hasMoreTokens())
			{
			theStr=st.nextToken();
			if(theStr.startsWith("DOP"+game))
				{break;}
			else {theStr=null;}
			}
		if(theStr!=null)
			{
			st=new StringTokenizer(theStr,":",false);
			if(st.hasMoreTokens()){st.nextToken();retVal=st.nextToken();}
			else{retVal=null;}
			}
		}catch(Exception e){e.printStackTrace();}	
		return retVal;
		}
	
	/**
	 * -1 means no level parameter; only slot 12 uses one.
	 */
	public void loadGame(int game)
		{
		loadGame(game,-1);
		}
	/**
	 * Rebuilds the ship and progress from a save record and then calls LoadLevel. Slots 0-9 come
	 * from stored saves, 10 is the built-in new-game record, 12 a record placed on level params,
	 * and 21-25 further built-in records; other numbers return early. Fields are read in
	 * saveGame's order. readToken gives -1 for a missing or bad number, so an item whose id falls
	 * outside its range is not created.
	 */
	private void loadGame(int game,int params)
		{
		if((Ship==null)){return;}
		if((game>25)||(game<0)){return;}
		// Per-level stored data is dropped before any record is read.
		if(dsGameData!=null){dsGameData.Decompress();dsGameData.clearAll();}
		try{
		String temp=null;
		String gameData=null;
		StringTokenizer st;		
		if(game<=9)
			{
				if(i_GameVersion==IGV_FULL)
					{
					temp=((String)getData("DOSAVES"));
					}
				else
					{
					temp=statics.getCookie("DOSAVES");
					}
				// With no saves temp is null, so the tokenizer throws and the outer catch ends the
				// load before the ship is touched.
				st=new StringTokenizer(temp,"~",false);
				while(st.hasMoreTokens())
					{
					temp=st.nextToken();
					if(temp.startsWith("DOP"+game))
						{
						gameData=temp;
						break;
						}
					else {temp=null;}
					}
			}
		else
			{
			switch(game)
				{
				case 10://new game
					gameData="DOPX:NEW   ne 1:1:0:601:501:401:101:0:0:0:201,10:0,0:0,0:101,201,202,209,210,401,402,501,502,601,801,802,000:000:000:0:0:200000:000:000:0:0,0,0,0,:0:"+iDifficulty+":0:0:0:0:0:0:0:";
					break;
				case 12://debug level
					if(params<0){return;}
					//is this a real level?
					if((statics.darkScript.getScriptSetting("/levels/"+params))==null){return;}
					gameData="DOPXII:cheat:"+params+":0:601:501:401:101:0:0:0:201,10:203,20:209,5:101,201,202,209,210,401,402,501,502,601,801,802,000:000:000:0:0:200000:000:000:0:0,0,0,0,:0:"+iDifficulty+":0:0:0:0:0:0:0:";
					break;
				case 21://test data
					gameData="DOP0:sales1 |Awakenings:1:0:601:502:402:101:0:0:0:201,10:202,20:209,5:101,201,202,209,210,401,402,501,502,601,801,802,000:000:000:24:350:200000:000:000:0:0,0,0,0,:0:1:0:0:0:0:0:0:0:";
					break;
				case 22://test data
					gameData="DOP1:sales2 |Transitions:2:0:601:502:402:102:0:0:0:201,6:203,20:209,3:101,201,202,209,210,401,402,501,502,601,801,802,000:000:000:70:620:200000:000:000:0:0,0,0,0,:0:1:0:0:0:0:0:0:0:";
					break;
				case 23://test data
					gameData="DOP2:sales3 |null:4:196608:604:503:402:102:102:101:101:202,20:203,20:207,20:101,201,202,209,210,401,402,501,502,601,801,802,000:000:000:93:910:200000:000:0H00:0:0,0,0,0,:0:1:0:0:0:0:0:0:0:";
					break;
				case 24://test data
					gameData="DOP3:sales4 |ISR:3:196608:603:503:403:108:103:108:0:202,16:203,16:206,20:101,201,202,209,210,401,402,501,502,601,604,801,802,000:000:000:35:1023:200000:000:0Hj00:0:0,0,0,0,:0:1:0:0:0:0:0:0:0:";
					break;
				case 25://test data
					gameData="DOP4:sales5 |null:5:196608:602:504:404:102:108:103:102:202,20:207,20:209,20:101,201,202,209,210,401,402,501,502,601,604,801,802,000:000:000:120:2100:200000:000:0Hj00:0:0,0,0,0,:0:1:0:0:0:0:0:0:0:";
					break;
				default:return;
				}
			}
			if(gameData==null){return;}
			
			try{
			Main.host.eval("start_product();");
			}catch(Exception e){e.printStackTrace();}
	
		st=new StringTokenizer(gameData,":",false);
			//skip slot key and save name
			st.nextToken();
			st.nextToken();
			int tempLevel=readToken(st);
			// A level with no /levels/<n> entry keeps the current level.
			if(statics.darkScript.getScriptSetting("/levels/"+tempLevel)!=null){currentLevel=tempLevel;}
			
			Ship.inventoryFlags=readToken(st);

			if(Ship.hull!=null){Ship.hull.delete();Ship.hull=null;}
			int tempresult;
			// Accepted id ranges are hull 601-699, engine 500-599, shield 400-499, primaries
			// 101-199 and secondaries 201-299; anything else leaves that slot empty.
			if(((tempresult=readToken(st))>600)&&(tempresult<700))
				{
				Ship.hull=(I_Hull)statics.newItem(tempresult,true);
				Ship.initResources(1,1,1);
				}
			// Hull 601 is set to one primary weapon mount.
			if(Ship.hull.itemId.id==601){Ship.hull.h_numPriWeaps=1;}
			if(Ship.engine!=null){Ship.engine.delete();Ship.engine=null;}
			if(((tempresult=readToken(st))>=500)&&(tempresult<600))
				{
				Ship.engine=(I_Engine)statics.newItem(tempresult,true);
				}
			if(Ship.shield!=null){Ship.shield.delete();Ship.shield=null;}
			if(((tempresult=readToken(st))>=400)&&(tempresult<500))
				{
				Ship.shield=(I_Shield)statics.newItem(tempresult,true);
				}
			for(int i=0;i<4;i++)
				{
				Ship.visIDs[i]=-1;
				if(Ship.primaryWeapon[i]!=null){Ship.primaryWeapon[i].delete();Ship.primaryWeapon[i]=null;}
				if(((tempresult=readToken(st))>100)&&(tempresult<200))
					{
					Ship.primaryWeapon[i]=(I_Weapon)statics.newItem(tempresult,true);
					}
				}
			//sec weaps
			StringTokenizer st2;
			int count;
			for(int i=0;i<3;i++)
				{
				if(Ship.secondaryWeapons[i]!=null){Ship.secondaryWeapons[i].delete();Ship.secondaryWeapons[i]=null;}
				st2=new StringTokenizer(st.nextToken(),",",false);
				if(((tempresult=readToken(st2))>200)&&(tempresult<300))
					{
					Ship.secondaryWeapons[i]=(I_Weapon)statics.newItem(tempresult,true);
					}
				// Ammo is applied only when it is positive and a weapon was created.
				if((count=readToken(st2))>0){if(Ship.secondaryWeapons[i]!=null){((Item)Ship.secondaryWeapons[i]).itemId.ammo=count;}}
				}

			Ship.SelectFirstSecondaryWeap();
			
			//unlocked
			Ship.unlockedItems.removeAllElements();
			st2=new StringTokenizer(st.nextToken(),",",false);

			// Ids of 100 or less, including the 000 terminator, are not unlocked.
			while(st2.hasMoreTokens())
				{if((tempresult=readToken(st2))>100)
					{Ship.unLockItem(tempresult);}
				}
			
			//inventory
			Ship.invList.delete();//just empty the old one
			
			st2=new StringTokenizer(st.nextToken(),",",false);
			while(st2.hasMoreTokens())
				{
				tempresult=readToken(st2);
				Ship.invList.add(statics.newItem(tempresult,true));
				}
			//secondaries are stored together with their ammo
			st2=new StringTokenizer(st.nextToken(),",",false);
			while(st2.hasMoreTokens())
				{
				// Each entry is id.ammo; an id outside 201-299, such as the 000 terminator, is
				// skipped along with its ammo part.
				StringTokenizer sT3=new StringTokenizer(st2.nextToken(),".",false);

				if(((tempresult=readToken(sT3))>200)&&(tempresult<300))
					{
					Item stemp=statics.newItem(tempresult,true);
					stemp.itemId.ammo=readToken(sT3);
					Ship.invList.add(stemp);
					}
				else{
						readToken(sT3);//skip the ammo token
					}				
				}

			Ship.hull.h_resources=readToken(st);

			Ship.stashLevel=readToken(st);
			Ship.stashCapacity=readToken(st);
			
			// Teleporter links are held until state 17 of advanceLevels applies them to the loaded
			// map.
			sTriggerReLinks=null;
			if(st.hasMoreTokens())
				{sTriggerReLinks=st.nextToken();}
			
			if(st.hasMoreTokens())//deactivated trigger groups
				{sDeactivatedTriggersList=st.nextToken();}
			else{sDeactivatedTriggersList="";}
			
			if(st.hasMoreTokens())
				{st.nextToken();}//no longer used
			
			for (int whichdum=0;whichdum<Ship.equipment.length;whichdum++)
				{
				if (Ship.equipment[whichdum]!=null){Ship.equipment[whichdum].delete();}
				Ship.equipment[whichdum]=null;
				}
			// Equipment ids fill the slots in order; a token that is not a number is skipped
			// without taking a slot.
			if(st.hasMoreTokens())								
				{
				st2=new StringTokenizer(st.nextToken(),",",false);
				int whichEquip=0;
				while(st2.hasMoreTokens())
					{
					try{
					int equipId=Integer.parseInt(st2.nextToken());
					Ship.equipment[whichEquip++]=(I_Equip)statics.newItem(equipId,true);
					}catch(Exception e){e.printStackTrace();}
					}
				}

			if(st.hasMoreTokens())
				{
				// The object status field is "<level>,<bytes>". A field without a comma, such as
				// "0", clears the status.
				String str=st.nextToken();int comma=str.indexOf(",");
				try{
				if(comma>0)
					{
					i_objstatForLevel=Integer.parseInt(str.substring(0,comma));
					this.bt_objectstatus=statics.stringToBytes(str.substring(comma+1));
					}
				else
					{
					i_objstatForLevel=0;
					bt_objectstatus=null;
					}
				}catch(Exception e){e.printStackTrace();}
				}
			else
				{
				i_objstatForLevel=0;
				bt_objectstatus=null;
				}
				
			if(st.hasMoreTokens())
				{iDifficulty=readToken(st);}
			else
				{iDifficulty=1;}

			
			// Counts are clamped at 0 because readToken returns -1 when a record ends early.
			St_BonkerKills=Math.max(0,readToken(st));
			St_HiderKills=Math.max(0,readToken(st));
			St_FighterKills=Math.max(0,readToken(st));
			St_TurretKills=Math.max(0,readToken(st));
			St_Deaths=Math.max(0,readToken(st));
			
			St_Cash=st.hasMoreTokens()?Float.valueOf(st.nextToken()).floatValue():0;
			St_Time=st.hasMoreTokens()?Long.parseLong(st.nextToken()):0;
			
			bt_map=null;
			i_mapForLevel=-1;
			// In the full edition, the HUD map stored separately for this slot is restored; byte 0
			// holds its level.
			if((game<9)&&(i_GameVersion==IGV_FULL))
				{
				byte[] temp2=(byte[])getData("MAP"+game);
				if(temp2!=null)
					{
					i_mapForLevel=temp2[0];
					bt_map=new byte[temp2.length-1];
					System.arraycopy(temp2,1,bt_map,0,bt_map.length);
					}
				}
				
			if(Camera!=null){if(Camera.shipHud!=null)
					{
					Camera.shipHud.setHudDisplays((Ship.hull.itemId.id-600),(Ship.shield.itemId.id-400),(Ship.engine.itemId.id-500));
					Ship.setVisibleEquipment();
					for(int i=0;i<3;i++)
						{
						try{
						if(Ship.secondaryWeapons[i]!=null)
							{
							Camera.shipHud.setSecondaryWeaponCount(i,((Item)Ship.secondaryWeapons[i]).itemId.ammo);
							}
						else
							{
							Camera.shipHud.setSecondaryWeaponCount(i,0);
							}
						}catch(Exception e){e.printStackTrace();}
						}
					Camera.shipHud.setSecondaryWeaponIcon(Ship.secondaryWeapons[Ship.currentSWeap]);
					Camera.shipHud.setPrimaryWeaponIcons(Ship.primaryWeapon);
					}
				}
			// currentLevel is set by now, so LoadLevel starts the level change instead of routing
			// back here.
			LoadLevel(currentLevel);	
		}catch(Exception e){e.printStackTrace();}
		}
	
	/**
	 * Returns the next token as an int, or -1 when there is none or it does not parse.
	 */
	private int readToken(StringTokenizer st)
		{
		try{
		if(st.hasMoreTokens()){return Integer.parseInt(st.nextToken());}
		}catch(Exception e){e.printStackTrace();}
		return -1;
		}

	/**
	 * Applies comma-separated "a.b" pairs. For each pair it looks for a teleport-end trigger whose
	 * lower-cased message equals a and a teleport-start trigger whose lower-cased message equals
	 * b, searching globals and then patches and stopping once both are found. When both exist, the
	 * end trigger becomes a teleport start aimed at the other, and both spots are revealed on the
	 * HUD map.
	 */
	private void reLinkTeleporters(String trigString)
		{
		if(trigString==null)
			{return;}
		StringTokenizer st2=null;
		try{
			
			st2=new StringTokenizer(trigString,",",false);
			StringTokenizer st3;
			if(st2!=null)
				{
				String str1,str2;
				Trigger ttrig1,ttrig2;
				while(st2.hasMoreTokens())
					{
					ttrig1=null;ttrig2=null;
					str1=null;str2=null;
					st3=new StringTokenizer(st2.nextToken(),".",false);
					if(st3.hasMoreTokens()){str1=st3.nextToken();}
					if(st3.hasMoreTokens()){str2=st3.nextToken();}
					
					if((str1!=null)&&(str2!=null))
					{
					for (iIndex=0;iIndex<statics.amap.GlobalObjects.length-1;iIndex++){if((ttrig1!=null)&&(ttrig2!=null)){break;}
						if (statics.amap.GlobalObjects[iIndex]==null){continue;}
						if (statics.amap.GlobalObjects[iIndex].objRef instanceof Trigger){
							Trigger temptrig=(Trigger)statics.amap.GlobalObjects[iIndex].objRef;
						 if(temptrig.triggerAction==temptrig.ta_teleportEnd)
						 	{
						 	if(temptrig.msgString.toLowerCase().equals(str1)){ttrig1=temptrig;}
							}
						 if(temptrig.triggerAction==temptrig.ta_teleportStart)
						 	{if(temptrig.msgString.toLowerCase().equals(str2)){ttrig2=temptrig;}
						 	}
						}
					}	

					for (iIndex=0;iIndex<statics.amap.mapArea;iIndex++)
						{if((ttrig1!=null)&&(ttrig2!=null)){break;}
						tPatch=statics.amap.patchList[iIndex];
						for(jIndex=0;jIndex<tPatch.ObjCount;jIndex++)
							{
							if (tPatch.ObjectList[jIndex]==null){continue;}
							if (tPatch.ObjectList[jIndex].objRef instanceof Trigger)
								{
								Trigger temptrig=(Trigger)tPatch.ObjectList[jIndex].objRef;
								 if(temptrig.triggerAction==temptrig.ta_teleportEnd)
								 	{
								 	if(temptrig.msgString.toLowerCase().equals(str1)){ttrig1=temptrig;}
									}
								 if(temptrig.triggerAction==temptrig.ta_teleportStart)
								 	{if(temptrig.msgString.toLowerCase().equals(str2)){ttrig2=temptrig;}
								 	}
								}
							}
						}
					
					if((ttrig1!=null)&&(ttrig2!=null))
						{
						Camera.shipHud.exposeMapArea(ttrig2.position.x,ttrig2.position.z);
						Camera.shipHud.exposeMapArea(ttrig1.position.x,ttrig1.position.z);
						
						ttrig1.triggerAction=ttrig1.ta_teleportStart;
						ttrig1.target=ttrig2;
						}
						str1=null;str2=null;
						st3=null;
						ttrig1=null;ttrig2=null;
						}
					}
				}
				}catch(Exception e){e.printStackTrace();}
				st2=null;
	}

	/**
	 * Sets the dead bit for object Id in bt_objectstatus, seven ids per byte: Id 17 is bit 3
	 * (value 8) of byte 2. Using only bits 0-6 keeps each byte positive, which the > 0 test in
	 * createObjects relies on. Ids of 0 or less are ignored, a new level starts a fresh array, and
	 * the array grows to fit the byte needed.
	 */
	private void flagObjectDead(int Id)
		{
		try{if (Id<=0){return;}
		if(this.currentLevel!=this.i_objstatForLevel)
			{
			i_objstatForLevel=this.currentLevel;
			bt_objectstatus=null;
			}
		
		//7 object flags per byte
		byte[] temparray=bt_objectstatus;int newIndex=Id/7;
		int newOffset=Id%7;
		if(temparray==null)
			{
			temparray=new byte[newIndex+1];bt_objectstatus=temparray;
			}
		else if (temparray.length<newIndex+1)
			{
			byte newArray[]=new byte[newIndex+1];
			System.arraycopy(temparray,0,newArray,0,temparray.length);
			temparray=newArray;bt_objectstatus=temparray;
			}
		temparray[newIndex]=(byte)(temparray[newIndex]|(int)Math.pow(2,newOffset));
		}catch(Exception e){e.printStackTrace();}
		}

	/**
	 * Increments the count kept for a script path, starting at 1.
	 */
	private void addDesc(String desc)
		{
		try{
		Integer counter=(Integer)objCounterTable.remove(desc);
		if(counter!=null)
			{objCounterTable.put(desc,new Integer(counter.intValue()+1));}
		else
			{objCounterTable.put(desc,new Integer(1));}
		}catch(Exception e){e.printStackTrace();}
		}

	/**
	 * Globals plus the objects in every patch; 0 when there is no map.
	 */
	public int getNumberOfObjectsInMap(TMAPDEF theMap)
		{
		if(theMap==null){return 0;}
		int total=theMap.globalObjectCount;
		for (int i=0;i<theMap.mapArea;i++)
			{
			total+=theMap.patchList[i].ObjCount;
			}
		return total;
		}

	/**
	 * Looks the map up by terrain id and delegates.
	 */
	public boolean createObjects(int whatMap,int count)
		{
		return createObjects(Ground.GetMap(whatMap),count);
		}
	
	/**
	 * Resumable builder: creates up to count objects per call, where count <= 0 means no limit. It
	 * returns false when it stops early, keeping its place in curGlobObj, curPatch and
	 * curPatchObj, and returns true after the last patch, resetting them. Globals come first, then
	 * each patch's objects, whose positions are patch-relative. An object that fails is removed
	 * from the map and the index steps back, with an alert when its script path does not exist.
	 */
	public boolean createObjects(TMAPDEF theMap,int count)
		{
		try
		{
		int created=0;
		//create world objects 
			while (curGlobObj<theMap.globalObjectCount)
				{
				// Among globals, only successful creations count toward the limit.
				if ((created>=count)&&(count>0)){return false;}
				TMAPOBJECT tobj=theMap.GlobalObjects[curGlobObj];
				for (int i=0;i<tobj.GetDataCount();i++)
					{
					if ((tobj.GetDataType(i)==0)&&(tobj.GetDataName(i).equals("itemDescriptor")))
						{
						String path="/Objects/"+tobj.GetDataValue(i);
						if (CreateObject2(tobj,statics.mapScript,path,false,null))
							{
							addDesc(path);
							created++;
							}
						else
							{
							theMap.RemoveObject(curGlobObj);curGlobObj--;
							if(statics.mapScript.getScriptSetting(path)==null)
								{
								statics.alert(path+" for object named: "+tobj.name+" not found in script");
								}
							}
						}
					}
				curGlobObj++;
				}
			while (curPatch<theMap.mapArea)
				{
				while (curPatchObj<theMap.patchList[curPatch].ObjCount)
					{
					if ((created>=count)&&(count>0)){return false;}
					// Every patch object counts toward the limit, whether it is created, skipped
					// as dead or dropped.
					created++;							
					TMAPOBJECT tobj=theMap.patchList[curPatch].ObjectList[curPatchObj];
					boolean create=true;
					//skip objects flagged dead in the saved status
					if((i_objstatForLevel==currentLevel))
						{
						// The saved dead bits apply only when they belong to this level. Id 17
						// checks bit 3 of byte 2, and ids past the end of the array count as
						// alive.
						int index=tobj.Id;
						byte[] temparray=bt_objectstatus;
						if(temparray!=null)
							{
							int newIndex=index/7;int newOffset=index%7;
							if(temparray.length>newIndex)
								{create=(temparray[newIndex]&((byte)(int)Math.pow(2,newOffset)))>0?false:true;}
							}
						}
					if (create)
						{
						for (int i=0;i<tobj.GetDataCount();i++)
							{

							if ((tobj.GetDataType(i)==0)&&(tobj.GetDataName(i).equals("itemDescriptor")))
								{
								String path="/Objects/"+tobj.GetDataValue(i);
								if (CreateObject2(tobj,statics.mapScript,path,true,theMap.patchList[curPatch].Position))
									{addDesc(path);}
								else
									{
									// A false result also covers range decorations, which
									// CreateObject2 keeps only in BSPList, so their map entry is
									// removed with no alert.
									theMap.patchList[curPatch].RemoveObject(curPatchObj);curPatchObj--;
									if(statics.mapScript.getScriptSetting(path)==null)
										{
										statics.alert(path+" for object named: "+tobj.name+" not found in script");
										}
									}
								}
							}
						}
					else
						{
						// Objects flagged dead are removed from the patch instead of created.
						theMap.patchList[curPatch].RemoveObject(curPatchObj);curPatchObj--;
						}
					curPatchObj++;
					}
				curPatchObj=0;
				curPatch++;
				}
				curPatchObj=0;
				curPatch=0;
				curGlobObj=0;
		}catch(Exception e){e.printStackTrace();}
		return true;

		}

	/**
	 * Forgets all dead flags and per-level stored data, so destroyed objects are created again the
	 * next time their level is built.
	 */
	public void ResurrectAllObjects()
	{
	bt_objectstatus=null;
	dsGameData.Decompress();
	dsGameData.clearAll();
	}
	
	/**
	 * Partial delete that can resume, used while the old map is still shown. Only patches not
	 * currently visible are touched, with at most iHowManyToRemove live objects per call, resuming
	 * from curDelPatch and curDelObj; entries already empty do not count. It returns false when it
	 * stops at the limit and true once all patches are done, resetting the cursors; a null map
	 * counts as done.
	 */
	boolean DeleteMostDarkObjectsFromMap(TMAPDEF theMap,int iHowManyToRemove)
		{
		try{if (theMap==null){return true;}
		if (curDelPatch>=theMap.mapArea){return true;}
		
		int iDeleds=0;
		while (curDelPatch<theMap.mapArea)
			{
			if ((theMap.VisiblePatches[curDelPatch]==false))
				{
				tPatch=theMap.patchList[curDelPatch];
				while(curDelObj<tPatch.ObjCount)
					{
					if(iDeleds>=iHowManyToRemove){return false;}
					tObj=(tPatch.ObjectList[curDelObj]).objRef;if (tObj!=null) {tObj.delete();iDeleds++;}
					tPatch.ObjectList[curDelObj].objRef=null;
					tPatch.ObjectList[curDelObj].visCallback=null;
					curDelObj++;
					}
				}
			curDelObj=0;
			curDelPatch++;
			}
		curDelObj=0;
		curDelPatch=0;
		}catch(Exception e){e.printStackTrace();}
		System.gc();
		return true;
		}
	
	/**
	 * Each decoration in range, by squared XZ distance to the ship, is put on the stage with its
	 * position and heading set when it enters. It then has LoadBSP called and its trigger list
	 * updated; decorations out of range are taken off. While fBSPLightingAllowance is positive
	 * every decoration counts as in range, and only after it runs out are their lights turned off
	 * after generation.
	 */
	public void updateBSPs()
		{
		iIndex=BSPList.size();
		decoration tBSP;
		if(fBSPLightingAllowance>=0){fBSPLightingAllowance-=statics.timingTick;}
		for (jIndex=0;jIndex<iIndex;jIndex++)
			{
			tBSP=(decoration)BSPList.elementAt(jIndex);
			if ((MathMethods.SquaredDistanceBetweenXZ(tBSP.position,Ship.position)<tBSP.range)||(fBSPLightingAllowance>0))
				{
				if (tBSP.b_inworld==false)
					{
					tBSP.b_inworld=true;
					Stage.addObject(tBSP.container);
					tBSP.setPosOr();
					}
				tBSP.LoadBSP();
				if (tBSP.b_LightsDisabled==false)
					{
					if(fBSPLightingAllowance<=0){tBSP.disableLightsAfterGeneration();}
					}
				if(tBSP.triggersList!=null)tBSP.triggersList.update();
				}
			else
				{
				if (tBSP.b_inworld)
					{
					tBSP.b_inworld=false;
					Stage.removeObject(tBSP.container);
					}
				}
			}

		}
	
	/**
	 * Builds the game object for one map entry from its script block at path, and returns whether
	 * the map entry now refers to it. Decorations whose second data entry is Range go to BSPList,
	 * reusing an old one with the same model when possible. They return false, so the caller drops
	 * their map entry. The player start entry is bound to the ship itself.
	 */
	public boolean CreateObject2(TMAPOBJECT theObject,Script theScript,String path,boolean correctPosition,XYZ_Vector initPosition)
		{
		try{
		if (theScript==null){return false;}
		if (theScript.getScriptSetting(path)==null)
			{
			return false;
			}
		boolean bRegister=true;
			
		// Patch objects store positions relative to their patch; adding the patch position gives
		// the world position, so a patch at (64,0,128) plus (5,0,3) gives (69,0,131).
		if (correctPosition)
			{
			MathMethods.VectorSum(initPosition,theObject.Position,theObject.Position);
			}
		theObject.CollisionMask=Integer.parseInt(theScript.getScriptSetting(path+"/Mask"));
		theObject.Type=Integer.parseInt(theScript.getScriptSetting(path+"/Type"));
		// Decorations keep their map scaling; other types take the script's Scale, or 1 on every
		// axis when there is none.
		if (theObject.Type!=o_decoration)
			{
			if (theScript.getScriptSetting(path+"/Scale")!=null)
				{theObject.Scaling.x=Float.valueOf(theScript.getScriptSetting(path+"/Scale/X")).floatValue();
				theObject.Scaling.y=Float.valueOf(theScript.getScriptSetting(path+"/Scale/Y")).floatValue();
				theObject.Scaling.z=Float.valueOf(theScript.getScriptSetting(path+"/Scale/Z")).floatValue();
				}
			else {theObject.Scaling.z=theObject.Scaling.y=theObject.Scaling.x=1.0f;} 
			}

		if (theScript.getScriptSetting(path+"/Color")!=null)
			{
			theObject.colorOverride=true;
			theObject.rColor=Integer.parseInt(theScript.getScriptSetting(path+"/Color/R"));
			theObject.gColor=Integer.parseInt(theScript.getScriptSetting(path+"/Color/G"));
			theObject.bColor=Integer.parseInt(theScript.getScriptSetting(path+"/Color/B"));
			theObject.aColor=Integer.parseInt(theScript.getScriptSetting(path+"/Color/A"));
			}

		theObject.materialOverride=false;

		object obj=null;
		boolean dataNeeded=true;
		boolean makeModel=true;			
		switch (theObject.Type){
			case o_playerStartPoint:
				// The start point sets the play height. The ship is moved there only when not
				// already placed, and its respawn point, heading and stopped velocity come from
				// the start point.
				statics.playHeight=theObject.Position.y;
				if(statics.parent.Ship.isPositioned==false)
					{
					statics.parent.Ship.position.setTo(theObject.Position.x,statics.playHeight,theObject.Position.z);
					}
				else
					{
					statics.parent.Ship.position.y=statics.playHeight;
					}
				
				statics.parent.Ship.respawnPoint.setTo(theObject.Position);
				statics.parent.Ship.heading=statics.parent.Ship.desiredHeading=theObject.Rotation.y;
				statics.parent.Ship.velVector.Reset();
				statics.parent.Ship.setVel=0;
				obj=statics.parent.Ship;dataNeeded=false;makeModel=false;
				break;
			case o_decoration:
				{
				decoration newBSP=null;
				if ((theObject.GetDataName(1).compareTo("Range")==0))
					{
					try{
					//reuse a BSP of the previous map with the same model
					if(statics.parent.BSPListOLD!=null)
						{
						int size=statics.parent.BSPListOLD.size();
						for(int i=0;i<size;i++)
							{
							// An old decoration whose container name equals this model is taken
							// out of BSPListOLD and set up again in place, so state 16 does not
							// delete it.
							if(((WTObject)((decoration)statics.parent.BSPListOLD.elementAt(i)).container).getName().equals(theScript.getScriptSetting(path+"/Model")))
								{
								newBSP=(decoration)statics.parent.BSPListOLD.elementAt(i);
								newBSP.reInit(theObject.name,theObject.Position,theObject.Rotation);
								statics.parent.BSPListOLD.removeElementAt(i);
								break;
								}
							}
						}
					if(newBSP==null)
						{
						newBSP=new decoration(theObject.name,theObject.Position,theObject.Rotation);
						newBSP.initResources(theObject.Scaling.x,theObject.Scaling.y,theObject.Scaling.z,theScript.getScriptSetting(path+"/Model"),0,null);
						newBSP.range=Float.valueOf(theObject.GetDataValue(1)).floatValue();
						}
					statics.parent.BSPList.addElement(newBSP);
					// Range decorations get no model here, are not shifted back, and are not
					// registered on the map entry.
					makeModel=false;correctPosition=false;bRegister=false;
					}catch(Exception e){e.printStackTrace();}
					}
				else
					{
					newBSP=new decoration(theObject.name,theObject.Position,theObject.Rotation);
					}
				obj=newBSP;
				}
				break;
			case o_turret:obj=new nmeTurret(theObject.Position,theObject.Rotation.y);break;
			case o_collectible:obj=new collectible(theObject.Position,theObject.Rotation.y);break;
			case o_repairBay:obj=new repairBay(theObject.Position,theObject.Rotation.y);break;
			case o_nmeFighter:obj=new nmeFighter(theObject.Position,theObject.Rotation.y);break;
			case o_nmeBoss:obj=new nmeBoss(theObject.Position,theObject.Rotation.y);break;
			case o_groundResource:obj=statics.parent.common.getGRes(theObject.Position,theObject.Rotation);break;
			case o_nmeHider:obj=new nmeHider(theObject.Position,theObject.Rotation.y);break;
			case o_nmeBonker:obj=new nmeBonker(theObject.Position,theObject.Rotation.y);break;
			case o_collisionObject:obj=new collisionObject(theObject.Position);makeModel=false;break;
			case o_switch:obj=new Trigger(theObject.Position,theObject.Rotation.y);
								statics.parent.sTriggersList.addElement(obj);break;
			case o_slidingDoor:obj=new SlidingDoor(theObject.Position,theObject.Rotation);break;
			case o_trigger:obj=new Trigger(theObject.Position);makeModel=false;
								statics.parent.sTriggersList.addElement(obj);break;
			case o_pointLight:obj=new fx_pointLight(null,theObject.Position,theObject.rColor,theObject.gColor,theObject.bColor,0);makeModel=false;break;
			case o_directionalLight:obj=new fx_directionalLight(theObject.Rotation.x,theObject.Rotation.y,theObject.Rotation.z,theObject.rColor,theObject.gColor,theObject.bColor);makeModel=false;break;
			default:{dataNeeded=false;makeModel=false;}
		}

		if (obj==null){return false;}
		((object)obj).mapScriptHeader=new String(path);
		
		((object)obj).name=theObject.name;
		// Map data entries are typed: 0 string, 1 byte flag, 2 int, 3 float, 4 long. Each name is
		// applied only to the object kinds that use it.
		if (dataNeeded)
			{
			for (int i=0;i<theObject.GetDataCount();i++)
				{
				switch (theObject.GetDataType(i)){
				case 0:
					if(obj instanceof Trigger)
						{
						if (theObject.GetDataName(i).equals("msgString")){
							((Trigger)obj).msgString=theObject.GetDataValue(i);}
						else if(theObject.GetDataName(i).equals("SoundHeader")){
							((Trigger)obj).sSoundHeader=theObject.GetDataValue(i);}
						}
					break;
				case 1:
					byte bubyte=Byte.parseByte(theObject.GetDataValue(i));
					if (theObject.GetDataName(i).equals("enabled")&&(obj instanceof fx_pointLight))
						{((fx_pointLight)obj).flick(bubyte!=0);}
					else if(theObject.GetDataName(i).equals("doorclosed")&&(obj instanceof Trigger))
						{(((Trigger)obj).isDoorClosed)=bubyte!=0;}
					else if(theObject.GetDataName(i).equals("useOnce")&&(obj instanceof Trigger))
						{((Trigger)obj).useOnce=bubyte!=0;}
					break;
				case 2:
					int buint=Integer.parseInt(theObject.GetDataValue(i));
					if (theObject.GetDataName(i).equals("trigLink"))
						{
						((object)obj).trigLink=buint;
						if(buint!=0){objectsWithTrigLinks.addElement(obj);}
						}
					else if ((theObject.GetDataName(i).equals("inventoryFlags"))&&(!(obj instanceof player)))
						{((object)obj).inventoryFlags=buint;}
					else if(obj instanceof Trigger)
						{
						if (theObject.GetDataName(i).equals("uberLink"))
							{
							((Trigger)obj).uberLink=buint;
							if((buint!=0)&&(obj.trigLink==0))
								{objectsWithTrigLinks.addElement(obj);}
							}
						else if(theObject.GetDataName(i).equals("action"))
							{((Trigger)obj).triggerAction=buint;}
						else if(theObject.GetDataName(i).equals("reqFlags"))
							{((Trigger)obj).requiredFlags=buint;}
						else if(theObject.GetDataName(i).equals("excludedFlags"))
							{((Trigger)obj).excludedFlags=buint;}
						else if(theObject.GetDataName(i).equals("givenFlags"))
							{((Trigger)obj).givenFlags=buint;}
						else if(theObject.GetDataName(i).equals("miscInt"))
							{((Trigger)obj).miscInt=buint;}
						}
					else if((obj instanceof repairBay))
						{
						if (theObject.GetDataName(i).equals("bspLink")){((repairBay)obj).bspLink=buint;}
						}
					break;
				case 3:
					float bufloat=Float.valueOf(theObject.GetDataValue(i)).floatValue();
					if(obj instanceof Trigger)
						{
						if (theObject.GetDataName(i).equals("range"))
							{((Trigger)obj).activationRange=bufloat;}
						else if(theObject.GetDataName(i).equals("msgTime"))
							{((Trigger)obj).msgTime=bufloat;}
						else if(theObject.GetDataName(i).equals("miscVecX"))
							{((Trigger)obj).miscVec.x=bufloat;}
						else if(theObject.GetDataName(i).equals("miscVecY"))
							{((Trigger)obj).miscVec.y=bufloat;}
						else if(theObject.GetDataName(i).equals("miscVecZ"))
							{((Trigger)obj).miscVec.z=bufloat;}
						else if(theObject.GetDataName(i).equals("miscFloat2"))
							{((Trigger)obj).miscFloat2=bufloat;}
						else if(theObject.GetDataName(i).equals("miscFloat3"))
							{((Trigger)obj).miscFloat3=bufloat;}
						else if(theObject.GetDataName(i).equals("miscVec2X"))
							{((Trigger)obj).miscVec2.x=bufloat;}
						else if(theObject.GetDataName(i).equals("miscVec2Y"))
							{((Trigger)obj).miscVec2.y=bufloat;}
						else if(theObject.GetDataName(i).equals("miscVec2Z"))
							{((Trigger)obj).miscVec2.z=bufloat;}
						else if(theObject.GetDataName(i).equals("hp"))
							{((Trigger)obj).hp=bufloat;}
						}
					else if((obj instanceof collisionObject))
						{
						if (theObject.GetDataName(i).equals("radius")){obj.radius=bufloat;}
						}
					else if(obj instanceof fx_directionalLight)
						{
						if (theObject.GetDataName(i).equals("Constant")){((fx_directionalLight)obj).lightRadius.setConstantAttenuation(bufloat);}
						else if(theObject.GetDataName(i).equals("Linear")){((fx_directionalLight)obj).lightRadius.setLinearAttenuation(bufloat);}
						else if(theObject.GetDataName(i).equals("Quadratic")){((fx_directionalLight)obj).lightRadius.setQuadraticAttenuation(bufloat);}
						}
					else if(obj instanceof fx_pointLight)
						{
						if (theObject.GetDataName(i).equals("Constant")){((fx_pointLight)obj).lightRadius.setConstantAttenuation(bufloat);}
						else if(theObject.GetDataName(i).equals("Linear")){((fx_pointLight)obj).lightRadius.setLinearAttenuation(bufloat);}
						else if(theObject.GetDataName(i).equals("Quadratic")){((fx_pointLight)obj).lightRadius.setQuadraticAttenuation(bufloat);}
						else if(theObject.GetDataName(i).equals("range")){((fx_pointLight)obj).lightRadius.setRange(bufloat);}
						}
					else if((obj instanceof repairBay))
						{
						if (theObject.GetDataName(i).equals("shipLeavingOffsetX")){((repairBay)obj).shipLeavingOffset.x=bufloat;}
						else if(theObject.GetDataName(i).equals("shipLeavingOffsetZ")){((repairBay)obj).shipLeavingOffset.z=bufloat;}
						else if(theObject.GetDataName(i).equals("shipBayPosOffsetX")){((repairBay)obj).shipBayPosOffset.x=bufloat;}
						else if(theObject.GetDataName(i).equals("shipBayPosOffsetY")){((repairBay)obj).shipBayPosOffset.y=bufloat;}
						else if(theObject.GetDataName(i).equals("shipBayPosOffsetZ")){((repairBay)obj).shipBayPosOffset.z=bufloat;}
						else if(theObject.GetDataName(i).equals("shipBayRotation")){((repairBay)obj).shipBayRotation.y=bufloat;}
						else if(theObject.GetDataName(i).equals("camBayPosOffsetX")){((repairBay)obj).camBayPosOffset.x=bufloat;}
						else if(theObject.GetDataName(i).equals("camBayPosOffsetY")){((repairBay)obj).camBayPosOffset.y=bufloat;}
						else if(theObject.GetDataName(i).equals("camBayPosOffsetZ")){((repairBay)obj).camBayPosOffset.z=bufloat;}
						}
					break;
				case 4:
					try{
					long templong=0;
					// Long values are cut at the decimal point, so "12.7" gives 12.
					int index=theObject.GetDataValue(i).indexOf(".");
					if(index>=0)
						{templong=Long.parseLong(theObject.GetDataValue(i).substring(0,index));}
					else 
						{templong=Long.parseLong(theObject.GetDataValue(i));}
					if ((theObject.GetDataName(i).equals("inventoryFlags"))&&(!(obj instanceof player)))
						{obj.inventoryFlags=(int)templong;}
				
				 	if (theObject.GetDataName(i).equals("reqFlags")&&(obj instanceof Trigger))
				 		{((Trigger)obj).requiredFlags=(int)templong;}
				 	if (theObject.GetDataName(i).equals("excludedFlags")&&(obj instanceof Trigger))
				 		{((Trigger)obj).excludedFlags=(int)templong;}
				 	if (theObject.GetDataName(i).equals("givenFlags")&&(obj instanceof Trigger))
				 		{((Trigger)obj).givenFlags=(int)templong;}
					}catch(Exception e){e.printStackTrace();}
				break;
				}
			}				
			
				// The script's radius applies to everything except collision objects, and a
				// negative value becomes 2.5. Enemies and the player get a box of ±0.75 radius
				// across and ±1 in height; radius 4 gives ±3.
				String radius=theScript.getScriptSetting(path+"/Radius");
				if (!(obj instanceof collisionObject)&&(radius!=null))
					{
					try{
					obj.radius=Float.valueOf(radius);
					if(obj.radius<0){obj.radius=2.5f;}

					if ((obj instanceof nme)||(obj instanceof player))
						{
						theObject.BBoxMin.setTo(-obj.radius*.75f,-1f,-obj.radius*.75f);
						theObject.BBoxMax.setTo(obj.radius*.75f,1f,obj.radius*.75f);
						if(obj.hull!=null)
							{
							obj.hull.BBoxMin.setTo(theObject.BBoxMin);
							obj.hull.BBoxMax.setTo(theObject.BBoxMax);
							}
						}
							
					}catch(Exception e){e.printStackTrace();
								obj.radius=2.5f;}
					}

			// A negative collision type becomes 0, and an unparsable one becomes 1.
			String ct=theScript.getScriptSetting(path+"/CollisionType");
			if (ct!=null)
				{
				try{
				obj.collisionCheckType=Integer.parseInt(ct);
				if (obj.collisionCheckType<0){obj.collisionCheckType=0;}
				}catch (Exception e){e.printStackTrace();obj.collisionCheckType=1;}
				}
			try{
			obj.collisionMask=theObject.CollisionMask;
			if (obj.collisionMask<0){obj.collisionMask=0;}
			if(obj.container!=null){((WTContainer)obj.container).setCollisionMask(obj.collisionMask);}
			}catch (Exception e){e.printStackTrace();}
			
			//run the scripts and modify the objects accordingly	
			int scriptcount=-1;			
			// Script children are "<type>:<value>" strings named by the setting, so "3:2.5" is the
			// float 2.5. The digit picks 1 byte flag, 2 int or 3 float, and each child runs in its
			// own try, so a bad entry is skipped.
			try{
			scriptcount=theScript.getScriptChildCount(path+"/Script");
			}catch(Exception exc)
				{
				exc.printStackTrace();
				scriptcount=0;
				}
			for (int i=0;i<scriptcount;i++)
				{
				try{
				//each setting is "<type digit>:<value>"
				String temp=theScript.getScriptSetting(path+"/Script",i);
				int which=Integer.parseInt(temp.substring(0,1));
				temp=temp.substring(2);
				String temp2=theScript.getScriptSettingChildName(path+"/Script",i);
				switch(which)
					{
					case 1:
						byte bubyte=Byte.parseByte(temp);
						if (temp2.equals("solid")){obj.solid=bubyte!=0;}
						else if (temp2.equals("useGravity")){obj.useGravity=bubyte!=0;}
						else if (temp2.equals("updateable")){obj.updateable=bubyte!=0;}
						else if (temp2.equals("mobile")){obj.mobile=bubyte!=0;}
						else if (temp2.equals("corpse")){((nme)obj).corpse=bubyte!=0;}
						break;
					case 2:
						int buint=Integer.parseInt(temp);
						if (temp2.equals("inventoryFlags")){obj.inventoryFlags=buint;}
						else if(temp2.equals("primaryWeapon"))
							{if(!(obj instanceof player)){obj.primaryWeapon=(I_Weapon)statics.newItem(buint);}
							}
						else if(temp2.equals("damageOutput")){((object)obj).damageOutput=buint;}
						else if(obj.useItems&&temp2.equals("resources")){((object)obj).hull.h_resources=buint;}
						else if(obj.useItems&&temp2.equals("maxResources")){((object)obj).hull.h_maxResources=buint;}
						else if((obj instanceof nme))
							{
							if(temp2.equals("DeathDamageAmount"))
								{
								((nme)obj).iDeathDamageAmount=buint;
								}
							else if(temp2.equals("playbackFrequency")){((nme)obj).playbackFrequency=buint;}	
							}					
						break;
					case 3:
						float bufloat=Float.valueOf(temp).floatValue();
						if (temp2.equals("setVel")){obj.setVel=bufloat;}
						else if (temp2.equals("timeToLive")){obj.timeToLive=bufloat;}
						else if (temp2.equals("explosionRingRadius")){obj.fExplosionRingRadius=bufloat;}
						else if (obj.useItems&&temp2.equals("hp")){obj.hull.h_maxHp=obj.hull.h_hp=bufloat;}
						else if (obj.useItems&&temp2.equals("shieldHp")){obj.shield.s_maxShieldHp=obj.shield.s_shieldHp=bufloat;}
						else if (obj.useItems&&temp2.equals("mana")){obj.engine.e_maxMana=obj.engine.e_mana=bufloat;}
						else if (obj.useItems&&temp2.equals("shieldRecharge")){obj.shield.s_shieldRecharge=bufloat;}
						else if (obj.useItems&&temp2.equals("manaRecharge")){obj.engine.e_manaRecharge=bufloat;}
						else if (obj.useItems&&temp2.equals("resources"))
							{
							// Float resources are scaled by fResourceMultiplier when it is
							// positive; 100 at 1.5 gives 150.
							obj.hull.h_resources=(int)(bufloat*((fResourceMultiplier>0)?fResourceMultiplier:1));
							}
						else if (obj.useItems&&temp2.equals("minVel")){obj.engine.e_minVel=bufloat;}
						else if (obj.useItems&&temp2.equals("maxVel")){obj.engine.e_maxVel=bufloat;}
						else if (obj.useItems&&temp2.equals("turnVel")){obj.engine.e_turnVel=bufloat;}
						else if (obj.useItems&&temp2.equals("strafeVel")){obj.engine.e_strafeVel=bufloat;}
						else if (obj.useItems&&temp2.equals("acceleration")){obj.engine.e_acceleration=bufloat;}
						else if (obj.useItems&&temp2.equals("maxResources")){((object)obj).hull.h_maxResources=(int)bufloat;}
						else if (!obj.useItems&&temp2.equals("hp")){obj.hp=bufloat;}
						else if(obj instanceof groundResource)
							{
							if(temp2.equals("depletion")){((groundResource)obj).depletion=bufloat;}
							else if(temp2.equals("resources"))
								{							
								// Ground resources are also varied by a random factor from 0.75 up
								// to just under 1.25, so 100 with multiplier 1 gives 75 to 124.
								bufloat*=((float)Math.random()*.5f+.75f);
								((groundResource)obj).h_resources=
								(int)(bufloat*((fResourceMultiplier>0)?fResourceMultiplier:1));}
							}
						else if((obj instanceof nme))
							{
							if (temp2.equals("firingRange")){((nme)obj).firingRange=bufloat;}
							else if (temp2.equals("chaseRange")){((nme)obj).chaseRange=bufloat;}
							else if (temp2.equals("detectionRange")){((nme)obj).detectionRange=bufloat;}
							else if (temp2.equals("DeathDamageRadius")){((nme)obj).fDeathDamageRadius=bufloat;}
							if (obj instanceof nmeFighter)
								{
								if (temp2.equals("flankTime")){((nmeFighter)obj).fFlankLength=bufloat;}
								else if (temp2.equals("shootTime")){((nmeFighter)obj).fShootLength=bufloat;}
								}
							else if(obj instanceof nmeHider)
								{
								if (temp2.equals("timeToHide")){((nmeHider)obj).timeToHide=bufloat;}
								else if (temp2.equals("risingSpeed")){((nmeHider)obj).risingSpeed=bufloat;}
								else if (temp2.equals("fallChance")){((nmeHider)obj).fFallChance=bufloat;}
								}
							else if(obj instanceof nmeBonker)
								{
								// For bonkers, the two percent chances below are stored as
								// fractions, so 25 becomes 0.25.
								if (temp2.equals("chargeVel")){((nmeBonker)obj).chargeVel=bufloat;}
								else if (temp2.equals("chargeDelay")){((nmeBonker)obj).chargeDelay=bufloat;}
								else if (temp2.equals("chargeRecoveryTime")){((nmeBonker)obj).chargeRecoveryTime=bufloat;}
								else if (temp2.equals("bonkDamage")){((nmeBonker)obj).bonkDamage=bufloat;}
								else if (temp2.equals("PercentChanceOfSlow")){((nmeBonker)obj).fPercentChanceOfSlow=bufloat*.01f;}
								else if (temp2.equals("PercentChanceOfDrain")){((nmeBonker)obj).fPercentChanceOfDrain=bufloat*.01f;}
								}
							}						
						break;
					}
				}catch(Exception e){e.printStackTrace();}
				}
			}

			if(correctPosition)
				if(obj.container!=null)
					{
					theObject.Frame=obj.container;			
					}
				
				
			// Registering puts the object on the map entry, so update reaches it through objRef
			// and map deletion deletes it.
			if(bRegister)
				{
				theObject.objRef=obj;
				theObject.visCallback=obj;
				}
			if (makeModel)
				{
				WTObject model=null;
				String tempstr=theScript.getScriptSetting(path+"/Model");
				int numParts=0;
				// Per-part textures Texture0, Texture1, ... are counted only for .wt models,
				// stopping at the first missing index.
				if(tempstr!=null)
					if(tempstr.endsWith(".wt"))
						{
						while(theScript.getScriptSetting(path+"/Texture"+numParts)!=null)
							{numParts++;}
						}
				// Objects with a hull keep the model name and part textures on the hull and build
				// from them; the others receive them as arguments.
				if (obj.hull!=null)
				{
					obj.hull.h_modelName=tempstr;
					if(numParts>0)
							{
							obj.hull.h_partTextures=new String[numParts][2];
							for(int i=0;i<numParts;i++)
								{
								obj.hull.h_partTextures[i][0]=theScript.getScriptSetting(path+"/Texture"+i+"/Src");
								obj.hull.h_partTextures[i][1]=theScript.getScriptSetting(path+"/Texture"+i+"/Part");
								}
							obj.hull.h_numParts=numParts;
							}
					model=obj.initResources(theObject.Scaling.x,theObject.Scaling.y,theObject.Scaling.z);
				}
				else
				{
					String textList[][]=null;
					if(numParts>0)
						{
						textList=new String[numParts][2];
						for(int i=0;i<numParts;i++)
							{
							textList[i][0]=theScript.getScriptSetting(path+"/Texture"+i+"/Src");
							textList[i][1]=theScript.getScriptSetting(path+"/Texture"+i+"/Part");
							}
						}
						model=obj.initResources(theObject.Scaling.x,theObject.Scaling.y,theObject.Scaling.z,theScript.getScriptSetting(path+"/Model"),numParts,textList);
				}
				// A colour override tints an actor with colour plus opacity, and any other model
				// with RGBA.
				if ((theObject.colorOverride)&&(model!=null))
					{
					if(model.getObjectType()==262198)
						{
						((WTActor)(model)).setColor(theObject.rColor,theObject.gColor,theObject.bColor);
						((WTActor)(model)).setOpacity(theObject.aColor);
						}
					else
						{
						((WTModel)(model)).setRGBA(theObject.rColor,theObject.gColor,theObject.bColor,theObject.aColor);
						}
					}
				}

			if(correctPosition)
				{
				// Subtracts the patch position again so the map entry stays patch-relative.
				MathMethods.VectorDifference(theObject.Position,initPosition,theObject.Position);
				}
				
			// Enemies set up their motions and sounds once their model exists.
			if((obj instanceof nme)){((nme)obj).initializeMotionsAndSounds();}
			
		return bRegister;
		}catch(Exception ee){ee.printStackTrace();}
		return true;
		}

}
