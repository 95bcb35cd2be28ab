package dark;

import terrain.TMAPDEF;
import terrain.TMAPPATCH;

import util.ArrayList;
import util.VEC3D;
import util.XYZ_Vector;

import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTDrop;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTObject;

/**
 * A missile that recuires a target
 **/
public class WSP_Missile extends object {

    private XYZ_Vector targetPos;
    protected object target;

    private boolean b_queuedhit, b_isHit;
    float lockTime, maxLockTime;
    private float s_nexthittime;//when we should collision check
    float suggestedTurnVel;
    private float targetDir, dirToTurn;
    private float moveMax;
    private VEC3D retPos;

    private ArrayList parentStack;

    private WTDrop reticle;
    private boolean retVisible;
    private float targettingDelay; // a delay to keep missile ships from locking on instantly
    private int targetMask;

    private int retHalfSize, retLargeHalfSize, retCurrentHalfSize;
    private float retShrinkAmount;

    static String sLockSoundFile;

    private fx_Contrail contrail;
    private float fFlareOffset;

    public void doHitStuff(object hitObject) {
        killme = true;
        if (hitObject != null) {
            super.doHitStuff(hitObject);
            // Same-team objects, and non-solid objects without the 0x400 mask bit, do not stop the
            // missile; killme is cleared so it flies on.
            if (hitObject.team == team
                    || (!hitObject.solid && (hitObject.collisionMask & 0x400) <= 0)) {
                killme = false;
                return;
            }

            statics.parent.common.explosion.newExp(position, heading, velVector, 2f, 0);

            // The payload weapon fires at the impact point, aimed at the object that was hit.
            primaryWeapon.doFire(this, false, position, heading, velVector, hitObject);
        } else {
            statics.parent.common.explosion.newExp(position, heading, velVector, 2f, 0);
        }
    }

    public WSP_Missile(WTModel model, ArrayList parentStack) {
        this(model, parentStack, 0);
    }
    public WSP_Missile(WTModel model, ArrayList parentStack, float fFlareOffset) {
        super(null, 0);

        WTModel flarePlane;
        WTContainer container1;

        // A container may already exist, for example when the missile is reused from parentStack;
        // only create a group when there is none.
        if (container == null) {
            container = statics.parent.common.getGroup();
        }

        ((WTObject)container).setName("wsp_missile objGroup");

        this.parentStack = parentStack;

        ((WTContainer)container).attach(model);
        ((WTContainer)container).setAbsoluteScale(1.5f, 1.5f, 1.5f);

        collisionMask = 64;
        ((WTContainer)container).setCollisionMask(collisionMask);


        targetPos = new XYZ_Vector();
        collisionCheckType = 1;
        // Collision is resolved as a sphere of this radius; the heightmap and ship sphere tests in
        // update() both use it.
        radius = 0.5f;

        retPos = new VEC3D();

        // The lock sound path is looked up once and shared by all missiles.
        if (sLockSoundFile == null)
            sLockSoundFile = statics.darkScript.getScriptSetting("/Sounds/Player/missileLock");

        try {
            // A flare offset of zero means no flare plane; the early return leaves fFlareOffset at
            // 0, which update() also reads as no offset for the contrail.
            if (fFlareOffset == 0) {
                return;
            }

            this.fFlareOffset = fFlareOffset;

            if (statics.parent.common.ba_Flares[0] == null) {
                return;
            }

            // create a 4 m wide, 4 m tall plane.
            flarePlane = statics.parent.Wt.createPlane(4, 4, false, 0, 0, 1);
            container1 = statics.parent.Wt.createGroup();
            container1.attach(flarePlane);

            // attach the flares texture and material to it
            flarePlane.setTexture(statics.parent.common.ba_Flares[0]);
            flarePlane.setMaterial(255, 255, 255, 0, 0, 0, 0);

            // add the flares model behind the missile model
            container.addObject(container1);
            container1.setPosition(0, 0, fFlareOffset);
            // The flare plane always faces the camera so it reads as a billboard.
            container1.setLookAt(statics.parent.Camera.cam);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Perform a timestep of logical updates.
     * @see dark.object#ai
     */
    public void ai() {
        float tmag;

        if (target != null) {
            if (!target.isdead
                    && !target.killme
                    && Math.abs(target.position.y - statics.parent.Ship.position.y) < 1) {

                // lockTime starts at 0.2 in init, so steering only begins after about 0.2 seconds
                // of valid lock.
                lockTime -= statics.timingTick;

                if (lockTime < 0) {
                    //move as if we lock on to a position slightly ahead of the target
                    MathMethods.AddScaled(
                        target.position,
                        target.velVector,
                        3 * statics.timingTick, // perform a slight course correction
                        targetPos);

                    //accelerate to top speed always
                    setVel += engine.e_acceleration * statics.timingTick;
                    if (setVel > engine.e_maxVel) {
                        setVel = engine.e_maxVel;
                    }

                    //find out where we want to turn and turn towards that
                    targetDir = headingTo(targetPos);
                    dirToTurn = turnTo(heading, targetDir);

                    /* The turning rate scales with how long the lock has been held
                     * (lockTime / maxLockTime), relative to suggestedTurnVel. */
                    tmag = lockTime / maxLockTime;
                    // tmag is negative once the lock countdown has passed zero, so negating it
                    // yields a positive turn rate that grows the longer the lock is held. Example:
                    // lockTime -0.4, maxLockTime 0.8 gives tmag -0.5 and a turn rate of 500.
                    engine.e_turnVel = -suggestedTurnVel * tmag;
                    //turn towards target
                    if (dirToTurn > (engine.e_turnVel * statics.timingTick)) {
                        heading += (engine.e_turnVel * statics.timingTick);
                    } else if (dirToTurn < (0 - (engine.e_turnVel * statics.timingTick))) {
                        heading -= (engine.e_turnVel * statics.timingTick);
                    } else {
                        heading = targetDir;
                        setVel += engine.e_acceleration * statics.timingTick;
                    }
                }
            } else {
                //missile loses target
                velVector.y = 0;

                /* try to reacquire a target shortly if we used crosshair
                *  targetting mode (targetMask > 0 ) */
                if (targetMask > 0 ) {
                    // Crosshair-launched missiles re-run acquireTarget from update() after this
                    // short delay instead of running out their life.
                    targettingDelay = 0.1f;
                } else {
                    // if this is a missile we targetted by right clicking on the target,
                    // lets give it a random, small ammount of life left if it loses the target.
                    timeToLive = 2 + (float)Math.random()*2;
                }
                target = null;
            }
        } else {
            velVector.y = 0;
        }
        ((WTContainer)container).setOrientationVector(velVector.x, velVector.y, velVector.z, 0, 1, 0);
    }

    /** Perform a timestep of visual updates
     * @see dark.object#update
     */
    public void update() {

        // targettingDelay counts down to an automatic lock; it stays at or below zero when there
        // is nothing to acquire.
        if (targettingDelay > 0) {
            targettingDelay -= statics.timingTick;
            if (targettingDelay <= 0) {
                if (acquireTarget(targetMask)) {
                    // if the target isnt null and has a position
                    if(target != null && target.position != null) {
                        getReticle();     // create if needed

                        reticle.setVisible(retVisible = true);
                        statics.parent.sounds.playSound(sLockSoundFile);
                        statics.parent.Camera.worldToScreen(target.position, retPos);
                        // A new lock shows the reticle at three times its resting size, and
                        // update() then shrinks it back.
                        retCurrentHalfSize = retLargeHalfSize;
                        reticle.setSize(retCurrentHalfSize * 2, retCurrentHalfSize * 2);
                        reticle.setPosition((int)retPos.x - retCurrentHalfSize,
                                            (int)retPos.y - retCurrentHalfSize );
                    }
                } else {
                    // When no target is found, search again every 0.25 seconds.
                    targettingDelay = 0.25f;
                }
            }
        }
        if (this.target != null && this.target.position!=null && !this.target.isdead && !this.target.killme ) {
            getReticle();     // create if needed
            if (!retVisible) {
                reticle.setVisible(retVisible = true);
            }
            // The reticle shrinks by retShrinkAmount per second but never goes below retHalfSize,
            // which avoids overshooting on a long tick.
            if (retCurrentHalfSize > retHalfSize + retShrinkAmount*statics.timingTick) {
                retCurrentHalfSize -= retShrinkAmount*statics.timingTick;
            } else {
                retCurrentHalfSize = retHalfSize;
            }
            statics.parent.Camera.worldToScreen(target.position, retPos);
            reticle.setSize(retCurrentHalfSize * 2, retCurrentHalfSize * 2);
            reticle.setPosition((int)retPos.x - retCurrentHalfSize,
                                (int)retPos.y - retCurrentHalfSize );
        } else if (retVisible && reticle != null) {
            // if we lost our taget, hide the reticle
            reticle.setVisible(retVisible = false);
        }

        ai();

        // if we have a contrail, then update it.
        if (contrail != null) {
            if (fFlareOffset != 0) {
                // With a flare offset, the contrail starts at that distance along the direction of
                // travel (the flare sits behind the missile) rather than at the centre.
                scratch1.setTo(velVector);
                scratch1.Normalize();
                MathMethods.AddScaled(position, scratch1, fFlareOffset, scratch1);
            } else {
                scratch1.setTo(position);
            }
            contrail.update(scratch1, heading);
        }

        // Keep the heading in [0, 360) after the turning done in ai().
        if (heading >= 360) {
            heading -= 360;
        }
        if (heading < 0) {
            heading += 360;
        }

        /* we transform the objects current speed/direction into an actual velocity
        *  vector, given by: v = <sin(theta) * speed, (cos) * speed>
        */
        if (useItems) {
            // tFloat is how far this tick moves the velocity toward the heading-based target
            // velocity. A larger mass adjustment (3 in init) means faster convergence. Example: 3
            // × 0.1 s makes up 30% of the difference.
            tFloat = hull.h_massAdjustment*statics.timingTick;
        } else {
            tFloat = statics.timingTick;
        }

        velVector.x += (((trig.sin(heading) * setVel) - velVector.x) * tFloat);
        velVector.z += (((trig.cos(heading) * setVel) - velVector.z) * tFloat);


        if (timeToLive > 0) {
            timeToLive -= statics.timingTick;
            if (timeToLive <= 0) {
                doHitStuff(null);
                return;
            }
        }


        // Scene ray collision runs only when this timer expires; between checks the missile just
        // moves.
        s_nexthittime -= statics.timingTick;  // count down the collision check time lag

        /* get the destination vector for this frame (scratch1) */
        MathMethods.AddScaled(position, velVector, statics.timingTick, scratch1);

        // do hit checks
        b_isHit = false;

        // first, check for landscape crashes
        if (CollisionFunctions.SphereHeightmap(
            radius,
            position,
            scratch1,
            cNormal,
            cPosition)) {
            b_isHit = true;
            hitObj = null;
        }  // hit the ship type thing and this object should check for hits on it
            else if ((collisionCheckMask & statics.parent.Ship.collisionMask) > 0
            && CollisionFunctions.SphereSphereCollision(
                radius,
                position,
                scratch1,
                statics.parent.Ship.radius,
                statics.parent.Ship.position,
                statics.parent.Ship.position,
                nVelocity,
                statics.parent.Ship.nVelocity,
                cPosition,
                statics.parent.Ship.cPosition)) {
            b_isHit = true;
            hitObj = statics.parent.Ship;
            MathMethods.VectorDifference(cPosition, statics.parent.Ship.cPosition, cNormal);
            cNormal.Normalize();
        } // check the patches around us
            else {
            TMAPDEF amap = statics.amap;
            int i;
            TMAPPATCH ptr;

            // Is the position inside a patch?
            i = amap.GetPatchId(position.x, position.z);
            ptr = null;

            // A position outside every patch (id -1) is treated as a landscape hit and removes the
            // missile.
            if (i != -1) {
                ptr = amap.patchList[i];
                b_isHit = PatchCollision(ptr);

                // also check the adjacent patches
                if (b_isHit == false) {
                    // check the next patch to the north
                    if (ptr.North != -1) {
                        b_isHit = PatchCollision(amap.patchList[ptr.North]);

                        // if we hit the possible patch, stop here
                        if (b_isHit == true) {
                            // do nothing
                        } // check the neat patch to the northeast
                        else if (amap.patchList[ptr.North].East != -1
                            && PatchCollision(amap.patchList[amap.patchList[ptr.North].East]) == true) {
                            b_isHit = true;
                            // check the next patch to the northwest
                        } else if (amap.patchList[ptr.North].West != -1
                            && PatchCollision(amap.patchList[amap.patchList[ptr.North].West]) == true) {
                            b_isHit = true;
                        }
                    }

                    // if we haven't yet hit a possible patch, continue checking
                    if (b_isHit == false) {
                        // check the neat patch to the east
                        if (b_isHit == false && ptr.East != -1) {
                            b_isHit = PatchCollision(amap.patchList[ptr.East]);
                        }

                        // check the patch to the west
                        if (b_isHit == false && ptr.West != -1) {
                            b_isHit = PatchCollision(amap.patchList[ptr.West]);
                        }

                        // check the patch to the south
                        if (b_isHit == false && ptr.South != -1) {
                            b_isHit = PatchCollision(amap.patchList[ptr.South]);
                            if (b_isHit == false) {
                                // check the next patch to the southeast
                                if (amap.patchList[ptr.South].East != -1
                                    && PatchCollision(amap.patchList[amap.patchList[ptr.South].East]) == true) {
                                    b_isHit = true;
                                    // check the next patch to the southwest
                                } else if (amap.patchList[ptr.South].West != -1
                                    && PatchCollision(amap.patchList[amap.patchList[ptr.South].West]) == true) {
                                    b_isHit = true;
                                }
                            }
                        }

                        // nothing hit in any patch
                        if (b_isHit == false) {
                            hitObj = null;
                        }
                    }

                }
            } else {
                b_isHit = true;
                hitObj = null;  // can hit landscpae, needs to do something
            }
        }

        // handle the hits and stuff
        if (b_isHit) {
            doHitStuff(hitObj);
            if (hitObj != null) {
                hitObj.doHitStuff(this);
                // if I,  this should push it away
                if (hitObj.solid && this.solid && hitObj.mobile) {
                    // Mobile solid objects are pushed by a tenth of the missile velocity. Missiles
                    // are set non-solid in init, so this branch needs this.solid to be true.
                    MathMethods.AddScaled(hitObj.velVector, velVector, 0.1f, hitObj.velVector);
                }
            } else {
                // For a terrain or off-map hit, move to the destination point so the explosion
                // happens where the missile stopped.
                position.Copy(scratch1);    // set position
                killme = true;
            }
        } else if (s_nexthittime <= 0) {
            // periodic collision check against the scene
            if (b_queuedhit) {
                cInfo = ((WTContainer)container).checkCollision(scratch1.x, scratch1.y, scratch1.z, false, 1);
                if (cInfo != null) {
                    b_queuedhit = false;
                    hitObj = null;
                    tData = cInfo.getHitObject().getUserData();
                    position.WTCopy(cInfo.getNewPosition());
                    if (tData instanceof object) {
                        hitObj = (object)tData;
                    }
                    tData = null;
                    if (hitObj != null) {
                        doHitStuff(hitObj);
                        hitObj.doHitStuff(this);
                        // if I,  this should push it away
                        if (hitObj.solid && this.solid && hitObj.mobile) {
                            MathMethods.AddScaled(hitObj.velVector, velVector, 0.1f, hitObj.velVector);
                            hitObj.setVel = 0;
                        }
                    } else {
                        // we hit something other than an object
                        doHitStuff(null);
                        killme = true;
                    }
                } else {
                    // no hit
                    if (position.isEqualTo(scratch1)) {
                        doHitStuff(null);
                    }
                    position.setTo(scratch1); // set position
                }
            } else {
                // The probe looks ahead at most 0.5 seconds, or less if the missile would expire
                // first.
                tFloat = Math.min(0.5f, timeToLive);
                cInfo = ((WTContainer)container).checkCollision (position.x+velVector.x*tFloat,
                                                                    0,
                                                                    position.z+velVector.z*tFloat,
                                                                    false, 1);
                if (cInfo != null) {
                    b_queuedhit = true;
                } else {
                    // no hit
                    s_nexthittime = 0.5f;
                    b_queuedhit = false;
                    position.setTo(scratch1); // set position
                }
            }
        } else {
            // if we didn't move report it, continue on
            if (position.isEqualTo(scratch1) || velVector.EqualsZero()) {
                doHitStuff(null);
            }
            position.setTo(scratch1); // set position
        }

        ((WTContainer)container).setPosition(position.x, position.y, position.z);


        // The collision info is cleared so it is not kept between frames.
        cInfo = null;// dont hold on to this

    }

    private void getReticle() {
        if (reticle != null) {
            return;
        }

        try {
            WTBitmap bmp = statics.parent.assets.getBitmap("art/hud/reticle.wpg");
            bmp.setColorKey(255, 0, 255);
            reticle = statics.parent.Camera.cam.addDrop(bmp, true);
            reticle.make3d();
            // The resting reticle is 5% of the screen width across. The lock-on size is three
            // times that, and the shrink rate closes the gap in 0.75 seconds.
            retHalfSize = (int)(statics.parent.Wt.getWidth() * .025f);
            retLargeHalfSize = retHalfSize * 3;
            retCurrentHalfSize = retLargeHalfSize;
            retShrinkAmount = (retLargeHalfSize - retHalfSize) / .75f;

            reticle.setSize(retCurrentHalfSize * 2, retCurrentHalfSize * 2);
            reticle.setVisible(retVisible = false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destruct() {
        if (contrail != null) {
            contrail.release();
        }
        contrail = null;
        // Pooled missiles go back to their stack and are only detached from the scene, not
        // destroyed.
        if (parentStack != null) {
            parentStack.push(this);
            statics.parent.gGlobalNonColl.removeObject(container);
        } else {
            super.destruct();
        }

        if (reticle != null) {
            reticle.setVisible(retVisible = false);
        }
        // The payload weapon also fires when the missile is destructed, with no target object.
        if (primaryWeapon != null) {
            primaryWeapon.doFire(this, true, position, heading, velVector, null);
        }
    }

    /**
    * @param position the creation point for this missile
    * @param heading the current heading for the missile
    * @param velocity the current velVector of the missile
    * @param setVel the maxVel of the missile
    * @param target Pointer to the target ojbect for the missile
    * @param primaryWeapon pointer to a weapon to be shot when this missile is destroyed
    */
    public void init(XYZ_Vector position,
                        float heading,
                        XYZ_Vector velocity,
                        float setVel,
                        object target,
                        I_Weapon primaryWeapon) {
        // A delay of -1 locks onto the given target at once, and targetMask 0 disables later
        // automatic searches.
        init(position, heading, velocity, setVel, target, primaryWeapon, -1, 0);
    }


    /**
        * @param position the creation point for this missile
        * @param heading the current heading for the missile
        * @param velocity the current velVector of the missile
        * @param setVel the maxVel of the missile
        * @param target Pointer to the target ojbect for the missile
        * @param primaryWeapon pointer to a weapon to be shot when this missile is destroyed
        * @param targettingDelay  -1 denotes immediate locking on, >= 0 for
        *        a delay in seconds till we acquire our target.
        */
    public void init(XYZ_Vector position,
                        float heading,
                        XYZ_Vector velocity,
                        float setVel,
                        object target,
                        I_Weapon primaryWeapon,
                        float targettingDelay,
                        int targetMask) {

        this.targetMask = targetMask;
        // A random jitter of ±0.25 seconds is added, so with a delay of -1 the value lies between
        // -1.25 and -0.75 and no search happens.
        this.targettingDelay = targettingDelay+0.5f*((float)Math.random()-0.5f);

        this.primaryWeapon = primaryWeapon;
        killme = false;
        if (targettingDelay < 0.0f) {
            this.target = target;
        } else {
            this.target = null;
        }

        if (this.target != null) {
            statics.parent.sounds.playSound(sLockSoundFile);
        }

        hull.h_hp =
            hull.h_maxHp = 10;
        engine.e_mana =
            engine.e_maxMana = 100;
        engine.e_turnVel = 240;
        engine.e_acceleration = 20;
        engine.e_maxVel = setVel;
        // The minimum speed sits 10 below the launch speed.
        engine.e_minVel = setVel - 10;

        hull.h_massAdjustment = 3f;
        damageOutput = 190;
        solid = false;
        // The bits in this mask choose which of the player ship's collision mask bits make it a
        // hit candidate in update().
        collisionCheckMask = 3971;
        timeToLive = 20;

        targetPos.Reset();
        lockTime = 0.2f;//in seconds
        maxLockTime = 0.8f;//lockTime when missile is launched
        suggestedTurnVel = 1000f; //At start
        this.heading = heading;
        this.position.setTo(position);
        velVector.setTo(velocity);
        this.setVel = setVel;
        statics.parent.gGlobalNonColl.addObject(container);
        ((WTContainer)container).setPosition(position.x, position.y, position.z);
        ((WTContainer)container).setOrientation(0, 1, 0, heading);

        try {
            if (this.target != null && this.target.position != null) {
                getReticle();
                reticle.setVisible(retVisible = true);
                statics.parent.Camera.worldToScreen(this.target.position, retPos);

                retCurrentHalfSize = retLargeHalfSize;
                reticle.setSize(retCurrentHalfSize * 2, retCurrentHalfSize * 2);
                reticle.setPosition((int)retPos.x - retCurrentHalfSize,
                                    (int)retPos.y - retCurrentHalfSize );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (statics.iContrails > 0 && contrail == null) {
            contrail = statics.parent.common.getContrail();
        }
        if (contrail != null) {
            contrail.init(this.position, heading);
        }
    }

    /** Searches for an available target within collisionMask
    * @param cMask collisionmask defining what we want to target
    * @return true on target aquired, else false
    */
    public boolean acquireTarget(int cMask) {
        int i, j, ei;
        TMAPPATCH ptr = null;
        object b = null;
        // Only candidates within squared XZ distance 5000 (about 70.7 units) are considered; among
        // those the closest wins, and a tie goes to the later one.
        float mind = 5000, tempd;
        TMAPDEF amap = statics.amap;
        // The old target is cleared first, so a failed search leaves the missile with no target.
        target = null;

        /* Look through the visible patches for the closest matching target */
        ei = amap.cPointer;
        for (i = 0; i < ei; i++) {
            ptr = amap.a_VisList[i];
            if (ptr == null) {
                continue;
            }

            // loop through the objects list in the current patch
            for (j = 0; j < ptr.ObjCount; j++) {
                b = ptr.ObjectList[j].objRef;
                // if the object is on team 0 and the mask fits up with
                // the current missile, keep the closest one
                if (b != null && b.team == 0 && (b.collisionMask & cMask) > 0) {
                    tempd = MathMethods.SquaredDistanceBetweenXZ(b.position, this.position);
                    if (tempd <= mind && Math.abs(b.position.y - statics.parent.Ship.position.y) < 1) {
                        target = b;
                        mind = tempd;
                    }
                }
            }
        }

        if (target == null) {
            return false;
        }
        return true;
    }

    public void delete() {
        if (contrail != null) {
            contrail.release();
        }
        contrail = null;
        // delete() detaches the scene objects and removes the reticle from the camera, unlike
        // destruct(), which may return the missile to its pool.
        if (container != null) {
            ((WTContainer)container).detach();
        }
        if (reticle != null) {
            statics.parent.Camera.cam.removeDrop(reticle);
            reticle.detach();
        }
        reticle = null;
        primaryWeapon = null;
        target = null;
        super.delete();
    }

    /**
     * Any damage kills the missile outright, whatever the amount.
     */
    public void hitFor(float i) {
        killme = true;
    }
}
