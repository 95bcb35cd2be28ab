/*
 * Runs a multi-part boss enemy. The first update() call does one-time setup of engine values,
 * attack ranges and a hidden collision sphere; each later call runs ai(), which picks an action
 * from the XZ distance to the player ship and a cooldown, and then doPathAction(), which turns
 * that action into motions, weapon fire, minion spawns and steering. initResources() must run
 * before the first update. It builds a main TBODYPART and six sub-parts from script settings. Once
 * every actor reports loaded, the sub-parts are hung on bones of the main actor. Each part reads
 * currentMotion and currentIdleMotion to choose its own animation, and moves a collision sphere to
 * follow its bone.
 */
package dark;

import java.util.Enumeration;
import java.util.Vector;

import terrain.TMAPOBJECT;
import terrain.TMAPPATCH;

import util.VEC3D;
import util.XYZ_Vector;

import wildtangent.webdriver.WTActor;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTObject;

public class nmeBoss extends nme {
    /**
     * Size of every motionNames array, and the upper bound TBODYPART.update checks before using a
     * motion index.
     */
    static final int numMotions=10;

    /**
     * Indices into each part's motionNames; currentMotion holds a one-shot motion and
     * currentIdleMotion a looping one, and -1 in either means no request.
     */
    static final int m_attack1=0;
    static final int m_attack2=1;
    static final int m_attack3=2;
    static final int m_defend=3;
    static final int m_pain=4;
    static final int m_idle=5;
    static final int m_special=6;
    static final int m_death=7;
    static final int m_trans1=8;
    static final int m_trans2=9;

    /**
     * A part starts a requested motion only when it differs from the one that part is already
     * playing, so repeating the same value does not restart it.
     */
    int currentMotion;
    int currentIdleMotion;

    /**
     * Values of aiState; any value the switch in ai() does not list, including bss_chase, drops to
     * the default case and ends up in bss_idle.
     */
    private static final int bss_idle=0;
    private static final int bss_charge=1;
    private static final int bss_shoot=2;
    private static final int bss_birth=3;
    private static final int bss_slap=4;
    private static final int bss_attack=5;
    private static final int bss_chase=6;

    /**
     * Values of targetAction, set by ai() and carried out by doPathAction(); -1 means stand still.
     */
    private static final int bact_charge=0;
    private static final int bact_slapaway=1;
    private static final int bact_headshoot=2;
    private static final int bact_turtle=3;
    private static final int bact_spawn=4;

    private int currentAttack;

    //sub models/body parts
    private static final int p_head=0;
    /**
     * Each index selects both the bodyParts slot and the script node SubParts/<index> that the
     * part's model, hp, bones and radii are read from.
     */
    private static final int p_leftClaw=1;
    private static final int p_rightClaw=2;
    private static final int p_leftSpawnTube=3;
    private static final int p_rightSpawnTube=4;
    private static final int p_eggSac=5;

    static final int numParts=6;
    /**
     * Owns the main actor whose bones the six bodyParts are attached to.
     */
    TBODYPART mainBody;
    TBODYPART[] bodyParts;

    /**
     * Script root set in initResources; every script lookup for this boss is built by appending to
     * it.
     */
    private String headerString;

    /**
     * Child count of the bugspawn script node, read during the first update.
     */
    private int iNumSpawnOptions;

    /**
     * Each recovery time is written into timeToNextAttack when the matching attack motion starts,
     * and ai() waits it out in bss_attack before choosing again.
     */
    private static final float chargeRecovery=1.8f;//time in seconds
    private static final float slapRecovery=0.5f;//time in seconds
    private static final float headshootRecovery=1f;//time in seconds
    private static final float spawnRecovery=3.5f;//time in seconds

    /**
     * False until the first update() call has run the setup branch.
     */
    private boolean initialized;

    /**
     * Kept equal to the size of vMinions: addMinion raises it, checkMinions lowers it, and no
     * spawning happens once it reaches iMaxMinions.
     */
    private int iMinionCount;
    private int iMaxMinions;
    private Vector vMinions;

    /**
     * Seconds left before the head can fire an aimed shot; reset to fHeadShootDelayMax after a
     * missed aim or when the head-shoot motion starts.
     */
    private float fHeadShootDelay;
    private float fHeadShootDelayMax;

    /**
     * Scratch value in doPathAction: the signed turn still needed, then the speed decay step.
     */
    private float tFloatP;
    private float desiredHeading;
    /**
     * Set to 30 in the first update; like every range here it is compared against the squared
     * distance.
     */
    private float slapRange;
    XYZ_Vector tVec;//scratch vector for the hit push-back of body parts
    /**
     * Squared XZ distance to the ship, compared with squared ranges so no square root is taken.
     */
    private float targetDistSquared;

    /**
     * Attack cooldown in seconds; only bss_attack counts it down, and bss_idle sets it to -1 so
     * the first attack after detection starts at once.
     */
    private float timeToNextAttack;
    /**
     * Makes the one-time part of doDeathSequence run only on its first call.
     */
    private boolean dyingAnimPlaying;
    /**
     * Set once every actor reports loaded; until then the parts are not attached and ai() never
     * enters bss_birth.
     */
    private boolean actorsLoaded;

    /**
     * Visibility of the part and claw collision spheres.
     */
    final boolean bSpheresVis=false;

    /**
     * Called on every update after death. The first call drops loot, merges inventory flags,
     * switches off collision and starts the death motion; every call lowers the body toward the
     * ground and keeps the parts animating.
     */
    private void doDeathSequence()
    {
        // Cleared on each call so that, after the first, no new one-shot is requested; parts
        // ignore negative values and keep the death motion they started.
        currentMotion=-1;
        ReleasseHPBars();
        if (!dyingAnimPlaying)//do the little animation jazz
            try
            {
                // Bitwise OR adds the boss's flags to the ship's without clearing any the ship
                // already has.
                if (inventoryFlags>0)
                    statics.parent.Ship.inventoryFlags|=inventoryFlags;
                DropStuff();
                dyingAnimPlaying=true;
                currentMotion=m_death;
                // A zero mask takes the corpse out of collision, both on the object and on its
                // scene container.
                collisionMask=0;
                if (container!=null)
                    container.setCollisionMask(collisionMask);
                if (primaryWeapon!=null)
                    primaryWeapon.fire(this,null);
                // Plays the fifth sound entry only when the sound list, that entry, the position
                // and the shared common object all exist.
                if ((soundFiles!=null)&&(soundFiles[4]!=null)&&(position!=null)&&(statics.parent.common!=null))
                    statics.parent.sounds.playSound(soundFiles[4],position);
            }
            catch (Exception e)
            {
                System.out.println("Boss Death Init Error");
                e.printStackTrace();
            }

        currentIdleMotion=-1;
        // Sinks 10 units per second only while the ground is below the next step; for example,
        // with a tick of 0.05 it drops 0.5 per call and stops within one step of the ground rather
        // than passing through it.
        if (statics.amap.GetHeight(position.x,position.z)<position.y-10*statics.timingTick)
        {
            position.y-=10*statics.timingTick;
            if (container!=null)
                container.setAbsolutePosition(position.x,position.y,position.z);
        }
        // Parts keep updating, so their death motions play and shot-off parts keep falling.
        mainBody.update();
        for (int a=numParts-1;a>=0;a--)
            if (bodyParts[a]!=null)
                bodyParts[a].update();
    }

    /**
     * Releases the boss's HP bar and the bar of the main body and every part, and sets each
     * fBarTime to -1 so showHpBar will not fetch a bar again. Every reference is null-checked, so
     * it can run repeatedly, and it stops early before initResources has built bodyParts.
     */
    void ReleasseHPBars()
    {
        try
        {
            fBarTime=-1;
            if (hpBar!=null)
            {
                hpBar.release();
                hpBar=null;
            }
            if (mainBody!=null)
            {
                mainBody.fBarTime=-1;
                if (mainBody.hpBar!=null)
                {
                    mainBody.hpBar.release();
                    mainBody.hpBar=null;
                }
            }
            if (bodyParts==null) return;
            for (int a=numParts-1;a>=0;a--)
                if (bodyParts[a]!=null)
                {
                    bodyParts[a].fBarTime=-1;
                    if (bodyParts[a].hpBar!=null)
                    {
                        bodyParts[a].hpBar.release();
                        bodyParts[a].hpBar=null;
                    }
                }
        }
        catch (Exception e)
        {
            System.out.println("Boss HPBar Release Error");
            e.printStackTrace();
        }
    }

    /**
     * Makes sure a scene group exists, then zeroes counters and timers; most combat values are
     * overwritten on the first update.
     */
    public nmeBoss(XYZ_Vector p, float h)
    {
        super(p,h);

        bUseGroup=false;

        if (container==null)
            container=statics.parent.Wt.createGroup();
        ((WTObject)container).setName("nmeboss objGroup");


        // Wait in seconds between head shots after the aim check fails.
        fHeadShootDelayMax=0.45f;
        iNumSpawnOptions=-1;
        initialized=false;

        iMinionCount=0;
        iMaxMinions=4;

        vMinions=new Vector();


        tVec=new XYZ_Vector();
        currentMotion=-1;
        timeToNextAttack=10;
        dyingAnimPlaying=false;
        collisionMask=1024;
        // Uses the player ship's own collision mask for child collision checks.
        childCollisionCheckMask=statics.parent.Ship.collisionMask;
        currentAttack=-1;
        aiState=-1;
        // Builds the weapon from item entry 719 of the shared item table.
        primaryWeapon=(I_Weapon)statics.newItem(719);
    }

    /**
     * The loop re-runs the switch for as long as a state sets aiCycleDone to false, so one call
     * can pass through several states, such as idle to attack to charge. It always finishes by
     * calling doPathAction and then clearing targetObject, which doPathAction still uses for
     * turning.
     */
    void ai()
    {
        targetObject=statics.parent.Ship;
        targetDistSquared=MathMethods.SquaredDistanceBetweenXZ(position,targetObject.position);
        aiCycleDone=false;
        // With a dead ship the distance is forced to 160000, which is 400 units squared; that is
        // beyond detectionRange (180), so bss_idle keeps the boss idle.
        if ((targetObject.isdead)||(targetObject.killme))
        {
            aiState=bss_idle;
            targetDistSquared=10000*16;
        }
        while (!aiCycleDone)
        {
            aiCycleDone=true;
            // -1 marks an unset state and is treated as idle.
            if (aiState<0) aiState=0;
            switch (aiState)
            {
            case bss_charge:
                targetAction=bact_charge;
                aiCycleDone=true;
                aiState=bss_attack;
                break;

            case bss_shoot:
                targetAction=bact_headshoot;
                aiCycleDone=true;
                aiState=bss_attack;
                break;

            case bss_birth:
                // At the minion cap it falls back to bss_attack and evaluates again in the same
                // call.
                if (iMinionCount>=iMaxMinions)
                {
                    aiState=bss_attack;
                    aiCycleDone=false;
                }
                else
                {
                    targetAction=bact_spawn;
                    aiCycleDone=true;
                    aiState=bss_attack;
                }
                break;

            case bss_slap:
                targetAction=bact_slapaway;
                aiCycleDone=true;
                aiState=bss_attack;
                break;

            case bss_attack:
                // While the cooldown is positive, targetAction keeps its earlier value, so
                // doPathAction keeps repeating the last action, such as charging forward.
                timeToNextAttack-=statics.timingTick;
                if (timeToNextAttack>0)
                {
                    aiCycleDone=true;
                    break;
                }
                // Past chaseRange (190) the state returns to idle, and idle only re-engages inside
                // detectionRange (180), so the loop cannot bounce between the two.
                if (targetDistSquared>chaseRange*chaseRange)
                {
                    aiState=bss_idle;
                    aiCycleDone=false;
                    break;
                }
                else
                {
                    // The ranges nest. Charge is the default, shoot applies inside firingRange and
                    // slap inside slapRange. For example, at distance 50 (2500 < 4900) the state
                    // is shoot; after that, a 20% roll made once the actors are loaded can still
                    // switch it to birth.
                    aiState=bss_charge;
                    aiCycleDone=false;
                    if (targetDistSquared<firingRange*firingRange)
                        aiState=bss_shoot;

                    if (targetDistSquared<slapRange*slapRange)
                    {
                        // Plays the third sound entry; any sound error is swallowed so it cannot
                        // stop the AI.
                        if ((initializedMotionsAndSounds)&&(statics.parent.sounds.soundEnabled))
                            try
                            {
                                statics.parent.sounds.playSound(soundFiles[2],position).setFrequency(playbackFrequency);
                            }
                            catch (Exception e) {}
                        aiState=bss_slap;
                    }
                    else if ((Math.random()<0.2)&&(actorsLoaded))
                        aiState=bss_birth;
                }


                break;

            case bss_idle:
                // A negative cooldown makes the attack start immediately once the ship is
                // detected.
                timeToNextAttack=-1;
                if (targetDistSquared<detectionRange*detectionRange)
                {
                    aiCycleDone=false;
                    aiState=bss_attack;
                    if ((initializedMotionsAndSounds)&&(statics.parent.sounds.soundEnabled))
                        try
                        {
                            statics.parent.sounds.playSound(soundFiles[1],position).setFrequency(playbackFrequency);
                        }
                        catch (Exception e) {}
                }
                else
                {
                    // No action: doPathAction's default case stops the boss and holds its heading.
                    targetAction=-1;
                    aiCycleDone=true;
                }
                break;

            // Resets to -1 and loops, so the next pass treats the state as idle.
            default:
                aiState=-1;
                aiCycleDone=false;
                break;
            }
        }
        doPathAction();
        targetObject=null;
        return;
    }


    /**
     * Returns at once while the shared static flag is set and sets the flag before the work, so
     * repeated calls in the same round move the bones only once. An exception, such as bodyParts
     * not yet being built, is printed and ignored.
     */
    public void updateChildBonePositions()
    {
        try
        {
            if (statics.bBossChildBonesUpdated) return;
            statics.bBossChildBonesUpdated=true;
            for (int a=0;a<numParts;a++)
                bodyParts[a].updateBonePositions();
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace(); return;
        }
    }

    /**
     * Sets the motions and weapon use for targetAction. Then it steers toward the ship when
     * doTurning is still true, and either accelerates or lets setVel decay toward zero.
     */
    private void doPathAction()
    {
        boolean doTurning=true;
        boolean doAccelerating=false;
        // Every action except the head shot calls fire with a null target before doing anything
        // else.
        if ((targetAction!=bact_headshoot)&&(primaryWeapon!=null))
            primaryWeapon.fire(this,null);

        switch (targetAction)
        {
        // Charge keeps the idle loop and starts attack1 only when the cooldown has run out,
        // setting a 1.8 second recovery.
        case bact_charge:
            //accelerate forward
            currentIdleMotion=m_idle;
            currentMotion=-1;
            if (timeToNextAttack<=0)
            {
                timeToNextAttack=chargeRecovery;
                currentMotion=m_attack1;
            }
            doAccelerating=true;
            break;

        case bact_slapaway:
            currentIdleMotion=m_idle;
            currentMotion=-1;
            if (timeToNextAttack<=0)
            {
                timeToNextAttack=slapRecovery;
                currentMotion=m_attack2;
            }
            // The slap does not turn, so the swipe stays on the current heading.
            doTurning=false;
            break;

        case bact_headshoot:
            currentIdleMotion=m_idle;
            currentMotion=-1;
            // An aimed shot goes only once the delay has run out and the ship is within 15 degrees
            // of the heading; otherwise the weapon fires with a null target and the 0.45 second
            // delay starts again.
            if (fHeadShootDelay<=0)
            {
                if (primaryWeapon!=null)
                {
                    targetObject=statics.parent.Ship;
                    if (Math.abs(turnTo(heading,headingTo(targetObject.position)))<15)
                    {
                        //fire from the head position
                        scratch1.setTo(position);
                        position.setTo(bodyParts[p_head].position);
                        primaryWeapon.fire(this,targetObject);
                        position.setTo(scratch1);
                    }
                    else
                    {
                        primaryWeapon.fire(this,null);
                        fHeadShootDelay=fHeadShootDelayMax;

                    }
                }
            }
            else
            {
                fHeadShootDelay-=statics.timingTick;
                primaryWeapon.fire(this,null);
            }
            // Starting attack3 also resets the head-shot delay, so the first aimed shot waits
            // fHeadShootDelayMax after the motion starts.
            if (timeToNextAttack<=0)
            {
                timeToNextAttack=headshootRecovery;
                currentMotion=m_attack3;
                fHeadShootDelay=fHeadShootDelayMax;
            }
            break;

        // Defensive pose with full stop and no turning.
        case bact_turtle:
            currentIdleMotion=m_defend;
            currentMotion=-1;
            setVel=0;
            doTurning=false;
            break;

        // Uses the defend loop; when the cooldown runs out it plays the special motion, sets a 3.5
        // second recovery and tries to spawn a minion.
        case bact_spawn:
            currentIdleMotion=m_defend;
            currentMotion=-1;
            if (timeToNextAttack<=0)
            {
                timeToNextAttack=spawnRecovery;
                currentMotion=m_special;
                try
                {
                    // A spawn needs room under the minion cap, an intact egg sac and at least one
                    // intact spawn tube.
                    if ((iMinionCount<iMaxMinions)&&(bodyParts[p_eggSac].isAvailable())&&((bodyParts[p_leftSpawnTube].isAvailable())||(bodyParts[p_rightSpawnTube].isAvailable())))
                    {
                        String spawnModel="/Objects/IBonker3";
                        TMAPOBJECT spawn=statics.parent.Ground.getmapobj();
                        spawn.init(statics.amap);

                        scratch1.setTo(position);
                        boolean spawnRight=true;
                        // The left tube is used if intact, and a 50% roll switches to the right
                        // tube if that one is intact. If the left tube is gone and the roll fails,
                        // the spawn starts at the boss's own position with spawnRight left true.
                        if (bodyParts[p_leftSpawnTube].isAvailable())
                            scratch1.setTo(bodyParts[p_leftSpawnTube].position);
                        if ((Math.random()<.5)&&(bodyParts[p_rightSpawnTube].isAvailable()))
                        {
                            scratch1.setTo(bodyParts[p_rightSpawnTube].position);
                            spawnRight=false;
                        }
                        // Height is fixed to the play height before looking up the terrain patch.
                        scratch1.y=statics.playHeight;
                        int newSpawn=statics.amap.GetPatchId(scratch1);
                        TMAPPATCH patchRef=statics.amap.patchList[newSpawn];
                        // The spawn's Position is stored as the offset between scratch1 and the
                        // patch origin, since the object is added to that patch.
                        MathMethods.VectorDifference(scratch1,patchRef.Position,spawn.Position);
                        spawn.Rotation.y=heading+(spawnRight?-90:90);
                        // A random suffix keeps each spawned name distinct.
                        spawn.name="BossSpawn"+(float)Math.random();
                        spawn.BBoxMin.setTo(-1,-1,-1);
                        spawn.BBoxMax.setTo(1,1,1);
                        statics.parent.CreateObject2(spawn,statics.mapScript,spawnModel,true,patchRef.Position);
                        try
                        {
                            if (spawn.objRef!=null)
                            {
                                // Launches the minion at speed 20 along its heading, using the
                                // velocity (sin h, 0, cos h) times 20. It starts non-solid and
                                // marked as colliding, with a one-second solid timeout, and is
                                // queued for solid checks.
                                spawn.objRef.setVel=20;
                                spawn.objRef.heading=spawn.Rotation.y;
                                spawn.objRef.velVector.setTo(trig.sin(spawn.objRef.heading),0,trig.cos(spawn.objRef.heading));
                                MathMethods.ScaleVector(spawn.objRef.velVector,spawn.objRef.setVel,spawn.objRef.velVector);
                                spawn.objRef.solid=false;
                                spawn.objRef.isHit=true;//is colliding
                                spawn.objRef.fSolidTimeout=1;
                                statics.parent.vSolidCheckList.addElement(spawn.objRef);
                                // Tracking the minion makes it count toward iMaxMinions until
                                // checkMinions sees it dead.
                                addMinion(spawn.objRef);
                            }
                            patchRef.AddObject(spawn);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        spawn.Id=-1;
                    }
                }
                catch (Exception e) { e.printStackTrace(); }
            }
            // Spawning holds still and does not turn.
            doTurning=false;
            setVel=0;
            break;

        // Covers -1 and any unknown action: idle loop, stop, no turn.
        default:
            currentIdleMotion=m_idle;
            currentMotion=-1;
            setVel=0;
            doTurning=false;
            break;
        }

        // The desired heading is wrapped into [0,360) and turnTo gives the signed difference;
        // beyond 15 degrees off, accelerate(1) is also called. The turn step is
        // h_massAdjustment*e_turnVel*tick: with 1, 60 and 0.05 that is 3 degrees, so an offset of
        // -10 turns by -3 and an offset of 2 snaps by 2.
        if (doTurning)
        {
            desiredHeading=headingTo(targetObject.position);
            if (desiredHeading>=360) desiredHeading-=360;
            if (desiredHeading<0) desiredHeading+=360;
            tFloat=turnTo(heading,desiredHeading);
            if ((tFloat<-15)||(tFloat>15))
                accelerate(1);
            tFloatP=tFloat;
            tFloat=(hull.h_massAdjustment*engine.e_turnVel*statics.timingTick);
            if (tFloat<Math.abs(tFloatP))
                heading+=tFloat*(tFloatP/Math.abs(tFloatP));
            else
                heading+=tFloatP;
        }
        // Only the charge accelerates, up to twice the max speed (50 after setup). Otherwise
        // setVel moves toward zero by half the acceleration per tick: 500*0.05*0.5 = 12.5, and
        // within ±12.5 it snaps to zero.
        if (doAccelerating)
            accelerate(1,engine.e_minVel,engine.e_maxVel*2);
        else
        {
            tFloatP=engine.e_acceleration*statics.timingTick*.5f;
            if (setVel>tFloatP)
                setVel-=tFloatP;
            else if (setVel<0f-tFloatP)
                setVel+=tFloatP;
            else
                setVel=0;
        }
    }

    /**
     * Modes 1 and 3 attach the container to the patch frame, or to the map's object group when
     * there is no patch, at the current position. Any other mode detaches it, fires the weapon
     * with a null target, and releases the shadow and all HP bars.
     */
    public void ChangeVisibleState(TMAPPATCH patch,TMAPOBJECT parent,int vMode)
    {
        switch (vMode)
        {
        case 1:
        case 3:
            if (container!=null)
            {
                if (patch!=null)
                {
                    patch.frame.addObject(container);
                    container.setAbsolutePosition(position.x,position.y,position.z);
                }
                else
                {
                    parent.ParentMap.gObjects.addObject(container);
                    container.setAbsolutePosition(position.x,position.y,position.z);
                }
            }
            break;
        default:
            if (primaryWeapon!=null) primaryWeapon.fire(this,null);
            if (container!=null)
            {
                if (patch!=null)
                    patch.frame.removeObject(container);
                else
                    parent.ParentMap.gObjects.removeObject(container);
            }
            if (theShadow!=null)
                theShadow.releaseShadow();
            theShadow=null;
            ReleasseHPBars();
            break;
        }
    }

    /**
     * Order per call: purge dead minions and move part bones first, then either the one-time setup
     * on the first call or the death check, AI and part updates on later calls.
     */
    public void update()
    {
        try{
            checkMinions();
            updateChildBonePositions();
	}
	catch(Exception e){
            e.printStackTrace();
	}

        if (initialized)
        {
            if ((killme)||(isdead))
            {
                // killme becomes isdead, so every later call goes straight into doDeathSequence.
                killme=false;
                isdead=true;
                doDeathSequence();
                return;
            }
            ai();
            // Parts are attached only after every actor reports loaded; until then the AI still
            // runs but no part moves with the animation.
            if (!actorsLoaded)
            {
                if (areActorsLoaded())
                    try
                    {
                        actorsLoaded=true;
                        // The main body takes the boss's own container as its parent group.
                        mainBody.init(container,radius);

                        mainBody.actor.setPosition(0,5,0);
                        // startRadius is parsed directly. When endRadius cannot be read, erad
                        // keeps the previous part's value, because the loop runs from index 5 down
                        // to 0 and begins with 5.
                        float frad=5;
                        float erad=5;
                        for (int a=numParts-1;a>=0;a--)
                        {
                            frad= Float.valueOf(statics.darkScript.getScriptSetting(headerString+"SubParts/"+a+"/startRadius"));
                            try {
                               erad=Float.valueOf(statics.darkScript.getScriptSetting(headerString+"SubParts/"+a+"/endRadius"));
                            }
                            catch (Exception e) { }
                            bodyParts[a].init(statics.darkScript.getScriptSetting(headerString+"SubParts/"+a+"/parentBone"),
                                              mainBody.actor,
                                              statics.darkScript.getScriptSetting(headerString+"SubParts/"+a+"/startCollBone"),
                                              statics.darkScript.getScriptSetting(headerString+"SubParts/"+a+"/endCollBone"),
                                              frad,
                                              erad,
                                              container);
                        }
                        // Requests the idle loop so every part starts animating on the next
                        // update.
                        currentIdleMotion=m_idle;
                        currentMotion=-1;
                        ((WTContainer)container).makeCollisionBox(1);

                        }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
            }
            else
            {
                mainBody.update();
                // The boss dies when the main body or the head is killed; losing any other part
                // only shoots that part off.
                if (mainBody.killme || bodyParts[p_head].killme || bodyParts[p_head].isdead)
                    killme=true;
                for (int a=numParts-1;a>=0;a--)
                {
                    if (bodyParts[a]!=null)
                    {
                        // A part marked killme is shot off: detached from its bone, it falls on
                        // its own.
                        bodyParts[a].update();
                        if (bodyParts[a].killme)
                        {
                            try
                            {
                                bodyParts[a].shootOff();
                            }
                            catch (Exception e) { e.printStackTrace(); }
                        }
                    }
                }
            }
            // Checks death again after the base update, so the next call enters doDeathSequence.
            super.update();
            if ((killme)||(isdead))
            {
                killme=false;
                isdead=true;
                return;
            }
        }
        else
        {
            // Runs on the first update only. The ranges nest as slap 30 < firing 70 < detection
            // 180 < chase 190, and ai() relies on that order.
            initialized=true;
            engine.e_minVel=-20;
            engine.e_maxVel=25;
            engine.e_acceleration=500;
            engine.e_strafeVel=20;
            engine.e_turnVel=60;//degrees sec
            iMaxMinions=4;
            shield.s_shieldHp=shield.s_maxShieldHp=200;
            engine.e_mana=engine.e_maxMana=10000;
            collisionCheckMask=1670;
            collisionMask=1024;
            container.setCollisionMask(collisionMask);
            firingRange=70;
            detectionRange=180;
            chaseRange=190;
            slapRange=30;
            collisionCheckType=4;
            // Counts the bugspawn children under the script root.
            iNumSpawnOptions=statics.darkScript.getScriptChildCount(headerString+"bugspawn");
            statics.amap.gObjects.addObject(container);
            container.setAbsolutePosition(position.x,position.y,position.z);

            //invisible collision sphere around the boss
            radius=15;
            timeToNextAttack=10;
            WTModel s=statics.parent.Wt.createSphere(radius,20);
            s.setOpacity(150);
            s.setColor(0,255,0);
            s.setMaterial(0,255,0,0,0,0,0);
            WTGroup wg=statics.parent.Wt.createGroup();
            ((WTContainer)wg).attach(s);

            //now we attach the group to our local parent
            container.addObject(wg);
            ((WTContainer)wg).setCollisionMask(collisionMask);
            ((WTObject)wg).setUserData(this);
            ((WTContainer)wg).setVisible(false);
        }
    }

    /**
     * Removes minions that are dead or marked killme and lowers iMinionCount to match, so
     * bss_birth can spawn again.
     */
    private void checkMinions()
    {
        try
        {
            Enumeration e=vMinions.elements();
            while (e.hasMoreElements())
            {
                object minion=(object) e.nextElement();
                if ((minion.isdead)||(minion.killme))
                {
                    vMinions.removeElement(minion);
                    iMinionCount--;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each call must be balanced by checkMinions later removing the same object.
     */
    private void addMinion(object m)
    {
        vMinions.addElement(m);
        iMinionCount++;
    }

    /**
     * Reads the hp, model and motion path for the main body and the six parts from the script
     * under headerString. Any failure, such as a missing hp setting that makes parseInt throw,
     * raises an alert and leaves the remaining parts unbuilt. It returns the inherited actor
     * field, which this method does not assign.
     */
    public WTObject initResources(float x,float y,float z)
    {
        try
        {
            actorsLoaded=false;
            headerString="/Bosses/IceBug/";

            int hp=Integer.parseInt(statics.darkScript.getScriptSetting(headerString+"hp"));
            // The same hp value becomes the boss's current hp and the hull's max and current hp.
            this.hp=hull.h_maxHp=hull.h_hp=hp;
            // Each part keeps the boss's position object as parentPos, so it always sees the
            // current boss position when pushing hit objects away.
            mainBody=new TBODYPART( position,
                                   statics.darkScript.getScriptSetting( headerString+"model"),
                                   headerString+"motions",
                                   hp);

            //Boss Sub Info
            bodyParts=new TBODYPART[numParts];
            String nodeString=headerString+"SubParts/"+p_head;
            hp=Integer.parseInt(statics.darkScript.getScriptSetting(nodeString+"/hp"));
            bodyParts[p_head]=new TBODYPART(
                position,
                statics.darkScript.getScriptSetting( nodeString+"/model"),
                nodeString+"/motions",
                hp);

            nodeString=headerString+"SubParts/"+p_leftClaw;
            hp=Integer.parseInt(statics.darkScript.getScriptSetting(nodeString+"/hp"));
            bodyParts[p_leftClaw]=new TBODYPART(
                position,
                statics.darkScript.getScriptSetting( nodeString+"/model"),
                nodeString+"/motions",
                hp);

            nodeString=headerString+"SubParts/"+p_rightClaw;
            hp=Integer.parseInt(statics.darkScript.getScriptSetting(nodeString+"/hp"));
            bodyParts[p_rightClaw]=new TBODYPART(
                position,
                statics.darkScript.getScriptSetting( nodeString+"/model"),
                nodeString+"/motions",
                hp);

            nodeString=headerString+"SubParts/"+p_leftSpawnTube;
            hp=Integer.parseInt(statics.darkScript.getScriptSetting(nodeString+"/hp"));
            bodyParts[p_leftSpawnTube]=new TBODYPART(
                position,
                statics.darkScript.getScriptSetting( nodeString+"/model"),
                nodeString+"/motions",
                hp);

            nodeString=headerString+"SubParts/"+p_rightSpawnTube;
            hp=Integer.parseInt(statics.darkScript.getScriptSetting(nodeString+"/hp"));
            bodyParts[p_rightSpawnTube]=new TBODYPART(
                position,
                statics.darkScript.getScriptSetting( nodeString+"/model"),
                nodeString+"/motions",
                hp);

            nodeString=headerString+"SubParts/"+p_eggSac;
            hp=Integer.parseInt(statics.darkScript.getScriptSetting(nodeString+"/hp"));
            bodyParts[p_eggSac]=new TBODYPART(
                position,
                statics.darkScript.getScriptSetting( nodeString+"/model"),
                nodeString+"/motions",
                hp);
        }
        catch (Exception e)
        {
            statics.alert("Boss Loading Error");
            e.printStackTrace();
        }

        return actor;
    }

    /**
     * Needs initResources to have built mainBody and every part. It deletes them and empties the
     * minion list before the base delete.
     */
    public void delete()
    {
        ReleasseHPBars();
        mainBody.delete();
        mainBody=null;
        for (int a=0;a<numParts;a++)
        {
            bodyParts[a].delete();
            bodyParts[a]=null;
        }
        vMinions.removeAllElements();
        vMinions=null;
        super.delete();
    }

    /**
     * Returns false as soon as the main body or any part is not loaded. A part whose check throws
     * is skipped, not counted as unloaded.
     */
    private boolean areActorsLoaded()
    {
        try
        {
            if (!mainBody.isLoaded()) return false;
            for (int a=numParts-1;a>=0;a--)
            {
                try
                {
                    if (!bodyParts[a].isLoaded()) return false;
                }
                catch (Exception e) { e.printStackTrace(); }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * One piece of the boss as a separate object with its own hp, actor and motion state. A
     * collision sphere follows its start bone, and a tube part also owns a TBOSSCLAW at its end
     * bone.
     */
    public class TBODYPART extends object
    {
        /**
         * Position from the previous bone update, used to derive velVector.
         */
        XYZ_Vector vtOldPosition;
        String parentBone_String;
        WTGroup parentBone_Group;
        WTGroup startBone;
        WTGroup endBone;
        /**
         * Set whenever an end-bone name is given, which makes updateBonePositions and shootOff
         * also handle endBoneObj.
         */
        boolean tube;
        int myCurrentMotion;
        private int myCurrentIdleMotion;
        private float myCurrentMotionLength;
        private float myCurrentMotionTimeRemaining;
        TBOSSCLAW endBoneObj;
        boolean shotOff;
        String[] motionNames;
        /**
         * The boss's own position object, the centre that hit objects are pushed away from.
         */
        XYZ_Vector parentPos;
        private int maxHP;
        /**
         * Seconds the HP bar stays up; hitFor sets it to 2 and -1 turns the bar off.
         */
        float fBarTime;
        float fBarOffset;
        fx_hpBar hpBar;
        private VEC3D screenCoords;

        /**
         * Runs once. It marks the part dead, removes its collision sphere and its claw's, and
         * moves its actor into a new collision-free group placed at the bone's world position and
         * orientation, so from then on it only falls under gravity in update().
         */
        public void shootOff()
        {
            if (!shotOff)
            {
                try
                {
                    shotOff=true;
                    isdead=true;
                    position.setTo(parentBone_Group.getAbsolutePosition());
                    // Orientation is read while the actor still hangs on the bone, before it is
                    // removed.
                    XYZ_Vector heading=new XYZ_Vector(actor.getAbsoluteOrientationVector());
                    XYZ_Vector up=new XYZ_Vector(actor.getAbsoluteOrientationUp());

                    parentBone_Group.removeObject(actor);
                    statics.CleanGroup(container);
                    collisionMask=0;
                    container.setCollisionMask(collisionMask);
                    if (tube)
                    {
                        statics.CleanGroup(endBoneObj.container);
                        endBoneObj.collisionMask=0;
                        endBoneObj.container.setCollisionMask(endBoneObj.collisionMask);
                        statics.amap.gObjects.removeObject(endBoneObj.container);
                    }
                    statics.amap.gObjects.removeObject(container);
                    container=statics.parent.Wt.createGroup();
                    ((WTContainer)container).setCollisionMask(0);
                    statics.amap.gObjects.addObject(container);
                    container.addObject(actor);
                    actor.setPosition(0,0,0);
                    ((WTContainer)container).setAbsolutePosition(position.x,position.y,position.z);
                    ((WTContainer)container).setAbsoluteOrientationVector(heading.x,heading.y,heading.z,up.x,up.y,up.z);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Pushes the touching object away from the boss centre: the unit direction times 200*tick
         * is added to its velocity, for example 10 per call at a tick of 0.05.
         */
        public void doHitStuff(object p)
        {
            try
            {
                if (tube)
                    MathMethods.VectorDifference(p.position,parentPos,nmeBoss.this.tVec);
                else
                    MathMethods.VectorDifference(p.position,parentPos,nmeBoss.this.tVec);
                nmeBoss.this.tVec.Normalize();
                MathMethods.AddScaled(p.velVector,nmeBoss.this.tVec,200*statics.timingTick,p.velVector);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Parts are neither solid, mobile nor updateable by the base system. If the motions node
         * has no children, every motion name stays null.
         */
        TBODYPART(XYZ_Vector ppos,String m,String mPath,int hp)
        {
            screenCoords=new VEC3D();
            parentPos=ppos;
            this.vtOldPosition=new XYZ_Vector();
            solid=false;
            shotOff=false;
            mobile=false;
            this.maxHP=hp;
            this.hp=hp;
            this.name=m;
            updateable=false;
            this.velVector=new XYZ_Vector();
            collisionMask=1024;
            try {
                if (m!=null)
                    this.actor=statics.parent.Wt.createActor(m,statics.READ_TYPE);
                motionNames=new String[numMotions];
                if (statics.darkScript.getScriptChildCount(mPath)<=0) return;
                motionNames[m_attack1]=statics.darkScript.getScriptSetting(mPath+"/"+"attack1");
                motionNames[m_attack2]=statics.darkScript.getScriptSetting(mPath+"/"+"attack2");
                motionNames[m_attack3]=statics.darkScript.getScriptSetting(mPath+"/"+"attack3");
                motionNames[m_death]=statics.darkScript.getScriptSetting(mPath+"/"+"death");
                motionNames[m_defend]=statics.darkScript.getScriptSetting(mPath+"/"+"defense");
                motionNames[m_idle]=statics.darkScript.getScriptSetting(mPath+"/"+"idle");
                motionNames[m_pain]=statics.darkScript.getScriptSetting(mPath+"/"+"pain");
                motionNames[m_special]=statics.darkScript.getScriptSetting(mPath+"/"+"special");
                motionNames[m_trans1]=statics.darkScript.getScriptSetting(mPath+"/"+"trans1");
                motionNames[m_trans2]=statics.darkScript.getScriptSetting(mPath+"/"+"trans2");
            }
            catch (Exception e) {e.printStackTrace(); }
        }

        /**
         * A shot-off part falls under gravity until it is within 8 units of the ground and starts
         * its death motion once. Otherwise it shows its HP bar, ends a one-shot with 5% of its
         * length left, and then starts the boss's requested motion or idle loop.
         */
        public void update()
        {
            try
            {
                if (shotOff)//runs off of velocity and ground height fixing
                {
                    if ((statics.amap.GetHeight(position.x,position.z)<position.y-8+(velVector.y*statics.timingTick)))
                    {
                        velVector.y+=statics.gravityAccel.y*statics.timingTick;
                        position.y+=velVector.y*statics.timingTick;
                        container.setAbsolutePosition(position.x,position.y,position.z);
                    }
                    else
                        velVector.y=0;
                    if (m_death!=myCurrentMotion)
                    {
                        myCurrentMotion=m_death;
                        myCurrentMotionLength=actor.getMotionLength(motionNames[m_death]);
                        myCurrentMotionTimeRemaining=myCurrentMotionLength;
                        actor.blendMotion(motionNames[m_death],1,0,(float)Math.min(0.500f,myCurrentMotionLength-0.05f),0,1,0);
                    }
                    return;
                }

                showHpBar();
                if (myCurrentMotionTimeRemaining>0)
                {
                    myCurrentMotionTimeRemaining-=statics.timingTick;
                    // Clearing the idle index as well forces the idle loop to blend in again once
                    // a one-shot ends; for a 2 second motion this happens at 0.1 seconds left.
                    if (myCurrentMotionTimeRemaining<myCurrentMotionLength*.05f)
                    {
                        myCurrentMotion=-1;
                        myCurrentMotionTimeRemaining=-1;
                        myCurrentIdleMotion=-1;
                    }
                }

                // A one-shot takes priority over idle. Its blend-in time is min(0.5, length-0.05),
                // so a 0.3 second motion blends over 0.25.
                if ((nmeBoss.this.currentMotion>=0)&&
                    (nmeBoss.this.currentMotion!=myCurrentMotion)&&
                    (nmeBoss.this.currentMotion<numMotions))
                {
                    myCurrentMotion=nmeBoss.this.currentMotion;
                    myCurrentMotionLength=actor.getMotionLength(motionNames[myCurrentMotion]);
                    myCurrentMotionTimeRemaining=myCurrentMotionLength;
                    actor.blendMotion(motionNames[myCurrentMotion],1,0,(float)Math.min(0.5f,myCurrentMotionLength-0.05f),0,1,0);
                }
                else if ((nmeBoss.this.currentIdleMotion>=0)&&
                    (nmeBoss.this.currentIdleMotion!=myCurrentIdleMotion)&&
                    (nmeBoss.this.currentIdleMotion<numMotions))
                {
                    myCurrentIdleMotion=nmeBoss.this.currentIdleMotion;
                    actor.blendMotion(motionNames[myCurrentIdleMotion],1,0,0.5f,0,1,1);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Also returns false when the check throws.
         */
        boolean isLoaded()
        {
            try
            {
                return ((WTObject)actor).isLoadedWithChildren();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Moves this part's collision sphere, and the claw's for a tube, to the current bone
         * positions; the position change scaled by its length over timingTick becomes velVector.
         * It does nothing for shot-off or uninitialised parts.
         */
        public void updateBonePositions()
        {
            try
            {
                if (shotOff) return;
                if (startBone==null) return;
                vtOldPosition.setTo(position);
                position.setTo(((WTContainer)startBone).getAbsolutePosition());
                MathMethods.VectorDifference(position,vtOldPosition,velVector);
                MathMethods.ScaleVector(velVector,velVector.Length()/statics.timingTick,velVector);
                if (container!=null)
                    container.setAbsolutePosition(position.x,position.y,position.z);

                if (!tube) return;
                endBoneObj.vtOldPosition.setTo(endBoneObj.position);
                endBoneObj.position.setTo(((WTContainer)endBone).getAbsolutePosition());
                MathMethods.VectorDifference(endBoneObj.position,endBoneObj.vtOldPosition,endBoneObj.velVector);
                MathMethods.ScaleVector(endBoneObj.velVector,endBoneObj.velVector.Length()/statics.timingTick,endBoneObj.velVector);
                if (endBoneObj.container==null) return;
                endBoneObj.container.setAbsolutePosition(endBoneObj.position.x,endBoneObj.position.y,endBoneObj.position.z);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * The bar counts down only while the part is alive and shown only while its screen
         * position is inside the window; otherwise a held bar is released.
         */
        void showHpBar()
        {
            if ((fBarTime>0)&&(!killme)&&(!isdead))
            {
                fBarTime-=statics.timingTick;

                statics.parent.Camera.worldToScreen(this.position,screenCoords);
                if ((screenCoords.x>0)&&(screenCoords.x<statics.screenX)&&(screenCoords.y>0)&&(screenCoords.y<statics.screenY))
                {//only while on screen
                    if (hpBar==null) hpBar=statics.parent.common.getHpBar();
                    hpBar.setPosition(screenCoords.x,screenCoords.y-fBarOffset,true,true);
                    hpBar.setPercent(hp/maxHP);
                    return;
                }
            }
            if (hpBar!=null)
            {
                hpBar.release();
                hpBar=null;
            }
        }

        /**
         * Releases every HP bar on the boss, not just this one, then deletes the claw and cleans
         * the bone groups.
         */
        public void delete()
        {
            nmeBoss.this.ReleasseHPBars();
            if (endBone!=null) endBoneObj.delete(); endBoneObj=null;
            statics.CleanGroup(startBone);
            statics.CleanGroup(endBone);
            statics.CleanGroup(parentBone_Group);
            endBone=null;
            startBone=null;
            parentBone_Group=null;
            super.delete();
        }

        /**
         * Main-body variant: the given group is both parent and start bone, the actor sits at its
         * origin, and no collision sphere is made here.
         */
        void init(WTGroup parentBoneGroup,float sr)
        {
            try
            {
                if (!isLoaded()) return;
                radius=sr;
                parentBone_Group=parentBoneGroup;

                startBone=parentBone_Group;
                if (parentBone_Group!=null)
                {
                    parentBone_Group.addObject(actor);
                    actor.setPosition(0,0,0);
                }

                myCurrentMotion=-1;
                myCurrentIdleMotion=-1;
                myCurrentMotionTimeRemaining=-1;
                myCurrentMotionLength=0;
                ((WTContainer)actor).setCollisionMask(0);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Finds the parent bone in the main actor, and the start and end bones in this part's own
         * actor. It puts a sphere with this part as user data at the start bone and a claw sphere
         * at the end bone, then hangs the actor on the parent bone. It does nothing until this
         * actor is loaded.
         */
        void init(String ps,WTActor a,String sB,String eB,float sr,float er,WTGroup cont2)
        {
            try
            {
                if (!isLoaded()) return;

                radius=sr;
                parentBone_String=ps;
                parentBone_Group=(WTGroup)((WTGroup)a).getObjectByName(parentBone_String);
                ((WTContainer)actor).setCollisionMask(0);

                startBone=(WTGroup)((WTGroup)actor).getObjectByName(sB);
                if (startBone!=null)
                {
                    WTModel s=statics.parent.Wt.createSphere(radius,20);
                    s.setOpacity(150);
                    s.setColor(255,0,0);
                    s.setMaterial(255,0,0,0,0,0,0);
                    container=statics.parent.Wt.createGroup();
                    ((WTContainer)container).attach(s);

                    statics.amap.gObjects.addObject(container);
                    ((WTContainer)container).setCollisionMask(1024);
                    ((WTObject)container).setUserData(this);
                    ((WTContainer)container).makeCollisionBox(3);
                    position.setTo(startBone.getAbsolutePosition());
                    container.setAbsolutePosition(position.x,position.y,position.z);
                    ((WTContainer)container).setVisible(bSpheresVis);
                }
                if (eB!=null)
                {
                    this.endBone=(WTGroup)((WTGroup)actor).getObjectByName(eB);
                    tube=true;
                    if (this.endBone!=null)
                    {
                        WTModel s=statics.parent.Wt.createSphere(er,20);
                        s.setOpacity(150);
                        s.setColor(0,0,255);
                        s.setMaterial(0,0,255,0,0,0,0);
                        endBoneObj=new TBOSSCLAW(this);
                        endBoneObj.position.setTo(this.endBone.getAbsolutePosition());
                        endBoneObj.container=statics.parent.Wt.createGroup();
                        ((WTContainer)endBoneObj.container).attach(s);

                        statics.amap.gObjects.addObject(endBoneObj.container);
                        ((WTContainer)endBoneObj.container).setCollisionMask(1024);
                        endBoneObj.name="endbone";
                        endBoneObj.radius=er;
                        ((WTObject)endBoneObj.container).setUserData(endBoneObj);
                        ((WTContainer)endBoneObj.container).makeCollisionBox(3);
                        ((WTContainer)endBoneObj.container).setAbsolutePosition(endBoneObj.position.x,endBoneObj.position.y,endBoneObj.position.z);
                        ((WTContainer)endBoneObj.container).setVisible(bSpheresVis);
                    }
                }
                else
                {
                    tube=false;
                }

                if (parentBone_Group!=null)
                {
                    parentBone_Group.addObject(actor);
                    actor.setPosition(0,0,0);
                }

                // Motion state is reset so the next update blends in the boss's requested motion.
                myCurrentMotion=-1;
                myCurrentIdleMotion=-1;
                myCurrentMotionTimeRemaining=-1;
                myCurrentMotionLength=0;
                return;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Damage is divided by the global hitpoint multiplier and dropped below 0.05; for example,
         * 10 with a multiplier of 2 deals 5. A surviving part shows its bar for 2 seconds.
         */
        public void hitFor(float dmg)
        {
            dmg/=statics.parent.fNMEHitpointMultiplier;
            if (dmg<.05f) return;
            super.hitFor(dmg);
            if (hp>0)
            {
                fBarTime=2;
            }
        }

        /**
         * Spawning checks this for the egg sac and the spawn tubes.
         */
        public boolean isAvailable()
        {
            return (!killme)&&(!isdead)&&(!shotOff);
        }
    }

    /**
     * Collision proxy at a tube's end bone. It pushes touching objects away from the boss harder
     * than a part does and damages the player ship, but takes no damage itself.
     */
    public class TBOSSCLAW extends object
    {
        XYZ_Vector vtOldPosition;
        private TBODYPART bpParent;
        private long lastWhack;

        public void doHitStuff(object p)
        {
            try
            {
                MathMethods.VectorDifference(p.position,bpParent.parentPos,nmeBoss.this.tVec);
                nmeBoss.this.tVec.Normalize();
                // Push strength 270*tick per call, against 200 for a plain part.
                MathMethods.AddScaled(p.velVector,nmeBoss.this.tVec,270*statics.timingTick,p.velVector);

                //damage the player at most once per second
                if ((statics.parent.Ship.id==p.id)&&(statics.currentTime-lastWhack>1000))
                {
                    // The id match limits damage to the player ship; lastWhack starts at zero.
                    p.hitFor(100);
                    lastWhack=statics.currentTime;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Not solid and not mobile; its position is set by the owning part's bone updates.
         */
        TBOSSCLAW(TBODYPART bp)
        {
            super.collisionMask=1024;
            bpParent=bp;
            solid=false;
            mobile=false;

            vtOldPosition=new XYZ_Vector();
        }

        public void delete()
        {
            bpParent=null;
            super.delete();
        }

        //claws take no damage
        public void hitFor(float a)
        {
        }
    }
}
