/*
 * Drives the player's ship. The constructor builds its scene groups, lights and engine flare and
 * registers the ship as statics.parent.Ship. setVisibleEquipment rebuilds the weapon mounts and
 * the engine and shield visuals from the equipped items, and applyActor, run by update each frame,
 * attaches actors once they finish loading. Input methods such as accelerate, yaw, strafe and
 * afterburner only change setVel, desiredHeading, velVector and the flare size; update then turns,
 * banks, clamps and moves the ship through the base update. hitFor drains the shield and then the
 * hull and sets killme, destruct and respawn handle death, docking refills the ship over repeated
 * calls, and the engine, shield and hull stats and the HUD are shared throughout.
 */
package dark;

import java.util.Hashtable;
import java.util.Vector;

import terrain.TMAPDEF;
import terrain.TMAPOBJECT;
import terrain.TMAPPATCH;

import util.XYZ_Vector;

import wildtangent.webdriver.WTActor;
import wildtangent.webdriver.WTAudioClip;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTLight;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTSurfaceShader;

/**
 * Extends the base object with equipment, weapon slots, visual attachments and the ship-specific
 * control, damage and docking rules.
 */
public class player extends object
{
	/**
	 * Item id currently shown on each of the four weapon hardpoints. A value of -1 marks an empty
	 * mount, and setVisibleEquipment rebuilds a mount only when the equipped id differs from this
	 * entry.
	 */
	int visIDs[];
	/**
	 * Surface shaders built for flare bitmaps, keyed by the bitmap so each texture gets one
	 * shader. The table is created lazily in setVisibleEquipment.
	 */
	private Hashtable shaders;
	private WTGroup mzlFlashGroups[];
	public WTAudioClip a_thrustSound;
	String s_ammoWarning;
	private WTGroup shieldGroup;
	private WTActor shieldActor;
	private WTActor engineActor;
	/**
	 * Mirrors the visibility last set on shieldGroup, so update calls setVisible only when the
	 * value changes.
	 */
	private boolean shieldVisible;
	/**
	 * True once applyActor has found shieldActor loaded and added it to shieldGroup. It is reset
	 * whenever a new shield actor is requested.
	 */
	private boolean shieldLoaded;
	private boolean actorLoaded;
	boolean engineLoaded;
	private float shieldHit;  // when you got hit there is a gradual shield effect
	private float fTimeToPuff, fTimeToBlowSmoke;
	/**
	 * Opacity last sent to the shield actor by update. It starts at -1, before any hit.
	 */
	private int shieldOpacity;
	private int currentShield;
	private boolean lightOn;

	/**
	 * afterburner sets trails and update clears it at its end. While it is true, accelerate and
	 * strafe are ignored and updateFlare emits trail particles.
	 */
	boolean bSecondFlare, trails;
	float fFlareSize, fMaxFlareSize;
	private WTLight ltFlare;
	WTLight shipLight, shipPointLight;
	private WTModel mdlFlare;
	WTGroup grpFlare, grpFlare2;
	float bank;
	public I_Weapon primaryWeapon[];
	public I_Weapon secondaryWeapons[];
	WTGroup h_engineGroup, h_weaponGroups[];
	/**
	 * Bounds on position.x and position.z, enforced in update before the base update moves the
	 * ship.
	 */
	float minZ, maxZ, minX, maxX;
	public int stashLevel, stashCapacity;
	/**
	 * Index, 0 to 2, of the selected secondary weapon slot.
	 */
	int currentSWeap;
	/**
	 * Engine id, hull id and hull layout id that the current engine model and weapon mount offsets
	 * were built for. They are compared with the equipped items to skip needless rebuilds.
	 */
	int visEngine, visHull, visGunLayout;
	object target;
	/**
	 * desiredHeading is the target angle in degrees that input changes and update turns heading
	 * toward. respawnHeading is restored on respawn.
	 */
	float tFloatP, desiredHeading, respawnHeading;
	boolean ifbreakerupper;
	XYZ_Vector strafeVec, tVec;
	public I_Equip equipment[];
	/**
	 * Step of the docking sequence: 0 plays the bay sound, 1 refills, 2 adds one extra pass, and
	 * any higher value makes docking() report completion.
	 */
	public int dockState;
	/**
	 * Cache key for getHullCapacity: the hull id that iCurrentCapacity was summed for.
	 */
	private int iCurrentHullCalculatedFor;
	private int iCurrentCapacity;
	/**
	 * Stays 0 until the driver version is checked. It then becomes 1 when the flare uses a surface
	 * shader and 2 when it uses a plain texture.
	 */
	private int i_shaders = 0;

public ItemList invList;
public Vector unlockedItems;

	/**
	 * Moves each flare group to the absolute position of the engine group's child named flare1 or
	 * flare2 and turns it to face the camera. A missing child only drops the look-at and leaves
	 * the group where it was. bSecondFlare is set when flare2 exists, but it is not cleared here
	 * when flare2 is absent.
	 */
	public final void ResetFlarePos()
	{
		try
		{
			WTGroup flare;
			flare = (WTGroup) h_engineGroup.getObjectByName( "flare1" );
			if ( flare != null )
			{
				scratch1.setTo( ( ( WTContainer ) flare ).getAbsolutePosition() );
				( ( WTContainer ) grpFlare ).setAbsolutePosition( scratch1.x, scratch1.y, scratch1.z );
				( ( WTContainer ) grpFlare ).setLookAt( statics.parent.Camera.cam );
			}
			else
			{
				( ( WTContainer ) grpFlare ).unsetLookAt();
			}
			flare = null;
			flare = ( WTGroup ) h_engineGroup.getObjectByName( "flare2" );
			if ( flare != null )
			{
				scratch1.setTo( ( ( WTContainer ) flare ).getAbsolutePosition() );
				( ( WTContainer ) grpFlare2 ).setAbsolutePosition( scratch1.x, scratch1.y, scratch1.z );
				( ( WTContainer ) grpFlare2 ).setLookAt( statics.parent.Camera.cam );
				bSecondFlare = true;
			}
			else
			{
				( ( WTContainer ) grpFlare2 ).unsetLookAt();
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	* Custom constructor.<p>
	* Creates the player's groups, lights and engine flare.
	*/
	public player( String dname )
	{
		// The ship registers itself globally right away; acquireTarget later reads the selected
		// weapon back through statics.parent.Ship.
		super( null, 0.0f, false );
		statics.parent.Ship = this;
		name = dname;
		respawnHeading = heading;
		stashCapacity = 200000;
		stashLevel = 0;
		team = 1;
		bShadow = true;
		useItems = true;
		// These collision bit masks feed the base collision code. The container gets collisionMask
		// below, and initResources reapplies it to the hull actor.
		collisionCheckMask = 1946;
		collisionMask = 4;
		childCollisionCheckMask = 1922;
		this.collisionCheckType = 1;
		radius = 3.0f;
		unlockedItems = new Vector();
		
		strafeVec = new XYZ_Vector();
		tVec = new XYZ_Vector();
		invList = new ItemList();
		// The ship has three secondary slots and four primary hardpoints and equipment slots.
		// Loops elsewhere hard-code 3 and 4, or wrap at index 2, to match these sizes.
		secondaryWeapons = new I_Weapon[ 3 ];
		primaryWeapon = new I_Weapon[ 4 ];
		equipment = new I_Equip [4];
		mzlFlashGroups = new WTGroup[4];
		//The group -------------------------------
		if ( container == null )
		{
			container = statics.parent.Wt.createGroup();
		}
		((WTObject )container).setName("Player group");
		((WTContainer )container).setCollisionMask(collisionMask);
		((WTObject )container).setUserData( this );
		// The player group joins the world at once, and every other ship part is then hung beneath
		// it.
		statics.parent.Ground.gWorld.addObject( container );
		
		h_engineGroup = (WTGroup) statics.parent.Wt.createGroup();
		((WTObject )h_engineGroup).setName("h_engineGroup");
		// Each hardpoint group and muzzle-flash group is created once here and reused.
		// setVisibleEquipment adds mounts to the container or removes them as weapons come and go.
		h_weaponGroups = new WTGroup[ 4 ];
		for ( int i = 0; i < 4; i++ )
		{
			h_weaponGroups[ i ] = (WTGroup) statics.parent.Wt.createGroup();
			( ( WTObject ) h_weaponGroups[ i ] ).setName( "h_weaponGroups[" + i + "]" );
			mzlFlashGroups[ i ] = (WTGroup) statics.parent.Wt.createGroup();
			( ( WTObject ) mzlFlashGroups[ i ] ).setName( "mzlFlashGroups[" + i + "]" );
		}
		// Slots 0-1 hold the two shield-hit sounds and slots 2-5 the four hull-hit sounds. hitFor
		// picks a random index from the matching range.
		sSounds = new String[ 6 ];
		for ( int i = 0; i < 2; i++ )
			sSounds[ i ] = statics.darkScript.getScriptSetting( "/Sounds/Player/shieldHit" + (i+1) );
		for ( int i = 2; i < 6; i++ )
			sSounds[ i ] = statics.darkScript.getScriptSetting( "/Sounds/Player/hullHit" + (i-1) );
		
		visIDs = new int[ 4 ];
		for ( int i = 0; i < 4; i++ )
			visIDs[ i ] = -1;
		// The shield group starts hidden. update shows it only while a loaded shield actor is
		// fading after a hit.
		shieldGroup = (WTGroup) statics.parent.Wt.createGroup();
		( ( WTObject ) shieldGroup ).setName( "ShieldGroup" );
		container.addObject( shieldGroup );
		( ( WTContainer ) shieldGroup ).setPosition( 0.0f, 0.0f, 0.0f );
		shieldVisible = false;
		( ( WTContainer ) shieldGroup ).setVisible( shieldVisible );
		shieldOpacity = -1;
		
		// lightOn tracks this light's visibility so that toggleLight can flip it.
		shipLight = statics.parent.Wt.createLight( 2 );
		( ( WTObject ) shipLight ).setName( "shipLight" );
		container.addObject( shipLight );
		( ( WTContainer ) shipLight ).setPosition( 0.0f, 5.0f, 5.0f );
		( ( WTContainer ) shipLight ).setOrientation( 0.0f, 1.0f, 0.0f, 0 );
		( ( WTContainer ) shipLight ).setRotation( 1.0f, 0.0f, 0.0f, 10.0f);
		shipLight.setUmbra( 50.0f );
		shipLight.setPenumbra( 110.0f );
		shipLight.setLinearAttenuation( 0.05f );
		shipLight.setConstantAttenuation( 1.0f );
		shipLight.setQuadraticAttenuation( 0.0f );
		shipLight.setRange( 100.0f );
		( ( WTContainer ) shipLight ).setCollisionMask( 0 );
		lightOn = true;
		( ( WTContainer ) shipLight ).setVisible( lightOn );
		
		shipPointLight = statics.parent.Wt.createLight( 1 );
		( ( WTObject ) shipPointLight ).setName( "shipPointLight" );
		container.addObject( shipPointLight );
		( ( WTContainer ) shipPointLight ).setPosition( 0.0f, 4.0f, 0.0f );
		shipPointLight.setLinearAttenuation( 0.05f );
		shipPointLight.setConstantAttenuation( 0.8f );
		shipPointLight.setQuadraticAttenuation( 0.0f );
		( ( WTContainer ) shipPointLight ).setCollisionMask( 0 );
		shipPointLight.setRange( 4.5f );
		fFlareSize = 0.1f;
		fMaxFlareSize = 5.0f;
		// One flare plane is attached to both grpFlare and grpFlare2, so a texture or shader set
		// on mdlFlare appears on both flares.
		mdlFlare = statics.parent.Wt.createPlane( 1.0f, 1.0f, false, 0, 0, 1 );
		( ( WTObject ) mdlFlare ).setName( "engine flare model" );
		mdlFlare.setMaterial( 255, 255, 255, 0, 0, 0, 0); 
		grpFlare = statics.parent.Wt.createGroup();
		( ( WTObject ) grpFlare ).setName( "grpFlare" );
		( ( WTContainer ) grpFlare ).attach( mdlFlare );
		( ( WTContainer ) grpFlare ).setPosition( 0.0f, 0.0f, -3.0f );
		grpFlare2 = statics.parent.Wt.createGroup();
		( ( WTObject ) grpFlare2 ).setName( "grpFlare2" );
		( ( WTContainer ) grpFlare2 ).attach( mdlFlare );
		( ( WTContainer ) grpFlare2 ).setPosition( 0.0f, 0.0f, -3.0f );
		// This call must come after grpFlare exists, because addRemoveLight hangs the engine light
		// ltFlare on grpFlare.
		addRemoveLight(true);
		sBayStartup = statics.darkScript.getScriptSetting("/Sounds/Bay/startup");
		statics.parent.sounds.loadSound(sBayStartup);
	}
	
	private String sBayStartup;
	
	/**
	 * Restores a dead ship to full hull, shield and energy, stopped and facing respawnHeading, and
	 * refreshes the HUD. The method does nothing while the ship is alive.
	 */
	public void respawn(  )
	{
		try
		{
			if ( !isdead )
				return ;
			statics.parent.Camera.shipHud.setRespawnMessage( false );
			if ( theShadow != null )
				theShadow.startShadow();
			// teleport out
			statics.parent.telePos = new XYZ_Vector( respawnPoint );
			hull.h_hp = hull.h_maxHp;
			shield.s_shieldHp = shield.s_maxShieldHp;
			engine.e_mana = engine.e_maxMana;
			setVel = 0;
			velVector.setTo( 0, 0, 0 );
			bank = 0;
			heading = desiredHeading = respawnHeading;
			isdead = false;
			killme = false;
			mobile = true;
			fTimeToBlowSmoke = 0;
			( ( WTContainer ) container ).setConstantRotation( 0, 0, 0, 0 );
			statics.parent.Camera.setTarget( this );
			if ( statics.parent.Camera.shipHud != null )
			{
				// The HUD bars take percentages; for example, 50 hp of a 200 maximum gives 25.
				statics.parent.Camera.shipHud.setHp( hull.h_hp * 100 / hull.h_maxHp );
				statics.parent.Camera.shipHud.setShield( shield.s_shieldHp * 100 / shield.s_maxShieldHp );
				statics.parent.Camera.shipHud.setEnergy( engine.e_mana * 100 / engine.e_maxMana );
				statics.parent.Camera.shipHud.setResShip( ( int ) hull.h_resources, this.getHullCapacity(), true );
				statics.parent.Camera.shipHud.setResStored( stashLevel, stashCapacity, true );
			}
			if ( statics.parent.trgTownPortal != null )
			{
				statics.parent.trgTownPortal.pressed = true;
				statics.parent.trgTownPortal.reshootDelay = 1;
			}
			// Clearing engineLoaded lets applyActor run its attach step again for any engine actor
			// still pending.
			engineLoaded = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Changes the requested speed setVel by acceleration × mass adjustment × timingTick in the
	 * direction of sign, clamped to [e_minVel, e_maxVel]. For example, acceleration 20, mass
	 * adjustment 0.5, tick 0.05 and sign +1 raise setVel by 0.5. The call is ignored while
	 * fControllessTimer is positive or afterburner has set trails this frame.
	 */
	public void accelerate( int sign )
	{
		if ( fControllessTimer <= 0 && !trails )
		{
			setVel += engine.e_acceleration * hull.h_massAdjustment * statics.timingTick * sign;
			if ( setVel > engine.e_maxVel )
				setVel = engine.e_maxVel;
			if ( setVel < engine.e_minVel )
				setVel = engine.e_minVel;
			// Energy drains whichever way the ship thrusts, at 0.35 × the recharge rate per unit
			// of timingTick.
			engine.e_mana -= statics.timingTick * engine.e_manaRecharge * 0.35f;
			// The flare grows 4 units per tick unit on forward thrust and shrinks on reverse, kept
			// between 0.1 and fMaxFlareSize.
			fFlareSize = MathMethods.Clamp( fFlareSize + 4 * statics.timingTick * sign, 0.1f, fMaxFlareSize );
		}
	}
	
	/**
	 * Moves only desiredHeading; update turns the real heading toward it at a limited rate and
	 * wraps it into 0..360. Any positive sign turns one way, and zero or a negative sign turns the
	 * other.
	 */
	public void yaw( int sign )
	{
		desiredHeading += hull.h_massAdjustment * engine.e_turnVel * statics.timingTick * (sign > 0 ? 1 : -1);
	}
	
	String[] sSounds;
	
	/**
	* Fires the currently selected secondary weapon.
	*/
	public void fireSecondary(  )
	{
		if ( secondaryWeapons[ currentSWeap ] != null )
		{
			boolean bFired = false;
			// A hull allowing more than one simultaneous secondary fires two shots, offset 2 units
			// to either side. Only j 0 and 1 do anything, so a count above 2 still fires two
			// shots.
			if ( hull.h_numSimulSecWeaps > 1 )
			{
				for ( int j = 0; j < hull.h_numSimulSecWeaps; j++ )
				{
					// position is shifted sideways for each shot and then restored from tVec,
					// because the weapon is fired with this ship as the source.
					tVec.setTo(position);
					switch ( j )
					{
						case 0:
							// (-cos h, 0, sin h) is perpendicular to the heading in the XZ plane.
							strafeVec.setTo( 0 - trig.cos( heading ), 0, trig.sin( heading ) );
							strafeVec.Normalize();
							MathMethods.AddScaled( position, strafeVec, 2, position );
							if ( secondaryWeapons[ currentSWeap ].fire(this, target ) )
							{
								bFired = true;
								statics.parent.incStat( 8 );
							}
							position.setTo( tVec );
							break;
						case 1:
							// The second shot goes out only when the first one fired. It uses
							// doFire at the mirrored offset of -2 along the same strafeVec
							// computed for j 0.
							if ( bFired )
							{
								MathMethods.AddScaled( position, strafeVec, -2, position );
								if ( secondaryWeapons[ currentSWeap ].doFire(this, false, position, 0, null, target ) )
									statics.parent.incStat( 8 );
								position.setTo( tVec );
							}
							break;
					}
				}
			}
			else
			{
				if ( secondaryWeapons[ currentSWeap ].fire(this, target) )
					statics.parent.incStat( 8 );
			}
			// An emptied weapon is deleted and its slot cleared, then the warning sound plays.
			// With auto-switch on, the next filled slot is then selected.
			if ( ( ( Item ) secondaryWeapons[ currentSWeap ] ).itemId.ammo < 1 )
			{
				secondaryWeapons[ currentSWeap ].delete();
				secondaryWeapons[ currentSWeap ] = null;
				if ( statics.parent.Camera.shipHud != null )
				{
					statics.parent.Camera.shipHud.setSecondaryWeaponCount( currentSWeap, 0 );
				}
				if ( statics.parent.sounds.soundEnabled )
					statics.parent.sounds.playSound( s_ammoWarning );
				if ( statics.bAutoSwitchSec )
					switchWeapons( 2 );
			}
			else if ( statics.parent.Camera.shipHud != null )
			{
				statics.parent.Camera.shipHud.setSecondaryWeaponCount( currentSWeap, ( ( Item ) secondaryWeapons[ currentSWeap ] ).itemId.ammo );
			}
		}
		else
		{
			// Firing an empty slot gives the same warning and the same optional auto-switch.
			if ( statics.parent.sounds.soundEnabled )
				statics.parent.sounds.playSound( s_ammoWarning );
			if ( statics.bAutoSwitchSec )
				switchWeapons( 2 );
		}
	}
	
	/**
	 * Keeps unlockedItems sorted in ascending order and free of duplicates. The scan stops at a
	 * match, or at the first larger id, and inserts there. For example, with [101, 105] and id 103
	 * the scan stops at i 1, giving [101, 103, 105], and an id above all entries is appended at i
	 * = size.
	 */
	public final void unLockItem(int id)
	{
		boolean present = false;
		int size = unlockedItems.size();
		int i, ii = 0;
		for ( i = 0; i < size; i++)
		{
			ii = ( ( Integer )unlockedItems.elementAt( i ) ).intValue();
			if ( ii == id )
			{
				present = true;
				break;
			}
			else if ( ii > id )
				break;
		}
		try
		{
			if ( !present )
				unlockedItems.insertElementAt( new Integer( id ), i );
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	final void toggleLight(  )
	{
		lightOn = !lightOn;
		( ( WTContainer ) shipLight ).setVisible( lightOn );
	}
	
	//check for things that might have changed on your ship
	public final void setVisibleEquipment(  )
	{
		// Rebuilds the visible ship from the equipped items in three steps: weapon mounts, then
		// the engine model and flares, then the shield actor. The HUD section and each weapon slot
		// have their own exception handlers, so one failure does not stop the later steps.
		try
		{
			try
			{
			// The driver version is checked once. Version 2.1 or later selects the surface-shader
			// path for the flare, and older versions use a plain texture.
			if (i_shaders == 0)
			{
				shaders = new Hashtable();
				i_shaders = statics.parent.Wt.checkVersion("2.1") >= 0 ? 1 : 2;
				if ( i_shaders == 1 )
					statics.parent.Wt.designedForVersion("2.1");
			}
			//Set the appropriate sounds for ship
			if ( a_thrustSound != null )
				if ( statics.parent.sounds.soundEnabled )
				{
					a_thrustSound.setVolume( 1 );
					a_thrustSound.start( 1 );
				}
				else
				{
					a_thrustSound.stop();
				}
				
			// Stats are applied before the HUD below reads their maximum values.
			this.engine.applyStats();
			this.shield.applyStats();
			this.hull.applyStats();
			
			if ( statics.parent.Camera != null && statics.parent.Camera.shipHud != null )
			{
				statics.parent.Camera.shipHud.setHudDisplays( hull.itemId.id - 600, shield.itemId.id - 400, engine.itemId.id - 500 );
				statics.parent.Camera.shipHud.setPrimaryWeaponIcons( primaryWeapon );
				statics.parent.Camera.shipHud.setSecondaryWeaponIcon( secondaryWeapons[ currentSWeap ] );
				statics.parent.Camera.shipHud.setHp( hull.h_hp * 100 / hull.h_maxHp, true );
				statics.parent.Camera.shipHud.setShield( shield.s_shieldHp * 100 / shield.s_maxShieldHp, true );
				statics.parent.Camera.shipHud.setEnergy( engine.e_mana * 100 / engine.e_maxMana, true );
				// Capacity is recomputed with bForce, because equipment can change under the same
				// hull and the cache key covers only the hull id.
				statics.parent.Camera.shipHud.setResShip( ( int ) hull.h_resources, getHullCapacity( true ), true );
				statics.parent.Camera.shipHud.setResStored( stashLevel, stashCapacity, true );
				
				for ( int i = 0; i < 3 ; i++ )
					if ( secondaryWeapons[ i ] != null )
						statics.parent.Camera.shipHud.setSecondaryWeaponCount( i, ( ( Item ) secondaryWeapons[ i ] ).itemId.ammo );//ammo
					else
						statics.parent.Camera.shipHud.setSecondaryWeaponCount( i, 0 );
			}
			}catch ( Exception exception ) { }
			for ( int i = 0; i < 4; i++ )
			{
				try
				{
					// Slots at or beyond the hull's primary weapon count are treated as empty even
					// when a weapon is stored in them.
					if ( i < hull.h_numPriWeaps && primaryWeapon[ i ] != null )
					{
						//Change the hardpointmodel if this is a new weapon that is attached
						if ( ( ( Item ) primaryWeapon[ i ] ).itemId.id != visIDs[ i ] )
						{
							//add its mount if not alreadyThere
							container.addObject( h_weaponGroups[ i ] );
							( ( WTContainer ) h_weaponGroups[ i ] ).setPosition( hull.h_weaponOffsets[ i ].x, hull.h_weaponOffsets[ i ].y, hull.h_weaponOffsets[ i ].z );
							( ( WTContainer ) h_weaponGroups[ i ] ).setOrientation( 0, 1f, 0, hull.h_weaponDirs[ i ] );
							//clear any previous muzzle flash
							if ( mzlFlashGroups[ i ] != null )
								h_weaponGroups[ i ].removeObject( mzlFlashGroups[ i ] );
							//Check for muzzleflash and put it up if need be
							visIDs[ i ] = ( ( Item ) primaryWeapon[ i ] ).itemId.id;
							// Only weapon id 103 gets a muzzle flash. Its group is handed to the
							// weapon as grpFlame, sits 1.4 units forward on the mount, holds the
							// weapon's flash light when engine lighting is on, shows the shot
							// model and starts hidden.
							if (  visIDs[ i ] == 103 )
							{
								primaryWeapon[ i ].grpFlame = mzlFlashGroups[ i ];
								h_weaponGroups[ i ].addObject( mzlFlashGroups[ i ] );
								( ( WTContainer ) mzlFlashGroups[ i ] ).setPosition( 0, 0, 1.4f );
								if ( primaryWeapon[ i ].lgtFlash != null && statics.bEngineLight )
								{
									mzlFlashGroups[ i ].addObject( primaryWeapon[ i ].lgtFlash );
									( ( WTContainer ) primaryWeapon[ i ].lgtFlash ).setPosition( 0, 0, 0 );
								}
								( ( WTContainer ) mzlFlashGroups[ i ] ).attach( primaryWeapon[ i ].shotModel );
								( ( WTContainer ) mzlFlashGroups[ i ] ).setVisible( false );
							}
							//put in the right model
							WTModel wtmShipModel = statics.parent.assets.getModel( ( ( Item ) primaryWeapon[ i ] ).stats.s_model );
							if ( wtmShipModel == null )
							{
								statics.alert( "problem loading weapon model for weapon" + i );
							}
							else
							{
								( ( WTContainer ) h_weaponGroups[ i ] ).detach();
								( ( WTContainer ) h_weaponGroups[ i ] ).attach( wtmShipModel );
								wtmShipModel.setMaterial( 0, 0, 0, 0, 0, 0, 0 );
								//put in the right texture
								WTBitmap wttxtr = statics.parent.assets.getBitmap( ( ( Item ) primaryWeapon[ i ] ).stats.s_texture );
								if ( wttxtr == null )
								{
									statics.alert( "problem loading texture for weapon" + i );
								}
								else
								{
									wtmShipModel.setTexture( wttxtr );
								}
							}
						}
						//If the base weapon is the same as it was then only update changes in the layout
						else
						{
							// When the weapon is unchanged but the hull differs, only the mount
							// offset and direction from the new hull are reapplied.
							if ( hull.itemId.id != visGunLayout )
							{
								( ( WTContainer ) h_weaponGroups[ i ] ).setPosition( hull.h_weaponOffsets[ i ].x, hull.h_weaponOffsets[ i ].y, hull.h_weaponOffsets[ i ].z );
								( ( WTContainer ) h_weaponGroups[ i ] ).setOrientation( 0, 1f, 0, hull.h_weaponDirs[ i ] );
							}
						}
					}
					else
					{
						//ok so if no gun is mounted no mounts
						h_weaponGroups[ i ].removeObject( mzlFlashGroups[ i ] );
						// An emptied slot loses its mount, and visIDs is reset to -1 so that a
						// weapon fitted later is rebuilt.
						container.removeObject( h_weaponGroups[ i ] );
						visIDs[ i ] = -1;
					}
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
				WTModel wtmShipModel = null;
				WTBitmap wttxtr = null;
			}
			//Update the layout ID
			visGunLayout = hull.itemId.id;
			
			//clean the engineGroup
			container.removeObject( h_engineGroup );
			// The engine group is removed and added back on each call, then placed at the hull's
			// engine offset, so a hull change moves it.
			container.addObject( h_engineGroup );
			( ( WTContainer ) h_engineGroup ).setPosition( hull.h_engineOffset.x, hull.h_engineOffset.y, hull.h_engineOffset.z );
			//if the engines or hulls choice has changed the put on the correct model and texture
			if ( engine.itemId.id != visEngine   || ( engine.itemId.id == 503 && hull.itemId.id != visHull ) )
			{
				// Engine visuals are rebuilt when the engine changes, or for engine 503 when the
				// hull changes, because that engine picks its model per hull below.
				visEngine = engine.itemId.id;
				visHull = hull.itemId.id;
				//  first remove any previous ... things
				h_engineGroup.removeObject( grpFlare );
				h_engineGroup.removeObject( grpFlare2 );
				statics.CleanGroup( h_engineGroup );
				bSecondFlare = false;
					// An engine id of 500 or below gets no flare and no model after the clean-up
					// above.
					if ( visEngine > 500 )
					{
						h_engineGroup.addObject( grpFlare );
						WTBitmap flaretxtr = statics.parent.common.ba_Flares[ 0 ];
						// On the shader path, one shader per flare bitmap is built on first use
						// and reused from the table afterward.
						if ( i_shaders == 1 )
						{ 
							WTSurfaceShader flareshader = (WTSurfaceShader) shaders.get( flaretxtr );
							
							if ( flareshader == null )
							{
								flareshader = statics.parent.Wt.createSurfaceShader();
								
								flareshader.setNumLayers(1);

					        	flareshader.setFrameBufferOperation(0x00000005);
					        	
					        	flareshader.setLayerSource(0, 0x00000002);
					        	flareshader.setLayerType(0, 0x00000003);
					        	flareshader.setTexture(0, flaretxtr);
								
					        	shaders.put(flaretxtr,flareshader);
							}
					        mdlFlare.setSurfaceShader(flareshader);
					     }
					     else
					     {
					     	mdlFlare.setTexture( flaretxtr );
					     }
					     
					     String engMdl = "";
					     // Engine 503 uses s_model2, s_model3 or s_model4 on hulls 602, 603 or
					     // 604. With hull 601, or with any other engine, s_model is used. Engine
					     // 503 on any other hull leaves engMdl empty.
					     if ( engine.itemId.id == 503 && hull.itemId.id != 601 )
					     {
					     	if ( hull.itemId.id == 602 ) engMdl = new String(engine.stats.s_model2);
					     	if ( hull.itemId.id == 603 ) engMdl = new String(engine.stats.s_model3);
					     	if ( hull.itemId.id == 604 ) engMdl = new String(engine.stats.s_model4);
					     }
					     else
					     {
					     	engMdl = new String(engine.stats.s_model);
					     }
					     
					     // A path ending in wsad is loaded as an actor. applyActor attaches it,
					     // and positions its flares, only after the actor and its children finish
					     // loading.
					     if ( engMdl.endsWith( "wsad" ) )
					     {
					     	WTActor enginetemp = ( WTActor ) statics.parent.Wt.createActor( engMdl, statics.READ_TYPE );
					        if ( enginetemp == null )
					        {
					        	statics.alert("Unrecognized hull/engine combo");
					        }
					        else
					        {
					        	((WTObject) enginetemp).setName(engMdl);
					        	engineLoaded = false;
					            engineActor = enginetemp;
					        }
					        enginetemp = null;
					     }
					     else
					     {
					     	// Any other path is attached at once as a static model, with the
					     	// engine texture applied when that texture loads.
					     	WTModel enginemodel = statics.parent.assets.getModel(engMdl);	
					     	( ( WTContainer ) h_engineGroup ).attach( enginemodel );
						     
					     	WTBitmap enginetxtr = statics.parent.assets.getBitmap( engine.stats.s_texture );
					        if ( enginetxtr == null )
					        {
					        	statics.alert( "problem loading texture for engine" );
					        }
					        else
					        {
					        	enginemodel.setTexture( enginetxtr );
					        }
					        enginemodel = null;
					     }
				}
			}
			try
			{
				// The shield step runs last, so returning here when the shield id is unchanged
				// skips nothing else.
				if(currentShield == shield.itemId.id)
					return;
			
				currentShield = shield.itemId.id;			
				
				//put on the correct shield model
				if ( shieldActor != null )
				{
					// The old shield actor is detached and its user data cleared before a new one
					// is requested.
					shieldGroup.removeObject( shieldActor );
					((WTObject) shieldActor).setUserData("");
					shieldActor = null;
				}
			
				shieldLoaded = false;
				
				String shieldName = shield.stats.s_model;
			
				// A shield with no model leaves shieldActor null, so applyActor loads nothing and
				// update keeps the shield hidden.
				if ( shieldName == null )
					return ;
	
				// The actor is only created here; applyActor adds it to shieldGroup once isLoaded
				// reports true.
				shieldActor = statics.parent.Wt.createActor( shieldName, statics.READ_TYPE );
				((WTObject) shieldActor).setUserData( this );
				((WTObject) shieldActor).setName(shieldName);
			}
			catch ( Exception e ) { e.printStackTrace(); }
		} catch ( Exception e ) { e.printStackTrace(); }
	}
	
	/**
	 * Runs once per frame. A dead ship falls, explodes and smokes. A live ship runs its damage
	 * smoke, flare, pending actor attaches and stats, then turns and banks toward desiredHeading,
	 * clamps its position, and moves through the base update. It then decays setVel, updates its
	 * weapons, fades the shield and refreshes the HUD.
	 */
	public final void update(  )
	{
		try
		{
		
		if ( isdead )
		{
			setVel = 0;
			updateFlare(  );
			// A dead wreck that is still mobile and more than 1 unit above the terrain falls. Its
			// velocity gains 4 × gravity per tick and its position advances by velocity × tick.
			if ( mobile && !( statics.amap.GetHeight( position.x, position.z ) >= position.y - 1 ) )
				{
				if ( this.a_thrustSound != null )
					this.a_thrustSound.setVolume( 0 );
				
				if ( bShadow )
					doShadow(  );
				
				MathMethods.AddScaled( velVector, statics.gravityAccel, 4 * statics.timingTick, velVector );
				
				MathMethods.AddScaled( position, velVector, statics.timingTick, scratch1 );
				
				// The new point is tested before it is committed. A collision makes the wreck
				// immobile, but this last move still happens.
				if ( ( ( WTContainer ) container ).checkCollision( scratch1.x, scratch1.y, scratch1.z, false, 0x1 ) != null )
					mobile = false;
				position.setTo( scratch1 );
				( ( WTContainer ) container ).setAbsolutePosition( position.x, position.y, position.z );
				fx_GravitonParticle.spawnExp( position, ( float ) Math.random() * 5 + 5 );
				// On impact or on reaching the ground, the shadow stops, the spin is changed, an
				// explosion plays and the HUD shows the respawn message.
				if ( !mobile || statics.amap.GetHeight( position.x, position.z ) >= position.y - 1 )
				{
					if(theShadow != null)
						theShadow.stopShadow();
						
					( ( WTContainer ) container ).setConstantRotation( 0.0f, 1.0f, 0.0f, 0 );
					statics.parent.common.explosion.newExp( position, 0, new XYZ_Vector(), 0, 1 );
					statics.parent.Camera.shipHud.setRespawnMessage( true );
					
				}
				
				return ;
			}
			// Once landed, the wreck stops and emits one smoke particle every 0.1 tick units,
			// aimed 20 to 40 units above it.
			velVector.Reset(  );
			if ( fTimeToPuff < 0 )
			{
				fTimeToPuff = 0.1f;
				scratch1.setTo( position.x, position.y + ( float ) Math.random() * 20 + 20, position.z );
				fx_GravitonParticle.spawn( statics.parent.common.s_fx_Gravitons, position, new XYZ_Vector( scratch1 ), 1.0f, statics.parent.common.ba_explosionBitmapArray[ ( int ) ( Math.random() * statics.parent.common.ba_explosionBitmapArray.length ) ], 5, 0, ( float ) ( Math.random() * 5 + 5 ), 4, 4, 15, false );
				return ;
			}
			else
			{
				fTimeToPuff -= statics.timingTick;
			}
			return ;
		}
		// fTimeToBlowSmoke is set by hitFor after hull damage. While it runs, a puff is tried
		// every 0.1 units. A puff appears when (random + 0.05) × maxHp / 2 exceeds hp, so none
		// appear above 52.5% hp, and at 25% hp the chance is 55%.
		if ( fTimeToBlowSmoke > 0 )
		{
			fTimeToBlowSmoke -= statics.timingTick;
			if ( fTimeToPuff < 0 )
			{
				fTimeToPuff = 0.1f;
				if ( ( Math.random() + 0.05f ) * hull.h_maxHp / 2 > hull.h_hp )
				{
					fx_GravitonParticle.spawnExp( position, ( float ) Math.random() * 5 + 5 );
				}
			}
			else
			{
				fTimeToPuff -= statics.timingTick;
			}
		}
		// applyActor runs every frame so that pending shield, engine and hull actors are attached
		// as soon as they load.
		updateFlare(  );
		applyActor(  );
		engine.applyStats();
		shield.applyStats();
		hull.applyStats();
		
		// One wrap step keeps desiredHeading within [0, 360) as long as a single frame's change
		// stays under 360.
		if ( desiredHeading >= 360 )
			desiredHeading = desiredHeading - 360;
		
		if ( desiredHeading < 0 )
			desiredHeading = desiredHeading + 360;
		
		
		// turnTo's result is used as a signed angle. The heading moves by at most the turn rate
		// per frame, or snaps when closer. For example, with rate 3 and -10 remaining, heading
		// drops by 3.
		tFloatP = turnTo( heading, desiredHeading );
		tFloat = hull.h_massAdjustment * engine.e_turnVel * statics.timingTick;
		if ( tFloatP < -5 )
		{
			// A turn with more than 5 degrees left adds bank of 0.8 × the turn rate, in the
			// direction opposite to the remaining angle's sign.
			bank += tFloat * 0.8f;
		}
		if ( tFloatP > 5 )
		{
			bank -= tFloat * 0.8f;
		}
		if ( tFloat < Math.abs( tFloatP ) )
			heading += tFloat * ( tFloatP / Math.abs( tFloatP ) );
		else
			heading += tFloatP;
		
		( ( WTContainer ) container ).setOrientation( 0, 1, 0, heading );
		// The bank eases back by 25% each frame and is capped at ±45. It is zeroed below 1, and
		// that last 0 is still applied to the rotation. For example, 20 becomes 15, and 1.2
		// becomes 0.9 and then 0.
		if ( Math.abs( bank ) > 1 )
		{
			bank = bank * 0.75f;
			if ( bank > 45 )
				bank = 45f;
			if ( bank < -45 )
				bank = -45f;
			if ( Math.abs( bank ) < 1 )
				bank = 0;
			( ( WTContainer ) container ).setRotation( 0, 0, 1, bank );
		}
		
		// The position is clamped before super.update, so the ship starts each move inside the
		// min/max X and Z box.
		if ( this.position.x < minX )
			this.position.x = minX;
		if ( this.position.x > maxX )
			this.position.x = maxX;
		if ( this.position.z < minZ )
			this.position.z = minZ;
		if ( this.position.z > maxZ )
			this.position.z = maxZ;
	
		super.update(  );
		
		// The throttle decays toward zero by half the acceleration per tick and snaps to 0 inside
		// that band. For example, acceleration 10 and tick 0.1 remove 0.5 per frame.
		tFloatP = engine.e_acceleration * statics.timingTick * 0.5f;
		if ( setVel > tFloatP )
			setVel -= tFloatP;
		else if ( setVel < 0 - tFloatP )
			setVel += tFloatP;
		else
			setVel = 0;
		
		//Updating Weapons
		if ( secondaryWeapons[ currentSWeap ] != null )
			secondaryWeapons[ currentSWeap ].update(  );
		
		// Only primary slots below the hull's weapon count are updated, and only the selected
		// secondary weapon is updated.
		for ( int i = 0; i < hull.h_numPriWeaps; i++ )
			if ( primaryWeapon[ i ] != null )
				primaryWeapon[ i ].update(  );
			
		//Determining if the shield is visible or not
		if ( shieldLoaded )
		{
			if ( shieldHit > 0 )
			{
				// Opacity scales with the damage still fading. For example, 20 left on a 100
				// maximum gives 102, and 177 is the upper limit.
				shieldOpacity = ( int ) ( shieldHit / shield.s_maxShieldHp * 512 );
		
				//if you make this too high it turns bright white no longer translucent
				if ( shieldOpacity > 177 )
					shieldOpacity = 177;
				
				if ( !shieldVisible )
					( ( WTContainer ) shieldGroup ).setVisible( shieldVisible = true );
				
				shieldActor.setOpacity( shieldOpacity );
				
				// The remaining hit amount fades by maxShieldHp per tick unit, so a full-size hit
				// clears in 1 unit.
				shieldHit -= shield.s_maxShieldHp * statics.timingTick;
			}
			else
			{
				shieldHit = 0;
				if ( shieldVisible )
					( ( WTContainer ) shieldGroup ).setVisible( shieldVisible = false );
			}
		}
		else if ( shieldVisible )
		{
			( ( WTContainer ) shieldGroup ).setVisible( shieldVisible = false );
		}
		//Adjusts the thrust sound volume according to the velocity
		if ( a_thrustSound != null )
			a_thrustSound.setVolume( ( int ) ( 70f * Math.abs( setVel / engine.e_maxVel ) ) );
		if ( statics.parent.Camera.shipHud != null )
		{
			statics.parent.Camera.shipHud.setHp( hull.h_hp * 100 / hull.h_maxHp );
			statics.parent.Camera.shipHud.setShield( shield.s_shieldHp * 100 / shield.s_maxShieldHp );
			statics.parent.Camera.shipHud.setEnergy( engine.e_mana * 100 / engine.e_maxMana );
			statics.parent.Camera.shipHud.setResShip( ( int ) hull.h_resources, getHullCapacity() );
			statics.parent.Camera.shipHud.setResStored( stashLevel, stashCapacity );
		}
		// Clearing trails here means afterburner must be held each frame to keep its effects on.
		trails = false;
		
		if ( fHarmTouch > 0 )
		{
			fHarmTouch -= statics.timingTick;
		}
		}catch (Exception e){e.printStackTrace();}
	}
	
	/**
	 * Selects the lowest filled secondary slot and updates the HUD icon. With all three slots
	 * empty it falls back to slot 0.
	 */
	public void SelectFirstSecondaryWeap()
	{
		try
		{
		currentSWeap = 0;
		while ( currentSWeap < 3 && secondaryWeapons[ currentSWeap ] == null )
		{
			currentSWeap++;
		}
		if ( currentSWeap == 3 )
		{ // If no weps then defaults to first one
			currentSWeap = 0;
		}
		if ( statics.parent.Camera.shipHud != null )
			statics.parent.Camera.shipHud.setSecondaryWeaponIcon( secondaryWeapons[ currentSWeap ] );
		}
		catch(Exception e) { e.printStackTrace();}
	}
	
	/**
	 * Shrinks the flare by 4 per tick unit, down to a minimum of 0.2, and rescales the flare
	 * groups and engine light. While trails is set it also drops a trail particle at each flare.
	 */
	public final void updateFlare(  )
	{
		fFlareSize = Math.max( fFlareSize - 4 * statics.timingTick, 0.2f );
		// After the shrink, a flare that was at maximum sits above fMaxFlareSize minus 4.1 ticks,
		// so a flare held full by thrust is not rescaled each frame.
		if ( fFlareSize < fMaxFlareSize - 4.1f * statics.timingTick )
		{
			( ( WTContainer ) grpFlare ).setAbsoluteScale( fFlareSize, fFlareSize, fFlareSize );
			if ( bSecondFlare )
			{
				( ( WTContainer ) grpFlare2 ).setAbsoluteScale( fFlareSize, fFlareSize, fFlareSize );
			}
			if ( statics.bEngineLight )
			{
				// The red level runs from 10 to 85 with flare size. For example, size 2.5 of 5
				// gives 37.5, which becomes red 47.
				tFloat = fFlareSize / fMaxFlareSize * 75;
				tFloat = MathMethods.Clamp( tFloat, 0, 75 );
				this.ltFlare.setColor( ( int ) tFloat + 10, 0, 0 );
			}
		}
		if ( trails )
		{
			scratch1.setTo( ( ( WTContainer ) grpFlare ).getAbsolutePosition() );
			fx_GravitonParticle.spawn( statics.parent.common.s_fx_Gravitons, scratch1, null, 0.0f, statics.parent.common.ba_Flares[ 0 ], -2, -30, 5.0f, 1, 1, 0, false );
			if ( bSecondFlare )
			{
				scratch1.setTo( ( ( WTContainer ) grpFlare2 ).getAbsolutePosition() );
				fx_GravitonParticle.spawn( statics.parent.common.s_fx_Gravitons, scratch1, null, 0.0f, statics.parent.common.ba_Flares[ 0 ], -2, -30, 5.0f, 1, 1, 0, false );
			}
		}
	}
	
	/**
	 * Unlocks ids 101-109, 201-210, 401-404, 501-504, 601-604 and 801-802, creating the list if
	 * absent. unLockItem skips ids that are already present.
	 */
	public void ImACheatingBastard(  )
	{
		if( unlockedItems == null )
			unlockedItems = new Vector();
	for ( int i = 101; i < 110; i++ )
		unLockItem(i);
	for ( int i = 201; i < 211; i++ )
		unLockItem( i );
	for ( int i = 401; i < 405; i++ )
		unLockItem( i );
	for ( int i = 501; i < 505; i++ )
		unLockItem(i);
	for ( int i = 601; i < 605; i++ )
		unLockItem(i);
	for ( int i = 801; i < 803; i++ )
		unLockItem(i);
	}
	
	/**
	 * Returns true only while an engine actor has been created but has not yet loaded with its
	 * children. applyActor nulls the actor once it is attached.
	 */
	public final boolean willRemovingTheEngineCrashTheWebdriver()
	{
		if ( engineActor == null )
			return false;
		if ( engineLoaded )
			return false;
	return true;
	}
	
	/**
	 * Loads the hull model at the given scale. A .wsad name becomes an actor that applyActor
	 * attaches later, and a .wt name becomes a textured model attached at once. Returns the new
	 * actor or model, or null when the hull model is already the current actor path or when the
	 * name has neither suffix.
	 */
	public WTObject initResources( float iScaleX, float iScaleY, float iScaleZ )
	{
		if ( actorPath != null && actorPath.equals( hull.h_modelName ) )
			return null;
		WTObject tObj = null;
		try
		{
		// The previous hull actor is stopped, its user data cleared and it is removed, and the
		// container's attached model is detached before the new one is loaded.
		if ( actor != null )
		{
			( ( WTObject ) actor ).setUserData( "" );
			actor.stopMotion();
			container.removeObject( actor );
		}
		actor = null;
		( ( WTContainer ) container ).detach();
		usesActor = false;
		hull.applyStats();
		if ( hull.h_modelName.endsWith( ".wsad" ) )
		{
			actorPath = new String( hull.h_modelName );
			actor = ( WTActor ) statics.parent.Wt.createActor( hull.h_modelName, statics.READ_TYPE );
			((WTObject) actor).setName( hull.h_modelName + " PlayerActor" );
			((WTObject) container).setName( hull.h_modelName + " PlayerGroup" );
			( ( WTObject ) container ).setUserData( this );

			
			actorLoaded = false;
			( ( WTContainer ) actor ).setAbsoluteScale( iScaleX, iScaleY, iScaleZ );
			( ( WTObject ) actor ).setUserData( this );
			( ( WTContainer ) actor ).setCollisionMask( collisionMask );
			usesActor = true;
			tObj = actor;
		}
		else if ( hull.h_modelName.endsWith( ".wt" ) )
		{
			WTModel tModel = statics.parent.assets.getModel( hull.h_modelName );
			( ( WTContainer ) container ).attach( tModel );
			tModel.setAbsoluteScale( iScaleX, iScaleY, iScaleZ );
			for ( int i = 0; i < hull.h_numParts; i++ )
			{
				// Each hull part takes the bitmap named in column 0 of its row, applied with the
				// value in column 1 as the second argument.
				tModel.setTexture( statics.parent.assets.getBitmap( this.hull.h_partTextures[ i ][ 0 ] ), hull.h_partTextures[ i ][ 1 ] );
			}
			usesActor = false;
			tObj = tModel;
		}
		// The collision box goes on the actor when one is used, otherwise on the container, and
		// only while the ship is mobile.
		if ( mobile )
			if ( usesActor )
			{
				( ( WTContainer ) actor ).setCollisionBox( hull.BBoxMin.x, hull.BBoxMax.x, hull.BBoxMin.y, hull.BBoxMax.y, hull.BBoxMin.z, hull.BBoxMax.z );
			}
			else
				( ( WTContainer ) container ).setCollisionBox( hull.BBoxMin.x, hull.BBoxMax.x, hull.BBoxMin.y, hull.BBoxMax.y, hull.BBoxMin.z, hull.BBoxMax.z );
		}catch (Exception e) { e.printStackTrace(); }
		return tObj;
	}
	
	/**
	 * Picks as target the nearest team-0 object to the mouse's world position, measured in XZ.
	 * Candidates come from the visible map patches, must match the selected secondary's target
	 * mask, and must lie within 1 unit of the ship's height. Without a secondary weapon the old
	 * target is kept.
	 */
	public void acquireTarget(){
		if ( secondaryWeapons[ currentSWeap ] == null )
			return;
		object tar = null;
		//max radius
		float sqrMag, tTempFloat;
		// 3000 is a squared distance, so the search radius is about 54.8 units.
		tTempFloat = 3000.0f;
		sqrMag = 3000.0f;
		target = null;
		TMAPDEF curMap = statics.amap;
		int cPointer = curMap.cPointer;
		TMAPPATCH tPatch;
		for ( int ii = 0; ii < cPointer; ii ++ )
		{ //check the objects in each visible patch
			tPatch = curMap.a_VisList[ ii ];
			if ( tPatch != null )
				for ( int jj = 0; jj < tPatch.ObjCount; jj ++ )
					if ( tPatch.ObjectList[ jj ].objRef != null )
					{
						tar = ( object ) ( ( TMAPOBJECT ) tPatch.ObjectList[ jj ] ).objRef;
						// The & with targetSelectMask keeps only objects whose collision mask
						// shares a bit with the weapon's target mask.
						if ( tar.team == 0 && ( tar.collisionMask & statics.parent.Ship.secondaryWeapons[ currentSWeap ].targetSelectMask ) > 0 )
						{
								tTempFloat = MathMethods.SquaredDistanceBetweenXZ( statics.mouseWorldPos, tar.position );
								if ( tTempFloat <= sqrMag )
								{
									if ( Math.abs( tar.position.y - statics.parent.Ship.position.y ) < 1 )
									{
										target = tar;
										sqrMag = tTempFloat;
									}
								}
						}
					}
		}
	}
	
	/**
	* Cycles to the next available secondary weapon (mode 2).
	*/
	public void switchWeapons( int iMode )
	{
		try
		{
		long curTime = statics.currentTime;
		if ( iMode == 2 )
		{
			// The time left before the current weapon could fire again is carried over to the new
			// weapon. For example, interval 1000, last fire 9500 and now 10000 leave 500. The new
			// weapon, with interval 2000, then gets lastFire 8500 and is ready at 10500.
			long timetTimeToReady = 0;
			if ( secondaryWeapons[ currentSWeap ] != null )
				timetTimeToReady = secondaryWeapons[ currentSWeap ].w_lastFire + secondaryWeapons[ currentSWeap ].w_fireInterval - curTime;
			
			//select next weapon
			boolean sel = false;
			int num_tries = 0;
			// The loop steps through at most three slots, wrapping from 2 to 0, and counts only
			// empty ones. If the current slot is the only filled one, the loop returns to it with
			// two misses, so the warning sound plays instead of the beep.
			while ( !sel && num_tries < 3 )
			{
				
				currentSWeap = currentSWeap + 1;
				if ( currentSWeap > 2 )
				{
					currentSWeap = 0;
				}
				
				if ( secondaryWeapons[ currentSWeap ] != null )
					sel = true;
				else
					num_tries = num_tries + 1;
			}
			
			if ( ( num_tries < 2 ) && ( secondaryWeapons[ currentSWeap ] != null ) )
			{
				//selected new weapon
				statics.parent.sounds.playSound( hud.sMessageBeepSound );
			}
			else //there are no secondaryWeapons
			{
				statics.parent.sounds.playSound( s_ammoWarning );
			}
			
			//set the hud to show the selected weapon
			if ( statics.parent.Camera.shipHud != null )
				statics.parent.Camera.shipHud.setSecondaryWeaponIcon( secondaryWeapons[ currentSWeap ] );
			
			//Set the time to ready for the weapon being switched to
			if ( secondaryWeapons[ currentSWeap ] != null )
				secondaryWeapons[ currentSWeap ].w_lastFire = curTime - secondaryWeapons[ currentSWeap ].w_fireInterval + timetTimeToReady;
		}
		}catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Linear scan of the unlocked ids; an empty list gives false.
	 */
	public final boolean isUnlocked( int id )
	{
		boolean found = false;
		int size = unlockedItems.size();
		for ( int i = 0; i < size ; i ++)
		{
			if ( ( ( Integer ) unlockedItems.elementAt( i ) ).intValue() == id )
			{
				found = true;
				break;
			}
		}
		return found;
	}
	
	public void teleportTo(XYZ_Vector newPosition)
	{
		// The overloads without a reset flag pass true, stopping the ship.
		teleportTo(newPosition, true);
	}
	
	public void teleportTo(XYZ_Vector newPosition, boolean reset)
	{
		teleportTo( newPosition.x, newPosition.y, newPosition.z, reset );
	}
	
	public void teleportTo(float x, float y, float z)
	{
		teleportTo( x, y, z, true );
	}
	
	public void teleportTo(float x, float y, float z, boolean reset)
	{
		// The visible-patch list is cleared because the ship may have jumped out of the patches it
		// covered. The container then follows, and the camera retargets the ship.
		position.setTo(x, y, z);
		statics.amap.ClearVisList();
		if(reset)
		{
			velVector.setTo( 0, 0, 0 );
			setVel = 0;
		}
		( ( WTContainer ) container ).setAbsolutePosition( position.x, position.y, position.z );
		statics.parent.Camera.setTarget( this );
	}
	
	/**
	* Advances the docking sequence one step: repairs, recharges and unloads resources into the stash.
	* @return true once docking has finished
	*/
	public final boolean docking()
	{
		switch ( dockState )
		{
			case 0:
			{
				statics.parent.sounds.playSound( sBayStartup );
				dockState++;
			}
			// falls through to start refilling right away
			case 1:
			{
				updateFlare();
				// fRate is half the frame time, so hp, shield and energy each refill from empty in
				// about 2 tick units.
				float fRate = statics.timingTick / 2;
				hull.h_hp = Math.min( hull.h_maxHp, hull.h_hp + hull.h_maxHp * fRate );
				shield.s_shieldHp = Math.min( shield.s_maxShieldHp, shield.s_shieldHp + shield.s_maxShieldHp * fRate );
				engine.e_mana = Math.min( engine.e_maxMana, engine.e_mana + engine.e_maxMana * fRate );
				// The amount moved is the smallest of free stash space, cargo held and capacity ×
				// fRate. For example, capacity 100 at tick 0.1 moves at most 5 units per call.
				tFloat = Math.min( Math.min( stashCapacity - stashLevel, hull.h_resources ), getHullCapacity() * fRate );
				// A fractional remainder between 0 and 1 would truncate to 0 and never drain, so
				// it is rounded up into one stash unit and one unit of cargo is removed.
				if ( tFloat < 1 && tFloat > 0 )
				{
					stashLevel++;
					hull.h_resources = Math.max( 0, hull.h_resources - 1 );
				}
				else
				{
					stashLevel += ( int ) tFloat;
					hull.h_resources -= ( int ) tFloat;
				}
				if ( statics.parent.Camera != null && statics.parent.Camera.shipHud != null )
				{
					statics.parent.Camera.shipHud.setHp( hull.h_hp * 100 / hull.h_maxHp, true );
					statics.parent.Camera.shipHud.setShield( shield.s_shieldHp * 100 / shield.s_maxShieldHp, true );
					statics.parent.Camera.shipHud.setEnergy( engine.e_mana * 100 / engine.e_maxMana, true );
					statics.parent.Camera.shipHud.setResShip( ( int ) hull.h_resources, getHullCapacity(), true );
					statics.parent.Camera.shipHud.setResStored( stashLevel, stashCapacity, true );
				}
				// Docking advances only once every value is exactly at its maximum and cargo is
				// exactly zero or the stash is full; the Math.min clamps above are what let these
				// equality tests succeed.
				if ( hull.h_hp == hull.h_maxHp && shield.s_shieldHp == shield.s_maxShieldHp
						&& engine.e_mana == engine.e_maxMana && ( hull.h_resources == 0 || stashLevel >= stashCapacity ) )
				{
					dockState++;
				}
				break;
			}
			case 2:
				// One further call after refilling completes passes through this step before
				// default reports true.
				dockState++;
				break;
			default:
				return true;
		}
		return false;
	}
	
	/**
	 * Pushes velVector sideways, perpendicular to the heading: a negative sign uses (-cos h, 0,
	 * sin h) and other signs the opposite direction. The push is strafe speed × mass adjustment ×
	 * tick and costs 0.3 × the recharge rate in energy. The throttle setVel is left unchanged.
	 */
	public void strafe( int sign )
	{
		if ( fControllessTimer <= 0 && !trails )
		{
			if ( sign < 0 )
			{
				strafeVec.setTo( 0 - trig.cos( heading ), 0, trig.sin( heading ) );
				strafeVec.Normalize(  );
			}
			else
			{
				strafeVec.setTo( trig.cos( heading ), 0, 0 - trig.sin( heading ) );
				strafeVec.Normalize(  );
			}
			strafeVec.y = 0;
			MathMethods.AddScaled( velVector, strafeVec, engine.e_strafeVel* hull.h_massAdjustment * statics.timingTick, velVector );
			engine.e_mana -= statics.timingTick * engine.e_manaRecharge * 0.3f;
		}
	}
	
	public void afterburner( )
	{
		// The boost needs more than 200 × tick energy and costs 100 × tick. It adds twice the
		// normal acceleration, lets setVel reach twice e_maxVel, grows the flare twice as fast and
		// sets trails.
		if ( fControllessTimer <= 0 && engine.e_mana > statics.timingTick * 200 )
		{
			setVel += engine.e_acceleration * 2 * hull.h_massAdjustment * statics.timingTick;
			if ( setVel > engine.e_maxVel * 2 )
				setVel = engine.e_maxVel * 2;
			if ( setVel < engine.e_minVel )
				setVel = engine.e_minVel;
			engine.e_mana -= statics.timingTick *100;
			fFlareSize = MathMethods.Clamp( fFlareSize + 8 * statics.timingTick, 0.1f, fMaxFlareSize );
			trails = true;
		}
		else
		{
			// When the boost cannot run, any speed above the normal maximum is cut back to it at
			// once.
			if ( setVel > engine.e_maxVel )
				setVel = engine.e_maxVel;
		}
	}
	
	/**
	 * Polls the pending shield, engine and hull actors and attaches each one once it has loaded.
	 * The engine's flare groups are re-placed at its flare1 and flare2 children, and the hull
	 * actor replaces the container's first child with type code 262198.
	 */
	public final void applyActor(  )
	{
		//Load the shield
		if ( !shieldLoaded && shieldActor != null )
		{
			shieldLoaded = ( ( WTObject ) shieldActor ).isLoaded();
			if ( shieldLoaded )
			{
				shieldGroup.addObject( shieldActor );
				( ( WTContainer ) shieldActor ).setPosition( 0, 0, 0 );
				shieldActor.setColor( 0xff, 0xff, 0xff );
			}
		}
		if ( !engineLoaded && engineActor != null )
		{
			engineLoaded = ( ( WTObject ) engineActor ).isLoadedWithChildren();
			if ( engineLoaded )
			{
				h_engineGroup.addObject( engineActor );
				WTGroup flare;
				try
				{
				h_engineGroup.removeObject( grpFlare );
				flare = (WTGroup) ((WTGroup) engineActor).getObjectByName( "flare1" );
				if ( flare != null )
				{
					h_engineGroup.addObject( grpFlare );
					scratch1.setTo( ( ( WTContainer ) flare ).getAbsolutePosition() );
					( ( WTContainer ) grpFlare ).setAbsolutePosition( scratch1.x, scratch1.y, scratch1.z );
					( ( WTContainer ) grpFlare ).setLookAt( statics.parent.Camera.cam );
				}
				else
				{
					( ( WTContainer ) grpFlare ).unsetLookAt();
				}
				flare = null;
				h_engineGroup.removeObject( grpFlare2 );
				flare = (WTGroup) ((WTGroup) engineActor).getObjectByName( "flare2" );
				if ( flare != null )
				{
					h_engineGroup.addObject( grpFlare2 );
					scratch1.setTo( ( ( WTContainer ) flare ).getAbsolutePosition() );
					( ( WTContainer ) grpFlare2 ).setAbsolutePosition( scratch1.x, scratch1.y, scratch1.z );
					( ( WTContainer ) grpFlare2 ).setLookAt( statics.parent.Camera.cam );
					bSecondFlare = true;
				}
				else
				{
					( ( WTContainer ) grpFlare2 ).unsetLookAt();
				}
				}catch (Exception e ) { e.printStackTrace();}
				// Nulling engineActor makes this attach happen once per engine actor.
				engineActor = null;
			}
		}
		if ( usesActor && !actorLoaded )
		{
			// Only a hull loaded through initResources' actor branch reaches this step, since
			// usesActor is set there.
			actorLoaded = ( ( WTObject ) actor ).getIsLoaded();
			if ( actorLoaded )
			{
				//remove the actors placeholder
				int kids = container.getChildCount();
				WTObject good;
				for ( int i = 0; i < kids; i ++ )
				{
					good = container.getChildByIndex( i );
					if ( good.getObjectType() == 262198 )
					{
						container.removeObject( ( WTActor ) good );
						break;
					}
				}
				container.addObject(actor);
			}
		}
	}
	
	/**
	 * Kills the ship once. It force-fires every primary, strips secondaries on difficulty 3 and
	 * above, and plays an explosion sized by hull. It then starts a random tumble, counts the
	 * death, and drops 75% of any carried resources as a map object.
	 */
	public void destruct(  )
	{
		if ( isdead )
			return ;
		try
		{
		statics.parent.fRespawnTimer = 1;
		for ( int i = 0; i < hull.h_numPriWeaps; i++ )
		{
			if ( primaryWeapon[ i ] != null )
			{
				// Every fitted primary fires with force set, regardless of its own fire check.
				primaryWeapon[ i ].doFire( this, true, position, heading, scratch1, null );
			}
		}
		if ( statics.parent.iDifficulty >= 3 )//make loosing items happen only on harder difficulties
		{
			//loose secondaries
			currentSWeap = 0;
			for ( int i = 0; i < secondaryWeapons.length; i++ )
			{
				if ( secondaryWeapons[ i ] != null )
					secondaryWeapons[ i ].delete();
				secondaryWeapons[ i ] = null;
				statics.parent.Camera.shipHud.setSecondaryWeaponCount( i, 0 );
				statics.parent.Camera.shipHud.setSecondaryWeaponIcon( secondaryWeapons[i] );
			}
		}
		int ship_explosion = 0;
		// Hulls 601-604 give explosion sizes 6, 8, 10 and 14; any other hull gives 0.
		switch ( hull.itemId.id )
		{
			case 601:
				ship_explosion = 6;
				break;
			case 602:
				ship_explosion = 8;
				break;
			case 603:
				ship_explosion = 10;
				break;
			case 604:
				ship_explosion = 14;
				break;
		}
		statics.parent.common.explosion.newExp( position, heading, velVector, 0, ship_explosion, 15 );
		
		shieldHit = 0;
		( ( WTContainer ) shieldGroup ).setVisible( shieldVisible = false );
		isdead = true;
		( ( WTContainer ) container ).setConstantRotation( ( Math.random() < 0.5 ? 0 : 1 ), ( Math.random() < 0.5 ? 0 : 1 ), ( Math.random() < 0.5 ? 0 : 1 ), ( float ) Math.random() * 300 );
		statics.parent.incStat( 3 );
		statics.parent.St_Deaths++;
		if ( hull.h_resources > 0 )
		{
			try
			{
			String play = "/Objects/DroppedRes";
			// Without a dropped-resource entry in the map script the method returns here, with the
			// ship already dead and its cargo kept.
			if (statics.mapScript.getScriptSetting(play) == null)
				return;
			TMAPOBJECT tobj = statics.parent.Ground.getmapobj();
			tobj.init(statics.amap);
			TMAPPATCH patch = statics.amap.patchList[ statics.amap.GetPatchId( position ) ];
			// The drop's position is stored relative to the patch that contains the ship.
			MathMethods.VectorDifference( position, patch.Position, tobj.Position );
			tobj.Rotation.y = heading;
			tobj.name = "DroppedStuff" + ( float ) Math.random();
			statics.parent.CreateObject2( tobj, statics.mapScript, play, true, patch.Position );
			patch.AddObject( tobj );
			if ( tobj.objRef instanceof groundResource )
			{
				( ( groundResource ) tobj.objRef ).h_maxResources = ( int ) ( ( ( groundResource ) tobj.objRef ).h_resources = hull.h_resources * 0.75f );
				hull.h_resources = 0;
			}
			tobj.Id = -1;
			tobj = null;
			patch = null;
			
			}catch (Exception e) { e.printStackTrace();}
		}
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
	}
	
	/**
	* Returns the current capacity of the hull. May be the same as hull select when
	* no equipment is used.
	* @return int
	*/
	public final int getHullCapacity(  )
	{
		return getHullCapacity( false );
	}
	
	/**
	* Returns the current capacity of the hull. May be the same as hull select when
	* no equipment is used.
	* @param bForce Force a recalculation of this value
	* @return int
	*/
	public final int getHullCapacity( boolean bForce )
	{
		// The sum of hull capacity and equipment cargo is cached per hull id. Equipment changes
		// under the same hull show only through a call with bForce true.
		if ( iCurrentHullCalculatedFor != hull.itemId.id || bForce )
		{
			try
			{
			iCurrentHullCalculatedFor = hull.itemId.id;
			iCurrentCapacity = hull.h_maxResources;
			for ( int i = 0; i < equipment.length; i++ )
			{
				if ( equipment[ i ] != null )
				{
					equipment[ i ].applyStats();
					iCurrentCapacity += equipment[ i ].cargo_res;
				}
			}
			}
			catch (Exception e) {e.printStackTrace();}
		}
		return iCurrentCapacity;
	}
	
	public final void addRemoveLight( boolean bAdd )
	{
		// The engine light is created once, and only when engine lighting is enabled. Removing it
		// detaches it from grpFlare and nulls it, so a later add builds a new one.
		if ( bAdd && statics.bEngineLight )
		{
			if ( ltFlare == null )
			{
				ltFlare = statics.parent.Wt.createLight(1);
				( ( WTObject ) ltFlare ).setName( "ltFlare" );
				grpFlare.addObject( ltFlare );
				( ( WTContainer ) ltFlare ).setPosition( 0.0f, 0.0f, 0.0f );
				ltFlare.setLinearAttenuation( 0.05f );
				ltFlare.setConstantAttenuation( 0.5f );
				ltFlare.setQuadraticAttenuation( 0.005f );
				( ( WTContainer ) ltFlare ).setCollisionMask( 0 );
				ltFlare.setRange( 25 );
			}
		}
		else
		{
			if ( ltFlare != null && grpFlare != null )
			{
				grpFlare.removeObject( ltFlare );
				ltFlare = null;
			}
		}
	}
	
	
	/**
	* Releases the ship's weapons, groups and lights.
	*/
	public void delete(  )
	{
		// Each owned weapon, group and light is released and its field nulled before super.delete,
		// and the actors' user data is cleared afterward.
		if ( primaryWeapon != null )
		{
			for ( int i = 0; i < primaryWeapon.length; i++ )
			{
				if ( primaryWeapon[ i ] != null )
				{
					primaryWeapon[ i ].delete();
					primaryWeapon[ i ] = null;
				}
			}
			primaryWeapon = null;
		}
		
		if ( h_weaponGroups != null )
		{
			for ( int i = 0; i < h_weaponGroups.length; i++ )
			{
				if ( h_weaponGroups[ i ] != null )
				{
					statics.CleanGroup( h_weaponGroups[ i ] );
					container.removeObject( h_weaponGroups[ i ] );
					h_weaponGroups[ i ] = null;
				}
			}
			h_weaponGroups = null;
		}
		
		if ( h_engineGroup != null )
		{
			statics.CleanGroup( h_engineGroup );
			statics.RemoveGroupFromWorld( h_engineGroup );
			h_engineGroup = null;
		}
		
		if ( invList != null )
			invList.delete();
		invList = null;
		
		if ( secondaryWeapons != null )
		{
			for ( int i = 0; i < secondaryWeapons.length; i++ )
			{
				if ( secondaryWeapons[ i ] != null )
				{
					secondaryWeapons[ i ].delete();
					secondaryWeapons[ i ] = null;
				}
			}
			secondaryWeapons = null;
		}
		
		if ( shipLight != null )
			statics.RemoveGroupFromWorld( shipLight );
		if ( shipPointLight != null )
			statics.RemoveGroupFromWorld( shipPointLight );
		if ( ltFlare != null )
			statics.RemoveGroupFromWorld( ltFlare );
		if ( mdlFlare != null )
			mdlFlare.removeTexture();
		if ( grpFlare != null )
		{
			statics.CleanGroup( grpFlare );
			statics.RemoveGroupFromWorld( grpFlare );
		}
		if ( grpFlare2 != null )
		{
			statics.CleanGroup( grpFlare2 );
			statics.RemoveGroupFromWorld( grpFlare2 );
		}
		grpFlare2 = null;
		grpFlare = null;
		ltFlare = null;
		shipPointLight = null;
		shipLight = null;
		
		super.delete(  );
		shieldGroup = null;
		if ( shieldActor != null )
			( ( WTObject ) shieldActor ).setUserData( "" );
		if ( engineActor != null )
			( ( WTObject ) engineActor ).setUserData( "" );
		engineActor = null;
		shieldActor = null;
		a_thrustSound = null;
	}
	
	/**
	 * Fires each enabled primary, below the hull's weapon count, from its hardpoint's absolute
	 * position along heading plus the mount's direction. bForce skips the weapon's checkFire test.
	 */
	public void firePrimary(boolean bForce)
	{
		for ( int i = 0; i < hull.h_numPriWeaps; i++ )
		{
			if (primaryWeapon[ i ] != null && ( ( Item ) primaryWeapon[ i ] ).itemId.enable )
			{
				if ( h_weaponGroups[ i ] != null )
				{
					if ( bForce || primaryWeapon[ i ].checkFire(  ) )
					{
						tVec.setTo( ( ( WTContainer ) h_weaponGroups[ i ] ).getAbsolutePosition() );
						// The shot direction is (sin a, 0, cos a); for example, mount 0 and
						// heading 90 give (1, 0, 0).
						tFloat = hull.h_weaponDirs[ i ] + heading;
						scratch1.setTo( trig.sin( tFloat ), 0, trig.cos( tFloat ) );
						primaryWeapon[ i ].fire(this, bForce, tVec, tFloat, scratch1, null );
					}
				}
			}
		}
	}
	
	/**
	* Applies damage to the player's shield and hull.
	*/
	public void hitFor( float iHit )
	{
		if ( isdead || iHit <= 0 )
			return ;
		// Damage is scaled by the enemy damage multiplier before any other use; a multiplier of
		// 1.5 turns a 20 hit into 30.
		float hitFor = iHit * statics.parent.fNMEDamageMultiplier;				
		statics.parent.incStat( 2, hitFor );
		float passThru = 0;
		if ( shield.s_shieldHp > hitFor )
		{
			shield.s_shieldHp -= hitFor;
			// Even a small hit makes the shield fade start from at least 10% of the maximum
			// shield.
			shieldHit = Math.max( shield.s_maxShieldHp * 0.1f, shieldHit + hitFor );
			//SOUND
			statics.parent.sounds.playSound( sSounds[ ( int ) ( Math.random() * 2 ) ] );
		}
		else
		{
			// A hit equal to or larger than the shield empties it, and the rest goes to the hull.
			// For example, a 30 hit with 10 shield leaves 20 for the hull.
			passThru = hitFor - shield.s_shieldHp;
			hull.h_hp -= passThru;
			shieldHit += shield.s_shieldHp;
			shield.s_shieldHp = 0;
			//SOUND
			statics.parent.sounds.playSound( sSounds[ ( int ) (  Math.random() * 4 ) + 2 ] );
			// Smoke lasts 5 × (1 − hp/maxHp) tick units; at half hull that is 2.5.
			fTimeToBlowSmoke = 5 - 5	* ( hull.h_hp / hull.h_maxHp );
			fx_GravitonParticle.spawnExp( position, ( float ) Math.random() * 5 + 5 );
		}
		// The hull must fall below zero to set killme, so exactly 0 hp still survives.
		if ( hull.h_hp < 0 )
		{
			killme = true;
		}
	}
}
