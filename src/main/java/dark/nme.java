/*
 * Drives an enemy built on object: the first update loads sound files, motion names and the drop
 * count from the map script under mapScriptHeader. Later updates play rate-limited chatter, push
 * heading changes to the 3D container, run the base update and keep a health bar over the enemy.
 * hitFor scales incoming damage, drains the shield before the hull (or plain hp), and sets killme
 * or dying. dyingStuff does a one-time death setup, then lets the body fall until it hits
 * something or the ground. The pooled health bar is released on hide, destruct, delete and death.
 */
package dark;

import terrain.TMAPOBJECT;
import terrain.TMAPPATCH;

import util.VEC3D;
import util.XYZ_Vector;

import wildtangent.webdriver.WTContainer;

public class nme extends object {

    float fDeathDamageRadius;
    int iDeathDamageAmount;
    boolean countedAsDead;

    boolean dying, instaDeath, initDeath;
    boolean corpse;

        // ai states
        int aiState;
        /**
         * Codes for aiState; the constructor starts each enemy in ais_roam.
         */
        static final int ais_roam = 0, ais_kill = 1, ais_pain = 2, ais_alert = 3, ais_evade = 4, ais_assist = 5;

        boolean aiCycleDone;

        // what is the target?
        object targetObject;
        XYZ_Vector targetLoc;
        XYZ_Vector strafeVec;
        int loopCount;
        int targetAction;
        float targetDir;
        float lowerHpThreshold;
            // targetAction
            static final int act_destroy = 0, act_kamikaze = 1,
                             act_collect = 2, act_goDir = 3, act_goLoc = 4, act_none = 5;

            // parameters
        float detectionRange;
        float chaseRange;
        float firingRange;
        float aiTimer;
        float timeToChatter;
        // sounds
        static final int numSounds = 5;
        /**
         * Indices into soundFiles, which initializeMotionsAndSounds sizes to numSounds.
         */
        static final int s_chatter = 0, s_activate = 1, s_attack = 2, s_pain = 3, s_die = 4;
        // motions
        static final int numMotions = 10;
        /**
         * Indices into motionNames; only slots 0 to 6 are ever filled, so slots 7 to 9 of the
         * numMotions-sized array stay null.
         */
        static final int m_idle = 0, m_moving = 1, m_attack = 2,
                         m_pain = 3, m_death = 4, m_awaken = 5,
                         m_hide = 6;

        String[] motionNames;

        boolean initializedMotionsAndSounds;

        String[] soundFiles;

        private int iNumDropOptions;
        private long lLastPainSound;
        /**
         * Static, so the chatter gap checked in update is shared by every enemy: across all of
         * them, at most one chatter starts per gap of more than 1000 in currentTime.
         */
        private static long lLastNMEChatter;
        private float oldHeading;
        private VEC3D screenCoords;
        fx_hpBar hpBar;
        /**
         * Counts down by timingTick while the health bar is shown; a non-lethal hit in hitFor sets
         * it to 2.
         */
        float fBarTime;
        /**
         * Screen-space lift of the bar above the projected position; a screenY of 768 gives 32.
         */
        private float fBarOffset;
        /**
         * Case where the fall-through switch in initializeMotionsAndSounds starts; it begins at 0,
         * so one call fills every slot.
         */
        private int iMotionSoundInitState;
        int playbackFrequency = 44100;

    /**
     * Each child of the Drops setting holds a chance that is compared with Math.random(), in
     * order, and the first success whose Objects entry exists spawns that map object. Later
     * options are rolled only after earlier ones fail, so with two options of 0.5 the second drops
     * about a quarter of the time.
     */
    protected void DropStuff(){
        String index2;
        for (int index = 0; index< iNumDropOptions; index++){
             // A setting that is not a number makes Float.valueOf throw NumberFormatException
             // here.
             tFloat = Float.valueOf(statics.mapScript.getScriptSetting(mapScriptHeader + "/Drops", index)).floatValue();
             if (Math.random() < tFloat){
                index2 =  "/Objects/" + statics.mapScript.getScriptSettingChildName(mapScriptHeader + "/Drops", index);
                 if ( statics.mapScript.getScriptSetting(index2)!= null){
                    TMAPOBJECT t_object = statics.parent.Ground.getmapobj();
                    t_object.init( statics.amap);
                        // position ourselves at where we dropped
                    TMAPPATCH t_patch = statics.amap.patchList[statics.amap.GetPatchId(position)];
                             // The drop is placed in the patch under the enemy, so its position is
                             // the offset between the enemy position and the patch origin.
                             MathMethods.VectorDifference(position, t_patch.Position, t_object.Position);
                             t_object.Rotation.y = heading;
                             t_object.name = "DroppedStuff";
                             // Only AddObject depends on CreateObject2. The lines after it run
                             // either way, so the first successful roll ends the method even if
                             // creation returned false.
                             if (statics.parent.CreateObject2(t_object, statics.mapScript, index2, true, t_patch.Position))
                                 t_patch.AddObject(t_object);
                                 t_object.Id = -1;
                                 t_object = null;
                                 t_patch = null;
                                 // only one drop per death
                                 return;
                }
            }
        }


    }


    public void accelerate(int direction){ // negative value to accelerate back, positive value to accelerate forwards
        accelerate(direction, engine.e_minVel, engine.e_maxVel);

    }

     /**
      * Does nothing while fControllessTimer is positive. Otherwise setVel changes by acceleration
      * times mass adjustment times tick times direction, then is clamped; acceleration 10,
      * adjustment 1, tick 0.05 and direction 1 add 0.5.
      */
     public void accelerate(int direction, float minVel, float maxVel){ // negative value to accelerate back, positive value to accelerate forwards
        if (fControllessTimer>0) return;
        setVel += engine.e_acceleration * hull.h_massAdjustment * statics.timingTick * direction ;
        if(setVel > maxVel ) setVel = maxVel;
        if (setVel < minVel) setVel = minVel;
    }

    public nme(XYZ_Vector pos, float startHeading) {
        super(pos, startHeading);

        // misc stuff
        fBarOffset = statics.screenY / 24;
        screenCoords = new VEC3D();

        // target stuff
        lowerHpThreshold = 0;
        targetLoc = new XYZ_Vector();
        strafeVec = new XYZ_Vector();
        collisionCheckMask = 2 | 4;
        chaseRange = 25;
        aiState = ais_roam;
        targetAction = act_none;
        team = 0;
        collisionCheckType = 1;
        radius = 2.5f;
        initializedMotionsAndSounds = false;
        // The first chatter comes after a random 0 to 5, so enemies created together do not start
        // in step.
        timeToChatter = (float) Math.random() * 5;
        initDeath = false;
        dying = false;
        // With instaDeath set, a lethal hit sets killme directly instead of going through the
        // dying path.
        instaDeath = true;
        bShadow = true;
    }

    /**
     * Adds e_strafeVel times tick along the horizontal perpendicular of heading, (cos h, 0, -sin
     * h) when direction is zero or more and its negative otherwise. At heading 0 a positive
     * direction pushes along (1, 0, 0).
     */
    public void strafe(int direction){
        if (fControllessTimer>0) return;
        if (direction<0) {
            strafeVec.setTo(-trig.cos(heading), 0 , trig.sin(heading));
            strafeVec.Normalize();
        } else {
            strafeVec.setTo(trig.cos(heading), 0 , -trig.sin(heading));
            strafeVec.Normalize();
        }
        strafeVec.y = 0;
        MathMethods.AddScaled(velVector, strafeVec, (engine.e_strafeVel * statics.timingTick), velVector);
    }

    public void dyingStuff(){
        if (bShadow) doShadow();

        // initDeath makes this setup run once; it is cleared again only when the body lands.
        if (initDeath == false){

            initDeath = true;
            if (primaryWeapon != null){
                primaryWeapon.fire(this, null);
                primaryWeapon.fire(this, null, true);
            }
            if (hpBar!=null) hpBar.release();
            hpBar= null;

            statics.parent.common.explosion.newExp(position, heading, velVector, setVel, 2, fExplosionRingRadius);
            collisionMask = 0;
            ( (WTContainer)container).setCollisionMask(0);
            team = 3;

            // Each axis component is 0 or 1 at random, so the axis can be all zero, and the spin
            // speed is below 300.
            if(corpse == false) {( (WTContainer)container).setConstantRotation( (Math.random() < 0.5 ? 0 : 1),
                                                                             (Math.random() < 0.5 ? 0 : 1),
                                                                             (Math.random() < 0.5 ? 0 : 1),
                                                                             (float)Math.random() * 300);
            }
            actor.blendMotion(motionNames[m_death], 1f, 0f, 0.1f, 0f, 1);

            // Any error from playback, including a missing die sound, is swallowed so the death
            // sequence continues.
            try {
                if(statics.parent.sounds.soundEnabled)
                    statics.parent.sounds.playSound(soundFiles[s_die], position).setFrequency(playbackFrequency);
            } catch(Exception e) {}

            if (!corpse) {
                actor.setTexture(statics.parent.common.getb_charredFleshBitmap());
            }
            DropStuff();

            // Area damage is dealt only when a positive radius is configured.
            if (fDeathDamageRadius > 0) {
                fx_explosion.doDamage(position, fDeathDamageRadius, 2046, iDeathDamageAmount);
            }
        }

        // Falling phase: gravity, doubled, is added to the velocity, and the enemy moves to the
        // candidate position only if the collision check there finds nothing; otherwise killme is
        // set.
        if (isdead == false){
            MathMethods.AddScaled(velVector, statics.gravityAccel, 2f * statics.timingTick, velVector);
            MathMethods.AddScaled(position, velVector, statics.timingTick, scratch1);

            if (((WTContainer)container).checkCollision(scratch1.x, scratch1.y, scratch1.z, false,1) == null)
                position.setTo(scratch1);
            else
                killme = true;
            ((WTContainer ) container).setAbsolutePosition(position.x, position.y, position.z);

            // Lands when something was hit or when the terrain height is no more than 1 below the
            // position.
            if ((killme == true)||(statics.amap.GetHeight(position.x,position.z) >= position.y-1)){
            statics.parent.common.explosion.newExp(position, heading, velVector, setVel, 2, 0);
            dying = false;

            initDeath = false;
            killme = true;
            ( (WTContainer)container).setConstantRotation(0,0,0,0);
            // A corpse stays in the world: killme is cleared and isdead stops further falling,
            // while dying stays true. Other enemies end with killme set, so a linkList update
            // removes them.
            if (corpse == true){
                bUseGroup = false;
                killme = false;
                isdead = true;

                dying = true;
            }
            }
        }

    }


    /**
     * The switch falls through from iMotionSoundInitState, so starting at 0 one call loads all
     * five sounds, seven motion names and the drop count. A sound is loaded only when its setting
     * exists.
     */
    public void initializeMotionsAndSounds() {
        if(initializedMotionsAndSounds) return;

        switch(iMotionSoundInitState) {
            case 0:
                position.y = statics.playHeight;
                soundFiles = new String[numSounds];
                soundFiles[s_chatter] =
                    statics.mapScript.getScriptSetting(mapScriptHeader+"/Sounds/chatter");
                if (soundFiles[s_chatter]!=null) statics.parent.sounds.loadSound(soundFiles[s_chatter],false);
            case 1:
                soundFiles[s_activate] =
                    statics.mapScript.getScriptSetting(mapScriptHeader+"/Sounds/activate");
                if (soundFiles[s_activate]!=null) statics.parent.sounds.loadSound(soundFiles[s_activate],false);
            case 2:
                soundFiles[s_attack] =
                    statics.mapScript.getScriptSetting(mapScriptHeader+"/Sounds/attack");
                if (soundFiles[s_attack]!=null) statics.parent.sounds.loadSound(soundFiles[s_attack],false);
            case 3:
                soundFiles[s_pain] =
                    statics.mapScript.getScriptSetting(mapScriptHeader+"/Sounds/pain");
                if (soundFiles[s_pain]!=null) statics.parent.sounds.loadSound(soundFiles[s_pain],false);
            case 4:
                soundFiles[s_die] =
                    statics.mapScript.getScriptSetting(mapScriptHeader+"/Sounds/die");
                if (soundFiles[s_die]!=null) statics.parent.sounds.loadSound(soundFiles[s_die],false);

                // motion names
            case 5:
                motionNames = new String[numMotions];
                motionNames[m_attack] =
                    statics.mapScript.getScriptSetting(mapScriptHeader+"/Motions/attack");
            case 6:
                motionNames[m_death] =
                    statics.mapScript.getScriptSetting(mapScriptHeader+"/Motions/death");
            case 7:
                motionNames[m_idle] =
                    statics.mapScript.getScriptSetting(mapScriptHeader+"/Motions/idle");
            case 8:
                motionNames[m_moving] =
                    statics.mapScript.getScriptSetting(mapScriptHeader+"/Motions/moving");
            case 9:
                motionNames[m_pain] =
                    statics.mapScript.getScriptSetting(mapScriptHeader+"/Motions/pain");
            case 10:
                motionNames[m_awaken] =
                    statics.mapScript.getScriptSetting(mapScriptHeader+"/Motions/awaken");
            case 11:
                motionNames[m_hide] =
                    statics.mapScript.getScriptSetting(mapScriptHeader+"/Motions/hide");
            case 12:
                iNumDropOptions = statics.mapScript.getScriptChildCount(mapScriptHeader+"/Drops");
            default:
                break;
        }

        // Set after the first call, so update never calls this again.
        initializedMotionsAndSounds = true;
        iMotionSoundInitState++;
    }

    public void update() {

        if (!initializedMotionsAndSounds) initializeMotionsAndSounds();
        else {
            // Chatter is counted down only after initialization, so soundFiles is filled before it
            // is read.
            timeToChatter -= statics.timingTick;
            if (timeToChatter <= 0){
                // The next chatter comes after 6 to 10, even when the shared gap skips this one.
                timeToChatter = (float) Math.random() * 4 + 6;
                if (statics.currentTime > lLastNMEChatter+1000) {
                    lLastNMEChatter = statics.currentTime;
                    try {
                        if(statics.parent.sounds.soundEnabled)
                            statics.parent.sounds.playSound(soundFiles[s_chatter], position).setFrequency(playbackFrequency);
                    } catch(Exception e) {}
                }
            }
        }

        // only push the orientation to the container when the heading changed
        if (heading!=oldHeading) {
            oldHeading = heading;
            ((WTContainer)container).setOrientation(0,1,0,heading);
        }

        // update the ship
        super.update();
        // Runs after the base update, so the bar uses this frame's position and killme state.
        showHpBar();
    }

    public void ChangeVisibleState(final TMAPPATCH ptmappatch, final TMAPOBJECT ptmapobject, final int ivisibleState) {
                                                                                                                        //core method - called when object changes state
        super.ChangeVisibleState(ptmappatch, ptmapobject, ivisibleState);

        // States 0 and 2 give the health bar back to the pool; other states add nothing here.
        switch(ivisibleState) {

            case 0:
            case 2:
                if (hpBar!=null) hpBar.release();
                hpBar = null;
                break;

        }
    }

    /**
     * Fires the weapon once more with doFire and stops any sound it is playing, then releases the
     * bar before the base teardown.
     */
    public void destruct(){
        if (primaryWeapon != null) {
            primaryWeapon.doFire(this, true, position, heading, scratch1, null);
            if (((Item)primaryWeapon).currentSound != null){
                ((Item)primaryWeapon).currentSound.stop();
            }
        }
        if (hpBar!=null) hpBar.release();
        hpBar = null;
        super.destruct();
    }

    void showHpBar() {

        // The bar is shown only while fBarTime is positive and the enemy is alive; otherwise it
        // falls through to the release at the end.
        if ((fBarTime > 0f)&&(!killme)&&(!isdead)) {
            fBarTime -= statics.timingTick;
            statics.parent.Camera.worldToScreen(position, screenCoords);
            // Only a position strictly inside the screen keeps the bar, so an enemy off screen or
            // at an edge gives its bar back.
            if ((screenCoords.x>0)&&(screenCoords.x<statics.screenX)&&
                (screenCoords.y>0)&&(screenCoords.y<statics.screenY)) {

                if (hpBar == null) hpBar = statics.parent.common.getHpBar();
                hpBar.setPosition(screenCoords.x, screenCoords.y-fBarOffset, true, true);
                // Fraction of hull left: 30 of 120 hp gives 0.25.
                hpBar.setPercent(hull.h_hp / hull.h_maxHp);
                return;
            }
        }
        if (hpBar!=null) {hpBar.release();hpBar=null;}
    }

    public void delete() {
        super.delete();
        // clear the target
        targetObject = null;
        if (hpBar!=null) hpBar.release();
        hpBar=null;
    }

    public void hitFor(float damage) {
        // Damage is divided by the global multiplier, so a multiplier of 2 turns a hit of 10 into
        // 5.
        damage /= statics.parent.fNMEHitpointMultiplier;

        // Scaled hits under 0.05 are ignored completely: no damage, no bar and no sound.
        if (damage < 0.05f) return;

        if (useItems) {
            // The shield absorbs first: with 3 shield, a hit of 5 takes the hull down by 2 and the
            // shield to 0. A shield exactly equal to the hit is also emptied, with no hull loss.
            if (shield.s_shieldHp > damage) shield.s_shieldHp -= damage;
            else {
                hull.h_hp -= damage - shield.s_shieldHp;
                shield.s_shieldHp =  0;
            }

            if (hull.h_hp <= 0) {
                if (instaDeath) killme = true;
                else dying = true;
            } else fBarTime = 2;
        } else {
            hp -= damage;
            if (hp <= 0) {
                if (instaDeath) killme = true;
                else dying = true;
            } else fBarTime = 2;
        }
        // The pain sound needs scaled damage above 2, loaded sounds and more than 500 in
        // currentTime since this enemy's last pain sound.
        if (statics.parent.sounds.soundEnabled && initializedMotionsAndSounds && damage > 2) {
            if(statics.currentTime > 500 + lLastPainSound) {
                lLastPainSound = statics.currentTime;
                try {
                    statics.parent.sounds.playSound(soundFiles[s_pain], position).setFrequency(playbackFrequency);
                } catch(Exception e) {}
            }
        }
    }
};
