/*
 * Trigger is a game object that waits for the player's ship to come within range, or for a
 * shootable switch to be shot down, and then performs one effect chosen by triggerAction:
 * switching lights, moving sliding doors, loading a level, teleporting, playing sounds or music,
 * granting flags or items, spawning explosions, or firing a group of other triggers. update()
 * drives it every tick. The first call resolves targets through setTrigger() and the find helpers
 * and preloads sounds, and later calls check flags, the reshoot delay and the range before calling
 * doAction() once for each entry. An action that sets loopAction is rerun by update() every tick
 * until it clears the flag. All triggers share the ship's inventoryFlags through statics.parent:
 * requiredFlags gate activation, excludedFlags remove the trigger, and givenFlags are added on
 * each action.
 */
package dark;

import java.util.Enumeration;
import java.util.Vector;

import terrain.TMAPOBJECT;
import terrain.TMAPPATCH;

import util.VEC3D;
import util.XYZ_Vector;

import wildtangent.webdriver.WTConstants;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTObject;

/** This class handles different types of short term effects.
 * Lights, Teleporters, Locks, Switches ect...
 *
 * triggerAction defines what the trigger does.
 *
 * The first character of the name specifies what trigger group the Trigger belongs to.
 * A ta_disableTrigGroup effect deactivates the trigger group named by the first
 * character of its message.
 */

public class Trigger extends object implements WTConstants
{
    /**
     * Selects the case run by doAction and setTrigger; holds one of the ta_ codes below, and
     * delete() sets it to -1 so that no case matches.
     */
    public int triggerAction;
    /**
     * Each code is a final field initialised with a literal, which makes it a constant expression
     * that can serve as a case label in the switches below.
     */
    public final int ta_destroy = 1;

    public final int ta_create = 2;
    public final int ta_lightup = 3;
    public final int ta_lightdown = 4;
    public final int ta_lightswitch = 5;
    public final int ta_dooropen = 6;
    public final int ta_doorclose = 7;
    public final int ta_doorswitch = 8;//make sure to set the closed variable correctly
    public final int ta_endLevel = 9;//msgString is level to load, msgTime is the transition animation
    public final int ta_briefing = 10;//when appropriate triggerbox enter show message
    public final int ta_bindSpawn = 11;
    /**
     * A teleport start works in two phases: the first call starts the portal effect and the screen
     * fade, and later looping calls pull the ship in and finish the move once the fader reaches
     * state 1.
     */
    public final int ta_teleportStart = 12;
    public final int ta_teleportEnd = 13;
    public final int ta_playActorAnim = 14;
    public final int ta_unlockItem = 15;
    /**
     * Fires doAction on every trigger collected into uberTargets by findUberTargets.
     */
    public final int ta_uberTrigger = 16;
    public final int ta_giveFlags = 17;
    public final int ta_playSound = 18;
    public final int ta_disableTrigGroup = 19;
    public final int ta_setCamera = 20;
    public final int ta_expSetup = 21;//miscInt=number miscVec=LWH of box. msgTime=first delay miscFloat2=exp size miscFloat3=interval
    /**
     * ta_expSetup creates triggers with this action, which count explosions in iMiscInt up to
     * miscInt.
     */
    public final int ta_explosions = 22;

    public final int ta_giveItem = 23;//miscInt defines the item
    public final int ta_scriptedSeq = 24;//miscInt indentifies Scripted Sequence;
    public final int ta_playMusic = 25;

    /**
     * A negative value disables proximity activation and zero activates at any distance. A
     * positive value is compared as a squared XZ distance; ta_setCamera also uses it as the radius
     * that keeps it looping.
     */
    float activationRange;
    /**
     * Every bit must be present, because update tests (inventoryFlags & requiredFlags) <
     * requiredFlags. For example, required 0b101 with inventory 0b100 gives 0b100, which is less
     * than 5, so the trigger is blocked.
     */
    int requiredFlags;
    int excludedFlags;//if set the trigger is not usable
    int givenFlags;//these flags are added to the ship's inventoryFlags on activation

    object target;//the sliding door or light acted on; teleporters use it to link the target trigger
    /**
     * Null until findUberTargets builds it; members that are dead or dying are pruned while the
     * uber trigger fires.
     */
    Vector uberTargets;
    /**
     * Its meaning depends on the action: the item id for ta_giveItem, the flag bits for
     * ta_giveFlags, the explosion count for ta_explosions, and the sequence id for ta_scriptedSeq.
     */
    int miscInt;
    int uberLink;//an uber trigger fires all triggers sharing its uberLink

    boolean useOnce;//removed after its action unless the action loops
    /**
     * After a completed teleport, kills the destination trigger and any town portal effects, so
     * the link works only once.
     */
    boolean bDestroyTeleportTarget;
    boolean shootable;//if set the trigger is activated when shot but is still removed when the trig is unavalible by its flags
    public XYZ_Vector miscVec;//used for trigger that find doors or vectors for other effects.
    public XYZ_Vector miscVec2;//used for teleporter target triggers the orientation of
    //the teleport Point or to tell where to look after being telaported
    public boolean isDoorClosed;//used by doors to note their inicial state

    /**
     * Reused by several actions: the door velocity, the transition animation for ta_endLevel, the
     * explosion countdown, the item passed to unLockItem, and a positive or non-positive switch
     * for the actor animation.
     */
    float msgTime;
    float miscFloat2;
    float miscFloat3;
    /**
     * While true, update calls doAction every tick and skips the delay, flag and range checks;
     * only the excludedFlags test still runs first.
     */
    boolean loopAction = false;
    /**
     * Latches while the ship stays in range, so that doAction fires once per entry; update clears
     * it when the ship leaves.
     */
    boolean pressed = false;
    boolean initialized = false;
    String msgString;
    String sSoundHeader;
    /**
     * Counted down by statics.timingTick. While positive it blocks proximity triggers, and for
     * shootable ones it keeps hitFor from repeating the action.
     */
    float reshootDelay;
    /**
     * Counts the explosions already spawned by a ta_explosions trigger.
     */
    private int iMiscInt;


    private void doAction()
    {
        try
        {
            // Repeated here because uber triggers and hitFor call doAction directly and so bypass
            // the same test in update; sharing any excluded bit removes the trigger.
            if (((excludedFlags & statics.parent.Ship.inventoryFlags) > 0))
            {
                this.deleteMe = true;
                this.killme = true;
                return;
            }

            // Added on every call, including each tick of a looping action; OR-ing the same bits
            // again changes nothing.
            statics.parent.Ship.inventoryFlags |= this.givenFlags;




            switch (this.triggerAction)
            {
                case ta_destroy: // deletes thing
                {
                    if (target != null)
                    {

                        // For a light, the light itself is switched off and marked bKOZ rather
                        // than deleted, and only this trigger is removed.
                        if (target instanceof fx_pointLight)
                        {
                            deleteMe = true;
                            killme = true;
                            ((fx_pointLight) target).flick(false);
                            ((fx_pointLight) target).bKOZ = true;
                        }
                        else
                        {
                            // Any other target is flagged for deletion together with this trigger.
                            object tempObj = target;
                            target.deleteMe = true;
                            tempObj.killme = true;
                            deleteMe = true;
                            killme = true;
                        }
                    }
                    else
                    {
                        this.deleteMe = true;this.killme=true;
                    }
                } // deletes thing
                // The reference is dropped in every branch, so a later call finds target null and
                // only removes this trigger.
                target = null;
                break;
                case ta_create:
                {
                    // No object is created here; the trigger stops updating and is removed at
                    // once.
                    updateable = false;
                    deleteMe = true;
                    killme = true;
                }
                break;
                case ta_lightup:
                {
                    if (target instanceof fx_pointLight)
                    {
                        ((fx_pointLight) target).flick(true);
                        // The sound is played only when the light exists, and only if setup
                        // resolved a header.
                        if (sSoundHeader != null) statics.parent.sounds.playSound(sSoundHeader);
                    }
                }
                break;
                case ta_lightdown:
                {
                    if (target instanceof fx_pointLight)
                    {
                        ((fx_pointLight) target).flick(false);
                        if (sSoundHeader != null) statics.parent.sounds.playSound(sSoundHeader);
                    }
                }
                break;
                case ta_lightswitch:
                {
                    if (target instanceof fx_pointLight)
                    {
                        ((fx_pointLight) target).flick();
                        if (sSoundHeader != null) statics.parent.sounds.playSound(sSoundHeader);
                    }
                }
                break;
                case ta_dooropen:  // mobile_open_door
                {
                    // The trigger's sound header, when set, replaces the door's own sound before
                    // the door moves. setState is given false here, true for close, and no
                    // argument to toggle.
                    if (target instanceof SlidingDoor)
                    {
                        if (sSoundHeader != null) ((SlidingDoor) target).sSoundHeader = sSoundHeader;
                        ((SlidingDoor) target).setState(false);

                    }
                }
                break;
                case ta_doorclose:// mobile_close_door
                {
                    if (target instanceof SlidingDoor)
                    {
                        if (sSoundHeader != null) ((SlidingDoor) target).sSoundHeader = sSoundHeader;
                        ((SlidingDoor) target).setState(true);

                    }
                }
                break;
                case ta_doorswitch: // mobile_toggle_door
                {
                    if (target instanceof SlidingDoor)
                    {
                        if (sSoundHeader != null) ((SlidingDoor) target).sSoundHeader = sSoundHeader;
                        ((SlidingDoor) target).setState();
                    }
                }
                break;
                case ta_endLevel:  // load a new Level
                {
                    String levelBSP;
                    // The level load is skipped only when the current level is 1 and the game
                    // version is 0 or 3; that combination runs the else branch below.
                    if (statics.parent.currentLevel != 1 || (statics.parent.getGameVersion() != 0 && statics.parent.getGameVersion() != 3))
                    {
                        
                        // When the script has a "/levels/<msgString>" entry, that entry is loaded
                        // as the map and msgString is parsed as the new currentLevel. Otherwise
                        // msgString itself is loaded as the map name and currentLevel is left
                        // unchanged.
                        if ((levelBSP = statics.darkScript.getScriptSetting("/levels/" + this.msgString)) != null)
                        {
                            try
                            {
                                statics.parent.currentLevel = Integer.parseInt(this.msgString);
                            }
                            catch (Exception E)
                            {
                                // A non-numeric msgString only prints the trace, and the load goes
                                // on with the old currentLevel.
                                E.printStackTrace();
                            }
                            statics.parent.loadingMap = statics.parent.Ground.GetMap(statics.parent.LoadMap(levelBSP, 10));
                        }
                        else
                            statics.parent.loadingMap = statics.parent.Ground.GetMap(statics.parent.LoadMap(this.msgString, 10));

                        // Player control is removed and levelAdvancing is set, and iLoadingState
                        // is reset to 0 so the parent's loading steps start from the first.
                        statics.parent.playerControl = false;
                        statics.parent.transitionAnimation = (int) this.msgTime;
                        statics.parent.miscVec.setTo(this.miscVec);
                        // The direction handed to the parent is flattened by zeroing its height.
                        statics.parent.miscVec.y = 0;
                        statics.parent.animPos.setTo(this.position);
                        statics.parent.levelAdvancing = true;
                        statics.parent.iLoadingState = 0;
                        // The relinks are read under the new currentLevel, so the parse above must
                        // run before this line.
                        statics.parent.sTriggerReLinks = statics.parent.dsGameData.getValueAsString(statics.parent.currentLevel + "/teleporters", "relinks");
                        statics.parent.scriptedAnim = new TSCRIPTEDSEQUENCE((int) msgTime, this.position,
                                statics.parent.prevLevel, statics.parent.currentLevel);

                        // msgTime picks extra sequence setup. Case 2 passes the container of the
                        // BSP object that setTrigger found; case 3 sets the ship heading from
                        // miscVec.y and a position offset by miscVec2 in X and Z at the ship's
                        // current height.
                        switch ((int) msgTime)
                        {
                            case 2:
                            {
                                if (target != null)
                                {
                                    statics.parent.scriptedAnim.bspRef = target.container;
                                }
                                break;
                            }
                            case 3:
                            {
                                statics.parent.scriptedAnim.nShipHeading = miscVec.y;
                                statics.parent.scriptedAnim.nShipPos.setTo(position.x + miscVec2.x, statics.parent.Ship.position.y, position.z + miscVec2.z);

                                break;
                            }
                        }


                    }
                    else
                    {
                        // No map loads here. Sequence 5 plays with level arguments -3,
                        // reshootDelay 5 stops an immediate retrigger, and returning skips the
                        // useOnce removal so the trigger stays.
                        statics.parent.scriptedAnim = new TSCRIPTEDSEQUENCE(5, this.position, -3, -3);
                        if ((int) (this.msgTime) == 2)
                        {
                            if (target != null)
                            {
                                statics.parent.scriptedAnim.bspRef = target.container;
                            }
                        }
                        reshootDelay = 5.0f;
                        return;
                    }
                } break; // END load a new Level
                case ta_briefing:   //briefing msg
                {
                    // setTrigger has already replaced msgString with its message script entry,
                    // which can be null when the lookup fails.
                    if (msgString != null)
                    {
                        if (statics.parent.Camera.shipHud != null)
                        {
                            statics.parent.Camera.shipHud.out(msgString);
                            if (sSoundHeader != null) statics.parent.sounds.playSound(sSoundHeader);
                        }
                    }
                }
                break;
                case ta_bindSpawn:
                {
                    // The respawn point moves to this trigger on every activation, not only the
                    // first.
                    statics.parent.Ship.respawnPoint.setTo(position);
                }
                break;
                case ta_teleportStart:
                {
                    if (target != null)
                    {
                        // Setting loopAction makes update call doAction every tick, and those
                        // later calls take the else branch.
                        if (!loopAction)//if poorint effect not yet tarted
                        {
                            loopAction = true;
                            fx_GravitonParticle newPort = fx_GravitonParticle.spawn(statics.parent.common.s_fx_Gravitons,
                                    position, 1.5f*18, statics.parent.common.b_flashBitmap, 2, 2, 4.0f);
                            if (newPort != null)
                            {
                                newPort.bLookatCam = false;//for the particle only
                                ((WTContainer) newPort.container).setAbsoluteOrientationVector(0, 1, 0, 0, 0, -1);
                                ((WTContainer) newPort.container).setConstantRotation(0, 1, 0, 1080);
                            }
                            newPort=null;
                            // The shared screen fader is reinitialised and added to the effects
                            // list, and its killme flag is cleared so an earlier removal does not
                            // end it at once.
                            statics.parent.sounds.playSound(sSoundHeader);
                            statics.parent.screenFader.init();
                            statics.parent.gameEffectsList.add(statics.parent.screenFader);
                            statics.parent.screenFader.killme = false;
                            statics.parent.SetCursorVis(false);

                        }
                        else//actually do the transporting
                        {
                            // scratch1 becomes the offset from the ship to the trigger, scaled by
                            // 5 and combined into the ship's velocity with weight timingTick*10.
                            // Zeroing the vertical velocity keeps the pull horizontal.
                            statics.parent.Ship.isHit = true;
                            statics.parent.playerControl = false;
                            MathMethods.VectorDifference(this.position, statics.parent.Ship.position, this.scratch1);

                            MathMethods.ScaleVector(this.scratch1, 5, this.scratch1);

                            MathMethods.AddScaledDifference(statics.parent.Ship.velVector, this.scratch1, statics.timingTick * 10, statics.parent.Ship.velVector);
                            statics.parent.Ship.velVector.y = 0;
                            // The move completes only when the fader reaches state 1. Advancing
                            // the state makes this run once, and the autosave happens before the
                            // ship is moved.
                            if (statics.parent.screenFader.state == 1)
                            {
                                statics.parent.screenFader.state++;
                                statics.parent.AutoSave();

                                statics.parent.Ship.velVector.Reset();
                                statics.parent.Ship.setVel = 0;
                                statics.parent.SetCursorVis(true);
                                loopAction = false;
                                // The destination is then re-armed as a start pad that links back
                                // to this trigger. It is already pressed and has a reshootDelay of
                                // 1, so a ship arriving on it does not fire it until it leaves and
                                // comes back.
                                statics.parent.playerControl = true;
                                ((Trigger) target).triggerAction = ta_teleportStart;
                                ((Trigger) target).target = this;
                                ((Trigger) target).pressed = true;
                                ((Trigger) target).updateable = true;
                                ((Trigger) target).reshootDelay = 1;
                                statics.parent.Ship.heading = statics.parent.Ship.desiredHeading = miscVec2.y;
                                // The ship's position is not set here; the parent receives the
                                // destination through telePos.
                                statics.parent.telePos = target.position;
                                fx_GravitonParticle newPort = fx_GravitonParticle.spawn(statics.parent.common.s_fx_Gravitons,
                                        target.position, 1.5f*18, statics.parent.common.b_flashBitmap, 2, 2, 4.0f);
                                if (newPort != null)
                                {
                                    newPort.bLookatCam = false;//for the particle only
                                    ((WTContainer) newPort.container).setAbsoluteOrientationVector(0, 1, 0, 0, 0, -1);
                                    ((WTContainer) newPort.container).setConstantRotation(0, 1, 0, 1080);
                                }
                                newPort=null;
                                statics.parent.Ship.engineLoaded = false;
                                // Used by one-shot portals, which kill the destination trigger and
                                // both town portal effects.
                                if (bDestroyTeleportTarget)
                                {
                                    target.killme = true;
                                    target = null;
                                    if (statics.parent.prtTownPortal != null) statics.parent.prtTownPortal.killme=true;
                                    if (statics.parent.prtTownPortalEnd != null) statics.parent.prtTownPortalEnd.killme=true;
                                }

                            }


                        }
                    }//end of If Target
                }//end of case
                break;

                case ta_playActorAnim:
                    if (target.actor != null)
                    {
                      // The last argument is 1 when msgTime is positive and 0 otherwise.
                      target.actor.blendMotion(msgString, 1, 0, .1f, 0, 1,(msgTime>0)?1:0);
                    }
                    break;
                case ta_unlockItem:
                {
                    // The item id is stored in msgTime and truncated to an int.
                    statics.parent.Ship.unLockItem((int)msgTime);
                    deleteMe = true;killme = true;
                } break;
                case ta_uberTrigger:
                {
                    if (uberTargets != null)
                    {
                        // The enumeration runs over a clone, so removing members from uberTargets
                        // during the loop cannot disturb it.
                        Enumeration uberTargetsEnum = ((Vector) uberTargets.clone()).elements();
                        Trigger uberTrig =null;
                        while(uberTargetsEnum.hasMoreElements())
                        {
                            uberTrig= (Trigger)uberTargetsEnum.nextElement();
                            // Dead or dying members are pruned from the list while the enumeration
                            // runs over a copy of the Vector.
                            if (!uberTrig.isdead && !uberTrig.killme) uberTrig.doAction();
                            else uberTargets.removeElement(uberTrig);
                        }
                    }
                }break;
                case ta_giveFlags:
                {
                    // update skips the requiredFlags check for this action, so it fires whenever
                    // the ship is in range.
                    statics.parent.Ship.inventoryFlags |= this.miscInt;
                    deleteMe = true;
                    killme = true;
                }
                break;
                case ta_playSound:
                {
                    if (sSoundHeader != null) statics.parent.sounds.playSound(sSoundHeader,position);
                }
                break;
                case ta_disableTrigGroup:
                {
                    // Only the first character of msgString is used, matching the group letter
                    // taken from the first character of a trigger's name.
                    if (msgString!=null && msgString.length()>0)
                    {
                        statics.parent.deactivateTriggerGroup(msgString.substring(0, 1));
                    }
                    else statics.alert(name+" at "+ position.printValues()+" needs a messagestring with the first character being the letter of the trigger group to disable");
                    deleteMe=true;killme=true;
                }break;
                case ta_playMusic:
                {
                    statics.parent.sounds.playMusic(sSoundHeader);
                } break;
                case ta_setCamera:
                {
                    // Keeps looping while the ship is within activationRange in XZ and reapplies
                    // the camera offsets from miscVec each tick. Leaving the range clears
                    // loopAction, so the useOnce check below can then remove the trigger.
                    this.loopAction=true;
                    if(MathMethods.SquaredDistanceBetweenXZ(statics.parent.Ship.position, position)>activationRange*activationRange)
                    {
                        loopAction=false;
                        break;
                    }
                    statics.parent.Camera.setCamOffsets(miscVec);
                }break;
                case ta_expSetup:
                {
                    //miscVec=LWH of box. msgTime=first delay miscFloat2=exp size miscInt = numofExps miscFloat3=interval
                    Trigger newTrig= new Trigger(position);
                    // The first character, C, places the spawned trigger in trigger group C.
                    newTrig.name="CGT_Pyro";
                    newTrig.triggerAction=ta_explosions;
                    newTrig.miscInt=this.miscInt;
                    newTrig.iMiscInt=0;
                    newTrig.msgTime=this.msgTime;
                    newTrig.miscFloat2=this.miscFloat2;
                    newTrig.miscFloat3=this.miscFloat3;
                    // miscVec and miscVec2 of the new trigger become the opposite corners of a box
                    // centred on the position. For example, position (10,0,10) with size (4,2,6)
                    // gives corners (8,-1,7) and (12,1,13).
                    MathMethods.AddScaled(newTrig.position,this.miscVec,-.5f,newTrig.miscVec);
                    MathMethods.AddScaled(newTrig.position,this.miscVec,.5f,newTrig.miscVec2);
                    // Looping makes update run the countdown every tick, and isDoorClosed is
                    // copied across to choose between a sphere and a ring explosion.
                    newTrig.loopAction=true;
                    newTrig.useOnce=true;
                    newTrig.isDoorClosed=isDoorClosed;
                    statics.parent.gameEffectsList.add(newTrig);
                }break;
                case ta_explosions:
                {
                    // Once miscInt explosions have spawned, the trigger stops looping and removes
                    // itself.
                    if(iMiscInt>=miscInt)
                    {

                        deleteMe=true;killme=true;
                        loopAction=false;

                        return;
                    }
                    // msgTime counts down first the initial delay and then each interval. With
                    // msgTime 1, miscFloat3 0.5 and miscInt 3, explosions spawn about 1, 1.5 and 2
                    // seconds in, each when the count drops below zero.
                    if(msgTime<0)//time for exp
                    {

                        // A single explosion goes off at the centre; several are scattered at
                        // random inside the box.
                        if (miscInt>1) MathMethods.RandomizeBetween(miscVec, miscVec2, scratch1);
                        else scratch1.setTo(position);
                        if(isDoorClosed)
                            fx_GravitonParticle.spawnExp(scratch1, miscFloat2);
                        else fx_GravitonParticle.spawnExpRing(scratch1, miscFloat2);
                        statics.parent.common.explosion.playExpSound();
                        msgTime=miscFloat3;
                        iMiscInt++;
                    }
                    else msgTime-=statics.timingTick;
                }break;
                case ta_giveItem://items 100-199 are given while fewer than 4 are held
                {
                    try
                    {
                        
                    int itemNumber=0;
                    // miscInt/100 picks the item range, and only ids 100 to 199 are handled here.
                    switch(miscInt/100)
                    {
                        case 1:
                        {
                            ItemList invList = statics.parent.Ship.invList;
                            int amountIn=invList.getNumOfId(miscInt);
                            // Counts copies both in the inventory and in the equipped primary
                            // weapon slots. With 2 in the inventory and 2 equipped the total is 4,
                            // so nothing is given.
                            for(int i=0;i <statics.parent.Ship.hull.h_numPriWeaps;i++) if(statics.parent.Ship.primaryWeapon[i]!=null && ((Item)statics.parent.Ship.primaryWeapon[i]).itemId.id==miscInt) amountIn++;
                            if(amountIn< 4)
                            {
                                Item newItem =statics.newItem(miscInt, true);
                                if (newItem !=null)
                                {
                                    newItem.applyStats();
                                    invList.add(newItem);
                                }

                            }
                        } break;
                    }
                    
                    }
                catch (Exception E)
                {
                    E.printStackTrace();
                }
                    
                } break;
                case ta_scriptedSeq:
                     // Sequence 4 also gets a ship heading and a position, set the same way as the
                     // case 3 transition of ta_endLevel.
                     statics.parent.scriptedAnim = new TSCRIPTEDSEQUENCE(miscInt, this.position, -2, -2);
                     switch(miscInt)
                     {
                         case 4:
                         {
                                statics.parent.scriptedAnim.nShipHeading =  miscVec.y;
                                statics.parent.scriptedAnim.nShipPos.setTo(  position.x  +  miscVec2.x,  statics.parent.Ship.position.y,  position.z  +  miscVec2.z);
                         }
                     }
                     // A 5 second reshootDelay keeps the trigger from restarting the sequence at
                     // once.
                     reshootDelay=5.0f;

                     break;
            }

            // Looping actions are left alive here; they are removed when they clear loopAction
            // themselves, as ta_setCamera does, or flag themselves, as ta_explosions does.
            if (useOnce && !loopAction)
            {
                deleteMe = true;
                killme = true;
            }
        }
        catch (Exception E)
        {
            // Any failure is only printed, and the trigger stays in its current state.
            E.printStackTrace();
        }
    }

    /**
     * Builds a single-line dump of the editable settings; both constructors create miscVec and
     * miscVec2, which are dereferenced here.
     */
    public String printTrigger()
    {
        String message = " "+this.name;
        message += " position: " + this.position.printValues();
        message += " triggerAction: " +this.triggerAction;
        message += " activationRange: " + this.activationRange;
        message += " requiredFlags: " + this.requiredFlags;
        message += " trigLink: " + this.trigLink;
        message += " uberLink: " + this.uberLink;
        message += " useOnce: " + this.useOnce;
        message += " shootable: " + this.shootable;
        message += " hp: " + this.hp;
        message += " isDoorClosed: " + this.isDoorClosed;
        message += " miscInt: " + this.miscInt;
        message += " miscVec: " + this.miscVec.printValues();
        message += " miscVec2: " + this.miscVec2.printValues();
        message += " msgTime: " + this.msgTime;
        message += " miscFloat2: " + this.miscFloat2;
        message += " miscFloat3: " + this.miscFloat3;
        message += " msgString: " + this.msgString;
        message += " sSoundHeader: " + this.sSoundHeader;
        return message;


    }//end of printTrigger();

    /**
     * Rebuilds uberTargets from scratch, so only triggers registered in objectsWithTrigLinks at
     * call time are found. Returns false when link is 0 or nothing matches.
     */
    private boolean findUberTargets(int link)
    {
        if (link==0)return false;
        uberTargets = new Vector();
        Trigger tempUberTarget = null;

        //loop known trigs with targets
        for (Enumeration triggerList = statics.parent.objectsWithTrigLinks.elements();
        triggerList.hasMoreElements();)
        {
            // tData is an inherited field used as scratch here and cleared after the loop.
            tData = triggerList.nextElement();
            if (tData instanceof Trigger)
            {
                tempUberTarget = (Trigger) tData;
                // Other uber triggers are skipped, so firing a group never chains into another
                // group's doAction.
                if (tempUberTarget.uberLink == link && tempUberTarget.triggerAction != ta_uberTrigger && tempUberTarget != this)
                {
                    uberTargets.addElement(tempUberTarget);


                }
            }
        }
        tData = null;
        if (uberTargets.isEmpty()) return false;
        return true;
    }

    /**
     * Creates a new instance of Trigger
     */
    public Trigger(XYZ_Vector pos)
    {
        super(pos);
        screenCoords=new VEC3D();
        // Places the health bar above the object by a twenty-fourth of the screen height; for a
        // 600 pixel screen that is 25 pixels.
        fBarOffset = statics.screenY / 24;
        name = "Trigger";
        pressed = false;
        initialized = false;
        loopAction = false;
        msgTime = 2.5f;
        msgString = "";
        useOnce = false;
        isDoorClosed = true;
        shootable = false;
        miscVec = new XYZ_Vector();
        miscVec2 = new XYZ_Vector();
        // -1 is the default uberLink; findUberTargets treats only 0 as no link.
        uberLink = -1;
        collisionCheckMask = 0;
        collisionCheckType = 0;
        collisionMask = 0;
    }

    /**
     * Builds a shootable switch that collides through mask 2, so hits reach hitFor instead of
     * range checks.
     */
    public Trigger(XYZ_Vector pos, float health)
    {
        super( pos, health );

        this.bUseGroup = false;
        collisionMask = 2;//this is what the thing collides with
        // A group container is created only when the superclass has not already provided one.
        if ( container == null ) container = statics.parent.Wt.createGroup();
        ( ( WTObject ) container ).setName( "shootable trigger objGroup" );
        ( ( WTContainer ) container ).setCollisionMask( collisionMask );
        collisionCheckMask = 0;
        collisionCheckType = 2;
        mobile = false;
        name = "Switch";
        pressed = false;
        initialized = false;
        msgTime = 2.5f;
        msgString = "";
        useOnce = false;
        isDoorClosed = true;
        shootable = true;
        reshootDelay = 0;
        miscVec = new XYZ_Vector();
        miscVec2 = new XYZ_Vector();
        uberLink = -1;
        screenCoords=new VEC3D();
    }

    private void setTrigger()
    {
        try {
        boolean findTarget = false;

        // Decides how the target is found; actions that are not listed here get no target.
        switch (triggerAction)
        {
            case ta_destroy:

            case ta_lightdown:
            case ta_lightup:
            case ta_lightswitch:
            case ta_teleportStart:
            case ta_playActorAnim:
            {
                findTarget = true;
            }
            break;
            case ta_doorclose:
            case ta_dooropen:
            case ta_doorswitch:
            {
                // A door with a group name in msgString lives inside the BSP object that shares
                // trigLink. The return skips the door setup below, because findTargetBSPObject
                // configures a door it creates.
                if (msgString.length() > 0 && !msgString.equals("hi") && trigLink!=0)
                {
                    if (!findTargetBSPObject(trigLink, msgString))
                    {
                        target = null;
                    }
                    return;
                }//object with trigLink contains a door whose container's name is mssgString

                findTarget = true;
            } // end
            break;

            case ta_endLevel:
            {
                // The end-level target is the BSP object itself, and case 2 of doAction later
                // passes its container to the sequence.
                if (!findTargetBSPObject(trigLink, null))//grab the BSP object with this trigLink
                {
                    target = null;
                }
            } break;
            case ta_briefing:
            {
                // The briefing text is the message script entry under "/" plus the key held in
                // msgString.
                if (msgString!=null)msgString = statics.messageScript.getScriptSetting( "/" + this.msgString);
            }
            break;
            case ta_uberTrigger:
            {
                // Returning skips the trigLink lookup below, since an uber trigger acts on its
                // list rather than on target.
                findUberTargets(uberLink);
                //setup (seek all triggers to set uberTrigger as a trigger)
            }
            return;

        }

        // A trigLink of 0 means no target is linked, and target stays null.
        if (trigLink!=0 && findTarget)
        {
            if (!findTargetObject( trigLink )) target = null;
            else
            {
                //this is in here so more work isn't done if the effect isn't correct
                //handle initiation of effect
                if ((triggerAction == ta_doorclose || triggerAction == ta_dooropen || triggerAction == ta_doorswitch) && target instanceof SlidingDoor)
                {
                    ((SlidingDoor) target).initDoor(miscVec, isDoorClosed);
                    ( ( SlidingDoor )target ).setVelocity( msgTime );
                    // Rotation is set up only for a non-zero miscFloat2; otherwise the door simply
                    // slides.
                    if ( miscFloat2 != 0.0f )
                    {
                        ( ( SlidingDoor )target ).setupRotations( miscVec2, miscFloat2,target.heading );
                        //miscFloat2 & miscVec2 hold info for the turn radius and axis offset
                    }
                }
            }//end of else
        }//end of trigLink#>0&findtarget>

    }catch (Exception E){E.printStackTrace();}
    }// end of set trig


    public void update()
    {
        try{
        // Sharing any excluded bit removes the trigger before anything else runs, looping actions
        // included.
        if ((excludedFlags & statics.parent.Ship.inventoryFlags) > 0)
        {
            this.deleteMe = true;
            this.killme = true;
            return;
        }
        
        // A looping action runs every tick and skips the setup, delay, flag and range logic below.
        if ( loopAction )
        {
            doAction();
            return;
        }

        if ( !initialized )
        {
            // A one-shot briefing whose trigger group, given by the first character of its name,
            // is already inactive is removed without setup.
            if ((triggerAction==ta_briefing)&&useOnce&&!statics.parent.getTriggerGroupStatus(name.substring(0,1)) )
            {
                this.deleteMe=true;
                this.killme=true;
                updateable=false;
                return;
            }
            try
            {
                // An end level with transition 2 preloads three teleporter sounds, keyed through
                // the script.
                if (this.triggerAction == ta_endLevel && (int)msgTime==2)//preload the teleporter sounds
                {
                    statics.parent.sounds.loadSound(statics.darkScript.getScriptSetting("/Sounds/Effects/telering") );
                    statics.parent.sounds.loadSound(statics.darkScript.getScriptSetting("/Sounds/Effects/telehum") );
                    statics.parent.sounds.loadSound(statics.darkScript.getScriptSetting("/Sounds/Effects/telepop") );
                }
                setTrigger();

                // Teleport triggers always use the teleport sound key, whatever header they were
                // given.
                if(this.triggerAction==ta_teleportStart||this.triggerAction==ta_teleportEnd)
                        sSoundHeader = "/Sounds/Effects/teleport";
                if (sSoundHeader != null)
                {
                    // A header of "/" means no sound. Any other header is a script key, replaced
                    // by the value it resolves to, and only values ending in .wwv are preloaded.
                    if (!sSoundHeader.equals("/"))
                    {
                        try
                        {
                            sSoundHeader=statics.darkScript.getScriptSetting(sSoundHeader);
                            if (sSoundHeader != null && sSoundHeader.endsWith(".wwv")) statics.parent.sounds.loadSound(sSoundHeader);
                        }
                        catch (Exception E) {E.printStackTrace();}

                    }
                    else sSoundHeader = null;
                }
                initialized = true;
            }
            catch (Exception E)
            {
                E.printStackTrace();
                // If setup fails, the trigger is removed instead of running half configured.
                deleteMe=true;
                killme=true;
            }
            if ( shootable && container!=null)( ( WTContainer )container ).setVisible( false );
            // The first update only initialises, and activation starts on the next tick.
            return;//begin working in next update
        }//end of initialized!=null






        // Shootable triggers are driven by hitFor. Here they only draw the health bar, count down
        // reshootDelay and place their container once.
        if ( shootable )
        {
            showHpBar();
            
            if (reshootDelay>0) reshootDelay-=statics.timingTick;
            if ( !isPositioned )
            {
                isPositioned = true;
                ( ( WTContainer )container ).setAbsolutePosition( position.x, position.y, position.z );
                ( ( WTContainer )container ).setAbsoluteOrientation( 0, 1, 0, heading );
            }
            return;//don't do require Flags check,proximity check, and doAction() but do setPos() if !pos'ed
        }//end it IS shooTable


        // While the delay runs the trigger stays idle, and pressed is left as it is.
        if (reshootDelay>0)
        {
            reshootDelay-=statics.timingTick;
            return;
        }


        if ( this.triggerAction != ta_giveFlags && ( ( statics.parent.Ship.inventoryFlags & requiredFlags ) < requiredFlags ) )
        {
            return;
        }
        // A negative range never fires and zero fires anywhere. Otherwise the check is strictly
        // inside the range: with range 10, an XZ offset of (6,8) gives 100, which is not less than
        // 100, but (6,7) gives 85 and fires.
        if ( this.activationRange >= 0 &&
                ( this.activationRange == 0 ||
                MathMethods.SquaredDistanceBetweenXZ( statics.parent.Ship.position, this.position ) <
                ( activationRange * activationRange ) ) )
        {
            // pressed keeps a ship that stays in range from firing the action again on every tick.
            if ( !this.pressed )
            {
                this.pressed = true;
                doAction();
            }
            return;
        } else
        {
            this.pressed = false;
        }
    }catch (Exception E)
    {
        E.printStackTrace();
    }

    }//end Upadet

    /**
     * For states 0 and 2 the health bar is released; showHpBar fetches a new one when the trigger
     * is next drawn on screen.
     */
    public void ChangeVisibleState( TMAPPATCH m_patch, TMAPOBJECT m_mapObject, int newState )
    {

        super.ChangeVisibleState( m_patch, m_mapObject, newState );
        if ( newState == 0 || newState == 2 )
        {
            if (hpBar!=null)hpBar.release();
            hpBar=null;
        }
    }

    /**
     * Searches BSPList for the first decoration whose trigLink equals this trigger's trigLink. A
     * null findTarget returns that object itself; otherwise the named child group becomes a
     * SlidingDoor.
     */
    private boolean findTargetBSPObject( int targetTrigLink,String findTarget )
    {
        try {
        int BSPCount = statics.parent.BSPList.size();
        decoration ship;
        for ( int j = 0; j < BSPCount; ++j )
        {
            ship= ( decoration )statics.parent.BSPList.elementAt( j );
            if ( ship.trigLink == trigLink )
            {
                if (findTarget==null)
                {
                    target=ship;
                    return true;
                }//in this case we search for the object with the trigLink&find&target
                // The child group is looked up by name, and an alert reports a missing name
                // instead of throwing.
                WTGroup currentObject= (WTGroup)ship.container.getObjectByName(findTarget);
                if (currentObject==null)
                {
                    statics.alert(name+" could not find "+
                            findTarget+" in "+(ship.name));
                    return false;
                }
                // A group that already carries a SlidingDoor as user data is reused, so several
                // triggers can drive the same door.
                if ( currentObject.getUserData() instanceof SlidingDoor )//door linked to multiple triggers
                {
                    target = ( SlidingDoor )currentObject.getUserData();
                    currentObject= null;
                    return true;

                }//target alerady exists so set it and move on

                // A new door starts from miscVec and isDoorClosed and is added to the decoration's
                // triggersList, which is created on first use.
                target = new SlidingDoor( currentObject, miscVec, isDoorClosed );


                ( ( SlidingDoor )target ).setVelocity( msgTime );
                if ( miscFloat2 != 0.0f )
                    {( ( SlidingDoor )target ).setupRotations( miscVec2, miscFloat2,ship.heading );}

                //miscFloat2 & miscVec2 hold info for the turn radius and axis offset
                //add an active entry to target
                if ( ship.triggersList == null )
                {
                    ship.triggersList = new linkList();
                }//give object an inicial trigger List

                ship.triggersList.add( target );

                currentObject = null;

                return true;

            }//obj contains trigLink
        }//end of bsp loop
        // Returns false when no decoration matches; setTrigger then clears target.
        return false;
        }catch (Exception E)
        {
            E.printStackTrace();
        }
        return false;
    }// end of findTargetBSPObject


    /**
     * fBarTime is set to 2 by hitFor and counts down here. The bar is drawn only while that time
     * remains and the projected point lies strictly inside the screen, and otherwise it is
     * released.
     */
    void showHpBar(){
        if (fBarTime>0)
        {
            fBarTime-=statics.timingTick;
            statics.parent.Camera.worldToScreen(position, screenCoords);
            
            if (screenCoords.x<=0||screenCoords.x>=statics.screenX||screenCoords.y<=0||screenCoords.y>=statics.screenY)
            {
                
            }else
            {
                 if (hpBar==null)
                     {hpBar=statics.parent.common.getHpBar();
                     }
                 hpBar.setPosition(screenCoords.x,screenCoords.y-fBarOffset,true,true);
                 // The fill is the current hp over fMaxHp, the hp recorded on the first hit.
                 hpBar.setPercent(hp/fMaxHp);

                return;
            }
        }
        if (hpBar!=null)
        {
            hpBar.release();
            hpBar=null;
        }
    }//end of fxShowHpBar

    /**
     * Clears the links and sets triggerAction and activationRange to -1, so that no action or
     * proximity check can fire before super.delete runs.
     */
    public void delete(){
     if(uberTargets!=null)uberTargets.removeAllElements();
     uberTargets= null;
     target = null;
     triggerAction=-1;
     activationRange = -1;
     shootable = false;
     useOnce = false;
     msgString = "";
     initialized=false;
     if (hpBar!=null)hpBar.release();hpBar=null;
     super.delete();   
}//end of delete

    /**
     * Stays 0 until the first damaging hit stores the starting hp.
     */
    private float fMaxHp;
    private float fBarTime;
    private float fBarOffset;
    private fx_hpBar hpBar;
    private VEC3D screenCoords;

    /**
     * Only shootable triggers take damage, and the excluded and required flags are checked here
     * because update does not check them for this kind.
     */
    public void hitFor(float dmg)
    {
        if (!shootable)return;//only shootable triggers show hpBar
        if ((excludedFlags & statics.parent.Ship.inventoryFlags) > 0)
        {
            this.deleteMe = true;
            this.killme = true;
            return;
        }

        if ((requiredFlags & statics.parent.Ship.inventoryFlags) >= requiredFlags)
        {
            {
                if (hp>0)
                {
                    // The first hit while hp is positive records the starting hp for the bar
                    // before the damage is applied.
                    if (fMaxHp==0)fMaxHp=hp;
                    hp -= dmg;
                    fBarTime = 2;
                }

                if (hp <=0)
                {
                    // A reshootDelay of 2 keeps further hits from repeating the action until it
                    // runs out in update.
                    if (reshootDelay<=0)
                    {
                        reshootDelay=2;
                        doAction();
                    }
                    // Any hit that lands while hp is positive sets fBarTime to 2, so the hit that
                    // empties hp also flags the trigger for removal.
                    if (fBarTime>0)
                    {
                            deleteMe=true;
                            killme=true;
                    }
                }
            }
        }

    
    }//end of hit for

    /**
     * Returns the first match in enumeration order from objectsWithTrigLinks. Any object that is
     * not a Trigger qualifies; another Trigger qualifies only for ta_destroy, or when this is a
     * teleport start and the other is a teleport end.
     */
    private boolean findTargetObject( int targetTrigLink )
    {
        if (targetTrigLink==0)return false;
        object tempObject = null;
        Enumeration objectEnum;
        //loop known trigs with targets
        for ( objectEnum = statics.parent.objectsWithTrigLinks.elements();
        objectEnum.hasMoreElements(); )
        {
            tempObject = ( object )( objectEnum.nextElement() );
            if ( tempObject.trigLink == targetTrigLink  && !(tempObject instanceof Trigger))
            {
                target = tempObject;
                return true;
            }

            // another trigger with this link: destroy triggers remove it, teleport starts link to their end
            if ( tempObject.trigLink == targetTrigLink && tempObject != this && (this.triggerAction == ta_destroy || (((Trigger) tempObject).triggerAction == ta_teleportEnd && this.triggerAction == ta_teleportStart)))
            {
                target = tempObject;
                return true;
            }
        }//check next object
        return false;
    }//findTarget

}// end Class trigger
