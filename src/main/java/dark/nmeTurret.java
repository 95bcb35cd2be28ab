package dark;

import util.XYZ_Vector;

/**
 * Fixed enemy that turns toward the ship and fires in bursts when it is aimed, in range and has a
 * clear line.
 */
public class nmeTurret extends nme
{
	boolean fireReleased;
	float desiredHeading;
	float tFloatP;
	private float motionTimeRemaining;		//Time left on current motion
	private float fFireDelay;	//How long we delay for after a sustained-fire attack
	private float fFireTimer;		//How long we fire for
	int currentMotion;			//What we're animating.
	
	public nmeTurret( XYZ_Vector inPos, float inDir)
	{
		super(inPos, inDir);
		mobile = false;
		collisionMask = 2;
		childCollisionCheckMask = 6;
		fireReleased = false;
		collisionCheckType = 1;
		radius = 2;
		motionTimeRemaining = .1f;
		currentMotion = -1;
		instaDeath = false;
		fFireTimer = 1.5f;
		fFireDelay = 1;
	}

	public void ai()
	{
		targetObject = parent.Ship;
		desiredHeading = headingTo(targetObject.position);
		tFloat = turnTo (heading,desiredHeading);
		
		if(primaryWeapon != null)
		{
			 // The limit of 3000 is a squared XZ distance, so the range is about 54.8 units. The
			 // ship must also lie within 5 degrees of the heading.
			 if( (fFireTimer > 0) && tFloat<5 && tFloat >-5		//Still firing, and aimed at the target
			 		&& targetObject.isdead==false
			 		&& MathMethods.SquaredDistanceBetweenXZ(position,targetObject.position) <= 3000
			 		&& CollisionFunctions.checkLandscape(	position, targetObject.position,5)== -1)
			 {
					 //If the weapon's on a timer
					 if(		((Item)primaryWeapon).stats.b_valid
					 		&&  primaryWeapon.w_fireInterval==0		//Based on the interval.
					 		)
					 {
						 fFireTimer -= timingTick;
						 if(fFireTimer<=0)
						 {
							 // Pause of 0.25 to 1.25 seconds.
							 fFireDelay = (float)Math.random() + .25f;			//Fire delay is just over a bit
						 }
					 }
					 
					 fireReleased = false;
				 
					 if(primaryWeapon.fire(this, targetObject,fireReleased ))
					 {
						 if(b_loaded)
						 {
							 if(initializedMotionsAndSounds)
							 {
								actor.blendMotion(motionNames[2],1,0,.1f,0,1);
								motionTimeRemaining = actor.getMotionLength(motionNames[2]);
								currentMotion = 2;
							 }
						 }
					 }
			 }else
			 {
					 // Releasing the trigger is sent only once per pause.
					 if(!fireReleased)
					 {
						 fireReleased = true;
						 primaryWeapon.fire(this, null,fireReleased);		//Release fire
					 }
					
					 //If the weapon's on a timer
					 if(		((Item)primaryWeapon).stats.b_valid
					 		&&  primaryWeapon.w_fireInterval==0			//Based on the interval.
					 		)
					 {
						 fFireDelay -= timingTick;
						 if(fFireDelay<=0)
						 {
							 // Next burst lasts 0.5 to 1.5 seconds. fFireDelay is not reset here;
							 // it is set again only when that burst ends.
							 fFireTimer = (float)Math.random() + .5f;			//fire for just over a bit of time... at the most.
						 }
					 }
			 }
		} 
	}
	
	public void update()
	{
		if(dying)
		{
			dyingStuff();
			return;
		}
		
		 if(b_loaded && initializedMotionsAndSounds)
		 {
			if(motionTimeRemaining>0)
			 {
				 motionTimeRemaining -= timingTick;
				 // When the fire motion has nearly ended, blends back to idle motion 0. Setting
				 // the timer to -1 stops further countdown.
				 if(motionTimeRemaining<.1f)
				 {
					currentMotion = 0;
					actor.blendMotion(motionNames[currentMotion],1,0,.1f,0,1,1);
					motionTimeRemaining = -1;
				 }
			 }
		 }
		
		// This wraps the value from the previous tick; ai() sets a new one right after.
		if (desiredHeading >= 360) desiredHeading -= 360; 
		if (desiredHeading < 0) desiredHeading += 360; 
		ai();			//Turn to it.
		
		tFloatP = turnTo (heading,desiredHeading);
		tFloat = hull.h_massAdjustment*engine.e_turnVel*timingTick;
		if (tFloat < Math.abs(tFloatP) ) heading += tFloat * (tFloatP/Math.abs(tFloatP));
		else heading += tFloatP;

		if( primaryWeapon !=null ) primaryWeapon.update();
		super.update();
	}
	
	public void hitFor( float hit )
	{
		super.hitFor(hit);
		if( !countedAsDead )
		{
			if(isdead || dying || killme)
			{
				countedAsDead = true;
				parent.St_TurretKills++;
			}
		}
	}
}
