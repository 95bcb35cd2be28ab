/*
 * Manages the game's audio through the WildTangent audio API: pooled one-shot and positional sound
 * effects, a queued background loader, a timed music clip, and per-level ambient world sounds with
 * camera rumble. Each sound name maps in soundsTable to a soundList pool of soundNodes. playSound
 * reuses an idle node, grows the pool up to statics.iMaxSounds, or steals the tail node. New nodes
 * for .wwv names are queued in SoundsToLoad and get their clip from LoadSounds one at a time, so a
 * first request often plays nothing and returns null. update() is the per-tick driver, and
 * flagSoundListsNonCurrent followed by trimSoundLists frees non-global pools that were not touched
 * in between.
 */
package dark;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import util.XYZ_Vector;

import wildtangent.webdriver.WTAudioClip;
import wildtangent.webdriver.WTObject;

public class cSoundManager
{
	/**
	 * Maps each sound name, as passed to playSound or loadSound, to its soundList pool.
	 */
	private Hashtable soundsTable;
	/**
	 * Positional nodes whose volume update() refreshes each tick from their distance to the ship;
	 * a node leaves this list once its clip stops.
	 */
	private soundListToo updatingSounds;
	
	private WTAudioClip backgroundLoop;
	private String backgroundLoopString;
	/**
	 * Set once Ambience has started the loop, so the loop is started only once per clip; it is
	 * cleared when sound is disabled or the loop is replaced.
	 */
	private boolean backgroundLoopPlaying;
	
	/**
	 * FIFO of .wwv names waiting for a clip; the head entry stays queued until its clip has
	 * finished loading.
	 */
	Vector SoundsToLoad;
	/**
	 * Clip for the queue head that is loading now; null while no load is in progress.
	 */
	private WTAudioClip loadingSound;

	private WTAudioClip muzak;
	/**
	 * Counts down by statics.timingTick in update(); when it reaches zero the music clip is
	 * stopped.
	 */
	private float fMuzakTimeRemaining;
	
	public boolean soundEnabled;
	
	
	
	
	
	/**
	 * Parallel arrays indexed by the randomly chosen ambient sound: its file name, its camera
	 * rumble strength and how long that rumble lasts.
	 */
	private String[]	sAmbienceSoundNames;
	private float[]	f_ambienceCameraShake;
	private float[]	f_ambienceCameraShakeTime;
	/**
	 * Level whose ambience settings were last read. It starts at 0, so a current level of 0 reads
	 * nothing until another level has been seen.
	 */
	private	int		iSoundsForLevel;
	/**
	 * Time after which the next ambient sound may play, in the units of statics.currentTime.
	 */
	private	long		lNextWorldSound;
	private	long		lWorldSoundInterval;
	/**
	 * Remaining rumble time for the last ambient sound; Ambience zeroes Camera.fRumble when it
	 * runs out.
	 */
	private	float		f_WorldSoundTimeRemaining;
	
	
	
	
	
	
	
	
	/**
	 * The old clip is stopped and dropped even when the new one is refused (disco camera, sound
	 * off or a null name), so those cases leave silence.
	 */
	public final void playMusic ( String sFileName )
	{
		if ( muzak != null )
			muzak.stop ( );
		
		muzak = null;
		
		if ( statics.parent.Camera.iDISCO == 1 )	// no music on the disco cam
			return;
		
		if ( soundEnabled == false || statics.bSOUNDSUPPORT == false || sFileName == null )
			return;
		 
		muzak = statics.parent.Wt.createAudioClip ( sFileName );
		muzak.start ( 0, 1 );
		
		// update() cuts the music off once 60 has been counted down in statics.timingTick steps,
		// e.g. after 600 ticks of 0.1.
		fMuzakTimeRemaining = 60.0f;
	}
	
	
	
    /**
     * For callers that cache their clip. With a clip in hand, it starts it if it is loaded and
     * idle, or stops it while it is not yet loaded. With null, it only reserves or creates a
     * pooled node without playing and returns that node's clip, which is null until LoadSounds
     * attaches one, for the caller to keep for the next call.
     */
    public final WTAudioClip playSound(WTAudioClip oClip, String theSoundName, int loop)
    {
    	try
    	{
    		// Any nonzero loop value becomes 1, so the clip only ever sees 0 or 1.
    		if(loop != 0)
    			loop = 1;
 
    		
			if(oClip != null)
			{
				if(((WTObject) oClip).isLoaded())
				{
					if(oClip.isPlaying() == false)
						oClip.start(loop);
				}else
					oClip.stop();
			}else
			{
				// start_play is false, so nothing plays here; the 1 and the normalized flag fill
				// the private method's loop and start parameters.
				soundNode n = playSound(theSoundName, 1, loop,0,127, false, true);
				if(n != null)
					return n.sound;
			}
    	}catch(Exception er)
    	{er.printStackTrace();}
        return oClip;
    }
    
	public final WTAudioClip playSound(String soundName, XYZ_Vector position)
    {
    	return playSound(soundName, position, 0, 0);
    }
    
	/**
	 * Plays a pooled sound at a world position and tracks it so its volume follows the ship's
	 * distance. addFirst returns the new list size on success, -1 when no node came back (for
	 * example sound off, or a full pool with start 1) and -2 when the node is already tracked.
	 * Only a positive result sets up the node; the other results return null.
	 */
	public final WTAudioClip playSound(String soundName, XYZ_Vector position, int loop, int start)
	{
		if (updatingSounds.addFirst(playSound( soundName, loop, start, 0, 127, true, true)) > 0)
		{
			// p_root is the node just added at the head, so these settings reach the node returned
			// by the inner playSound.
			updatingSounds.p_root.pos = position;
			updatingSounds.p_root.vol = 127;
			updatingSounds.p_root.pan = 0;
			
			// Sets the clip volume from distance at once rather than on the next tick. With a null
			// clip it returns false, and the next updatingSounds.update() drops the node.
			updatingSounds.p_root.update();
			return updatingSounds.p_root.sound;
		}
		return null;
	}
	
	/**
	 * Plays once at volume v, which is clamped to 0..127 further in; it returns null when no node
	 * is found or the node has no clip yet.
	 */
	public final WTAudioClip playSound(String theSoundName, int v)
    {
    	soundNode n = playSound(theSoundName, 1, 0,0,v, true, true);
    	if(n != null)
    		return n.sound;
    	return null;
    }
    
    public final WTAudioClip playSound(String theSoundName)
    {
    	soundNode n = playSound(theSoundName, 1, 0,0,127, true, true);
    	if(n != null)
    		return n.sound;
    	return null;
    }


    /**
     * Core lookup shared by every play and load call. It finds or creates the name's soundList,
     * marks it current, and takes the first available node. If none is free, it appends a new node
     * while the pool is below statics.iMaxSounds. recycle only sets global on a newly created
     * list. The result may be a node without a clip, or null when sound is off or the pool is
     * full.
     */
    private final soundNode playSound(String theSoundName, int loop, int start, 
    									int panning, int volume, boolean start_play, boolean recycle)  
    {
    	soundNode n = null;
    	
		try
		{
			if(soundEnabled == false || statics.bSOUNDSUPPORT == false || theSoundName == null)
			{
				return null;
			}

			soundList l = (soundList) soundsTable.get(theSoundName);
			if(l == null)
			{
				l = new soundList();
				l.global = recycle;
				soundsTable.put(theSoundName, l);
			}

			
			// Marks the list as used since the last flagSoundListsNonCurrent, so trimSoundLists
			// keeps it.
			l.current=true;
			
			n = l.p_root;

			while((n != null) && (n.isAvailable() == false) )
				n = n.p_next;
	
			if(n == null)
			{
				if(l.numNodes < statics.iMaxSounds)
				{
					// The new node queues a .wwv name for loading in its constructor, so its clip
					// is still null and the play step below skips it.
					l.addLast(new soundNode(theSoundName));
					n = l.p_end;
				}
				else if(start_play)
				{
					// With a full pool, start 1 refuses to play. Any other start steals the tail
					// node p_end and unlinks it from updatingSounds, so the later addFirst does
					// not reject it with -2.
					if(start == 1)
					{
						return null;
					}
					else
					{
						// no more place for sounds in list, so just recycle oldest sound (assuming >1 sound allowed in list)
						n = l.p_end;
						// and take it off the update list if it is still there
						if (n.inList)
							updatingSounds.remove(n);
					}
				}
			}
			
			
			

			if(start_play)
			{
				if(n.isLoaded())
				{
					// A node started within the last timingTick is not restarted, while volume and
					// pan are still applied. With currentTime 1000 and timingTick 50, a node
					// started at 960 is left alone and one started at 940 restarts; timeStarted -1
					// always passes.
					if (n.timeStarted < statics.currentTime - (long) statics.timingTick)
					{
						n.sound.stop();
						n.sound.start(start, loop);
						n.timeStarted = statics.currentTime;
					}
					n.sound.setVolume(MathMethods.Clamp(volume,0,127));
					n.sound.setPan(MathMethods.Clamp(panning,-127, 127));
				}
			}
		}catch(Exception e)
		{e.printStackTrace();}
		
		return n;
    }
    
    /**
     * Drops from the table every list whose current flag is false and which is not global, calling
     * its delete() first.
     */
    public void trimSoundLists()
    {
    	try
    	{
    	Enumeration want = soundsTable.keys();
    	String key;
    	while(want.hasMoreElements()) 
    	{
    		key = (String)want.nextElement();    			
 			soundList l = (soundList) soundsTable.get(key);
 			if((l != null) && l.current==false && l.global == false)
 			{
 				l.delete();
 				soundsTable.remove(key);
 			}
    	}
    	}catch(Exception er) {er.printStackTrace();}
    }
    
    /**
     * Positional volumes are refreshed first. LoadSounds returns false only when the queue is
     * empty, so ambience is skipped while any sound is loading.
     */
    public final void update()
    {
    	updatingSounds.update();
    	
    	if(LoadSounds() == false)
    		Ambience();
    	
    	if (fMuzakTimeRemaining > 0)
    	{
    		fMuzakTimeRemaining -= statics.timingTick;
    		if (fMuzakTimeRemaining <= 0)
    		{
    			if (muzak != null)
    				muzak.stop();
    			muzak = null;
    		}
    	}
    }

    /**
     * Creates a pooled node without playing it, which queues a .wwv name for loading; forever sets
     * global on a newly created list so trimSoundLists never removes it.
     */
    public final void loadSound(String SoundName, boolean forever)
    {
    	playSound(SoundName, 0, 0,0,0, false, forever);
    }
    public final void loadSound(String SoundName)
    {
    	playSound(SoundName, 0, 0,0,0, false, true);
    }
    
    /**
     * Loads queued clips one at a time. It returns true while a load is pending or has just
     * finished, and false only when the queue is empty. The head name stays queued until its clip
     * is loaded, then it is removed and the next call starts the next entry.
     */
    private final boolean LoadSounds()
    {
    	try
    	{
	    	if(SoundsToLoad.isEmpty())
	    		return false;
	    	
	    	if(loadingSound != null)
	    	{
	    		if(((WTObject) loadingSound).isLoaded())
	    		{
	    			loadingSound = null;
	    			SoundsToLoad.removeElementAt(0);
	    			
	    			if(SoundsToLoad.isEmpty())
	    				statics.parent.Wt.setMaxDownloads(4);
	    			return true;
	    		}else
	    		{
	    			// current sound still loading
	    			return true;
	    		}
	    	}
	    	
	    	if(loadingSound == null && SoundsToLoad.isEmpty() == false)
	    	{
	    		statics.parent.Wt.setMaxDownloads(1);
	
		    	String theSoundName = (String) SoundsToLoad.elementAt(0);
		    	// Null entries at the head are discarded until a name is found.
		    	while (theSoundName == null)
		    	{
		    		SoundsToLoad.removeElementAt(0);
		    		theSoundName = (String) SoundsToLoad.elementAt(0);
		    	}
		    	loadingSound = statics.parent.Wt.createAudioClip(theSoundName, statics.READ_TYPE);
		    	((WTObject) loadingSound).setName(theSoundName); 
		    	soundList l = (soundList) soundsTable.get(theSoundName);
		    	
		    	if(l != null)
		    	{
		    		l.current=true;

		    		// Each new .wwv node queued its name once, so queue entries and clipless nodes
		    		// pair up in order; with no such node the clip is held only by loadingSound.
		    		soundNode n = l.p_root;
		    		while(n != null)
		    		{
		    			if(n.sound == null)
		    			{
		    				n.sound = loadingSound; 		// hand the clip to the first node still without one
		    				return true;
		    			}
		    			
		    			n = n.p_next;
		    		}
		    	}
		    	return true;
	    	}
    	}catch(Exception er) {er.printStackTrace(); }
    	
    	return true;
    }
    
    /**
     * Trims every pool from its tail down to num nodes, unlinking each from updatingSounds and
     * stopping its clip; num 0 also removes every list from the table. statics.iMaxSounds is
     * unchanged, so pools can grow again on later plays.
     */
    public void setNumSounds(int num)
    {
    	try
    	{
    	if(soundsTable == null) return;
    	Enumeration want = soundsTable.elements();
    	// Both enumerations walk the same table in step, so key stays paired with l.
    	Enumeration wantkey = soundsTable.keys();
    	while(want.hasMoreElements()) 
    	{
			soundList l = (soundList) want.nextElement();
			Object key = wantkey.nextElement();
			while(l.numNodes > num)
			{
				soundNode n = l.p_end;
				l.remove(n); 
				if (n.inList)
					updatingSounds.remove(n);
				n.delete();
				n = null;
			} 
			
			if(num == 0)
			{
				soundsTable.remove(key);
			}
			
			l = null;
			key = null;
    	}
    	}catch(Exception er) {er.printStackTrace(); }
    }
    
    public final void delete()
    {
    	setNumSounds(0);
    	
    	if(backgroundLoop != null)
    		backgroundLoop.stop();
    	backgroundLoop = null;
    	
    	SoundsToLoad.removeAllElements();
    	loadingSound = null;
    }
    
    /**
     * A call that doesn't change the state is ignored. The ship's thrust loop is stopped, or
     * restarted at volume 1, with any exception ignored. Disabling also stops the music and the
     * background loop and clears backgroundLoopPlaying, so Ambience restarts the loop once sound
     * is back on; pooled effects are not stopped here.
     */
    public final void setEnabled(boolean bes)
    {
    	if( bes == soundEnabled) return;
    	soundEnabled = bes;
    	
    	try
    	{
	    	if(!soundEnabled)
	    	 statics.parent.Ship.a_thrustSound.stop();
	    	else
	    	{
		    	 statics.parent.Ship.a_thrustSound.start(1);
		    	 statics.parent.Ship.a_thrustSound.setVolume(1);
	    	}
    	}
    	catch (Exception e)
    	{
    	}
    	
    	if(soundEnabled == false)
    	{
    		if (muzak != null)
    			muzak.stop();
       		muzak = null;
       		
    	    if(backgroundLoopPlaying && backgroundLoop != null)
    	    	backgroundLoop.stop();
    		backgroundLoopPlaying = false;
    	}
    }
    
	/**
	 * Marks every pool unused; pools played or loaded before the next trimSoundLists become
	 * current again and survive it.
	 */
	public void flagSoundListsNonCurrent()
	{
		try
		{ 
		Enumeration want = soundsTable.elements();
    	while (want.hasMoreElements())
    	{
			soundList l = (soundList) want.nextElement(); 
			if(l != null)
			{
				l.current = false;
			}
    	} 
		}catch(Exception er) {er.printStackTrace(); }
	}
    
    
    /**
     * While sound is on and the level is not advancing, it starts the background loop once loaded,
     * reloads ambience settings when the level number changes, and plays a random ambient sound
     * with rumble when its timer expires. Otherwise the rumble is cleared.
     */
    private final void Ambience()
    {
    	if( soundEnabled && statics.bSOUNDSUPPORT && statics.parent.levelAdvancing == false)
    	{
    		if(backgroundLoop != null && backgroundLoopPlaying == false && ((WTObject) backgroundLoop).isLoaded())
    		{
    			backgroundLoopPlaying = true;
    			backgroundLoop.start(1);
    			backgroundLoop.setVolume(127);
    		}
    		
        	// reload the world sound settings when the level changes
        	if ( iSoundsForLevel != statics.parent.currentLevel )
        	{
        		try
        		{
	        		String	s_world;
		        	String	s_shakeSetting;
		        	
		        	// The level is recorded before the lookups, so a failed read is not retried
		        	// until the level number changes again.
		        	iSoundsForLevel = statics.parent.currentLevel;
		        	int	iLevelSetting = iSoundsForLevel;
		        	
		        	// if this level setting doesn't exist - use the first shared one
		        	if ( statics.darkScript.getScriptSetting ( "/levels/" + iLevelSetting + "snd" ) == null )
		        		iLevelSetting = 0;
		        	
		        	// Levels without their own snd entry use level 0's; if that is missing too,
		        	// the previous ambience arrays, interval and loop stay as they were.
		        	if ( statics.darkScript.getScriptSetting ( "/levels/" + iLevelSetting + "snd" ) != null )
		        	{
			        	s_world = "/Sounds/World/" + statics.darkScript.getScriptSetting ( "/levels/" + iLevelSetting + "snd" ) ;
			        	s_shakeSetting = "/Sounds/World/" + statics.darkScript.getScriptSetting ( "/levels/" + iLevelSetting + "snd" ) + "rattle" ;
			        	
			        	int	numChildren = statics.darkScript.getScriptChildCount ( s_world );
			        	sAmbienceSoundNames = new String[numChildren];
			        	f_ambienceCameraShake = new float[numChildren];
			        	f_ambienceCameraShakeTime = new float[numChildren];
			        	for (int i = 0; i < numChildren; i++ )		// fill the array with the sound filenames
			        	{
			        		sAmbienceSoundNames[i] = statics.darkScript.getScriptSetting ( s_world, i );
			        		try
			        		{
				        		// The rattle entry holds two values per sound, strength at i*2 and
				        		// duration at i*2+1, so sound 2 reads entries 4 and 5. Values that
				        		// fail to parse stay 0, and a bad strength also skips its
				        		// duration.
				        		f_ambienceCameraShake[i] = Float.valueOf( statics.darkScript.getScriptSetting ( s_shakeSetting, i*2 ) ).floatValue();
				        		f_ambienceCameraShakeTime[i] = Float.valueOf( statics.darkScript.getScriptSetting ( s_shakeSetting, i*2 + 1 ) ).floatValue();
			        		}
			        		catch (Exception e)
			        		{
			        		}
			        	}
			        	
			        	// Delay is parsed as a float and truncated, so "2500.7" gives 2500.
			        	// Setting the next time to now lets the first ambient sound play on the
			        	// first tick at which currentTime has advanced.
			        	lWorldSoundInterval = (long) Float.valueOf ( statics.darkScript.getScriptSetting ( s_world + "Delay" ) ).floatValue();
			        	lNextWorldSound = statics.currentTime;
			        	
			        	// The loop is replaced only when its name changes, so the same loop across
			        	// levels keeps playing without a restart; a missing BGLOOP entry stops it.
			        	String	backgroundLoopName = statics.darkScript.getScriptSetting ( s_world + "BGLOOP" );
			        	if ( backgroundLoopName == null )
			        	{
			        		if ( backgroundLoop != null )
			        			backgroundLoop.stop();
			        		
			        		backgroundLoop = null;
			        		backgroundLoopString = null;
			        	}
			        	else if ( backgroundLoopString == null || backgroundLoopString.equals ( backgroundLoopName ) == false )
			        	{
			        		if ( backgroundLoop != null )
			        			backgroundLoop.stop();
			        		
			        		backgroundLoop = null;
				        	backgroundLoopString = backgroundLoopName;
				        	backgroundLoop = statics.parent.Wt.createAudioClip ( backgroundLoopString, statics.READ_TYPE );
				        	// Ambience starts this clip on a later tick, once it reports loaded.
				        	backgroundLoopPlaying = false;
			        	}
		        	}
        		}
        		catch (Exception e)
        		{
        			e.printStackTrace();
        		}
        	}
        	
        	
        	if ( statics.currentTime > lNextWorldSound )
        	{
        		// Waits 1.0 to 1.5 times the interval, e.g. an interval of 4000 gives a delay from
        		// 4000 up to just under 6000.
        		lNextWorldSound = statics.currentTime + (long) ( lWorldSoundInterval * (Math.random() * 0.5 + 1.0) );
	        	try
	        	{
					if ( sAmbienceSoundNames != null )
					{
						int	randomChoice = (int) ( Math.random()*sAmbienceSoundNames.length );
						statics.parent.Camera.fRumble = f_ambienceCameraShake[randomChoice];
						
						// recycle false makes a newly created list for this sound non-global, so
						// trimSoundLists may free it.
						playSound(sAmbienceSoundNames[randomChoice], 1, 0,0,127, true, false);
						
						f_WorldSoundTimeRemaining = f_ambienceCameraShakeTime[randomChoice];
					}
	        	}catch(Exception e){e.printStackTrace();}
        	}
    	}
    	else
    	{
    		statics.parent.Camera.fRumble = 0;
    	}
    	
    	// The rumble countdown runs even while sound is off; when it expires, the rumble set for
    	// the ambient sound is cleared.
    	if ( f_WorldSoundTimeRemaining > 0 )
    	{
    		f_WorldSoundTimeRemaining -= statics.timingTick;
    		if ( f_WorldSoundTimeRemaining <= 0 )
    			statics.parent.Camera.fRumble = 0;
    	}
    }
    

    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    /**
     * One pooled clip for a sound name. It is linked into its soundList through p_next/p_prev and,
     * when positional, into updatingSounds through updNext/updPrev; inList tells whether it is in
     * the latter.
     */
    private class soundNode
    {
     soundNode p_next;   
	 soundNode p_prev;
	 WTAudioClip sound;  
	 
	 // update list LL
	 soundNode updNext;
	 soundNode updPrev;
	 boolean inList;
	 
	 int pan;
	 int vol;
	 int tPan;
	 int tVol;
	 
	 long timeStarted;
	 
	 XYZ_Vector pos;
	  
	 /**
	  * A .wwv name is queued for LoadSounds, which later fills sound; other names get no clip from
	  * the loader.
	  */
	 soundNode(String soundName) 
	 { 
		 if(soundName != null && soundName.endsWith(".wwv"))
		 { 
			 SoundsToLoad.addElement(soundName);
		 }

		 tPan = pan = 0;
		 tVol = vol = 127;
		 pos = new XYZ_Vector();
		 inList = false;
		 timeStarted = -1;
	 }
	  
	 public final boolean update()
	 {
		 if (sound == null)
		 	return false;
		 
		 // Volume is 150 minus 127 per 10000 units of squared XZ distance to the ship, kept in
		 // 10..127. At distance 0 that is 150, clamped to 127; at squared distance 10000 it is 23.
		 tVol = MathMethods.Clamp ( 150 - ( (int) ( MathMethods.SquaredDistanceBetweenXZ ( pos, statics.parent.Ship.position ) / 10000 * 127 ) ), 10, 127 );
		 if (tVol != vol)
		 {
			vol = tVol;
			sound.setVolume(vol);
		 }
		 
		 // Returns false once the clip stops, which makes updatingSounds drop the node.
		 return sound.isPlaying();
	 }
	 
	 public final boolean isLoaded()
	 {
		 if(sound == null) 
			 return false;
	 
		 return ((WTObject) sound).isLoaded();
	 }
	 
	 /**
	  * Stops the clip and clears the node's own fields and links; neighbouring nodes are not
	  * updated here.
	  */
	 public final void delete()
	 {
		 if(sound != null)
			 sound.stop();
		 
		 sound = null;
		 pos = null;
		 
		 updPrev = null;
		 updNext = null;
		 
		 p_prev = null;
		 p_next = null;
		 inList = false;
	 }

	 /**
	  * Free for reuse only when the clip exists, is loaded and idle, and the node is not tracked
	  * positionally.
	  */
	 public final boolean isAvailable()
	 {
		 if(sound == null) return false;
		 if(((WTObject) sound).isLoaded() && sound.isPlaying() == false && inList == false) 
			 return true;
		 else 
			 return false;
	 }
    }
    /**
     * Doubly linked pool for one name, whose numNodes playSound compares against
     * statics.iMaxSounds. current marks use since the last flagging, and global exempts the pool
     * from trimSoundLists.
     */
    private class soundList
    {  
     soundNode p_root;
     soundNode p_end;
     int numNodes;
     boolean current;
     boolean global;
  
     soundList()
     {
      numNodes=0;
      current = true;
      global = true;
     }

     public final void addFirst(soundNode tempNode)
     {
		current = true;
		
		tempNode.p_next = null;
		tempNode.p_prev = null;
		  
		if(p_root != null)
		{
			p_root.p_prev = tempNode;
			tempNode.p_next = p_root;
		}else
		{
			p_end = tempNode;
		}
		
		p_root = tempNode;
		numNodes++; 
     }

     public final void removeAllNodes()
     {
		while(p_root != null)
		{
			this.remove(p_root);
		}
     }
   
     public final void addLast(soundNode tempNode)
     {
    	 current = true;
    	 
		tempNode.p_next = null;
		tempNode.p_prev = null;
		  
		if(p_end != null)
		{
			p_end.p_next = tempNode;
			tempNode.p_prev = p_end;
		}
		else
		{
			p_root = tempNode;
		} 
		
		p_end = tempNode;
		numNodes++; 
     }

     public final void delete()
     {
		 while(p_root != null)
		 {
		  p_root.delete();
		  remove(p_root);
		 }
     }
   
     /**
      * The node must belong to this list. Its own prev and next links decide whether p_root or
      * p_end moves, and numNodes is decremented either way.
      */
     public final void remove(soundNode tempnode)
     { 
    	try
    	{
	      if(tempnode.p_prev != null)
	       tempnode.p_prev.p_next = tempnode.p_next;
	      else
	       p_root = tempnode.p_next;
	      
	      if(tempnode.p_next != null)
	       tempnode.p_next.p_prev = tempnode.p_prev;
	      else
	       p_end = tempnode.p_prev;
	
	      tempnode.p_prev = null;
	      tempnode.p_next = null;
	      
	      numNodes--;
    	}catch(Exception er)
    	{er.printStackTrace();}
     }
    
    }
    /**
     * A second list over the same nodes using updNext/updPrev, so a node can sit in its pool and
     * here at once. inList mirrors membership and makes addFirst refuse a node that is already
     * present.
     */
    public class soundListToo
    {
    	soundNode p_root;
    	soundNode p_end;
    	int numNodes;
    	
    	soundListToo()
	     {
	    	 numNodes = 0;
	     }

	     public final int addFirst(soundNode tempNode)
	     {
	    	 if (tempNode == null)
	 		 	return -1;	// no sound node returned

	    	 if (tempNode.inList)
	    		 return -2;	// sound already in list
	    	 
	    	 
			 tempNode.updNext = null;
			 tempNode.updPrev = null;
			  
			 if(p_root != null)
			 {
				 p_root.updPrev = tempNode;
				 tempNode.updNext = p_root;
			 }
			 else
				 p_end = tempNode;
			
			 p_root = tempNode;
			 tempNode.inList = true;
			 numNodes++;
			 
			 return numNodes;	// new list size 
	     }
	     
	     public final void update()
	     {
	    	 soundNode n = p_root;
	    	 soundNode next = null;
	    	 
	    	 while(n != null)
	    	 {
	    		 // next is read first because remove clears the node's links.
	    		 next = n.updNext;
	    		 if (n.update() == false)
	    			 remove (n);
	    		 n = next;
	    	 }
	     }

	     public final void removeAllNodes()
	     {
	    	 while(p_root != null)
	    		 this.remove(p_root);
	     }
	   
	     public final void addLast(soundNode tempNode)
	     {
	    	 tempNode.updNext = null;
	    	 tempNode.updPrev = null;
			  
			 if(p_end != null)
			 {
				 p_end.updNext = tempNode;
				 tempNode.updPrev = p_end;
			 }
			 else
			 {
				 p_root = tempNode;
			 } 
			
			 p_end = tempNode;
			 tempNode.inList = true;
			 numNodes++; 
	     }

	     public final void remove(soundNode tempnode)
	     { 
	    	try
	    	{
			      if(tempnode.updPrev != null)
			    	  tempnode.updPrev.updNext = tempnode.updNext;
			      else
			       p_root = tempnode.updNext;
			      
			      if(tempnode.updNext != null)
			    	  tempnode.updNext.updPrev = tempnode.updPrev;
			      else
			       p_end = tempnode.updPrev;
			
			      tempnode.updNext = null;
			      tempnode.updPrev = null;
			      
			      numNodes--;
			      tempnode.inList = false;
	    	}catch(Exception er)
	    	{er.printStackTrace();}
	     }
    }
    
    /**
     * A capacity of 60 with load factor 0.1 puts the rehash threshold at 6 entries, keeping the
     * table sparse.
     */
    public cSoundManager()
    {
    	soundsTable = new Hashtable(60,0.1f);
    	updatingSounds = new soundListToo(); 
    	soundEnabled = true;
    	backgroundLoopPlaying = false;

    	SoundsToLoad = new Vector();
    }

	
}
