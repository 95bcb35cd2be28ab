/*
 * Drives one enemy fighter each frame. update plays the death sequence, or else counts down the
 * current animation, runs the AI, turns the heading toward desiredHeading at a capped rate, decays
 * setVel toward zero and ticks the weapon before calling the base update. ai re-targets the
 * player's ship on every call and runs a small state machine that loops until a state settles. It
 * passes the chosen targetAction to doPathAction, which steers, strafes, accelerates and fires. In
 * combat the fighter alternates timed flanking runs, set off to one side of the line to the
 * target, with shooting phases. hitFor counts each fighter's kill once.
 */
package dark;

import terrain.TMAPOBJECT;
import terrain.TMAPPATCH;

import util.XYZ_Vector;

public class nmeFighter extends nme {

    //declarations
    float desiredHeading;
    /**
     * Scratch value in update: first the signed angle still to turn, then the per-tick speed decay
     * step.
     */
    float tFloatP;
    /**
     * Trigger state passed to primaryWeapon.fire: false while fire is held in the shoot phase. The
     * other paths send one release call with true and set this flag, so the release goes out once
     * per hold.
     */
    boolean fireReleased;
    
    float range;

    /**
     * Squared XZ distance to the ship, computed once per ai call and reused by the state machine
     * and doPathAction. Compare it only against squared ranges.
     */
    private float fSquaredTGTDist;
    /**
     * Seconds left of the current one-shot motion. update swaps to the idle motion once this drops
     * under 0.1, and -1 means the idle motion is already running.
     */
    private float motionTimeRemaining;
    /**
     * Index into motionNames of the playing motion: 0 idle, 2 firing, -1 before any is set.
     */
    int currentMotion;

    private float fFlankTimer; // Counts down until next direction switch in combat
    private float fShootTimer; // Counts down until flanking again in combat
    private float fFlankOffset; // Offset between desired heading and actual heading in combat
    float fFlankLength; // Average length of time before flank switch
    float fShootLength; // Same as above except for breaking off to shoot

    private boolean weaponFired; // have we fired the single shot?
    // turns off distress calls
    private final boolean bDODISTRESS;

    //constructor
    public nmeFighter(XYZ_Vector p, float d)
    {
        super(p,d);
        // Both phase timers start at -1, so the first combat tick takes the flank branch, finds
        // its timer spent and at once arms a shoot phase.
        fFlankTimer = -1;
        fShootTimer = -1;
        
        fShootLength = 4;
        fFlankLength = 5;
        fFlankOffset = 0;

        desiredHeading = d;
        collisionMask = 128;
        collisionCheckMask = 1670;
        
        childCollisionCheckMask = 6;
        detectionRange = 45.0f;
        chaseRange = 90.0f;
        firingRange = 30.0f;
        weaponFired = false;
        radius = 6.0f;
        // Just above the 0.1 threshold, so the first loaded update drops below it and starts the
        // idle motion.
        motionTimeRemaining = 0.1f;
        currentMotion = -1;
        instaDeath = false;
        // Kept false, so the distress check in ai never triggers and state 2 only redirects to
        // chase.
        bDODISTRESS = false;

    }

        /*	Ai
                AIFunction():
                -handles AI functions
        */
    void ai()
    {
        // gotta make sure tgt and rng aren't the same
        if ( chaseRange <= detectionRange )
            chaseRange = detectionRange + 1.0f;

        //try and track the ship directly
        targetObject = statics.parent.Ship;
        
        // Keeping chaseRange above detectionRange keeps the loop below finite. Idle moves to chase
        // only inside detectionRange, and chase drops to state 3 only beyond chaseRange, so idle,
        // chase, 3, idle cannot cycle forever within one call.
        aiCycleDone = false;

        fSquaredTGTDist = MathMethods.SquaredDistanceBetweenXZ(position,targetObject.position);
        
        // Each pass starts by setting aiCycleDone true. A state that only hands over to another
        // state sets it false again, so the new state is evaluated in the same call.
        while(!aiCycleDone)
        {

            //DISTRESS
            if ( bDODISTRESS && hull.h_hp < lowerHpThreshold && aiState != 2 )
            {
                aiState = 2;
                aiTimer = 10.0f;
                targetLoc.setTo( targetObject.position );
            }

            //perform initial action
            aiCycleDone = true;
            
            switch ( aiState )
            {
            case 0: // idle
                // if can see player start chasing
                if ( targetObject.isdead || targetObject.killme || fSquaredTGTDist >= detectionRange*detectionRange )
                {
                    // The target is gone or beyond detectionRange, so the fighter holds, and
                    // doPathAction zeroes setVel.
                    targetAction = 5;
                    aiCycleDone = true;
                }
                else
                {
                    aiCycleDone = false;
                    targetAction = 0;
                    aiState = 1;
                    //sound
                    if ( initializedMotionsAndSounds && statics.parent.sounds.soundEnabled )
                    {
                        // Any exception from sound playback is swallowed, so a sound failure
                        // cannot break off the AI pass.
                        try {statics.parent.sounds.playSound(soundFiles[1],this.position).setFrequency(playbackFrequency);}
                        catch (Exception e) {}
                    }
                    break;
                }
                break;

            case 1: // chase
                // if out of range stop else attack player
                if ( targetObject.isdead || targetObject.killme )
                    aiState = 0;
                else
                {
                    
                    // Example: with chaseRange 90 the fighter gives up once the ship is more than
                    // 90 units away in XZ, which is a squared distance over 8100.
                    if ( fSquaredTGTDist > chaseRange*chaseRange)
                    {
                        aiState = 3;
                        aiCycleDone = false;
                        break;
                    }
                    
                    targetAction = 0;
                    aiCycleDone = true;
                    break;
                }
                aiCycleDone = false;
                break;
                
            case 2: // distress
                if ( !bDODISTRESS ){
                    aiState = 1;
                    aiCycleDone = false;
                    break;
                }
                break;
                
            // States 3 and 4 reset to idle and loop. Idle then either re-engages or holds.
            case 3:

                aiCycleDone = false;
                aiState = 0;
                break;

            case 4:
                aiState = 0;
                aiCycleDone = false;
                break;

            case 5:

                // Outside detection range, the fighter heads for targetLoc while that spot is
                // still beyond detection range. Otherwise it falls back through state 3 to idle.
                if ( fSquaredTGTDist > detectionRange*detectionRange  )
                {
                    // if the target is out of range, go to last known target loc
                    if ( MathMethods.SquaredDistanceBetweenXZ(position,targetLoc) > detectionRange*detectionRange )
                    {
                        targetAction = 4;
                        aiCycleDone = true;
                        break;
                    }
                    else
                    {
                        aiState = 3;
                        aiCycleDone = false;
                        break;
                    }
                }
                // if in detection range s'all good so resume chase
                aiState = 1;
                aiCycleDone = false;
                break;
                
            }
        }

        // targetObject is still the ship here. It is cleared only after doPathAction has read its
        // position and speed.
        doPathAction();
        targetObject = null;
    }


    private void doPathAction() {
        // player ALWAYS moves so recalculate
        switch ( targetAction )
        {
                //FLIGHTCHASE
            case 0:
                // tFloat is the remaining turn needed to face the target. The ±15 tests below
                // treat it as degrees off the nose.
                desiredHeading = this.headingTo( targetObject.position );
                this.tFloat = this.turnTo( heading, desiredHeading );
                // alternate between flanking and shooting phases
                if (fShootTimer > 0)
                {
                    fShootTimer -= statics.timingTick;
                    // Leaves the shoot phase only when the target moves faster than 10. Against a
                    // slow or still target, no flank run is set up: the next tick's flank branch
                    // finds its timer spent and starts a new shoot phase, so the fighter keeps
                    // shooting.
                    if (fShootTimer <= 0 && targetObject.setVel > 10)
                    {
                        fShootTimer = -1;
                        // Example with fFlankLength 5: a random factor in [0.5,1.5) gives a flank
                        // run of 2.5 to 7.5 seconds. The offset is 30 to 60 degrees, to a random
                        // side.
                        fFlankTimer = fFlankLength*((float)Math.random()+0.5F);
                        fFlankOffset = ((float)Math.random()*30.0F+30.0F)*((Math.random()<0.5) ? 1 : -1);
                    }
                    if (primaryWeapon!=null)
                    {
                        if (this.tFloat < 15 && this.tFloat > -15 && CollisionFunctions.checkLandscape(position,targetObject.position,5)==-1)
                        {
                            fireReleased = false;
                            // The firing motion plays only when fire reports true and the model is
                            // loaded. A firing motion with more than 0.1 s left is not restarted,
                            // so sustained fire does not reset the animation each tick.
                            if (primaryWeapon.fire(this, targetObject, fireReleased) && b_loaded && initializedMotionsAndSounds)
                            {
                                if( currentMotion==2 && motionTimeRemaining>0.1f )
                                {
                                    ;
                                }
                                else
                                {
                                    actor.blendMotion(motionNames[2],1,0,0.1f,0,1);
                                    motionTimeRemaining = actor.getMotionLength(motionNames[2]);
                                    currentMotion = 2;
                                }
                            }
                        }
                        else
                        {
                            if (!fireReleased)
                            {
                                fireReleased = true;
                                primaryWeapon.fire(this, targetObject, fireReleased);
                            }
                        }
                    }
                    // When facing the target, the fighter closes if beyond firingRange and backs
                    // off inside firingRange/√3, since the squared range is divided by three. That
                    // is about 17.3 units for a range of 30; in between, speed is left alone.
                    if (Math.abs(this.tFloat) < 15)
                    {
                        if (fSquaredTGTDist > firingRange*firingRange )
                        {
                            this.accelerate(1);
                            break;
                        }
                        if (fSquaredTGTDist < (firingRange*firingRange)/3)
                        {
                            this.accelerate(-1);
                            break;
                        }
                    }
                    else
                    {
                        this.strafe((int)tFloat);
                        break;
                    }
                }
                else
                {
                    // Flank phase: release the trigger once and run the flank timer down. When it
                    // expires, arm a shoot phase of fShootLength times [0.5,1.5), e.g. 2 to 6
                    // seconds for a length of 4.
                    if (!fireReleased)
                    {
                        fireReleased = true;
                        primaryWeapon.fire(this, targetObject, fireReleased);
                    }
                    fFlankTimer -= statics.timingTick;
                    if (fFlankTimer <= 0)
                        fShootTimer = fShootLength*((float)Math.random()+0.5F);
                    if (Math.abs(this.tFloat) < 15)
                    {
                        // While nearly facing the target, strafe against the small remaining
                        // angle.
                        this.strafe(0-(int)this.tFloat);
                    }
                    // The offset is added after tFloat was taken, so update steers toward a
                    // heading 30 to 60 degrees off the target line and the fighter curves past it
                    // under acceleration. update wraps headings pushed past 360 back into range.
                    desiredHeading += fFlankOffset;
                    this.accelerate(1);
                    break;
                }
            break;
                //STRAIGHTCHASE
            case 1:
                    if( !fireReleased )
                    {
                        fireReleased = true;
                        primaryWeapon.fire(this, targetObject, fireReleased );
                        break;
                    }
                    break;
                //FIREONCE, doesnt matter what you are shooting
            case 2:
                    if( !fireReleased )
                    {
                        fireReleased = true;
                        primaryWeapon.fire(this, targetObject, fireReleased );
                    }
                    break;
                //head along targetDir
            case 3:
                    if( !fireReleased )
                    {
                        fireReleased = true;
                        primaryWeapon.fire(this, targetObject, fireReleased );
                    }
                    desiredHeading = targetDir;
                    tFloat = this.turnTo( heading, desiredHeading );
                    
                    // Accelerate forward only within 5 degrees of targetDir; otherwise call
                    // accelerate(-1) while turning.
                    if ( tFloat < 5 && tFloat > -5 )
                    {
                        this.accelerate(1);
                        break;
                    }
                    this.accelerate(-1);
                    break;
                    //GOTOSPTLOC
            case 4:
                    if( !fireReleased )
                    {
                        fireReleased = true;
                        primaryWeapon.fire(this, targetObject, fireReleased );
                    }
                    // re-task, so it operates as a waypoint system
                    desiredHeading = this.headingTo(targetLoc);
                    // Same steering as the targetDir case, but toward targetLoc.
                    tFloat = this.turnTo( heading, desiredHeading );
                    if ( tFloat < 5 && tFloat > -5 )
                    {
                        this.accelerate(1);
                        break;
                    }
                    this.accelerate(-1);
                    break;
                    //HOLD
            case 5:
                    
                    if( !fireReleased )
                    {
                        fireReleased = true;
                        primaryWeapon.fire(this, targetObject, fireReleased );
                    }
                    // Hold: speed is zeroed outright rather than decayed.
                    setVel = 0.0f;
                    break;
            default:
                    break;
        }
    }

    public void ChangeVisibleState(TMAPPATCH scene, TMAPOBJECT tmapobject, int position)
    {
        super.ChangeVisibleState(scene,tmapobject,position);
        // becoming visible again: let the idle motion restart
        if (position==1)
            motionTimeRemaining = 0.1f;
    }
    public void update()
    {

        //dying
        if ( dying )
        {
            // A dying fighter skips motion, AI, steering and weapon timers, and returns before
            // super.update.
            dyingStuff();
            return;
        }

        //checkMotion
        if( b_loaded && initializedMotionsAndSounds )
        {
            if( motionTimeRemaining > 0 )
            {
                motionTimeRemaining -= statics.timingTick;
                // Once the one-shot motion is nearly over, stop it, blend back to the idle motion
                // and mark the countdown finished with -1.
                if( motionTimeRemaining < 0.1f )
                {
                    actor.stopMotion();
                    currentMotion = 0;
                    actor.blendMotion(motionNames[0],1,0,0.1f,0,1,1,1);
                    motionTimeRemaining = -1;
                }
            }

        }
        
        ai();
        //bring desiredHeading into normalized range
        if ( desiredHeading >= 360.0f )
            desiredHeading -= 360.0f;
        if ( desiredHeading < 0.0f )
            desiredHeading += 360.0f;
        tFloatP = turnTo( heading, desiredHeading );
        // Maximum turn this tick. Example: turnVel 90, mass adjustment 1 and tick 0.02 give 1.8,
        // so with tFloatP at -10 the heading moves by -1.8. Once the remaining angle is no larger
        // than the step, the heading snaps to desiredHeading.
        tFloat = hull.h_massAdjustment * engine.e_turnVel * statics.timingTick;
        // turn changes
        if ( tFloat < Math.abs(tFloatP) )
            heading += tFloat * (tFloatP/ Math.abs(tFloatP));
        else
            heading += tFloatP;
        // speed changes
        tFloatP = engine.e_acceleration * statics.timingTick * 0.50f;
        // setVel is pulled toward zero by half the engine acceleration per tick, and set to zero
        // once it is within one step either way.
        if ( setVel > tFloatP )
            setVel -= tFloatP;
        else if ( setVel < 0 - tFloatP )
            setVel += tFloatP;
        else setVel = 0.0f;
        //update timers
        if( primaryWeapon != null )
            primaryWeapon.update();

        // The base update runs last, after heading, setVel and weapon timers are settled.
        super.update();
    }

    public void hitFor( float damage )
    {
        super.hitFor( damage );
        // countedAsDead ensures that later hits on a dead or dying fighter do not add to
        // St_FighterKills again.
        if ( !countedAsDead && (isdead || dying || killme) )
        {
            countedAsDead = true;
            statics.parent.St_FighterKills++;
        }
    }
}
