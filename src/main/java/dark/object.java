/*
 * Abstract base for every in-world game object: it owns position, heading, velocity, hit points or
 * shield/engine/hull items, and the scene-graph group, actor, model or BSP that shows it.
 * Rendering objects come from shared pools in statics.parent.common and must be returned through
 * ReleaseActor, ChangeVisibleState(…, 0) or delete. Each frame update() steers velocity toward
 * heading and setVel, then moves the object in halving time slices against the heightmap, the
 * player ship, objects in the current and neighbouring terrain patches, and finally scene-graph
 * geometry. Hits adjust velocity and call doHitStuff both ways, which feeds hitFor and sets
 * killme.
 */
package dark;

import terrain.TMAPOBJECT;
import terrain.TMAPOBJECTDELETECALLBACK;
import terrain.TMAPPATCH;
import terrain.TVISIBLECALLBACK;

import util.XYZ_Vector;

import wildtangent.webdriver.WTActor;
import wildtangent.webdriver.WTCollisionInfo;
import wildtangent.webdriver.WTConstants;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTObject;

public abstract class object extends statics implements WTConstants,  TMAPOBJECTDELETECALLBACK, TVISIBLECALLBACK
{
	
	/**
	 * Terrain delete callback; does nothing here, so subclasses that need cleanup when the terrain
	 * drops them must override it.
	 */
	@Override
	public void ObjectDelete(TMAPOBJECT tobj){
		
	}
	
	/**************************************************************************************/
	public final boolean LoadBSP(){
		try{
			// With no BSP, or once loaded, this returns at once, so the setup below runs at most
			// once per successful load.
			if (tBSPRef == null || b_loaded)
				return b_loaded;
			
			b_loaded = tBSPRef.isLoadedWithChildren();
			if (b_loaded)
			{//setup collision
				// Only direct children of the "Default" group are visited; a missing group throws
				// and is caught by the inner handler, skipping collision setup but still marking
				// the object as a loaded BSP.
				WTGroup tg = (WTGroup)tBSPRef.getObjectByName("Default");
				try{
					for (int t_count = 0, t_to = tg.getChildCount();t_count<t_to;t_count++){
						WTGroup tg2 = null;
						WTObject to = tg.getChildByIndex(t_count);
						// Children of object type 54 are handled as groups; every other child
						// keeps its collision mask.
						switch(to.getObjectType()){
							case 54://group
								tg2 = (WTGroup)to;
								// Groups whose name starts with "clip" keep their collision, while
								// all other groups get mask 0, so collision tests hit only the
								// clip geometry.
								if (tg2.getName().startsWith("clip"))
									continue;
								tg2.setCollisionMask(0);
								tg2 = null;
								break;
						}
						to = null;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				// From here on update() runs collision checks through the container rather than an
				// actor.
				usesActor = false;
				bIsBSP = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return b_loaded;
	}
	/**************************************************************************************/
	//doHitStuff - applies this object's damage to the target
	public void doHitStuff(object target){
		// Damage lands when teams differ, or on same-team targets whose mask has bit 0x20 or 0x40
		// set; those targets take one extra point, e.g. damageOutput 10 deals 11.
		if (target.team != team || (target.collisionMask & 0x60) > 0){
			target.hitFor((target.collisionMask & 0x60) > 0 ? damageOutput+1: damageOutput);
			// Any positive fHarmTouch adds a second hit of 100000, far more than normal damage, so
			// contact with such objects is meant to kill.
			if (fHarmTouch > 0)
				target.hitFor(100000.0f);
		}
	}
	/**************************************************************************************/
	public float headingTo(XYZ_Vector target){
		// atan2(dx, dz) gives 0 degrees along +z and 90 along +x, the same x-from-sin, z-from-cos
		// layout that update() uses to turn heading into velocity.
		return MathMethods.radiansToDegrees((float)Math.atan2(target.x - position.x , target.z - position.z));
	}
	
	/**
	 * Returns the signed turn in degrees with the shortest way round, in the range -180 to 180 for
	 * headings kept in 0 to 360.
	 */
	public float turnTo(float startHeading, float targetHeading){
		// Example: start 10, target 350 gives 340, over 180, so the result is -20; start 350,
		// target 10 gives -340, so the result is +20.
		if (targetHeading - startHeading > 180) 
			return targetHeading - startHeading - 360;
		else if (targetHeading - startHeading < -180) 
			return targetHeading - startHeading + 360;
		return targetHeading - startHeading;
	}
	
	//##########################################################################DATA
	static int selfCounter;
	int iParentListID;//for quick removal from a List object
	
	//these two variables are created so that each object is unique:
	int id;
	String name;
	
	String mapScriptHeader;
	
	String actorPath;//path of the actor
	
	protected fx_shadow theShadow;
	protected boolean bShadow;
	
	/**
	 * Set by LoadBSP once the BSP geometry has loaded.
	 */
	boolean bIsBSP;
	
	/**
	 * Set to 1 on every collision in update() and counted down by the timing tick while the object
	 * is under control.
	 */
	float fSolidTimeout;
	
	public int inventoryFlags;//contents of object, merged into the player ship on destruct
	int trigLink;//if object is part of a trigger, a positive id designates which trigger
	
	/**
	 * Team 3 is treated as invulnerable by hitFor.
	 */
	int team;//factions used for collision testing, combat
	
	/**
	 * Neighbour links for an intrusive list; delete clears both.
	 */
	object p_next;
	object p_prev;
	
	/**
	 * Chooses whether update() asks the actor or the container for scene-graph collision.
	 */
	boolean usesActor;
	/**
	 * b_isLoading and b_loaded drive the two-phase actor load in LoadActor: start a load, then
	 * poll until it finishes.
	 */
	boolean b_isLoading;
	boolean b_loaded;
	WTActor actor;//THE actor for this object
	WTModel theModel;
	public WTGroup container;
	/**
	 * Root of a loaded BSP file; non-null only after the second initResources overload reads such
	 * a file.
	 */
	WTGroup tBSPRef;
	
	public XYZ_Vector position;
	/**
	 * Velocity per unit of statics.timingTick; position moves by velVector times the time slice.
	 */
	XYZ_Vector velVector;
	boolean useGravity;
	/**
	 * Target speed along heading; update() pulls velVector toward it instead of setting it
	 * outright.
	 */
	float setVel;
	float heading;
	float radius;
	boolean mobile;
	boolean useItems;
	boolean deleteMe;
	
	/**
	 * Scratch float reused for the blend factor and a dot product in update().
	 */
	float tFloat;
	
	float[] scaling;//scale for actor
	
	/**
	 * positionSavedY and velVecSavedY hold the height of an object with no vertical speed across
	 * the collision loop; 0 in positionSavedY means nothing is saved.
	 */
	float positionSavedY;
	float velVecSavedY;
	
	/**
	 * While positive, the object ignores steering; each hit resets it to 0.4.
	 */
	float fControllessTimer;
	
	float fExplosionRingRadius;//if object explodes, this determines how far the blast spreads
	
	float hp;//hit points
	
	int spawnerID;
	int damageOutput;
	/**
	 * collisionMask is what this object is; collisionCheckMask is what it tests against. A pair is
	 * tested only when they share a bit.
	 */
	int collisionMask;
	int collisionCheckMask;
	int childCollisionCheckMask;
	int collisionCheckType;//0-pass through, 1-sphere collision to weapons and ship, 2-sphere to ship only 3-box check, 4-boss check
	
	/**
	 * Object struck in the current collision step; null means terrain, map edge or nothing, and it
	 * is cleared at the end of update().
	 */
	object hitObj;
	boolean solid;
	boolean bForceCollCheck;
	/**
	 * True when collision is forced on a standing object, so PatchCollision uses the cheap sphere
	 * test without motion.
	 */
	boolean bSimpleCollCheck;
	Object tData;
	/**
	 * Number of time-slice passes in the last collision loop; update() reads it to flag objects
	 * that keep colliding.
	 */
	private int iCollisionCounter;
	private float tslice;
	
	
	XYZ_Vector respawnPoint;
	/**
	 * scratch1 holds the proposed next position; nVelocity, cNormal and cPosition receive
	 * collision velocity, surface normal and contact point, and other objects read them during
	 * pair tests.
	 */
	XYZ_Vector scratch1;
	XYZ_Vector nVelocity;
	XYZ_Vector cNormal;
	XYZ_Vector cPosition;
	WTCollisionInfo cInfo;
	TMAPPATCH sPatch;
	/**
	 * Terrain entry being tested in PatchCollision; its box is shifted into world space only for
	 * the duration of one test.
	 */
	private TMAPOBJECT tObj;
	I_Weapon primaryWeapon;
	public I_Shield shield;
	public I_Engine engine;
	public I_Hull hull;
	
	//control data, all subclasses calling functions from this class should monitor this data where applicable, in particular: projectiles
	boolean isHit;
	boolean bPatchIsHit;
	boolean isPositioned;
	boolean updateable;
	boolean killme;
	boolean isdead;
	
	/**
	 * Counted down by statics.timingTick in update(); zero or negative means no time limit.
	 */
	float timeToLive;//if set to a positive value upon creation, the object will die and .killme set to true when this value reaches 0
	
	float fHarmTouch;//for contact damage
	
	/**
	 * Not read by any method in this class.
	 */
	private float xoff, zoff, angle2;
	
	boolean bUseGroup;
	
	/**
	 * Bare form: mobile, useItems and bUseGroup stay false and radius 0, so the object never moves
	 * in update() and ChangeVisibleState will not build a group for it.
	 */
	public object(){
		
		id = selfCounter++;
		
		name = "barebones object";
		
		position = new XYZ_Vector();
		updateable = true;
		solid = true;
		
		scratch1 = new XYZ_Vector();
		nVelocity = new XYZ_Vector();
		cNormal = new XYZ_Vector();
		cPosition = new XYZ_Vector();
		respawnPoint = new XYZ_Vector();
		velVector = new XYZ_Vector();
		
	}
	
	/**
	 * Sets both the current spot and the respawn point to target; the vectors are copied, not
	 * shared.
	 */
	public object(XYZ_Vector target){
		this();
		position.setTo(target);
		respawnPoint.setTo(target);
	}
	
	/**
	 * Same as the three-argument form with shield, engine and hull created.
	 */
	public object(XYZ_Vector target, float headingToFace){
		this(target,headingToFace,true);
	}
	
	/**
	 * Does not chain to the no-argument constructor, so it builds all its own vectors; a null
	 * target leaves position and respawn point at their defaults.
	 */
	public object(XYZ_Vector target, float headingToFace, boolean setupPrimComponents){
		id = selfCounter++;
		name = "object";
		
		useItems = setupPrimComponents;
		
		heading = headingToFace;
		respawnPoint = new XYZ_Vector();
		position = new XYZ_Vector();
		
		if (target != null){
			respawnPoint.setTo(target);
			position.setTo(target);
		}
		
		velVector = new XYZ_Vector();
		scratch1 = new XYZ_Vector();
		nVelocity = new XYZ_Vector();
		cNormal = new XYZ_Vector();
		cPosition = new XYZ_Vector();
		mobile = true;
		solid = true;
		updateable = true;
		radius = 2.5f;
		// Type 2 means other objects test this one with a sphere; type 1 or 4 is needed for this
		// object's own terrain and object collision in update().
		collisionCheckType = 2;
		bUseGroup = true;
		
		// With items, hitFor and update() use shield, engine and hull instead of hp, so they must
		// exist whenever useItems is true.
		if (useItems){
			shield = new I_Shield(401,false);
			engine = new I_Engine(501,false);
			hull = new I_Hull(601,false);
		}
	}
	
	
	//general functions
	/**************************************************************************************/
	//loads the actor, or polls whether a pending load has finished
	public void LoadActor(){
		try{
			// Polling branch; once loaded, b_isLoading drops so the next call would fetch a fresh
			// actor.
			if (b_isLoading && !b_loaded && actor != null){
				b_loaded = actor.isLoaded();
				b_isLoading = !b_loaded;
				return;
			}
			
			b_isLoading = true;
			b_loaded = false;
			
			// An old actor is taken off the container before it is dropped; this expects container
			// to be non-null whenever an actor exists.
			if (actor != null){
				actor.setUserData("");
				container.removeObject(actor);
				actor.stopMotion();
				actor = null;
			}
			
			actor = statics.parent.common.getActor(actorPath);
			actor.setAbsoluteScale(scaling[0],scaling[1],scaling[2]);
			actor.setUserData(this);
			actor.setCollisionMask(collisionMask);
			actor.setName(actorPath);
			
			// Only mobile objects with a hull get a collision box sized to the hull bounds.
			if (mobile && hull != null)
				actor.setCollisionBox(hull.BBoxMin.x, hull.BBoxMax.x, hull.BBoxMin.y,hull.BBoxMax.y,hull.BBoxMin.z,hull.BBoxMax.z);
		}catch(Exception e){
			// On any failure the flags reset, so the next call starts a new load rather than
			// polling a broken one.
			b_loaded = false;
			b_isLoading = false;
			actor = null;
			e.printStackTrace();
		}
	}
	/**************************************************************************************/
	final boolean PatchCollision(TMAPPATCH patch){//return true if collision found
		bPatchIsHit = false;
		try{
			for (int t_count = 0, t_to = patch.ObjCount;t_count<t_to;t_count++){//check each object in patch
				tObj = patch.ObjectList[t_count];
				hitObj = tObj.objRef;
				// Skips empty slots, itself, objects outside its check mask, and anything it
				// spawned or that spawned it, so shots never hit their own shooter.
				if (hitObj == null || this == hitObj || (hitObj.collisionMask & collisionCheckMask) <= 0 || id == hitObj.spawnerID || hitObj.id == spawnerID) 
					continue;
				
				switch(hitObj.collisionCheckType){
					case 1:
					case 2:
						// Standing objects with forced checks use the static sphere test; moving
						// ones use the swept test over the step.
						if (bSimpleCollCheck){
							if (CollisionFunctions.SimpleSphereCollision(radius, position,hitObj.radius, hitObj.position)){
								bPatchIsHit = true;
								// The normal points from the other object's contact point toward
								// this one's, so bouncing along it pushes the two apart.
								MathMethods.VectorDifference(cPosition, hitObj.cPosition, cNormal);
								cNormal.Normalize();
								// Setting the counter past its end makes the loop stop after the
								// switch's break.
								t_count = t_to+1;
								break;
							}
						}else if (CollisionFunctions.SphereSphereCollision(radius, position, scratch1, hitObj.radius, hitObj.position, hitObj.position, nVelocity, hitObj.nVelocity, cPosition, hitObj.cPosition)){
							bPatchIsHit = true;
							MathMethods.VectorDifference(cPosition, hitObj.cPosition, cNormal);
							cNormal.Normalize();
							t_count = t_to+1;
							break;
						}
						break;
					case 3:
						// The terrain entry stores its box relative to the object, so it is moved
						// to world space for the test and moved back below whether or not it hit.
						MathMethods.VectorSum(hitObj.position, tObj.BBoxMin, tObj.BBoxMin);
						MathMethods.VectorSum(hitObj.position, tObj.BBoxMax, tObj.BBoxMax);
						if (CollisionFunctions.SphereBoxCollision(radius, position, scratch1, tObj.BBoxMin, tObj.BBoxMax, cPosition, cNormal)){
							bPatchIsHit = true;
							t_count = t_to+1;
						}
						
						MathMethods.VectorDifference(tObj.BBoxMin, hitObj.position, tObj.BBoxMin);
						MathMethods.VectorDifference(tObj.BBoxMax, hitObj.position, tObj.BBoxMax);
						break;
					case 4:
						// Type 4 first tests the boss's own sphere; only on a miss are its body
						// parts tested.
						if (CollisionFunctions.SphereSphereCollision(radius, position, scratch1, hitObj.radius, hitObj.position, hitObj.position, nVelocity, hitObj.nVelocity, cPosition, hitObj.cPosition)){
							bPatchIsHit = true;
							MathMethods.VectorDifference(cPosition, hitObj.cPosition, cNormal);
							// The normal is flattened before and after normalising so a boss
							// collision pushes only sideways.
							cNormal.y = 0.0f;
							cNormal.Normalize();
							cNormal.y = 0.0f;
							t_count = t_to+1;

						}else{
							//check every body part of the boss; the last part hit wins
							nmeBoss tBoss = (nmeBoss)hitObj;
							// Bone positions are refreshed first so the parts' spheres match the
							// current pose.
							tBoss.updateChildBonePositions();
							// Parts are tested from index 5 down to 0 and the loop does not stop
							// on a hit, so a lower index overrides a higher one.
							for (int t_count2 = 5; t_count2 >= 0; --t_count2){
								if (tBoss.bodyParts[t_count2] == null || !tBoss.bodyParts[t_count2].isAvailable())
									continue;
								
								if (CollisionFunctions.SphereSphereCollision(radius, position, scratch1, tBoss.bodyParts[t_count2].radius, tBoss.bodyParts[t_count2].vtOldPosition, tBoss.bodyParts[t_count2].position, nVelocity, tBoss.bodyParts[t_count2].nVelocity, cPosition, tBoss.bodyParts[t_count2].cPosition)){
									bPatchIsHit = true;
									hitObj = tBoss.bodyParts[t_count2];
									
									MathMethods.VectorDifference(cPosition, hitObj.cPosition, cNormal);
									cNormal.Normalize();
									t_count = t_to+1;
								}else if (tBoss.bodyParts[t_count2].tube && CollisionFunctions.SphereSphereCollision(radius, position, scratch1, tBoss.bodyParts[t_count2].endBoneObj.radius, tBoss.bodyParts[t_count2].endBoneObj.vtOldPosition, tBoss.bodyParts[t_count2].endBoneObj.position , nVelocity, tBoss.bodyParts[t_count2].endBoneObj.nVelocity, cPosition, tBoss.bodyParts[t_count2].endBoneObj.cPosition)){
									bPatchIsHit = true;
									MathMethods.VectorDifference(cPosition, tBoss.bodyParts[t_count2].endBoneObj.cPosition, cNormal);
									cNormal.Normalize();
									t_count = t_to+1;
									hitObj = tBoss.bodyParts[t_count2].endBoneObj;
								}
							}

							tBoss = null;
						}
						break;
					default:
						break;
				}
				
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
		// Cleared so the scratch reference does not outlive the call.
		tObj = null;
		return bPatchIsHit;
	}
	/**************************************************************************************/
	//change state to visible, invisible or for use with display lists, release all data that isn't needed anymore
	public void ChangeVisibleState(TMAPPATCH targetPatch, TMAPOBJECT targetTerrainObject, int to){
		if (to == 1 || to == 3){//group shouldn't already exist to run this block
			// A group is taken from the shared pool only once; a later show reuses the existing
			// container and just re-parents and repositions it.
			if (bUseGroup && container == null){
				container = statics.parent.common.getGroup();
				container.setName("objStackGroup");
				
				// Unscaled objects get unit scale so a pooled group keeps no scale from its
				// previous owner.
				if (scaling != null)
					container.setAbsoluteScale(scaling[0],scaling[1],scaling[2]);
				else
					container.setAbsoluteScale(1.0f,1.0f,1.0f);
				
				container.setUserData(this);

				container.setConstantRotation(0.0f,1.0f,0.0f, 0.0f);
				container.setCollisionMask(collisionMask);
				
				if (hull != null)
					container.setCollisionBox(hull.BBoxMin.x, hull.BBoxMax.x, hull.BBoxMin.y,hull.BBoxMax.y,hull.BBoxMin.z,hull.BBoxMax.z);

				// An actor is added as a child while a plain model is attached directly; with
				// neither, the group is empty.
				if (actor != null)
					container.addObject(actor);
				else if (this.theModel != null)
					container.attach(theModel);
			}
			
			if (container != null){
				// Inside a patch the position is set absolutely; in the map's object group
				// setPosition is used instead.
				if (targetPatch != null){
					targetPatch.frame.addObject(container);
					container.setAbsolutePosition(position.x,position.y,position.z);
				}
				else{
					targetTerrainObject.ParentMap.gObjects.addObject(container);
					container.setPosition(position.x,position.y,position.z);
				}
				if (bUseGroup)
					container.setOrientation(0.0f, 1.0f, 0.0f, heading);
			}
		}else{
			if (container != null){
				if (targetPatch != null)
					targetPatch.frame.removeObject(container);
				else
					targetTerrainObject.ParentMap.gObjects.removeObject(container);
			}
			// Mode 0 is the full release: shadow, actor and group all go back to their pools, so
			// the object needs new resources before it can be shown again.
			if (to == 0){//run the destructors and delete itself from memory
				if (theShadow != null)
					theShadow.releaseShadow();
				theShadow = null;
				
				ReleaseActor();//release actor for allocation to another object - saves resources
				
				if (bUseGroup && container != null){
					container.detach();
					container.setUserData("");
					statics.parent.common.putGroup(container);
					container = null;
				}
			}
		}
	}
	/**************************************************************************************/
	public void update(){
		if (bShadow)
			doShadow();
		
		if (useItems){
			engine.recharge();
			shield.recharge();
		}
		
		if (timeToLive >0){
			timeToLive -= statics.timingTick;
			if (timeToLive <=0.0f)
				killme = true;
		}
		
		// One correction per frame, so heading stays in range only while it changes by less than
		// 360 degrees per frame.
		if (heading >= 360.0f)
			heading -= 360.0f;
		if (heading < 0.0f)
			heading += 360.0f;
		
		
		if (mobile){
			if (isHit)
				fControllessTimer = .4f;
			
			
			// Steering applies only after the post-hit lockout has run out, so a struck object
			// drifts on its bounce velocity for about 0.4 time units.
			if (fControllessTimer <= 0.0f){
				
				if (fSolidTimeout >= 0)
					fSolidTimeout -= statics.timingTick;
				
				// The hull's mass adjustment scales how fast velocity follows steering.
				if (useItems)
					tFloat = hull.h_massAdjustment * statics.timingTick;
				else
					tFloat = statics.timingTick;
				
				// Each axis moves a fraction tFloat of the way toward its target; for a target of
				// 10 and tFloat 0.1, speed goes 0, 1, 1.9, 2.71 over three ticks.
				velVector.x += (trig.sin(heading) * setVel - velVector.x) * tFloat;
				velVector.z += (trig.cos(heading) * setVel - velVector.z) * tFloat;
				
				// Very small speeds snap to zero so idle objects skip the collision pass below.
				if (velVector.LengthSquared() < 0.05f){
					velVector.Reset();
				}
			}
			else
				fControllessTimer -= statics.timingTick;
			
			isHit = false;
			
			if (useGravity)
				MathMethods.AddScaled(velVector, statics.gravityAccel, statics.timingTick, velVector);
			
			if (bForceCollCheck || !velVector.EqualsZero()){
				// A forced check on a standing object uses the simpler sphere test in
				// PatchCollision.
				if (bForceCollCheck && velVector.EqualsZero())
					bSimpleCollCheck = true;
				else
					bSimpleCollCheck = false;
				
				// Type 0 moves without any test; types 1 and 4 run the sliced collision loop; type
				// 2 and others do not move here at all.
				switch(collisionCheckType){
					case 0:{
						MathMethods.AddScaled(position, velVector, statics.timingTick, position);
						container.setAbsolutePosition(position.x,position.y,position.z);
					}
					
					break;
					case 1: //complex landscape check
					case 4:{
						
						tslice = statics.timingTick;
						
						iCollisionCounter = 0;
						
						//temp limiting of movement on the Y axis if negligible
						if (velVector.y == 0){
							positionSavedY = position.y;
							velVecSavedY = velVector.y;
						}
						else
							positionSavedY = 0;
						
						// Each pass tries to cover the remaining time slice; a hit halves the
						// slice and the loop retries from the corrected state, ending only when a
						// pass moves freely or passes through.
						while(tslice > 0.0f){
							++iCollisionCounter;
							
							isHit = false;
							
							MathMethods.AddScaled(position, velVector, tslice, scratch1);//scratch1 = new position
							
							patchChecks:
							if (iCollisionCounter == 1 && CollisionFunctions.SphereHeightmap(radius, position, scratch1, cNormal, cPosition)){//scratch1 = new position
								isHit = true;
								hitObj = null;
							}else if (!statics.parent.Ship.isdead && (collisionCheckMask & statics.parent.Ship.collisionMask) > 0 && CollisionFunctions.SphereSphereCollision(radius, position, scratch1, statics.parent.Ship.radius, statics.parent.Ship.position, statics.parent.Ship.position, nVelocity, statics.parent.Ship.nVelocity, cPosition, statics.parent.Ship.cPosition)){//ship
								isHit = true;
								hitObj = statics.parent.Ship;
								
								MathMethods.VectorDifference(cPosition, statics.parent.Ship.cPosition, cNormal);
								cNormal.Normalize();
							}
							else{
								sPatch = null;
								try{
									// A position off the map makes the index lookup fail or miss,
									// and it is treated as hitting an edge with no object.
									sPatch = statics.amap.patchList[statics.amap.GetPatchId(position)];
								}catch(Exception e){
									sPatch = null;
								}
								if (sPatch == null){
									isHit = true;
									hitObj = null;
								}else if (PatchCollision(sPatch))//this
									isHit = true;
								else{//others
									// Neighbours are scanned north, north-east, north-west, east,
									// west, south, south-east, south-west; the labeled break
									// leaves the chain at the first hit.
									if (sPatch.North != -1){
										isHit = PatchCollision(statics.amap.patchList[sPatch.North]);//north - check for hits, easteast, west and westwest positions
										if (!isHit){
											if (statics.amap.patchList[sPatch.North].East != -1){
												isHit = PatchCollision(statics.amap.patchList[statics.amap.patchList[sPatch.North].East]);
												if (isHit)
													break patchChecks;
											}
											if (statics.amap.patchList[sPatch.North].West != -1){
												isHit = PatchCollision(statics.amap.patchList[statics.amap.patchList[sPatch.North].West]);
												if (isHit)
													break patchChecks;
											}
										}else
											break patchChecks;
									}
									if (sPatch.East != -1){
										isHit = PatchCollision(statics.amap.patchList[sPatch.East]);//east
										if (isHit)
											break patchChecks;
									}
									if (sPatch.West != -1){
										isHit = PatchCollision(statics.amap.patchList[sPatch.West]);//west
										if (isHit)
											break patchChecks;
									}
									if (sPatch.South != -1){
										isHit = PatchCollision(statics.amap.patchList[sPatch.South]);//south - check for hits, easteast, west and westwest positions
										if (!isHit){
											if (statics.amap.patchList[sPatch.South].East != -1){
												isHit = PatchCollision(statics.amap.patchList[statics.amap.patchList[sPatch.South].East]);
												if (isHit)
													break patchChecks;
											}
											if (statics.amap.patchList[sPatch.South].West != -1){
												isHit = PatchCollision(statics.amap.patchList[statics.amap.patchList[sPatch.South].West]);
												// A clean scan must not leave a stale hitObj from a
												// missed test, so it is cleared on the last miss.
												if (!isHit)
													hitObj = null;
											}else
												hitObj = null;
										}
									}else
										hitObj = null;
								}
							}
							
							if (!isHit){
								
								// Scene geometry is tested last, through the actor or the
								// container depending on how the object is drawn.
								if (usesActor) {
									if ( actor != null ){
										cInfo = actor.checkCollision(scratch1.x, scratch1.y, scratch1.z, false, 1);
									}else
										cInfo = null;
								} else if (container != null){
									cInfo = container.checkCollision(scratch1.x, scratch1.y, scratch1.z, false, 1);
								}

								if ( cInfo != null ){
									cNormal.WTCopy(cInfo.getImpactNormal());
									
									// For height-locked objects a sloped normal is flattened and
									// the bounce is stronger (2.0) than the usual 1.5.
									if (positionSavedY != 0 && cNormal.y != 0){
										cNormal.y = 0.0f;
										cNormal.Normalize();
										MathMethods.ReflectVelocity(velVector, cNormal, velVector, 2.0f);
									}
									else
										MathMethods.ReflectVelocity(velVector, cNormal, velVector, 1.5f);
									
									// The engine's corrected contact position replaces the move,
									// then the rest of the slice is halved and retried.
									position.WTCopy(cInfo.getNewPosition());
									container.setAbsolutePosition(position.x, position.y, position.z);
									
									tslice = tslice * 0.5f;
									isHit = true;

									fSolidTimeout = 1.0f;
									
									hitBSP();

								}else{
									// No hit at all: accept the full step and end the loop.
									tslice = 0.0f;
									position.setTo(scratch1);
									container.setAbsolutePosition(position.x, position.y, position.z);
								}
							}else{								
								fSolidTimeout = 1.0f;
								
								if (hitObj != null){
									hitObj.fSolidTimeout = 1.0f;
									fSolidTimeout = 1.0f;
									if (hitObj.solid && this.solid){
										// Against a moving object sharing the height or with
										// vertical speed, the normal part of the relative velocity
										// is swapped between the two.
										if (hitObj.mobile && (hitObj.velVector.y != 0 || hitObj.position.y == position.y)){
											hitObj.isHit = true;

											if (cNormal.y != 0 && (positionSavedY != 0 || hitObj.position.y == position.y)){
												cNormal.y = 0.0f;
												cNormal.Normalize();
												cNormal.y = 0.0f;
											}
											
											// nVelocity = this velocity minus the other's; tFloat
											// is its part along the normal. Example: normal
											// (1,0,0), v (4,0,0), other at rest gives tFloat 4, v
											// becomes 0 and the other gets 4.
											MathMethods.AddScaled(velVector, hitObj.velVector, -1, nVelocity);
											
											tFloat = MathMethods.DotProduct(nVelocity, cNormal);
											
											MathMethods.AddScaled(velVector, cNormal, 0 - tFloat, velVector);
											MathMethods.AddScaled(hitObj.velVector, cNormal, tFloat, hitObj.velVector);
											
											// This halving and the one below leave a quarter of
											// the slice after an object-to-object exchange.
											tslice *= 0.5f;
										}
										else{
											MathMethods.ReflectVelocity(velVector, cNormal, velVector, 2.0f);
										}
										
										tslice = tslice * 0.5f;
									}
									else{
										tslice = 0.0f;
										position.Copy(scratch1);
										container.setAbsolutePosition(position.x, position.y, position.z);
										isHit = false;					
									}
									
									// Both objects damage each other, each call checking its own
									// team rules.
									doHitStuff(hitObj);
									hitObj.doHitStuff(this);
								} else{
								   	// Terrain or map-edge hit: a 1.1 bounce plus a push of 5 along
								   	// the normal to lift the object clear of the surface.
								   	MathMethods.ReflectVelocity(velVector, cNormal, velVector, 1.1f);

									MathMethods.AddScaled(velVector, cNormal, 5, velVector);
									
									tslice = tslice * 0.5f;
									hitLandscape();
									fSolidTimeout = 1.0f;
								}
							}
						}
						// Two or more passes means at least one hit this frame; more than three
						// passes makes the object non-solid and queues it on the ship owner's
						// solid-check list.
						if (iCollisionCounter >= 2){
							isHit = true;
							fSolidTimeout = 1.0f;
							
							if ( iCollisionCounter > 3 ){
								solid = false;
								fSolidTimeout = 1.0f;
								statics.parent.vSolidCheckList.addElement(this);
							}
						}
						
						//undo temp limiting of movement on the Y axis if negligible
						if (positionSavedY != 0){
							velVector.y = 0;
							position.y = positionSavedY;
						}
					}
				}
			}
		}
		// Per-frame references are cleared so nothing holds a struck object past this frame.
		hitObj = null;
		tObj = null;
		tData = null;
	}
	/**************************************************************************************/
	public void hitBSP(){
		
	}
	/**************************************************************************************/
	public void destruct(){//merges this object's inventory into the player ship
		// Bits are OR-ed in, so items already held by the ship stay and duplicates have no effect.
		if (inventoryFlags > 0){
			statics.parent.Ship.inventoryFlags = statics.parent.Ship.inventoryFlags | inventoryFlags;
		}
	}
	/**************************************************************************************/
	//Object specified scaling and instancing of common models
	public WTObject initResources(float sx, float sy, float sz){
		WTObject tAItem = null;
		if (useItems){
			
			if ( actor != null ){
				actor.setUserData("");
				actor.stopMotion();
			}
			actor = null;
			
			// Any old actor is already dropped above, so this branch leaves the object drawn by
			// the model alone.
			if (!hull.h_modelName.endsWith("wsad")){
				theModel = statics.parent.assets.getModel(hull.h_modelName);
				
				// Zero scale components become 1 on the model path only; the actor path stores the
				// given values unchanged.
				if (sx == 0.0f)
					sx = 1.0f;
				if (sy == 0.0f)
					sy = 1.0f;
				if (sz == 0.0f)
					sz = 1.0f;
				
				scaling = new float[3];
				scaling[0] = sx;
				scaling[1] = sy;
				scaling[2] = sz;
				
				// Each part row holds a bitmap path at index 0 and the texture slot at index 1.
				for (int t_count = 0,t_to = hull.h_numParts;t_count<t_to;t_count++)
					theModel.setTexture(statics.parent.assets.getBitmap(hull.h_partTextures[t_count][0]), hull.h_partTextures[t_count][1]);
				
				// Without a container yet, the model is only attached later when
				// ChangeVisibleState builds the group.
				if (container != null){
					container.setAbsoluteScale(sx,sy,sz);
					container.setUserData(this);

					container.setCollisionMask(collisionMask);
					container.setConstantRotation(0.0f,1.0f,0.0f, 0.0f);
					container.attach(theModel);
				}
				
				usesActor = false;
				tAItem = theModel;
				return tAItem;
			}else{//actor
				b_loaded = false;
				b_isLoading = false;
				
				scaling = new float[3];
				scaling[0] = sx;
				scaling[1] = sy;
				scaling[2] = sz;
				
				usesActor = true;
				tAItem = actor;
				
				actorPath = hull.h_modelName;
				statics.parent.common.loadActor(hull.h_modelName);
			}
		}
		return tAItem;
	}
	/**************************************************************************************/
	//Object specified scaling and instancing of common models
	public WTObject initResources(float sx, float sy, float sz, String modelName, int numTextures, String[][] texturePathAndMapId){
		//unrefer the old actor in case it's still in use
		WTObject tAItem;
		
		if ( actor != null ){
			actor.setUserData("");
			actor.stopMotion();
		}
		actor = null;
		
		if (modelName.endsWith("wsad")){//actor
			b_loaded = false;
			b_isLoading = false;
			
			//store the scaling of the actor, for dynamic loading
			scaling = new float[3];
			scaling[0] = sx;
			scaling[1] = sy;
			scaling[2] = sz;
			
			usesActor = true;
			actorPath = modelName;
			statics.parent.common.loadActor(modelName);
			
			tAItem = actor;
		}else if (modelName.endsWith("wssc")){
			// The BSP path makes its own container if none exists and gives both groups collision
			// mask 1, ignoring collisionMask.
			if (container == null)
				container = statics.parent.Wt.createGroup();
			tBSPRef = statics.parent.Wt.createGroupFromFile( modelName, statics.READ_TYPE );
			container.setName(modelName);
			tBSPRef.setName(modelName+" _BSP");
			container.addObject(tBSPRef);
			
			container.setUserData(this);
			container.setCollisionMask(1);
			tBSPRef.setCollisionMask(1);
			tBSPRef.setUserData(this);
			
			// Left false so LoadBSP polls the file load and sets up collision later.
			b_loaded = false;
			usesActor = false;
			
			container.setAbsoluteScale(sx,sy,sz);
			
			tAItem = tBSPRef;
		}else{//model
			theModel = statics.parent.assets.getModel(modelName);
			
			// texturePathAndMapId must have at least numTextures rows, each a bitmap path then a
			// texture slot.
			for (int t_count = 0;t_count<numTextures;t_count++){
				theModel.setTexture(statics.parent.assets.getBitmap(texturePathAndMapId[t_count][0]), texturePathAndMapId[t_count][1]);
			}
			if (container != null){
				container.setAbsoluteScale(sx,sy,sz);
				container.setUserData(this);
				
				container.setConstantRotation(0.0f,1.0f,0.0f, 0.0f);
				container.setCollisionMask(collisionMask);
				container.attach(theModel);
			}
			
			usesActor = false;
			tAItem = theModel;
		}

		return tAItem;
	}
	/**************************************************************************************/
	//shadow only above detail level 1 or for the player ship
	final void doShadow(){
		if (statics.parent.iDetailLevel > 1 || id == statics.parent.Ship.id){
			if (theShadow ==null){
				theShadow = statics.parent.common.getShadow();
				theShadow.startShadow();
			}
			
			theShadow.doShadow(position);
		}
	}
	/**************************************************************************************/
	//destructor
	public void delete(){
		
		ReleaseActor();
		
		if (theShadow != null)
			theShadow.releaseShadow();
		
		theShadow = null;
		
		// Reached only when ReleaseActor kept the actor, for example when usesActor is false.
		if (actor != null){
			actor.setUserData("");
			actor.stopMotion();
			if (container != null)
				container.removeObject(actor);
		}
		
		if (container != null){
			statics.CleanGroup(container);
			
			container.setUserData("");
			statics.RemoveGroupFromWorld(container);
		}
		
		if (primaryWeapon != null){
			primaryWeapon.delete();
			primaryWeapon = null;
		}
		if (shield != null){
			shield.delete();
			shield = null;
		}
		if (hull != null){
			hull.delete();
			hull = null;
		}
		if (engine != null){
			engine.delete();
			engine = null;
		}
		
		p_next = null;
		p_prev = null;
		primaryWeapon = null;
		shield = null;
		engine = null;
		hull = null;
		
		hitObj = null;

		tObj = null;

		tData = null;
		tBSPRef = null;
		cInfo = null;
		isdead = true;
		container = null;
		actor = null;
		sPatch = null;
		theModel = null;
	}
	
	/**
	 * Only pooled actors are returned; the texture is removed and motion stopped so the next owner
	 * starts fresh.
	 */
	void ReleaseActor(){
		try{
			if (usesActor && actor != null){
				if (container!= null)
					container.removeObject(actor);
				
				actor.removeTexture();
				actor.stopMotion();
				statics.parent.common.putActor(actorPath,actor);
				b_loaded = false;
				actor = null;
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	/**************************************************************************************/
	//applies damage to the shield first, then to the hull (or to hp without items)
	public void hitFor(float dam){
		if (team == 3) return;//invulnerable
		
		try{
			if (useItems){
				if (shield.s_shieldHp > dam)
					shield.s_shieldHp -= dam;
				else{
					hull.h_hp -= dam - shield.s_shieldHp;
					shield.s_shieldHp = 0;
				}
				// Death needs hit points strictly below zero, so exactly 0 leaves the object
				// alive.
				if (hull.h_hp < 0)
					killme = true;
			}else{
				hp -= dam;
				if (hp < 0)
					killme = true;
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	/**
	 * Called after a terrain or map-edge bounce in update(); empty here for subclasses to
	 * override.
	 */
	public void hitLandscape(){
		
	}
}
