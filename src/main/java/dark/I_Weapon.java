/*
 * Implements item-driven weapons and consumables: the constructor loads this item's stats and
 * builds whatever shot visuals its id needs, and doFire performs one firing step chosen by that
 * id. Callers go through the fire overloads, which enforce the fire interval and record the fire
 * time only when doFire reports success. Continuous weapons are driven once per frame and scale
 * damage and mana by statics.timingTick; w_bool marks an active beam or field, and the beam cases
 * borrow a group from the common pool on their first active frame and return it on the first
 * failing frame. Projectile, missile, mine and mortar cases take pooled objects from
 * statics.parent.common and add them to gameWeaponsList, while applyStats copies the stats into
 * the weapon fields once and update drives per-frame flicker and the camera return.
 */
package dark;

import java.util.Hashtable;

import pStats.cDarkItemStats;

import terrain.TMAPOBJECT;
import terrain.TMAPPATCH;

import util.XYZ_Vector;

import wildtangent.webdriver.WTAudioClip;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTCollisionInfo;
import wildtangent.webdriver.WTConstants;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTLight;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTSurfaceShader;

/**
 * One instance serves a single item id for its whole life; the id read from itemId selects the
 * branch in the constructor, doFire, applyStats and update alike.
 */
public class I_Weapon extends Item
						implements WTConstants
{
	/**
	 * Visual built by the constructor for this id: a textured model, a two-column patch for beam
	 * and lightning ids, a cylinder or a sphere; stays null for ids that build nothing.
	 */
	WTModel shotModel;
	/**
	 * For ids 103 and 104 created once in the constructor; for the beam and lightning ids it is
	 * null while idle and holds a group borrowed with getGroup only while the beam is active.
	 */
	private WTGroup shotGroup;
	/**
	 * Every use checks it for null first; doFire shows and rescales it and update flickers it.
	 */
	WTGroup grpFlame;
	WTLight lgtFlash;
	/**
	 * Time of the last successful fire, on the same clock as statics.currentTime; a new shot is
	 * allowed only once currentTime exceeds w_lastFire + w_fireInterval, e.g. 1000 + 250 lets the
	 * next shot through at 1251.
	 */
	long w_lastFire;
	long w_fireInterval;
	/**
	 * Defaults to 1922 and is changed only by the constructor: 1920 for id 203 and 0 for ids 207
	 * and 209.
	 */
	int targetSelectMask;
	int cR, cG, cB;
	private int spec_firedCount;
	/**
	 * w_remaining counts shots already launched in the current burst; burstQuantity is how many
	 * one burst launches.
	 */
	private int w_remaining;
	private int burstQuantity;
	private int w_manaCost;
	private int w_damage;
	/**
	 * Id of the object the lightning hit last; -1 means none, and a match makes the next frame
	 * jitter the existing bolt instead of building a new shape.
	 */
	private int w_lastTarget;
	private float w_range;
	private float w_velocity;
	/**
	 * Charge for ids 106 and 107, growing by w_damage per second of timingTick up to w_maxPower,
	 * which applyStats takes from the stats' f_hp.
	 */
	private float w_power;
	private float w_minPower;
	private float w_maxPower;
	/**
	 * One sideways offset per patch row of the lightning bolt, 11 entries to match the 11-row
	 * patch.
	 */
	private float [] w_lightningoffsets;
	/**
	 * Scrolling texture offset for beam and lightning patches; it grows by 2 per second of
	 * timingTick and wraps to 0 once past 1.
	 */
	private float w_textureOffset;
	private float w_lightningHalfWidth;
	/**
	 * Countdown used by update for id 204; -1 holds it, and a positive value counts down to the
	 * camera return.
	 */
	private float fadeTime;
	/**
	 * Scratch values reused within a single call instead of allocating each frame; w_bool is the
	 * exception and carries the active state between frames.
	 */
	private float tFloat, chkrnge;
	private boolean w_bool, tReturn, tBool;
	private boolean bLightOn;
	/**
	 * Scratch vectors shared by all doFire branches; their contents are only meaningful inside the
	 * call that set them.
	 */
	private XYZ_Vector w_tVec;
	private Object tData;
	private WTCollisionInfo tColl;
	private XYZ_Vector tXYZ, tVector, tVector2;
	private WSP_Missile child;
	/**
	 * Separate id-303 weapon built for ids 205 to 208 and handed to the mortar, mine or missile so
	 * it can explode on arrival.
	 */
	private I_Weapon warhead;

	private String soundFile1, soundFile2;


	/**
	 * Shared by all instances and keyed by bitmap, so each bitmap gets one surface shader built
	 * once and reused by every weapon that textures with it.
	 */
	private static Hashtable shaders;
	/**
	 * 0 means the runtime has not been probed yet, 1 means checkVersion reported 2.1 or newer and
	 * surface shaders are used, 2 means models fall back to setTexture.
	 */
	private static int i_shaders = 0;

	/**
	 * Full-control fire path; forceFire skips the interval check, and w_lastFire moves only when
	 * doFire succeeds, so a refused attempt does not start a cooldown.
	 */
	boolean fire(object owner, boolean forceFire, XYZ_Vector origin, float heading, XYZ_Vector direction, object target)
	{
		tBool = false;
		if(w_lastFire + w_fireInterval < statics.currentTime || forceFire)
		{
			tBool = doFire(owner, forceFire, origin, heading, direction, target);
			if(tBool)
				w_lastFire = statics.currentTime;
		}
		return tBool;
	}

	/**
	 * Loads stats for the id, then builds the visuals and per-id defaults; every failure is
	 * printed and swallowed, so a weapon can be left without a model.
	 */
	public I_Weapon(int id)
	{
		super(id);
		try
		{
		// Only the first instance probes the runtime version and creates the shader cache; later
		// instances see i_shaders already set.
		if(i_shaders == 0)
		{
			shaders = new Hashtable();
			i_shaders = (statics.parent.Wt.checkVersion("2.1") >= 0) ? 1 : 2;
			if(i_shaders == 1)
				statics.parent.Wt.designedForVersion("2.1");
		}
		// Stats are looked up in items.wdat by the id as a decimal string, e.g. id 102 uses the
		// key "102".
		super.stats = (cDarkItemStats) statics.parent.statistics.getStatsRef("pStats.cDarkItemStats", "items.wdat", super.itemId.id+"");
		// Constructor defaults; applyStats replaces colour, damage, range, velocity, mana cost and
		// interval when valid stats are present.
		cG = cB = cR = 255;
		spec_firedCount = 0;
		targetSelectMask = 1922;
		super.itemId.ammo = 1;
		w_lastTarget = -1;
		w_tVec = new XYZ_Vector();
		tXYZ = new XYZ_Vector();
		tVector = new XYZ_Vector();
		tVector2 = new XYZ_Vector();
		w_fireInterval = 0;
		w_range = 3f;
		w_manaCost = 0;
		w_damage = 20;
		w_velocity = 60f;
		fadeTime = 500;
		w_lastFire = 0;

		// Applying stats before the switch means the id branches below already see the stats'
		// colour in cR, cG and cB.
		applyStats();
		try
		{
		// Takes one pooled object for this id from the common pool and destructs it at once; any
		// exception here is printed and construction continues.
		object sItem = (object) statics.parent.common.getItem(super.itemId.id);
		if(sItem != null)
			sItem.destruct();
		sItem = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		switch(id)
		{
		case 103:
			try
			{
			shotModel = statics.parent.assets.getModel("models/effects/vulcan_flame.wt");
			WTBitmap bmp = statics.parent.common.getb_vulcanFlameBitmap();
			if (i_shaders == 1)
			{
				// Reuses the cached shader for this bitmap, or builds a single-layer one and
				// caches it so later instances skip the setup.
				Object oSurfactor = shaders.get(bmp);
				WTSurfaceShader surfactor = null;
				if(oSurfactor == null)
				{
					surfactor = statics.parent.Wt.createSurfaceShader();
					surfactor.setNumLayers(1);
					surfactor.setFrameBufferOperation(5);
					surfactor.setLayerSource(0, 2);
					surfactor.setLayerType(0, 3);
					surfactor.setTexture (0, bmp);
					shaders.put(bmp, surfactor);
				}
				else surfactor = (WTSurfaceShader)oSurfactor;
				shotModel.setSurfaceShader(surfactor);
			}
			else
				shotModel.setTexture( bmp );
			shotModel.setMaterial(255, 255, 255, 0f, 0, 0, 0);
			// Flash light set up with constant, linear and quadratic attenuation, range 25 and a
			// fixed colour, and with collision mask 0.
			lgtFlash = statics.parent.Wt.createLight(1);
			((WTObject)lgtFlash).setName("vulcan lightflash");
			((WTContainer)lgtFlash).setPosition(0f, 2f, 4f);
			lgtFlash.setLinearAttenuation(0.05f);
			lgtFlash.setConstantAttenuation(0.5f);
			lgtFlash.setQuadraticAttenuation(0.005f);
			((WTContainer)lgtFlash).setCollisionMask(0);
			lgtFlash.setRange(25.0f);
			lgtFlash.setColor(85, 67, 33);
						// Group starts hidden inside the global non-colliding group with collision
						// mask 0, so doFire can place it and sweep it with checkCollision.
						shotGroup = statics.parent.Wt.createGroup();
						((WTObject)shotGroup).setName("vulcan shotGroup");
						statics.parent.gGlobalNonColl.addObject(shotGroup);
						((WTContainer)shotGroup).setVisible(false);
						((WTContainer)shotGroup).attach(shotModel);
			((WTContainer)shotGroup).setCollisionMask(0);

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			break;

		case 102:
		case 702:
		case 712:
		case 722:
		case 732:
		case 742:
		case 752:
			// The offset starts at 0 so the UV rectangles below begin unscrolled; doFire scrolls
			// them while the beam is active.
			w_textureOffset = 0f;
			// Two-by-three patch used as the beam quad; doFire later stretches the group along z
			// to the beam length.
			shotModel = statics.parent.Wt.createPatch(2, 3, 2.5f, 0.5f, -1.25f, 0.5f);
			((WTObject)shotModel).setName("beamlaser patch");
			WTBitmap blsrBitmap = statics.parent.common.getb_beamlaserBitmap();
			if (i_shaders == 1)
			{
				Object oSurfactor = shaders.get(blsrBitmap);
				WTSurfaceShader surfactor = null;
				if(oSurfactor == null)
				{
					surfactor = statics.parent.Wt.createSurfaceShader();
					surfactor.setNumLayers(1);
					surfactor.setFrameBufferOperation(5);
					surfactor.setLayerSource(0, 2);
					surfactor.setLayerType(0, 3);
					surfactor.setTexture (0, blsrBitmap);
					shaders.put(blsrBitmap, surfactor);
				}
				else surfactor = (WTSurfaceShader)oSurfactor;
				shotModel.setSurfaceShader(surfactor);
			}
			else
				shotModel.setTexture(blsrBitmap);
			// Both patch cells map the full texture shifted vertically by w_textureOffset, the
			// same mapping doFire renews each frame.
			shotModel.setPatchAreaUV(0, 0, 1, 1, 0.0f, w_textureOffset, 1.0f, 1.0f + w_textureOffset);
			shotModel.setPatchAreaUV(0, 1, 1, 2, 0.0f, w_textureOffset, 1.0f, 1.0f + w_textureOffset);
			shotModel.setMaterial(cR, cG, cB, 0f, 0, 0, 0);
			// Moves the two points of patch row 2 outward to x of -0.55 and 0.55 and to z of -0.5.
			shotModel.setPatchPtPos(0, 2, -0.55f, 0f, -0.5f);
			shotModel.setPatchPtPos(1, 2, 0.55f, 0f, -0.5f);
			break;

		case 104:
			// Cylinder for id 104; the ±1.5 collision box set below is the volume swept by
			// checkCollision in doFire.
			shotModel = statics.parent.Wt.createCylinder(1, 0.2f, 5, 3);
						((WTObject)shotModel).setName("railgun cylinder");
			shotModel.setColor(255, 255, 255);
			shotModel.setMaterial(cR, cG, cB, 0f, 0, 0, 0);
						shotGroup = statics.parent.Wt.createGroup();
						((WTObject)shotGroup).setName("railgun shotGroup");
						statics.parent.gGlobalNonColl.addObject(shotGroup);
						((WTContainer)shotGroup).setVisible(false);
						((WTContainer)shotGroup).attach(shotModel);
			((WTContainer)shotGroup).setCollisionMask(0);
						((WTContainer)shotGroup).setCollisionBox(-1.5f, 1.5f, -1.5f, 1.5f, -1.5f, 1.5f);
			break;

		// Not added to any scene group here; doFire adds it to the owner's container on first use.
		case 107:
			// the field's sphere and group, which doFire hangs on the owner and fades in
			shotModel = statics.parent.Wt.createSphere(4, 12);
			shotModel.setTexture(statics.parent.common.getb_phasefieldBitmap());
			shotGroup = statics.parent.Wt.createGroup();
			((WTContainer)shotGroup).attach(shotModel);
			((WTContainer)shotGroup).setCollisionMask(0);
			break;

		case 108:
		case 708:
		case 718:
		case 728:
		case 738:
		case 748:
		case 758:
				try
				{
					// Half-width of the bolt: 1.75 by default, 2.0 for 728, 2.25 for 738 and 2.75
					// for 748.
					w_lightningHalfWidth = 1.75f;
					if(id == 728)
						w_lightningHalfWidth = 2.0f;
					if(id == 738)
						w_lightningHalfWidth = 2.25f;
					if(id == 748)
						w_lightningHalfWidth = 2.75f;
				////////////// Build the patch
					w_lightningoffsets = new float [11];
					// Patch of 2 columns and 11 rows, total width twice the half-width starting at
					// minus the half-width; with 1.75 it spans x from -1.75 to 1.75.
					shotModel = statics.parent.Wt.createPatch(2, 11, w_lightningHalfWidth * 2, 0.1f, 0 - w_lightningHalfWidth, 0.5f );
								((WTObject)shotModel).setName("lightning shotModel");
					shotModel.setMaterial(cR, cG, cB, 0f, 0, 0, 0);
					WTBitmap lgtBitmap = statics.parent.common.getb_lightningBitmap();
					if (i_shaders == 1)
					{
						Object oSurfactor = shaders.get(lgtBitmap);
						WTSurfaceShader surfactor = null;
						if(oSurfactor == null)
						{
							surfactor = statics.parent.Wt.createSurfaceShader();
							surfactor.setNumLayers(1);
							surfactor.setFrameBufferOperation(5);
							surfactor.setLayerSource(0, 2);
							surfactor.setLayerType(0, 3);
							surfactor.setTexture (0, lgtBitmap);
							shaders.put(lgtBitmap, surfactor);
						}
						else surfactor = (WTSurfaceShader)oSurfactor;
						shotModel.setSurfaceShader(surfactor);
					}
					else shotModel.setTexture(lgtBitmap);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				break;

		// Id 203 fires bursts of four missiles per ammo unit.
		case 203:
			w_remaining = 0;
			burstQuantity = 4;
			targetSelectMask = 1920;
			break;
		case 205:
		case 206:
			// Builds the id-303 weapon through statics.newItem to serve as the warhead.
			warhead = (I_Weapon) statics.newItem(303);
			break;
		case 207:
			targetSelectMask = 0;
			warhead = (I_Weapon) statics.newItem(303);
			break;
		case 208:
			warhead = (I_Weapon) statics.newItem(303);
			break;
		case 209:
			targetSelectMask = 0;
			break;
		case 303:
			// Set after the first applyStats call, so when that call did apply the stats these
			// values replace the stats' damage and range.
			w_damage = 100;
			w_range = 15.0f;
			break;
		case 719:
		case 729:
		case 739:
			statics.parent.common.getb_poisongasParticle();
			break;
		}
		// Does nothing when stats were already applied above; it only applies them if the first
		// call left them unapplied.
		applyStats();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Performs one firing step for this id and returns true only if something fired or stayed
	 * active this call; the guard below returns false when applyStats finds stats that are not
	 * valid.
	 */
	boolean doFire(object owner, boolean forceFire, XYZ_Vector origin, float heading, XYZ_Vector direction, object target)
	{
		if(applyStats() != 1)
			return false;
		try
		{
		tReturn = false;
		// The caller's own vector is flattened, so the y component it passed is lost after the
		// call.
		if(direction != null) // keep the fire direction on the ground plane
			direction.y = 0;
		switch(super.itemId.id)
		{
		case 101:
		case 701:
		case 711:
		case 721:
		case 731:
		case 741:
		case 751:
		{
			// This projectile family refuses forced fire and fires only when the owner has at
			// least one shot's mana.
			if(forceFire || owner.engine.e_mana < w_manaCost)
			{
				break;
			}

			statics.parent.sounds.playSound(soundFile1, 80);
			// Projectile taken from the common pool for this id and tinted with the weapon colour
			// before launch.
			WP_Projectile gun = (WP_Projectile)statics.parent.common.getItem(super.itemId.id);
			gun.theModel.setMaterial(cR, cG, cB, 0f, 0, 0, 0);
			// Launch velocity is direction times w_velocity plus the owner's velocity, e.g.
			// (0,0,1)×60 + (0,0,10) = (0,0,70).
			w_tVec.setTo(direction);
			MathMethods.ScaleVector(w_tVec, w_velocity, w_tVec);
			MathMethods.VectorSum(owner.velVector, w_tVec, w_tVec);
			gun.init(w_range, origin, heading, w_tVec, 1f, w_velocity + owner.setVel);

			gun.collisionCheckType = 1;
			gun.spawnerID = owner.id;
			gun.team = owner.team;
			gun.damageOutput = w_damage;
			gun.collisionCheckMask = owner.childCollisionCheckMask;
			// Adding to gameWeaponsList gives the projectile to the game loop; mana is charged
			// once per shot right after.
			statics.parent.gameWeaponsList.add(gun);
			owner.engine.e_mana -= w_manaCost;
			gun = null;
			tReturn = true;
			break;
		}

		case 102:
		case 702:
		case 712:
		case 722:
		case 732:
		case 742:
		case 752:
		{
			// Mana is checked against one tick's cost, w_manaCost × timingTick, e.g. 30 × 0.02
			// needs 0.6 mana this frame.
			if((!forceFire && owner.engine.e_mana >= w_manaCost * statics.timingTick))
			{
				// First active frame only: borrow a group from the pool, attach the beam model and
				// add it to the non-colliding scene group.
				if(!w_bool)
				{
					w_bool = true;
					if(shotGroup == null)
						shotGroup = statics.parent.common.getGroup();
					else statics.alert("Hey! beam laser had group");
					((WTObject)shotGroup).setName("beamlaser shotGroup");
					((WTContainer)shotGroup).attach(shotModel);
					((WTContainer)shotGroup).setCollisionBox(-0.5f, 0.5f, -0.5f, 0.5f, -0.5f, 0.5f);
					statics.parent.gGlobalNonColl.addObject(shotGroup);
				}
				// The clip from the previous frame is handed back to playSound and the returned
				// clip kept in currentSound for the next frame.
				super.currentSound = statics.parent.sounds.playSound(super.currentSound, soundFile1, 1);
				if(super.currentSound != null)
					super.currentSound.setVolume(127);
				////////////// Get object hit
				chkrnge = CollisionFunctions.checkLandscape(origin, w_range, direction, 5f);
				if(chkrnge == -1)
					chkrnge = w_range;
				w_tVec.setTo(direction);
				MathMethods.ScaleVector(w_tVec, chkrnge, w_tVec);
				((WTContainer)shotGroup).setOrientation(0.0f, 1.0f, 0.0f, heading);
				((WTContainer)shotGroup).setPosition(origin.x, origin.y, origin.z);  // initial position
				// End point keeps the origin's height, so the beam sweeps level.
				tXYZ.setTo(origin.x + w_tVec.x, origin.y,  origin.z + w_tVec.z);
								// Sweeps the group from the origin toward the end point and
								// returns the first contact, or null when the path is clear.
								tColl = ((WTContainer)shotGroup).checkCollision(tXYZ.x, tXYZ.y, tXYZ.z, false, owner.childCollisionCheckMask + 1);
				if(tColl != null)
				{
					// On contact the beam end is pulled back to the collision position.
					tXYZ.setTo(tColl.getNewPosition());
					tData = tColl.getHitObject().getUserData();
					if(tData instanceof object)
					{
						object coll = (object)tData;
						// Only objects other than the owner, outside team 3 and outside the
						// owner's team take damage; damage × timingTick is truncated to int, e.g.
						// 20 × 0.05 gives 1 but 20 × 0.04 gives 0.
						if(coll != owner && coll.team != 3 && coll.team != owner.team)
							coll.hitFor((int)(w_damage * statics.timingTick));
					}
					tData = null;
					fx_Spark.spawn(tXYZ);
					statics.parent.sounds.playSound(soundFile2, 100);
				}
				else if(chkrnge < w_range)
					fx_Spark.spawn(tXYZ);
				w_textureOffset += 2.0f * statics.timingTick;
				if(w_textureOffset > 1f)
					w_textureOffset = 0.0f;
				shotModel.setPatchAreaUV(0, 0, 1, 1, 0.0f,  w_textureOffset, 1.0f, 1.0f + w_textureOffset);
				shotModel.setPatchAreaUV(0, 1, 1, 2, 0.0f,  w_textureOffset, 1.0f, 1.0f + w_textureOffset);
				// Scales the group's z by the beam length and moves it to the midpoint, e.g.
				// origin (0,0,0) and end (0,0,10) give length 10 at (0,0,5); origin itself is
				// overwritten with that midpoint.
				MathMethods.VectorDifference(tXYZ, origin, w_tVec);
									((WTContainer)shotGroup).setAbsoluteScale(1.0f, 1.0f, w_tVec.Length());
				MathMethods.AddScaled(origin, w_tVec, 0.5f, origin);
								((WTContainer)shotGroup).setPosition(origin.x, origin.y, origin.z);
				owner.engine.e_mana -= w_manaCost * statics.timingTick;
				tReturn = true;
				break;
			}
			// Stop path: release the looping sound and, if active, return the group to the pool so
			// the next active frame borrows a fresh one.
			if(super.currentSound != null)
			{
				super.currentSound.stop();
				super.currentSound = null;
			}
			if(w_bool)
			{
				w_bool = false;
								statics.parent.gGlobalNonColl.removeObject(shotGroup);
								((WTContainer)shotGroup).detach();
								statics.parent.common.putGroup(shotGroup);
								shotGroup = null;
			}
			tReturn = false;
			break;
		}

		case 103:
		{
			if((!forceFire && owner.engine.e_mana >= w_manaCost))
			{
				// Picks one of the two configured sounds at random per shot.
				statics.parent.sounds.playSound( (Math.random() < 0.5) ? soundFile1 : soundFile2 );

				////////////// Get object hit
				chkrnge = CollisionFunctions.checkLandscape(origin, w_range, direction, 5f);
				if(chkrnge == -1)
					chkrnge = w_range;
				w_tVec.setTo(direction);
				MathMethods.ScaleVector(w_tVec, chkrnge, w_tVec);
								((WTContainer)shotGroup).setAbsolutePosition(origin.x, origin.y, origin.z);  // initial position
				tXYZ.setTo(origin.x + w_tVec.x, origin.y,  origin.z + w_tVec.z);
				tColl = ((WTContainer)shotGroup).checkCollision(tXYZ.x, tXYZ.y, tXYZ.z, false, owner.childCollisionCheckMask + 1);
				if(tColl != null)
				{
					tXYZ.setTo(tColl.getNewPosition());
					tData = tColl.getHitObject().getUserData();
					if(tData instanceof object)
					{
						object coll = (object)tData;
						if(coll != owner && coll.team != 3 && coll.team != owner.team)
						{
							// Damage grows with the owner's remaining mana: base plus mana / 1000
							// × 10, e.g. 20 with 500 mana deals 25.
							coll.hitFor(w_damage + owner.engine.e_mana / 1000f * 10f);
							w_tVec.Reset();
						}
					}
					tData = null;

					// statics.iSparksPerProjectile sparks at the hit point, both for object hits
					// and bare terrain stops.
					for(int ii = 0; ii < statics.iSparksPerProjectile; ii++)
					fx_Spark.spawn(tXYZ);
				}
				else if(chkrnge < w_range)
				{
					for(int ii = 0; ii < statics.iSparksPerProjectile; ii++)
					fx_Spark.spawn(tXYZ);
				}
				owner.engine.e_mana -= w_manaCost;
				tReturn = true;
				// w_bool tells update to keep flickering the flame while this weapon is firing.
				w_bool = true;
				// Random flame scale from 1.0 to 1.7 and a random roll between -45 and 45 degrees
				// each shot.
				tFloat = (float)Math.random() * 0.7f + 1.0f;
				if(grpFlame != null)
				{
				((WTContainer)grpFlame).setVisible(true);
				((WTContainer)grpFlame).setAbsoluteScale(tFloat, tFloat, tFloat);
				((WTContainer)grpFlame).setOrientation(0, 0, 1, (float)Math.random() * 90f - 45f);
				}
			}
			else
			{
				// Any refused frame hides the flame and clears w_bool so update stops the flicker.
				if(grpFlame != null)
					((WTContainer)grpFlame).setVisible(false);
				w_bool = false;
			}
			break;
		}
		case 104:
		{
			if(!forceFire && owner.engine.e_mana >= w_manaCost)
			{
				statics.parent.sounds.playSound(soundFile1);

				////////////// Get object hit
				w_tVec.setTo(direction);
								// No terrain check here: the sweep always runs to the full range.
								MathMethods.ScaleVector(w_tVec, w_range, w_tVec);
								((WTContainer)shotGroup).setAbsolutePosition(origin.x, origin.y, origin.z);
								((WTContainer)shotGroup).setOrientation(0, 1, 0, heading);
								((WTContainer)shotGroup).setAbsoluteScale(1, 1, 1);
								((WTContainer)shotGroup).setRotation(1, 0, 0, 90);
				tXYZ.setTo(origin.x + w_tVec.x, origin.y, origin.z + w_tVec.z);
				// From here w_tVec is a unit step used to move past each hit.
				w_tVec.Normalize();

								// Unlike the other sweeps this one uses childCollisionCheckMask
								// without the +1.
								tColl = ((WTContainer)shotGroup).checkCollision(tXYZ.x, tXYZ.y, tXYZ.z, false, owner.childCollisionCheckMask);
				// step past each hit object and keep tracing towards the end point
				while(tColl != null)
				{
					tData = tColl.getHitObject().getUserData();
					tVector.setTo(tColl.getNewPosition());
					if(tData instanceof object)
					{
						object coll = (object)tData;
						if(coll != owner && coll.team != 3 && coll.team != owner.team)
						{
							coll.hitFor(w_damage);
							if(coll.killme)
							((WTContainer)coll.container).setCollisionMask(0);
						}
					}
					tData = null;
					MathMethods.AddScaled(tVector, w_tVec, 1f, tVector);
					((WTContainer)shotGroup).setPosition(tVector.x, tVector.y, tVector.z);
										tColl = ((WTContainer)shotGroup).checkCollision(tXYZ.x, tXYZ.y, tXYZ.z, false, owner.childCollisionCheckMask);
				}
				tColl = null;
				// The cylinder is scaled along y to the full origin-to-end length and centred on
				// the midpoint, then shown.
				MathMethods.VectorDifference(tXYZ, origin, w_tVec);
				((WTContainer)shotGroup).setAbsoluteScale(1, w_tVec.Length(), 1);
				MathMethods.AddScaled(origin, w_tVec, 0.5f, origin);
								((WTContainer)shotGroup).setAbsolutePosition(origin.x, origin.y, origin.z);
								((WTContainer)shotGroup).setVisible(true);
				owner.engine.e_mana -= w_manaCost;
				w_tVec.Reset();
				// Hands shotModel to a fader effect so the trace disappears after the shot.
				statics.parent.gameEffectsList.add( new fx_faderObject(200, -450f, shotModel, true) );
				tReturn = true;
			}
			break;
		}
		case 105:
		case 705:
		case 725:
		case 735:
		case 745:
		case 755:
		{
			if(!forceFire && owner.engine.e_mana >= w_manaCost)
			{
				statics.parent.sounds.playSound(soundFile1);
				w_tVec.setTo(direction);
				MathMethods.ScaleVector(w_tVec, w_velocity, w_tVec);
								MathMethods.VectorSum(owner.velVector, w_tVec, w_tVec);
				WP_Projectile gun = (WP_Projectile)statics.parent.common.getItem(super.itemId.id);
				gun.theModel.setMaterial(cR, cG, cB, 0f, 0, 0, 0);
								// Unlike id 101, the speed passed to init is w_velocity alone,
								// without owner.setVel.
								gun.init(w_range, origin, heading, w_tVec, 1f, w_velocity);
								// Sets the projectile's orientation and a constant spin of -720
								// about y.
								gun.container.setAbsoluteOrientationVector( 0f, 1f, 0f, 0f, 0f, -1f);
								gun.container.setConstantRotation(0, 1, 0, -720f);
				gun.radius = 0.5f;
				gun.collisionCheckType = 1;
				gun.spawnerID = owner.id;
				gun.team = owner.team;
				gun.damageOutput = w_damage;
				// The projectile gets its own 300-point hull and is marked solid.
				gun.hull.h_maxHp = 300f;
				gun.hull.h_hp = 300f;
				gun.solid = true;
				gun.collisionCheckMask = owner.childCollisionCheckMask;
				statics.parent.gameWeaponsList.add(gun);
				owner.engine.e_mana -= w_manaCost;
				gun = null;
				tReturn = true;
			}
			break;
		}
		case 106:
		{
			try
			{
			// charge power while not forced; a forced fire launches the charged shot
			if(!forceFire)
			{
				if(owner.engine.e_mana >= w_manaCost * statics.timingTick)
				{
					// Charge grows by w_damage per second of timingTick, e.g. 40 × 0.1 adds 4;
					// once capped at w_maxPower, mana drain drops to half.
					w_power += w_damage * statics.timingTick;
					if(w_power > w_maxPower)
					{
						w_power = w_maxPower;
						owner.engine.e_mana -= w_manaCost * 0.5f * statics.timingTick;
					}
					else owner.engine.e_mana -= w_manaCost * statics.timingTick;
					super.currentSound = statics.parent.sounds.playSound(super.currentSound, soundFile1, 1);
					if(super.currentSound != null)
					{
						super.currentSound.setVolume(80);
						// Pitch rises with charge from 0.9 to 1.2 times 44010, e.g. half charge
						// gives 44010 × 1.05 = 46210 after truncation.
						super.currentSound.setFrequency((int)(44010f * (w_power / w_maxPower * 0.3f + 0.9f)));
					}
				}
			}
			else if(super.currentSound != null)
			{
				super.currentSound.stop();
				super.currentSound = null;
			}
			// Releasing with forceFire launches the shot only if the charge exceeds w_minPower.
			if(forceFire && w_power > w_minPower)
			{
				// direction is normalized in place and copied to w_tVec first; the following
				// AddScaled then overwrites direction with origin + 5 × direction, which nothing
				// below reads.
				direction.Normalize();
				w_tVec.setTo(direction);
				MathMethods.AddScaled(origin, direction, 5f, direction);
				MathMethods.ScaleVector(w_tVec, w_velocity, w_tVec);
				MathMethods.VectorSum(owner.velVector, w_tVec, w_tVec);
				WP_Projectile gun = (WP_Projectile)statics.parent.common.getItem(super.itemId.id);
				gun.theModel.setMaterial(cR, cG, cB, 0f, 0, 0, 0);
				gun.init(w_range, origin, heading, w_tVec, 1f, w_velocity + owner.setVel);
				gun.collisionCheckType = 1;
				// Size factor runs from 0.8 at no charge to 3.8 at full, used for both radius
				// (×0.5, so 1.9 at full) and model scale.
				gun.radius = 0.5f * (w_power / w_maxPower * 3f + 0.8f);
				gun.spawnerID = owner.id;
				gun.team = owner.team;
				// Damage equals the charged power, truncated to int.
				gun.damageOutput = (int)w_power;
				gun.collisionCheckMask = owner.childCollisionCheckMask;
				((WTContainer)gun.container).setAbsoluteScale(w_power / w_maxPower * 3f + 0.8f, w_power / w_maxPower * 3f + 0.8f, w_power / w_maxPower * 3f + 0.8f);
				statics.parent.gameWeaponsList.add(gun);
				// Charge falls back to the minimum so the next charge starts from there.
				w_power = w_minPower;
				tReturn = true;
				WTAudioClip clip = statics.parent.sounds.playSound(soundFile2);
				if(clip != null)
					clip.setVolume((int)(70f + w_power / w_maxPower * 57f));
			}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			break;
		}
		case 107:
		{
			// On the first call the field group is attached to the owner's container at its local
			// origin, whether or not this frame can pay mana.
			if(!w_bool)
			{
				w_bool = true;
				owner.container.addObject(shotGroup);
				((WTContainer)shotGroup).setPosition(0f, 0f, 0f);
			}
			if(!forceFire && owner.engine.e_mana >= w_manaCost * statics.timingTick)
			{
				super.currentSound = statics.parent.sounds.playSound(super.currentSound, soundFile1, 1);
				if(super.currentSound != null)
					super.currentSound.setVolume((int)(w_power / w_maxPower * 127f));
				w_power += w_damage * statics.timingTick;
				if(w_power > w_maxPower)
					w_power = w_maxPower;
				// The owner carries the current charge as its damageOutput while the field is up.
				owner.damageOutput = (int)w_power;
				owner.engine.e_mana -= w_manaCost * statics.timingTick;
				// Opacity follows the charge, e.g. half of w_maxPower gives 127.
				shotModel.setOpacity((int)(w_power / w_maxPower * 255f));
				((WTContainer)shotGroup).setVisible(true);
				tReturn = true;
				break;
			}
			// Refused frame: silence, hide and detach the field, and zero both the owner's damage
			// and the charge.
			if(super.currentSound != null)
			{
				super.currentSound.stop();
				super.currentSound = null;
			}
			((WTContainer)shotGroup).setVisible(false);
			w_bool = false;
			owner.container.removeObject(shotGroup);
			owner.damageOutput = 0;
			w_power = 0f;
			tReturn = false;
			break;
		}
		case 108:
		{
			// Starts false and becomes true only when an eligible object is hit, so firing into
			// empty space counts as a failed frame.
			tReturn = false;
			if(!forceFire && owner.engine.e_mana >= w_manaCost * statics.timingTick)
			{
				if(!w_bool)
				{
					w_bool = true;
					if(shotGroup == null)
						shotGroup = statics.parent.common.getGroup();
					else statics.alert("Hey! 108 shotgroup already existed");
					((WTObject)shotGroup).setName("lightning shotGroup");
					((WTContainer)shotGroup).attach(shotModel);
					((WTContainer)shotGroup).setCollisionBox(-6f, 6f, -0.5f, 0.5f, -6f, 6f);
					statics.parent.gGlobalNonColl.addObject(shotGroup);
				}
				////////////// Get object hit
				chkrnge = CollisionFunctions.checkLandscape(origin, w_range, direction, 5f);
				if(chkrnge == -1)
					chkrnge = w_range;
				w_tVec.setTo(direction);
				MathMethods.ScaleVector(w_tVec, chkrnge, w_tVec);
				((WTContainer)shotGroup).setPosition(origin.x, origin.y, origin.z);
				tXYZ.setTo(origin.x + w_tVec.x, origin.y, origin.z + w_tVec.z);
				tColl = ((WTContainer)shotGroup).checkCollision(tXYZ.x, tXYZ.y, tXYZ.z, false, owner.childCollisionCheckMask + 1);
				if(tColl != null)
				{
					tData = tColl.getHitObject().getUserData();
					if(tData instanceof object)
					{
						object coll = (object)tData;
						if(coll != owner && coll.team != 3 && coll.team != owner.team)
						{
							// The zap sound plays only while an eligible object is being hit.
							super.currentSound = statics.parent.sounds.playSound(super.currentSound, soundFile1, 1);
							coll.hitFor((int)(w_damage * statics.timingTick));
							w_textureOffset += 2.0f * statics.timingTick;
							if(w_textureOffset > 1f)
								w_textureOffset = 0.0f;
							shotModel.setPatchAreaUV(0, 0, 1, 11, 0.0f, w_textureOffset, 1.0f, 1.0f + w_textureOffset);
							tXYZ.setTo(coll.position);
							// origin is moved 2.5 units ahead along the fire direction before the
							// bolt length is measured, then overwritten with the bolt's midpoint.
							MathMethods.AddScaled(origin, direction, 2.5f, origin);
							MathMethods.VectorDifference(tXYZ, origin, w_tVec);
							((WTContainer)shotGroup).setAbsoluteScale(1.0f, 1.0f, w_tVec.Length());
							MathMethods.AddScaled(origin, w_tVec, 0.5f, origin);
							((WTContainer)shotGroup).setPosition(origin.x, origin.y, origin.z);
							// same target: jitter the bolt; new target: build a fresh bolt shape
							if(w_lastTarget == coll.id)
							{
								for(int ii = 0; ii < 11; ii++)
								{
									// Each row drifts by up to ±0.1 and has a 10% chance of
									// flipping sides, so a held bolt keeps writhing.
									w_lightningoffsets[ii] += (float)Math.random() * 0.2f - 0.1f;
									if(Math.random() < 0.1)
										w_lightningoffsets[ii] *= -1f;
									// Row ii sits at z = 0.5 - ii × 0.1, so the 11 rows run from
									// 0.5 down to -0.5; its two points lie at the offset minus and
									// plus the half-width.
									shotModel.setPatchPtPos(0, ii, w_lightningoffsets[ii] - w_lightningHalfWidth, 0f, 0.5f - ii * 0.1f);
									shotModel.setPatchPtPos(1, ii, w_lightningoffsets[ii] + w_lightningHalfWidth, 0f, 0.5f - ii * 0.1f);
								}
							}
							else
							{
								for(int ii = 0; ii < 11; ii++)
								{
									w_lightningoffsets[ii] = (float)Math.random() * 1.0f - 0.5f;
									shotModel.setPatchPtPos(0, ii, w_lightningoffsets[ii] - w_lightningHalfWidth, 0f, 0.5f - ii * 0.1f);
									shotModel.setPatchPtPos(1, ii, w_lightningoffsets[ii] + w_lightningHalfWidth, 0f, 0.5f - ii * 0.1f);
								}
								// The stored offset of the last row is zeroed after it was
								// applied, so later jitter on that row starts from 0.
								w_lightningoffsets[10] = 0f;
								w_lastTarget = coll.id;
							}
							((WTContainer)shotGroup).setOrientationVector(w_tVec.x, w_tVec.y, w_tVec.z, 0f, 1f, 0f);
							tReturn = true;
							owner.engine.e_mana -= w_manaCost * statics.timingTick;
						}
					}
					tData = null;
				}
			}
			// A frame without a hit still costs half a tick's mana and releases the sound and the
			// borrowed group.
			if(!tReturn)
			{
				owner.engine.e_mana -= w_manaCost * statics.timingTick * 0.5f;
				if(super.currentSound != null)
				{
					super.currentSound.stop();
					super.currentSound = null;
				}
				if(w_bool)
				{
					w_bool = false;
					statics.parent.gGlobalNonColl.removeObject(shotGroup);
					((WTContainer)shotGroup).detach();
					((WTContainer)shotGroup).setCollisionBox(-1f, 1f, -1f, 1f, -1f, 1f);
					statics.parent.common.putGroup(shotGroup);
					shotGroup = null;
				}
				w_lastTarget = -1;
			}
			break;
		}

		case 201:
			// Ammo items spend one unit per successful use and do nothing at zero ammo.
			if(super.itemId.ammo > 0)
			{
				super.itemId.ammo--;
				tFloat = owner.heading;
				statics.parent.sounds.playSound(soundFile1);
				// Direction comes from the owner's heading via trig.sin and trig.cos, not from the
				// direction argument.
				w_tVec.x = trig.sin(tFloat);
				w_tVec.z = trig.cos(tFloat);
				w_tVec.Normalize();
				MathMethods.ScaleVector(w_tVec, w_velocity + owner.setVel, w_tVec);
				MathMethods.VectorSum(owner.velVector, w_tVec, w_tVec);
				WSP_Missile msl = (WSP_Missile)statics.parent.common.getItem(super.itemId.id);
								// Launched with no target, so it flies along the launch vector.
								msl.init(owner.position, owner.heading, w_tVec, w_velocity, null, statics.parent.common.w_mine);
				msl.spawnerID = owner.id;
				msl.team = owner.team;
				msl.damageOutput = w_damage;
				statics.parent.gameWeaponsList.add(msl);
				tReturn = true;
				msl = null;
			}
			break;
		case 202:
			if(super.itemId.ammo > 0)
			{
				statics.parent.sounds.playSound(soundFile1);
				super.itemId.ammo--;
				w_tVec.x = trig.sin(owner.heading);
				w_tVec.z = trig.cos(owner.heading);
				w_tVec.Normalize();
				// Unlike 201, the owner's velocity is not added; the missile gets the target
				// passed in together with turn, lifetime and lock settings.
				MathMethods.ScaleVector(w_tVec, w_velocity, w_tVec);
				WSP_Missile msl = (WSP_Missile)statics.parent.common.getItem(super.itemId.id);
								msl.init(owner.position, owner.heading, w_tVec, w_velocity, target, statics.parent.common.w_mine);
				msl.spawnerID = owner.id;
				msl.team = owner.team;
				msl.damageOutput = w_damage;
				msl.collisionCheckMask = owner.childCollisionCheckMask;
				msl.suggestedTurnVel = 100f;
				msl.timeToLive = 6f;
				msl.lockTime = -1f;
				msl.maxLockTime = 1f;
				statics.parent.gameWeaponsList.add(msl);
				tReturn = true;
				msl = null;
			}
			break;
		case 203:
			if(super.itemId.ammo > 0)
			{
				// A whole burst costs one ammo unit.
				super.itemId.ammo--;
				w_remaining = 0;
				while(w_remaining < burstQuantity)
				{
					// spread the burst evenly over 16 degrees around the heading
					tFloat = owner.heading - 8f + 16f * (w_remaining / (burstQuantity - 1f));
					statics.parent.sounds.playSound(soundFile1);
					w_tVec.x = trig.sin(tFloat);
					w_tVec.z = trig.cos(tFloat);
					w_tVec.Normalize();
					MathMethods.ScaleVector(w_tVec, w_velocity + owner.setVel, w_tVec);
					MathMethods.VectorSum(owner.velVector, w_tVec, w_tVec);
					WSP_Missile msl = (WSP_Missile)statics.parent.common.getItem(super.itemId.id);
					msl.init(owner.position, tFloat, w_tVec, w_velocity, target, statics.parent.common.w_mine, 0.9f, owner.childCollisionCheckMask);
					msl.spawnerID = owner.id;
					msl.team = owner.team;
					msl.damageOutput = w_damage;
					statics.parent.gameWeaponsList.add(msl);
					tReturn = true;
					w_remaining++;
				}
			}
			break;
		case 204:
			if(super.itemId.ammo > 0)
			{
				super.itemId.ammo--;
				w_remaining = 0;
				while(w_remaining < burstQuantity)
				{
					statics.parent.sounds.playSound(soundFile1);
					// Each missile gets a random heading from 0 to 360 while its velocity still
					// points along the owner's heading.
					tFloat = (float)Math.random() * 360f;
					w_tVec.x = trig.sin(owner.heading);
					w_tVec.z = trig.cos(owner.heading);
					w_tVec.Normalize();
					MathMethods.ScaleVector(w_tVec, w_velocity, w_tVec);
					WSP_Missile msl = (WSP_Missile)statics.parent.common.getItem(super.itemId.id);
					msl.init(owner.position, tFloat, w_tVec, w_velocity, target, statics.parent.common.w_mine);
					msl.collisionCheckMask = owner.childCollisionCheckMask;
					msl.spawnerID = owner.id;
					msl.team = owner.team;
					msl.damageOutput = w_damage;
					msl.suggestedTurnVel = 100f;
					msl.timeToLive = 10f;
					msl.lockTime = -1f;
					msl.maxLockTime = 1f;
					statics.parent.gameWeaponsList.add(msl);
					tReturn = true;
					w_remaining++;
				}
			}
			break;
		case 206:
			if(super.itemId.ammo > 0)
			{
				try
				{
					statics.parent.sounds.playSound(soundFile1);
					super.itemId.ammo--;
					WSP_Mortar mortar = (WSP_Mortar)statics.parent.common.getItem(super.itemId.id);
					// The mortar is aimed at the current mouse world position and carries the
					// warhead, whose damage and range are then set from this weapon.
					mortar.init(owner.position, statics.mouseWorldPos, warhead, 2f);
					mortar.primaryWeapon.w_damage = w_damage;
					mortar.primaryWeapon.w_range = w_range;
					mortar.spawnerID = owner.id;
					mortar.team = owner.team;
					mortar.damageOutput = w_damage;
					statics.parent.gameWeaponsList.add(mortar);
					tReturn = true;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
		case 207:
			if(super.itemId.ammo > 0)
			{
				super.itemId.ammo--;
				WSP_Mine mine = (WSP_Mine)statics.parent.common.getItem(super.itemId.id);
				// The mine is dropped at the owner's position with the owner's velocity and team,
				// and gets spawnerID -1.
				mine.init(owner.position, owner.heading, owner.velVector, warhead, 30f, owner.team);
				mine.primaryWeapon.w_damage = w_damage;
				mine.primaryWeapon.w_range = w_range;
				mine.spawnerID = -1;
				mine.damageOutput = w_damage;
				statics.parent.gameWeaponsList.add(mine);
				tReturn = true;
				statics.parent.sounds.playSound(soundFile1);
			}
			break;
		case 208:
			if(super.itemId.ammo > 0)
			{
				try
				{
					statics.parent.sounds.playSound(soundFile1);
					super.itemId.ammo--;
					w_tVec.x = trig.sin(owner.heading);
					w_tVec.z = trig.cos(owner.heading);
					w_tVec.Normalize();
					MathMethods.ScaleVector(w_tVec, w_velocity, w_tVec);
					WSP_Missile msl = (WSP_Missile)statics.parent.common.getItem(super.itemId.id);
					msl.init(owner.position, owner.heading, w_tVec, w_velocity, null, warhead);
					msl.primaryWeapon.w_damage = w_damage;
					msl.primaryWeapon.w_range = w_range;
					msl.spawnerID = owner.id;
					msl.team = owner.team;
					msl.damageOutput = w_damage;
					// Minimum and maximum engine speed are both pinned to w_velocity, so the
					// missile flies at constant speed for up to 15 time units.
					msl.timeToLive = 15f;
					msl.engine.e_maxVel = w_velocity;
					msl.engine.e_minVel = w_velocity;
					statics.parent.gameWeaponsList.add(msl);
					tReturn = true;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
		case 209:
			try
			{
				// too close to the respawn point to open a portal
				if(MathMethods.SquaredDistanceBetweenXZ(owner.position, owner.respawnPoint) < 2500f)
				{
					// Shows the scripted error text on the HUD and uses no ammo; 2500 is the
					// squared distance, i.e. 50 units.
					statics.parent.Camera.shipHud.out(statics.messageScript.getScriptSetting("/tporterror"));
					break;
				}
				// Opening a portal also requires player control to be active.
				if(super.itemId.ammo > 0 && statics.parent.playerControl)
				{
					super.itemId.ammo--;
					try
					{
						// One portal trigger at the respawn point is kept on parent and reused;
						// its previous partner is flagged for removal before relinking.
						if(statics.parent.trgTownPortal == null)
						{
							statics.parent.trgTownPortal = new Trigger(owner.respawnPoint);
							statics.parent.trgTownPortal.name = "town portal TRIGGER";
						}
						else
						{
							if(statics.parent.trgTownPortal.target != null)
							{
								statics.parent.trgTownPortal.target.killme = true;
								statics.parent.trgTownPortal.target.deleteMe = true;
								statics.parent.trgTownPortal.target = null;
							}
							statics.parent.trgTownPortal.position.setTo(owner.respawnPoint);
						}
						statics.parent.gameWeaponsList.add(statics.parent.trgTownPortal);
						// The second portal is created at the owner's current position.
						Trigger outerPortal = new Trigger(owner.position);
						outerPortal.name = "outer portal TRIGGER";
						statics.parent.gameWeaponsList.add(outerPortal);
						// Both ends start a teleport when something comes within 20 units; the
						// respawn end also destroys its target and has a reshoot delay of 1.
						outerPortal.triggerAction = outerPortal.ta_teleportStart;
						outerPortal.activationRange = 20f;
						statics.parent.trgTownPortal.triggerAction = statics.parent.trgTownPortal.ta_teleportStart;
						statics.parent.trgTownPortal.activationRange = 20f;
						statics.parent.trgTownPortal.bDestroyTeleportTarget = true;
						statics.parent.trgTownPortal.pressed = true;
						statics.parent.trgTownPortal.reshootDelay = 1f;
						// link both portals to each other
						statics.parent.trgTownPortal.target = outerPortal;
						outerPortal.target = statics.parent.trgTownPortal;
						statics.parent.trgTownPortal.initialized = true;
						outerPortal.initialized = true;
						statics.parent.trgTownPortal.loopAction = false;
						outerPortal.loopAction = false;
						try
						{
							// Both portals share the teleport sound setting, which is loaded if
							// the script provides one.
							statics.parent.trgTownPortal.sSoundHeader = statics.darkScript.getScriptSetting("/Sounds/Effects/teleport");
							if(statics.parent.trgTownPortal.sSoundHeader != null)
								statics.parent.sounds.loadSound(statics.parent.trgTownPortal.sSoundHeader);
							outerPortal.sSoundHeader = statics.parent.trgTownPortal.sSoundHeader;
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						// Any previous portal effect is flagged for removal before a new one is
						// spawned and set spinning at 1080 about y.
						if(statics.parent.prtTownPortalEnd != null)
							statics.parent.prtTownPortalEnd.killme = true;
						statics.parent.prtTownPortalEnd = fx_GravitonParticle.spawn(statics.parent.common.s_fx_Gravitons, outerPortal.position, 24f, statics.parent.common.b_flashBitmap, 2, 2, 4f, true);
						if(statics.parent.prtTownPortalEnd != null)
						{
							statics.parent.prtTownPortalEnd.bLookatCam = false;
							((WTContainer)statics.parent.prtTownPortalEnd.container).setAbsoluteOrientationVector(0f, 1f, 0f, 0f, 0f, -1f);
							((WTContainer)statics.parent.prtTownPortalEnd.container).setConstantRotation(0f, 1f, 0f, 1080f);
						}
						else statics.alert("portal end anim is null");
						if(statics.parent.prtTownPortal != null)
							statics.parent.prtTownPortal.killme = true;
						statics.parent.prtTownPortal = fx_GravitonParticle.spawn(statics.parent.common.s_fx_Gravitons, owner.respawnPoint, 24f, statics.parent.common.b_flashBitmap, 2, 2, 4f, true);
						if(statics.parent.prtTownPortal != null)
						{
							statics.parent.prtTownPortal.bLookatCam = false;
							((WTContainer)statics.parent.prtTownPortal.container).setAbsoluteOrientationVector(0f, 1f, 0f, 0f, 0f, -1f);
							((WTContainer)statics.parent.prtTownPortal.container).setConstantRotation(0f, 1f, 0f, 1080f);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			break;
		case 210:
			try
			{
				// Healing uses ammo only when the owner has a hull and is below maximum hit
				// points.
				if(owner.hull != null && super.itemId.ammo > 0 && owner.hull.h_hp < owner.hull.h_maxHp)
				{
					super.itemId.ammo--;
					tReturn = true;
					// Adds w_damage hit points capped at the maximum, e.g. 90 of 100 plus 20 gives
					// 100.
					owner.hull.h_hp += w_damage;
					if(owner.hull.h_hp > owner.hull.h_maxHp)
						owner.hull.h_hp = owner.hull.h_maxHp;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			break;
		case 301:
			// Deals the owner's own damageOutput to the target, then flags the owner for removal.
			if(target != null)
				target.hitFor(owner.damageOutput);
			owner.killme = true;
			tReturn = true;
			break;
		case 303:
			// Area damage of w_damage within w_range around the owner, with an expanding ring
			// effect, after which the owner is removed.
			fx_explosion.doDamage(owner.position, w_range, 2018, w_damage);
			fx_GravitonParticle.spawnExpRing(owner.position, w_range);
			owner.killme = true;
			tReturn = true;
			break;
		case 708:
		case 718:
		case 728:
		case 738:
		case 748:
		case 758:
		{
			// The bolt needs a live target within w_range on the ground plane (squared, e.g. range
			// 30 allows under 900), a tick's mana, and no terrain between the two, signalled by
			// -1.
			if(target != null && !target.isdead && !target.killme
				&& owner.engine.e_mana >= w_manaCost * statics.timingTick
				&& MathMethods.SquaredDistanceBetweenXZ(target.position, owner.position) < w_range * w_range
				&& CollisionFunctions.checkLandscape(owner.position, target.position, 5f) == -1)
			{
				if(!w_bool)
				{
					w_bool = true;
					if(shotGroup == null)
						shotGroup = statics.parent.common.getGroup();
					else statics.alert("Hey! x08 shotgroup already existed");
					((WTObject)shotGroup).setName("lightning shotGroup");
					((WTContainer)shotGroup).attach(shotModel);
					((WTContainer)shotGroup).setCollisionBox(-6f, 6f, -0.5f, 0.5f, -6f, 6f);
					statics.parent.gGlobalNonColl.addObject(shotGroup);
				}
				super.currentSound = statics.parent.sounds.playSound(super.currentSound, soundFile1, 1);
				tXYZ.setTo(target.position);
				target.hitFor((int)(w_damage * statics.timingTick));
				w_textureOffset += 2.0f * statics.timingTick;
				if(w_textureOffset > 1f)
					w_textureOffset = 0.0f;
				shotModel.setPatchAreaUV(0, 0, 1, 11, 0.0f, w_textureOffset, 1.0f, 1.0f + w_textureOffset);
				MathMethods.VectorDifference(target.position, owner.position, w_tVec);
				((WTContainer)shotGroup).setAbsoluteScale(1.0f, 1.0f, w_tVec.Length());
				// The midpoint is written to tXYZ, so owner.position itself is left unchanged
				// here.
				MathMethods.AddScaled(owner.position, w_tVec, 0.5f, tXYZ);
				((WTContainer)shotGroup).setPosition(tXYZ.x, tXYZ.y, tXYZ.z);
				if(w_lastTarget == target.id)
				{
					// Only rows 1 to 8 jitter and only rows 1 to 10 are rebuilt, so row 0 keeps
					// its stored offset.
					for(int ii = 1; ii < 9; ii++)
					{
						w_lightningoffsets[ii] += (float)Math.random() * 0.2f - 0.1f;
						if(Math.random() < 0.1)
							w_lightningoffsets[ii] *= -1f;
						shotModel.setPatchPtPos(0, ii, w_lightningoffsets[ii] - w_lightningHalfWidth, 0f, 0.5f - ii * 0.1f);
						shotModel.setPatchPtPos(1, ii, w_lightningoffsets[ii] + w_lightningHalfWidth, 0f, 0.5f - ii * 0.1f);
					}
				}
				else
				{
					for(int ii = 1; ii < 11; ii++)
					{
						w_lightningoffsets[ii] = (float)Math.random() * 1.0f - 0.5f;
						shotModel.setPatchPtPos(0, ii, w_lightningoffsets[ii] - w_lightningHalfWidth, 0f, 0.5f - ii * 0.1f);
						shotModel.setPatchPtPos(1, ii, w_lightningoffsets[ii] + w_lightningHalfWidth, 0f, 0.5f - ii * 0.1f);
					}
					w_lightningoffsets[10] = 0f;
				}
				// The target is remembered after every hit, so the next frame on the same target
				// jitters instead of rebuilding.
				w_lastTarget = target.id;
				((WTContainer)shotGroup).setOrientationVector(w_tVec.x, w_tVec.y, w_tVec.z, 0f, 1f, 0f);
				tReturn = true;
				owner.engine.e_mana -= w_manaCost * statics.timingTick;
				break;
			}
			if(super.currentSound != null)
			{
				super.currentSound.stop();
				super.currentSound = null;
			}
			if(w_bool)
			{
				w_bool = false;
				statics.parent.gGlobalNonColl.removeObject(shotGroup);
				((WTContainer)shotGroup).detach();
				statics.parent.common.putGroup(shotGroup);
				((WTContainer)shotGroup).setCollisionBox(-1f, 1f, -1f, 1f, -1f, 1f);
				shotGroup = null;
			}
			tReturn = false;
			break;
		}
		case 715:
			try
			{
				// spawn a mini bonker map object that runs off along the heading
				if(!forceFire)
				{
					// Creates a map object from the MiniBonker script on the patch under the
					// origin, positioned relative to that patch and given a random name suffix.
					String objScript = "/Objects/MiniBonker";
					TMAPOBJECT mapObj = statics.parent.Ground.getmapobj();
					mapObj.init(statics.amap);
					TMAPPATCH patch = statics.amap.patchList[statics.amap.GetPatchId(origin)];
					MathMethods.VectorDifference(origin, patch.Position, mapObj.Position);
					mapObj.Rotation.y = heading;
					mapObj.name = "minibonker" + (float)Math.random();
					mapObj.BBoxMin.setTo(-1f, -1f, -1f);
					mapObj.BBoxMax.setTo(1f, 1f, 1f);
					// After creation objRef holds the live object, which is launched at speed 30
					// along the heading and made non-solid for 1 time unit.
					statics.parent.CreateObject2(mapObj, statics.mapScript, objScript, true, patch.Position);
					try
					{
						if(mapObj.objRef != null)
						{
							object bonk = mapObj.objRef;
							bonk.setVel = 30f;
							bonk.heading = mapObj.Rotation.y;
							bonk.velVector.setTo(trig.sin(bonk.heading), 0f, trig.cos(bonk.heading));
							MathMethods.ScaleVector(bonk.velVector, 30f, bonk.velVector);
							bonk.solid = false;
							bonk.isHit = true;
							bonk.fSolidTimeout = 1f;
							statics.parent.vSolidCheckList.addElement(bonk);
							tReturn = true;
							// w_range is reused here as the object's lifetime.
							bonk.timeToLive = w_range;
							if(bonk instanceof nmeBonker)
							{
								nmeBonker bonker = (nmeBonker)bonk;
								bonker.bonkDamage = w_damage;
								bonker.damageOutput = w_damage;
								bonker.bVolatile = true;
							}
						}
						// The map object is added to the patch only if nothing above in this block
						// threw.
						patch.AddObject(mapObj);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					mapObj.Id = -1;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			break;
		case 719:
		case 729:
		case 739:
		{
			if(target != null && !target.isdead && !target.killme
				&& MathMethods.SquaredDistanceBetweenXZ(target.position, owner.position) < w_range * w_range)
			{
				tReturn = false;
				super.currentSound = statics.parent.sounds.playSound(super.currentSound, soundFile1, 1);
				tXYZ.setTo(target.position);
				// The gas end point lies 15 units beyond the target along the owner-to-target
				// direction.
				XYZ_Vector gasEnd = new XYZ_Vector(target.position);
				MathMethods.VectorDifference(gasEnd, owner.position, tVector);
				tVector.Normalize();
				MathMethods.AddScaled(gasEnd, tVector, 15f, gasEnd);
				switch(super.itemId.id)
				{
				case 719:
					// push the target away on the ground plane
					target.hitFor((int)(w_damage * statics.timingTick));
					// Pushes the target away at 50 units per second of tick while keeping its
					// vertical velocity.
					tFloat = target.velVector.y;
					MathMethods.AddScaled(target.velVector, tVector, 50f * statics.timingTick, target.velVector);
					target.velVector.y = tFloat;
					break;
				case 729:
					tVector.Reset();
					// Scales the target's velocity by 0.5 × timingTick each frame, e.g. tick 0.05
					// leaves 2.5% of it.
					MathMethods.ScaleVector(target.velVector, 0.5f * statics.timingTick, target.velVector);
					break;
				case 739:
					// Drains shield by damage × the enemy damage multiplier × tick, only while the
					// shield holds more than that amount.
					tFloat = w_damage * statics.parent.fNMEDamageMultiplier * statics.timingTick;
					if(target.shield.s_shieldHp > tFloat)
						target.shield.s_shieldHp -= tFloat;
					break;
				}
				// spawn a gas particle every other frame
				w_bool = !w_bool;
				if(w_bool)
					fx_GravitonParticle.spawn(statics.parent.common.s_fx_Gravitons, owner.position, gasEnd,
						(float)Math.random() * 4f + 4f, statics.parent.common.getb_poisongasParticle(),
						(float)Math.random() * 14f + 12f, 0f, 5f, 2, 2,
						(float)Math.random() * 10f + 10f).thePlane.setMaterial(cR, cG, cB, 0f, 0, 0, 0);
				tReturn = true;
				owner.engine.e_mana -= w_manaCost * statics.timingTick;
				break;
			}
			if(super.currentSound != null)
			{
				super.currentSound.stop();
				super.currentSound = null;
			}
			tReturn = false;
			break;
		}
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Drops the collision result so it isn't held between calls.
		tColl = null;
		return tReturn;
	}

	/**
	 * Returns 1 when stats are already applied, absent, or applied now; returns 0 only when stats
	 * exist but are not valid, which makes doFire refuse to fire.
	 */
	public int applyStats()
	{
		if(super.statsApplied)
			return 1;
		if(super.stats == null)
			return 1;
		if(super.stats.b_valid)
		{
		w_fireInterval = (long)super.stats.f_del;
		w_damage = super.stats.i_dmg;
		w_manaCost = (int)super.stats.f_energy;
		w_range = super.stats.f_range;
		w_velocity = super.stats.f_maxvel;
		soundFile1 = super.stats.s_sound1;
		soundFile2 = super.stats.s_sound2;
		cR = super.stats.i_R;
		cG = super.stats.i_G;
		cB = super.stats.i_B;
		// Marked applied before the power and sound steps, so later calls return at once even if
		// those steps throw.
		super.statsApplied = true;
		w_maxPower = super.stats.f_hp;
		// Both sound files are loaded here so the first shot doesn't have to load them.
		statics.parent.sounds.loadSound(soundFile1);
		statics.parent.sounds.loadSound(soundFile2);
		// Patch-based beam and lightning ids re-tint their existing model, since the constructor
		// may have set the material before the colour came from stats.
		switch(super.itemId.id)
		{
		case 102:
		case 108:
		case 702:
		case 708:
		case 712:
		case 718:
		case 722:
		case 728:
		case 732:
		case 738:
		case 742:
		case 748:
		case 752:
		case 758:
			if(shotModel != null)
				shotModel.setMaterial(cR, cG, cB, 0f, 0, 0, 0);
		break;
		}
		return 1;
		}
		return 0;
	}

	/**
	 * Called per frame; only ids 103 and 204 do anything.
	 */
	public void update()
	{
		switch(super.itemId.id)
		{
		case 103:
		{
			// Flips the flame's visibility on each call while the weapon is firing, giving a
			// flicker.
			if(w_bool && grpFlame != null)
			{
				((WTContainer)grpFlame).setVisible( bLightOn = !bLightOn );
			}
			break;
		}
		case 204:
		{
			// While a fired child lives, fadeTime is held at -1; once it dies or is removed, the
			// count resets and a one-unit countdown starts.
			if(spec_firedCount > 0)
			{
				if(child != null && !child.isdead && !child.killme)
				{
					fadeTime = -1f;
				}
				else
				{
					spec_firedCount = 0;
					child = null;
					fadeTime = 1;
				}
			}
			if(fadeTime > 0)
			{
				// Counts down by timingTick, e.g. 0.25 per frame reaches 0 after four frames, then
				// points the camera back at the player's ship.
				fadeTime -= statics.timingTick;
				if(fadeTime <= 0)
				{
					statics.parent.Camera.setTarget(statics.parent.Ship);
					break;
				}
			}
			break;
		}
		}
	}

	/**
	 * Same interval test as fire without forceFire, with no side effects.
	 */
	public boolean checkFire()
	{
		if(w_lastFire + w_fireInterval >= statics.currentTime)
			return false;
		return true;
	}

	/**
	 * Detaches the flash light and the shot group from the scene and stops any looping sound
	 * before the base class cleans up.
	 */
	public void delete()
	{
		if(grpFlame != null && lgtFlash != null)
			grpFlame.removeObject(lgtFlash);
		grpFlame = null;
		if(shotGroup != null)
		{
			statics.parent.gGlobalNonColl.removeObject(shotGroup);
			((WTContainer)shotGroup).detach();
			shotGroup = null;
		}
		if(super.currentSound != null)
		{
			super.currentSound.stop();
			super.currentSound = null;
		}
		tData = null;
		child = null;
		warhead = null;
		tColl = null;
		shotModel = null;
		super.delete();
	}

	/**
	 * Forced fire with no origin or direction, while the interval still applies; ids such as 301
	 * and 303 read only owner and target.
	 */
	boolean fire(object owner, object target)
	{
		tReturn = false;
		if(w_lastFire + w_fireInterval < statics.currentTime)
		{
			tReturn = doFire(owner, true, null, 0, null, target);
			if(tReturn)
				w_lastFire = statics.currentTime;
		}
		return tReturn;
	}

	/**
	 * Builds a unit heading vector and a copy of the owner's position in the scratch vectors, so
	 * the in-place changes doFire makes to origin and direction never touch owner.position.
	 */
	boolean fire(object owner, object target, boolean forceFire)
	{
		tVector.setTo(trig.sin(owner.heading), 0, trig.cos(owner.heading));
		tVector2.setTo(owner.position);
		return fire(owner, forceFire, tVector2, owner.heading, tVector, target);
	}
}
