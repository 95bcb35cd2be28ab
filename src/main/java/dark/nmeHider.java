package dark;

import terrain.TMAPOBJECT;
import terrain.TMAPPATCH;

import util.XYZ_Vector;

import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTGroup;

/**
 * Burrowing enemy: waits hidden, counts down when the ship comes in range, rises to the ship's
 * altitude, chases with zigzags, fires from its tentacle tip, and drops back into the ground when
 * it loses the ship or a hit knocks it down.
 */
public class nmeHider extends nme
{
	private float targetDir;			//A random direction, for bumbling at the player
	
	private float dirToTurn;	
	private boolean activated;
	private float timeLeft;
	float timeToHide;
	private float tFloatP;
	private boolean fireReleased;
	private XYZ_Vector tVec;
	private float motionTimeRemaining;		//Time left on current motion
	int currentMotion;	
	float risingSpeed;						//Rate at which this thing rises from the landscape.
	
	private float squaredTargetDistance;		//Helper -- Target's distance, squared.
	private float desiredHeading;				//Helper -- Where we want to turn to.
	private float zigTimer;						//Timer. Lets monster zig and zag in chase.
	private float zapTimer;							//Timer. If < 0, time for ZAP!
	private boolean bInAttackMotion;
	
	private WTGroup grpTentacleTip;				//Which we fire from... the tip of our tentacle
	
	private static final int hdr_hidden =0;
	private static final int hdr_countdown =1;
	private static final int hdr_moving =2;
	private static final int hdr_attacking =3;
	private static final int hdr_hiding=4;
	
	private boolean bInitHeight;				//TRUE = initialized sprite height at start of game
	
	private boolean bResetAnim;				//TRUE = must reset the monster to a burrowed state on next cycle.

	float fFallChance;							//Chance that we'll be interrupted from whatever we're doing and drop down a hole. 
												//(Probability as value between zero and 1).
	
	public nmeHider( XYZ_Vector inPos, float inDir)
	{
		// Several range values set below are assigned twice; the later assignments (detection 20,
		// firing 10, chase 40) are the ones in effect.
		super(inPos, inDir);
		
		detectionRange = 15;
		chaseRange = 90;
		risingSpeed = 10;			//Rate at which this thing rises from the landscape.
		timeToHide = 3;
		timeLeft = timeToHide;
		engine.e_maxVel = 15;
		hull.h_hp = 90;
		hull.h_maxHp = hull.h_hp;
		shield.s_shieldHp = 50;
		shield.s_maxShieldHp = shield.s_shieldHp;
		
		engine.e_mana = 100;
		engine.e_maxMana = engine.e_mana;
		
		activated = false;
		solid = true;
		collisionCheckMask = 6;
		collisionMask = 256;
		// Only collisions with whatever the player ship itself collides with are checked for this
		// enemy's children, such as its shots.
		childCollisionCheckMask = parent.Ship.collisionMask;
		
		fireReleased = false;
		
		detectionRange = 20;
		firingRange = 10;
		chaseRange = 40;
		
		tVec = new XYZ_Vector();
		
		motionTimeRemaining = .1f;
		currentMotion = -1;
		
		radius = 4;
		instaDeath = false;
		
		aiState = hdr_hidden;
		
		zapTimer = -1;
		zigTimer = -1;
		bInAttackMotion = false;
		
		grpTentacleTip = null;
		
		fFallChance = .25f;
	}

	public void ai()
	{
		// Resetting the animation waits until an actor exists, so a request made before loading is
		// held for a later cycle.
		if(bResetAnim)
		{
			if(initializedMotionsAndSounds)
			{
				if(initializedMotionsAndSounds)
				{
					if(actor!=null)
					{
						bResetAnim = false;
						actor.stopMotion();
						actor.playMotion(motionNames[6]);
					}
				}
			}
		}
		
		// The target is set for this cycle only and cleared at the end, so rise() and
		// doPathAction() must run inside ai().
		targetObject = parent.Ship;

			squaredTargetDistance = MathMethods.SquaredDistanceBetweenXZ(position,targetObject.position);
			
			aiCycleDone = false;
			
			//If we're not hiding... but we can't see the player, begin hiding...
			if(aiState != hdr_hidden)
			{
				if(targetObject.isdead || squaredTargetDistance>chaseRange*chaseRange)
				{
					aiState = hdr_hiding;
				}
			}
			
			// States that set aiCycleDone to false are handled again in the same tick, so a change
			// of state acts at once. Hidden -> countdown -> moving, for example, can all happen in
			// one call.
			while(aiCycleDone==false)
			{
				aiCycleDone = true;
				
				switch(aiState)
				{
					case hdr_hidden:
						rise(false);		
					
						//Watch for player. Start the chase
						if(squaredTargetDistance<=detectionRange*detectionRange)
						{
							if(targetObject.isdead==false)
							{
								aiState = hdr_countdown;
								aiCycleDone = false;
								// A countdown between 0.5x and 1.5x timeToHide; with timeToHide 3
								// that is 1.5 to 4.5 seconds.
								timeLeft = timeToHide*((float)Math.random()+.5f);
								setVel = 0;
								
								break;
							}
						}
						
						//Just wander a bit.
						if(targetAction!=4)
						{
							targetAction = 5;
						}
						// Per tick the chance to pick a new wander point equals timingTick, which
						// gives about one new point per second whatever the frame rate. The point
						// lies within 10 units on X and Z.
						if(Math.random()<timingTick)
						{
							targetAction = 4;
							targetLoc.setTo(	position.x + (float)Math.random()*20 - 10,
												position.y, 
												position.z + (float)Math.random()*20 -10 );
						}
						
						break;	
								
					case hdr_countdown:
							
							rise(false);		//Keep rising up to the surface.	
							targetAction = 5;
							timeLeft -= timingTick;
							
							if(timeLeft<0)
							{
								if(initializedMotionsAndSounds)
								{
									if(parent.sounds.soundEnabled)
									try
									{
										parent.sounds.playSound( soundFiles[1], position ).setFrequency(playbackFrequency);
									}
									catch(Exception e)
									{
										//Do nothing. on error.
									}
								}
								
								aiCycleDone = false;
								aiState = hdr_moving;
								if(initializedMotionsAndSounds)
								{
									actor.playMotion(motionNames[5]);
									motionTimeRemaining = actor.getMotionLength(motionNames[5]);
									currentMotion = 5;
								}
								
							}
														 								
						break;
					
					case hdr_moving:
						
						//If distance to player is > chase range, start hiding.
						if(squaredTargetDistance>chaseRange*chaseRange)
						{
							aiState = hdr_hiding;
							aiCycleDone = false;
							break;
						}
						
						// Falls back to the idle motion 0 once the current motion has almost
						// ended.
						if( motionTimeRemaining < .1f && currentMotion != 0 )
						{
							currentMotion = 0;
							if(initializedMotionsAndSounds)
							{
								actor.blendMotion( motionNames[currentMotion], 1, 0, .1f, 0,1, 1 );
							}
							motionTimeRemaining = 0;
						}
						
						rise(true);
					
						//If we're close enough to fire, and at the target's altitude, start attacking.
						if(squaredTargetDistance<firingRange*firingRange)
						{
							// Exact equality works because rise(true) snaps position.y onto the
							// target's altitude.
							if(position.y == targetObject.position.y)
							{
								
								aiState = hdr_attacking;
								zapTimer = -1;
								aiCycleDone = false;
								break;
							}
						}
						
						//Do some chasing
						zigTimer -= timingTick;
						if(zigTimer<=0)
						{
							//Pick a new zigging direction
							targetDir = headingTo(targetObject.position) + (float)Math.random()*60 - 30;
							
							if(targetDir>360) targetDir -= 360;
							if(targetDir<0) targetDir += 360;
							
							zigTimer = (float)Math.random()*1.5f + 1.5f;						
						}
						

						targetAction= 3;
						
						break;

					case hdr_attacking:
						//If distance to player is too far to shoot, start moving again...
						if(squaredTargetDistance>firingRange*firingRange)
						{
							aiState = hdr_moving;
							aiCycleDone = false;
							break;
						}
						
						rise(true);		//Keep rising up to flight altitude.

						targetAction = 0;
				
						break;
						

					case hdr_hiding:						//Just pop down the hole.
						setVel = 0.0f;
						targetAction = 5;
						rise(false);

						if(usesActor)
						{
							if( motionTimeRemaining < .5f && currentMotion!=6 )
							{
								if(initializedMotionsAndSounds)
								{
									actor.blendMotion(motionNames[6],1,0,.4f,0,1,0);
									motionTimeRemaining = actor.getMotionLength( motionNames[6] );
								}
								
								// This overwrites the motion length set above, so the hide motion
								// counts as finished straight away.
								motionTimeRemaining = 0;
								currentMotion = 6;
							}
						}

						break;
				}
			}	
			
			doPathAction();
			
			targetObject = null;
	}
	
	void doPathAction()		//Carry out the current target action
	{
		switch(targetAction)
		{
			case 0:
				// A loop that runs once, used so that break and return can leave the attack step
				// early.
				for(;;)
				{
					zapTimer-=timingTick;
					desiredHeading = headingTo(targetObject.position);
					tFloat = turnTo(heading,desiredHeading);
					
					//If we're too close to shoot - back off.
					if(squaredTargetDistance < firingRange*firingRange / 2)
						accelerate(-1);
		
					// Fires only once the timer has run out, the ship is within 30 degrees of the
					// heading, and the landscape does not block the line of fire.
					if(zapTimer<0)
					if( tFloat >-30 && tFloat<30)
					{
						if( CollisionFunctions.checkLandscape(position, targetObject.position,5) == -1)
						{
							if(currentMotion!=2)
							{
								currentMotion = 2;
								if(initializedMotionsAndSounds)
								{
									motionTimeRemaining = actor.getMotionLength(motionNames[currentMotion]);
									actor.blendMotion( motionNames[currentMotion], 1, 0, .1f, 0,1, 0 );
								}
								
							}else
							
							//At zap time, move zapper to the end of the tentacle!
							if(motionTimeRemaining<.55f)
							{
								bInAttackMotion = true;
							}
							
							if(bInAttackMotion)
							{
							
									// Fires from the tentacle tip when it is known: the position
									// is moved there for the shot and then restored from scratch1.
									scratch1.setTo(position);
									if(grpTentacleTip != null)
									{
										position.setTo( grpTentacleTip.getAbsolutePosition() );
									}
									primaryWeapon.fire(this, targetObject);
									
									position.setTo(scratch1);
									
								// Keeps firing every tick until the timer falls below -2.5, which
								// gives a burst of about 2.5 seconds. Then it waits another 1.5 to
								// 3.5 seconds.
								if(zapTimer<-2.5f)
								{
									zapTimer = (float)Math.random()*2 + 1.5f;
									bInAttackMotion = false;
									return;
								}
								
							}
							
							return;
						}
					}

					if( motionTimeRemaining < .1f && currentMotion != 0 )
					{
						currentMotion = 0;
						if(initializedMotionsAndSounds)
						{
							actor.blendMotion( motionNames[currentMotion], 1, 0, .1f, 0,1, 1 );
						}
						motionTimeRemaining = 0;
					}

					// Reached whenever no aimed shot was taken. A fire call with no target stops
					// firing; the other actions use it the same way.
					primaryWeapon.fire(this,null);
					break;
				}
			break;	
			case 4:
				bInAttackMotion = false;
				primaryWeapon.fire(this,null);		
				desiredHeading = headingTo(targetLoc);
				tFloat = turnTo (heading,desiredHeading);
				if( tFloat<5 && tFloat >-5) accelerate(1);
				else accelerate(-1);
			break;	
			
			case 5:
				bInAttackMotion = false;
				primaryWeapon.fire(this,null);	
				setVel = 0;
			break;

			case 3:
				bInAttackMotion = false;
				primaryWeapon.fire(this,null);	
				desiredHeading = targetDir;
				tFloat = turnTo (heading,desiredHeading);
				if( tFloat<5 && tFloat >-5) accelerate(1);
				else accelerate(-1);
			break;	
			
			default:
				
				bInAttackMotion = false;
					primaryWeapon.fire(this,null);
			break;
		}
	}
	
	
	void rise(boolean rising)			//Rise to the target's altitude, or sink back into the ground.
		{
			// All vertical control is skipped while fControllessTimer is positive.
			if(fControllessTimer<=0)
			{
				if(rising)
				{
					if(targetObject.position.y==position.y) return;		//Got flight altitude. Y is the altitude (this is a 2.5 D game).
					
					// Climbs until less than one tick's climb is left, then snaps to the target's
					// altitude. Vertical speed is capped at risingSpeed.
					if(targetObject.position.y > position.y + risingSpeed*timingTick)		//Rise up to good altitude for shooting at player.
					{
						velVector.y = MathMethods.Clamp(velVector.y+risingSpeed*timingTick,velVector.y,risingSpeed);
					}
					else
					{
						position.y = targetObject.position.y;
						velVector.y = 0;
					}
				}
				else
				{
					// Sinks until within two units plus one tick's fall of the ground, then counts
					// as hidden. A countdown that is already running keeps its state.
					if( amap.GetHeight( position.x, position.z ) < position.y-2 - risingSpeed*timingTick)	//Sink down to ground level
					{
						velVector.y = MathMethods.Clamp(velVector.y-(risingSpeed*timingTick),0-risingSpeed,velVector.y);
					}
					else
					{
						if(aiState!=hdr_countdown)		//Don't interrupt the countdown
						{
							aiState = hdr_hidden;
						}
						velVector.y = 0;
					}
				}
			}
		}

	public void ChangeVisibleState(TMAPPATCH patch, TMAPOBJECT object, int direction)
	{
		super.ChangeVisibleState(patch, object, direction);
		
		switch(direction)
		{
			// Cases 0 and 3 both stop firing. Case 0 also drops the tentacle tip, and update()
			// looks it up again later.
			case 0:
			case 3:
				if(primaryWeapon!=null)
				{
					primaryWeapon.fire(this,null);
				}
				
				if(direction == 0)
				{
					grpTentacleTip = null;

					return;
				}
				
				
				break;
	
			case 1:
				// The animation reset is deferred to ai(), which waits until the actor is ready.
				bResetAnim = true;		//Have to do an actual state reset outside, or monster still animates
								
				aiState = hdr_hiding;
				currentMotion = 6;
				motionTimeRemaining = -1;
				break;
		}
	}
	
	public void update()
	{
		if(dying)
		{
			dyingStuff();
			return;
		}
		
		 if(b_loaded)
		 {
			 if( grpTentacleTip  == null)
			 {
				 if(!bInitHeight)
				 {
					 bInitHeight = true;
					 // Runs once per loaded actor: the enemy is put at play height, and the
					 // container is moved there to match.
					 position.y = playHeight;

					((WTContainer)container).setAbsolutePosition( position.x, position.y, position.z );
				 }
				 try
				 {
					 grpTentacleTip = (WTGroup)((WTGroup)actor).getObjectByName("T1Link5");
				 }
				 catch(Exception e)
				 {
					 e.printStackTrace();
				 }
			 }
		 }
		 
		// The motion timer counts down before ai() so that ai() sees this tick's remaining time.
		if(motionTimeRemaining>0)
		{
			motionTimeRemaining -= timingTick;
		}
		ai();
		
		// desiredHeading is wrapped into 0..360 after ai() has set it.
		if (desiredHeading >= 360) desiredHeading -= 360; 
		if (desiredHeading < 0) desiredHeading += 360;
		
		tFloatP = turnTo (heading,desiredHeading);
		tFloat = hull.h_massAdjustment*engine.e_turnVel*timingTick;
		// Turns at most turn rate x mass adjustment x tick toward the desired heading, keeping the
		// sign of the remaining turn.
		if (tFloat < Math.abs(tFloatP) ) heading += tFloat * (tFloatP/Math.abs(tFloatP));
		else heading += tFloatP;
		
		// Speed set for this tick decays toward zero by half the acceleration per second. Values
		// within one step are cleared to zero.
		tFloatP = engine.e_acceleration*timingTick*0.5f;		//0.5f is a decel multiplier
		if (setVel > tFloatP) setVel -= tFloatP;
		else if (setVel < 0-tFloatP) setVel += tFloatP;
		else setVel = 0;
		
		if( primaryWeapon !=null ) primaryWeapon.update();
		super.update();
	}

	public void hitBSP()												//Dampen the hit from hitting terrain...
	{
		MathMethods.ScaleVector(velVector, 0.8f, velVector);
		if(aiState == hdr_hiding)
			aiState = hdr_hidden;
	}


	public void delete()
	{
		grpTentacleTip = null;
		super.delete();
	}
	
	public void hitFor( float hit )
	{
		super.hitFor(hit);
		
		// Each kill is counted only once, even when later hits land on a dying enemy.
		if( !countedAsDead )
		{
			if(isdead || dying || killme)
			{
				countedAsDead = true;
				parent.St_HiderKills++;
			}
		}
		
		// Any hit, even a fatal one, has a fFallChance (25%) chance of sending the enemy into
		// hiding.
		if(		Math.random() < fFallChance)
		{
			aiState = hdr_hiding;
		}
	}
	public void hitLandscape()
	{
		if(aiState == hdr_hiding)
		{
			velVector.y = 0;
			aiState = hdr_hidden;	
		}		
	}

}
