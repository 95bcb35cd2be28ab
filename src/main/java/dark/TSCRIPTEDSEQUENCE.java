/*
 * Runs the scripted cutscenes around level transitions: a teleport-in with spinning gate rings and
 * pulsing spheres, a teleport-out back to the respawn point, a closing tunnel flight with credits,
 * a second teleport-in, and a plain one-key load screen. The constructor resolves the load-screen
 * picture, progress dot and captions from the script tables, then hides the loader. update
 * advances a per-type step counter and returns it, with -1 marking the end. Each step steers the
 * ship and camera toward offsets from position and toggles isReady and playerControl on the shared
 * parent; delete releases what the steps created.
 */
package dark;

import java.util.StringTokenizer;

import util.XYZ_Vector;

import wildtangent.webdriver.WTAudioClip;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTObject;

public class TSCRIPTEDSEQUENCE {
    /**
     * Set true where a sequence shows its load screen or waits on the player, and false again when
     * it moves on. The ending and the second teleport-in keep it true at every step.
     */
    public boolean isReady;
    private TLOADMETER lsWTLoader;
    /**
     * Step within the current sequence. update returns it, and -1 means the sequence has finished.
     */
    private int state;
    /**
     * Sequence kind taken from the constructor's bspType: 2 is teleport-in, 3 is teleport-out to
     * the same level, 4 is the ending tunnel, 5 is the second teleport-in, and any other value is
     * the one-key load screen.
     */
    private int type;
    /**
     * bspRef is only read by the teleport-in steps to find the gate rings, and it is cleared once
     * they are fetched. The tunnel and exhaust groups are created by the ending sequence and
     * removed in delete.
     */
    WTGroup bspRef, tunnel1, tunnel2;
    WTGroup Exhaust1, Exhaust2, Exhaust3, Exhaust4;
    /**
     * The three gate rings, indexed to match rotVels and ringRot. Any entry may be null when no
     * bspRef was given or the level has no group of that name.
     */
    private WTGroup[] rings;
    /**
     * Per-ring angle passed to setRotation each frame. It rises by 3, 5 and 7 per second, up to
     * 20, 30 and 40.
     */
    private float[] rotVels;
    /**
     * Three textured spheres around position. Their scales shrink from 25 while their opacities
     * rise, and each restarts at scale 25 and opacity 0 once it drops below 2.
     */
    private WTGroup[] sphereGroups;
    private WTModel[] sphereModels;
    private int[] sphereOpacities;
    private float[] sphereScales;
    /**
     * Sound names read from the script, indexed by the SND_ constants below.
     */
    private String[] sounds;
    private static final int SND_RING = 0;
    private static final int SND_HUM = 1;
    private static final int SND_POP = 2;
    private static final int NUM_SNDS = 3;
    private XYZ_Vector shipPos, position;
    /**
     * Eleven camera offsets that the tunnel flight cuts between at random.
     */
    private XYZ_Vector[] tunnelPresetCams;
    /**
     * Heading forced on the ship during the approach and launch steps. It is package-visible, and
     * this class only reads it.
     */
    float nShipHeading;
    /**
     * Point the ship flies to in the exit steps. The teleport-out reassigns it to the respawn
     * point after the first key press.
     */
    XYZ_Vector nShipPos;
    /**
     * camRotOffset is the extra argument passed to Camera.lookat, eased between 0 and 20. tf is
     * reused as the launch acceleration factor and as the countdown to the next tunnel camera cut.
     * tunnel1Off and tunnel2Off are the z positions of the two tunnel segments, and shipbank eases
     * toward shipdestbank.
     */
    private float camRotOffset, tf, tunnel1Off, tunnel2Off, shipbank, shipdestbank, tunnelLength;
    /**
     * Index of the preset used last, so two consecutive cuts never pick the same preset.
     */
    private int lastCamOffset;
    WTAudioClip muzak;
    /**
     * Scratch vector reused within each step for offsets and differences. Its value does not carry
     * from one step to the next.
     */
    XYZ_Vector scratch1;
    /**
     * Accumulated angle per ring, kept modulo 360. It is used only to detect when a ring passes
     * 180, so the ring sound plays at most once per revolution while speeds stay capped far below
     * 360.
     */
    private float[] ringRot;
    private String s_prompt;
    /**
     * Volumes that climb while the rings and spheres run: the ring sound from 50 by 15 per second,
     * the hum from 50 by 70 per second, both capped at 127. fHumDel counts down to the next hum.
     */
    private float fRingVol = 50,fHumDel = 0,fHumVol = 50;
    /**
     * creditsState is the doCredits step. currentJob indexes the /credits children, and the value
     * numjobs selects the statistics page. currentName is only the loop index over a section's
     * names.
     */
    private int creditsState = 0,currentJob = 0,currentName = 0,numjobs;
    /**
     * Seconds left before the credits move on; it is decremented by timingTick.
     */
    private float credDelay;
    /**
     * drpJob carries the section title. drpName carries the names or, on the statistics page, the
     * whole scrolling text.
     */
    private TMOBILEDROP drpName,drpJob;
    /**
     * True while the current page is a scrolling one, which moves only drpName.
     */
    private boolean credscrolling;
    /**
     * fntLD renders section titles; fntDL renders names and the statistics page.
     */
    private TFONT fntLD,fntDL;
        
    /**
     * Resolves each part of the loading screen for the move from lastLevel to thisLevel. It tries
     * /loadscreen/<last>to<this> first, then /loadscreen/<this>, then /loadscreen/default.
     */
    public TSCRIPTEDSEQUENCE(int bspType, XYZ_Vector oXYZ, int lastLevel, int thisLevel) {
        position = new XYZ_Vector(oXYZ);
        try {
            // A failed prompt lookup only prints the stack trace, leaving s_prompt null for the
            // later addPrompt calls.
            s_prompt = statics.messageScript.getScriptSetting("/general/prompt");
        } catch(Exception e) { e.printStackTrace(); }
        shipPos = new XYZ_Vector();
        scratch1 = new XYZ_Vector();
        nShipPos = new XYZ_Vector();

        type = bspType;
        state = 0;
        
        sounds = new String[NUM_SNDS];
        sounds[SND_RING] = statics.darkScript.getScriptSetting("/Sounds/Effects/telering");
        sounds[SND_HUM] = statics.darkScript.getScriptSetting("/Sounds/Effects/telehum");
        sounds[SND_POP] = statics.darkScript.getScriptSetting("/Sounds/Effects/telepop");
        // All three rings start just below 180, so doRings plays the ring sound soon after each
        // ring begins to turn.
        ringRot=new float[3];ringRot[1]=ringRot[0]=ringRot[2]=179.5f;
        lsWTLoader = new TLOADMETER(0);
        // Key for this specific level pair, for example /loadscreen/3to4. defpath is the
        // per-destination fallback.
        String path="/loadscreen/"+lastLevel+"to"+thisLevel;
        String defpath="/loadscreen/"+thisLevel;
        int screenx,screeny;
        // Integer.parseInt throws NumberFormatException when a setting is null or not numeric, and
        // that exception moves the lookup on to the next, more general key. Negative coordinates
        // count back from the right or bottom of a 640x480 layout, so x = -100 becomes 540.
        try {
            screenx = Integer.parseInt(statics.darkScript.getScriptSetting(path+"/x"));
            screeny = Integer.parseInt(statics.darkScript.getScriptSetting(path+"/y"));
            if(screenx<0) screenx+=640;
            if(screeny<0) screeny+=480;
        } catch(Exception e) {
            try {
                screenx = Integer.parseInt(statics.darkScript.getScriptSetting(defpath+"/x"));
                screeny = Integer.parseInt(statics.darkScript.getScriptSetting(defpath+"/y"));
                if(screenx<0) screenx+=640;
                if(screeny<0) screeny+=480;
            } catch(Exception e2) {
                try {
                    // Last key tried. If it also fails to parse, the picture goes to the fixed
                    // corner 10,10.
                    screenx = Integer.parseInt(statics.darkScript.getScriptSetting("/loadscreen/default/x"));
                    screeny = Integer.parseInt(statics.darkScript.getScriptSetting("/loadscreen/default/y"));
                    if(screenx<0) screenx+=640;
                    if(screeny<0) screeny+=480;
                } catch(Exception ex) { ex.printStackTrace(); screenx = 10; screeny = 10; }
            }
        }
        // The picture falls back by null check rather than by exception, through the same three
        // keys.
        String pic = statics.darkScript.getScriptSetting(path+"/pic");
        if(pic==null) pic = statics.darkScript.getScriptSetting(defpath+"/pic");
        if(pic==null) pic = statics.darkScript.getScriptSetting("/loadscreen/default/pic");
        // The 640x480 layout is centred on the real screen by adding half the spare width and
        // height. With screenX 800, x 540 is drawn at 620.
        lsWTLoader.initialize(statics.parent.Camera.cam,screenx+(statics.screenX-640)/2,screeny+(statics.screenY-480)/2,pic);
        
        // Optional progress dot, given by two corner points. Only the level-pair and
        // per-destination keys are tried, and if neither parses, no dot is added.
        try {
            screenx = Integer.parseInt(statics.darkScript.getScriptSetting(path+"/dot/x1"));
            screeny = Integer.parseInt(statics.darkScript.getScriptSetting(path+"/dot/y1"));
            int screenx2 = Integer.parseInt(statics.darkScript.getScriptSetting(path+"/dot/x2"));
            int screeny2 = Integer.parseInt(statics.darkScript.getScriptSetting(path+"/dot/y2"));
            if(screenx<0) screenx+=640;
            if(screeny<0) screeny+=480;
            if(screenx2<0) screenx2+=640;
            if(screeny2<0) screeny2+=480;
            lsWTLoader.addDot(screenx+(statics.screenX-640)/2,screeny+(statics.screenY-480)/2,screenx2+(statics.screenX-640)/2,screeny2+(statics.screenY-480)/2);
        } catch(Exception e) {
            try {
                screenx = Integer.parseInt(statics.darkScript.getScriptSetting(defpath+"/dot/x1"));
                screeny = Integer.parseInt(statics.darkScript.getScriptSetting(defpath+"/dot/y1"));
                int screenx2 = Integer.parseInt(statics.darkScript.getScriptSetting(defpath+"/dot/x2"));
                int screeny2 = Integer.parseInt(statics.darkScript.getScriptSetting(defpath+"/dot/y2"));
                if(screenx<0) screenx+=640;
                if(screeny<0) screeny+=480;
                if(screenx2<0) screenx2+=640;
                if(screeny2<0) screeny2+=480;
                lsWTLoader.addDot(screenx+(statics.screenX-640)/2,screeny+(statics.screenY-480)/2,screenx2+(statics.screenX-640)/2,screeny2+(statics.screenY-480)/2);
            } catch(Exception e2) { }
        }
        // The loader stays hidden until a sequence step reveals it.
        lsWTLoader.setVisible(false);

        // Captions come from the first TXTS node found among the three keys. Its children are
        // named x.y.p, and their values are keys into the message script.
        try {
            String thepath = null;
            if(statics.darkScript.getScriptSetting(path+"/TXTS")!=null) thepath = path+"/TXTS";
            else if(statics.darkScript.getScriptSetting(defpath+"/TXTS")!=null) thepath = defpath+"/TXTS";
            else if(statics.darkScript.getScriptSetting("/loadscreen/default/TXTS")!=null) thepath = "/loadscreen/default/TXTS";
            if(thepath!=null) {
                int num = statics.darkScript.getScriptChildCount(thepath);
                for(int i = 0; i < num; i++) {
                    String name = statics.darkScript.getScriptSettingChildName(thepath, i);
                    StringTokenizer tk = new StringTokenizer(name, ".", false);
                    // Names that do not split into exactly three dot-separated parts are skipped.
                    // For a child named 20.-40.300, tx is 20, ty becomes 440 and p stays 300.
                    // Unlike the picture, these coordinates get no centring offset.
                    if(tk.countTokens()==3) {
                        int tx = Integer.parseInt(tk.nextToken());
                        int ty = Integer.parseInt(tk.nextToken());
                        int p = Integer.parseInt(tk.nextToken());
                        if(tx<0) tx+=640;
                        if(ty<0) ty+=480;
                        if(p<0) p+=640;
                        String val = statics.darkScript.getScriptSetting(thepath,i);
                        if(val!=null) {
                            // The value is a message key, looked up with a leading slash. A
                            // missing message skips that caption.
                            String name2 = statics.messageScript.getScriptSetting("/"+val);
                            if(name2!=null) lsWTLoader.drawText(name2, tx, ty, p);
                        }
                    }
                }
            }
        } catch(Exception e) { e.printStackTrace(); }
                
        // Hides the ship HUD while the sequence runs; delete shows it again.
        isReady = false;
        if(statics.parent.Camera.shipHud != null)
            statics.parent.Camera.shipHud.setVisible(false);
    }

    /**
     * Forwards loading progress to the meter. It does nothing after delete has cleared the loader.
     */
    public void setPercentDone(float nDone) {
        if(lsWTLoader!=null)
            lsWTLoader.setDone(nDone);
    }
    
    /**
     * Advances the current sequence by one frame and returns the new step, or -1 when finished.
     * keyPress is this frame's key state, and it is what moves the sequence past the prompt steps.
     * Any exception inside is printed, and the step reached so far is still returned.
     */
    public int update(boolean keyPress) {
        // The load meter animates on every call, whatever the sequence step.
        if(lsWTLoader != null)
            lsWTLoader.update();

        try {
            switch(type) {
                // Spawn in effect
                case 2:
                    // World, effects and weapons keep updating during the cutscene, which is what
                    // lets the screen fader added to gameEffectsList below run.
                    statics.parent.updateBSPs();
                    statics.parent.gameEffectsList.update();
                    statics.parent.gameWeaponsList.update();
                    switch(state) {
                        case 0:
                            // When a level group was supplied, waits until it has loaded so the
                            // gate rings can be found by name.
                            if((bspRef!=null) && !bspRef.isLoaded()) break;
                            statics.parent.playerControl = false;
                            rings = new WTGroup[3];
                            rotVels = new float[3];
                            // Without bspRef the rings stay null and doRings skips them, but the
                            // spheres still appear.
                            if(bspRef!=null) {
                                try {
                                    rings[0] = (WTGroup) bspRef.getObjectByName("gate");
                                    rings[1] = (WTGroup) bspRef.getObjectByName("gate1");
                                    rings[2] = (WTGroup) bspRef.getObjectByName("gate2");
                                } catch(Exception e) { e.printStackTrace(); }
                            }
                            try {
                                sphereGroups = new WTGroup[3];
                                sphereModels = new WTModel[3];
                                sphereOpacities = new int[3];
                                sphereScales = new float[3];
                                // Each sphere starts at the sequence position with scale 25 and
                                // opacity 0, spinning about a random axis at a random rate.
                                // doSpheres then shrinks them and fades them in.
                                for(int i = 0; i < 3; i++) {
                                    sphereGroups[i] = statics.parent.Wt.createGroup();
                                    sphereModels[i] = statics.parent.Wt.createSphere(1.0f,20);
                                    sphereModels[i].setTexture(statics.parent.common.getb_phasefieldBitmap());
                                    sphereGroups[i].attach(sphereModels[i]);
                                    statics.parent.gGlobalNonColl.addObject(sphereGroups[i]);
                                    sphereScales[i] = 25f;
                                    sphereOpacities[i] = 0;
                                    sphereGroups[i].setAbsolutePosition(position.x,position.y,position.z);
                                    sphereGroups[i].setAbsoluteScale(sphereScales[i],sphereScales[i],sphereScales[i]);
                                    sphereModels[i].setOpacity(sphereOpacities[i]);
                                    sphereModels[i].setMaterial(255,255,255, 0f, 0, 0, 0);
                                    sphereGroups[i].setConstantRotation(((float)Math.random()*2 - 1f), ((float)Math.random()*2 - 1f),((float)Math.random()*2 - 1f),(float) (Math.random()*360));
                                }
                            } catch(Exception e) { e.printStackTrace(); }
                            // bspRef is not needed once the rings are fetched.
                            bspRef = null;
                            camRotOffset = 20f;
                            isReady = false;
                            state++;
                            break;
                        case 1:
                            statics.parent.playerControl = false;
                            statics.parent.Ship.isHit = true;
                            statics.parent.Ship.setVel = 0f;
                            statics.parent.Ship.desiredHeading = nShipHeading;
                            // Adds a timing-scaled share of the gap to the ship's velocity at
                            // weight timingTick*4, steering it onto the sequence position. The
                            // heading is held at nShipHeading, and isHit and setVel are reasserted
                            // every frame of this step.
                            MathMethods.VectorDifference(position,statics.parent.Ship.position,scratch1);
                            MathMethods.AddScaledDifference(statics.parent.Ship.velVector, scratch1,statics.timingTick*4f,statics.parent.Ship.velVector);
                            statics.parent.Ship.update();
                            // The camera eases toward a point offset by (0,40,-5) from the
                            // position and looks at the ship. camRotOffset falls by 30 per second
                            // from 20 to 0.
                            scratch1.setTo(0,40,-5);
                            MathMethods.VectorSum(position,scratch1, scratch1);
                            MathMethods.AddScaledDifference(statics.parent.Camera.position, scratch1,statics.timingTick*1f,statics.parent.Camera.position);
                            camRotOffset = MathMethods.Clamp(camRotOffset-30f*statics.timingTick,0,20);
                            statics.parent.Camera.lookat(statics.parent.Camera.position, statics.parent.Ship.position, camRotOffset);
                            statics.parent.Camera.target = null;
                            doRings();
                            // Moves on once the ship is within 1 unit of the position in the
                            // horizontal plane, that is, squared XZ distance below 1.
                            if(MathMethods.SquaredDistanceBetweenXZ(statics.parent.Ship.position,position)<1) state++;
                            break;
                        case 2:
                            // Swings the camera out to offset (25,25,20). The step ends when the
                            // camera is within about 1.7 units of that point, squared distance
                            // below 3.
                            scratch1.setTo(25,25,20);
                            MathMethods.VectorSum(position,scratch1, scratch1);
                            MathMethods.AddScaledDifference(statics.parent.Camera.position, scratch1,statics.timingTick*1.5f,statics.parent.Camera.position);
                            camRotOffset = MathMethods.Clamp(camRotOffset-20f*statics.timingTick,0,20);
                            statics.parent.Camera.lookat(statics.parent.Camera.position, statics.parent.Ship.position,camRotOffset);
                            statics.parent.Camera.target = null;
                            doRings();
                            if(MathMethods.VectorSquaredDistance(statics.parent.Camera.position,scratch1)<3f) {
                                statics.parent.Camera.fRumble=0;
                                tf = 1;
                                state++;
                                // Arms the screen fader and registers it as an effect. The next
                                // step waits for the fader's state to reach 1.
                                statics.parent.screenFader.init(0, 0, 0, 0, 100, 0);
                                statics.parent.gameEffectsList.add(statics.parent.screenFader);
                                statics.parent.screenFader.killme = false;
                            }
                            break;
                        case 3:
                            statics.parent.playerControl = false;
                            statics.parent.Ship.isHit = true;
                            statics.parent.Ship.setVel = 0f;
                            scratch1.setTo(-25,35,20);
                            MathMethods.VectorSum(position,scratch1, scratch1);
                            MathMethods.AddScaledDifference(statics.parent.Camera.position, scratch1,statics.timingTick*1f,statics.parent.Camera.position);
                            statics.parent.Camera.lookat(statics.parent.Camera.position, statics.parent.Ship.position,camRotOffset);
                            statics.parent.Camera.target = null;
                            doRings();
                            // Fader state 1 ends the fade. Only then is the load screen shown,
                            // isReady set and the spheres released.
                            if(statics.parent.screenFader.state == 1) {
                                state++;
                                isReady = true;
                                lsWTLoader.setVisible(true);
                                for(int i = 0; i < 3; i++) {
                                    // Each sphere is torn down in its own try, so a failure on one
                                    // does not leave the others attached.
                                    try {
                                        rings[i] = null;
                                        statics.parent.gGlobalNonColl.removeObject(sphereGroups[i]);
                                        sphereGroups[i].detach();
                                        sphereGroups[i] = null;
                                        sphereModels[i].removeTexture();
                                        sphereModels[i] = null;
                                    } catch(Exception e) { e.printStackTrace(); }
                                }
                                // The pop sound plays once, as the spheres vanish.
                                statics.parent.sounds.playSound(sounds[SND_POP]);
                            }
                            break;
                        case 4:
                            statics.parent.playerControl = false;
                            // isReady stays true here until a key is pressed. The press re-targets
                            // the camera on the ship, starts the fader again and shows the
                            // continue prompt.
                            if(keyPress) {
                                statics.parent.Camera.setTarget(statics.parent.Ship);
                                state++;
                                statics.parent.screenFader.init(0, 0, 0, 255, 100, 2);
                                statics.parent.screenFader.killme = false;
                                isReady = false;
                                lsWTLoader.addPrompt(s_prompt,(statics.screenX-640)/2,(statics.screenY-480)/2);
                            }
                            break;
                        case 5:
                            if(keyPress) {
                                // A key press hides the load screen. The fader is re-added only
                                // when both of its list links are null, so it is not inserted into
                                // gameEffectsList twice.
                                if(statics.parent.screenFader.p_next == null && statics.parent.screenFader.p_prev == null)
                                    statics.parent.gameEffectsList.add(statics.parent.screenFader);
                                statics.parent.Camera.shipHud.clearText();
                                lsWTLoader.setVisible(false);
                                state++;
                            }
                            break;
                        // Hands the camera back to the ship and turns trails off, one frame before
                        // the next step restores control.
                        case 6:
                            statics.parent.playerControl=false;
                            statics.parent.Ship.trails = false;
                            statics.parent.Camera.target = statics.parent.Ship;
                            state++;
                            break;
                        // Returns control to the player; update returns -1 from here on.
                        case 7:
                            statics.parent.playerControl = true;
                            state=-1;
                            break;
                        // Any other step value, including -1 on a later call, keeps the sequence
                        // ended.
                        default:
                            state = -1;
                            break;
                    }
                    break;
                // Spawn out to same level
                case 3:
                    statics.parent.Ship.fHarmTouch=.5f;
                    statics.parent.updateBSPs();
                    statics.parent.gameEffectsList.update();
                    statics.parent.gameWeaponsList.update();
                    switch(state) {
                        case 0:
                            // The exit creates no rings or spheres; its first step only resets the
                            // camera offset.
                            statics.parent.playerControl = false;
                            camRotOffset = 20f;
                            isReady = false;
                            state++;
                            break;
                        case 1:
                            statics.parent.playerControl = false;
                            statics.parent.Ship.isHit = true;
                            statics.parent.Ship.setVel = 0f;
                            // Same approach as the teleport-in, but the velocity pull uses weight
                            // timingTick*2 and the camera heads for offset (5,5,-30).
                            MathMethods.VectorDifference(position,statics.parent.Ship.position,scratch1);
                            MathMethods.AddScaledDifference(statics.parent.Ship.velVector,scratch1 ,statics.timingTick*2f,statics.parent.Ship.velVector);
                            statics.parent.Ship.desiredHeading = nShipHeading;
                            statics.parent.Ship.update();
                            scratch1.setTo(5,5,-30);
                            MathMethods.VectorSum(position,scratch1, scratch1);
                            MathMethods.AddScaledDifference(statics.parent.Camera.position,scratch1, statics.timingTick*2f,statics.parent.Camera.position);
                            camRotOffset = MathMethods.Clamp(camRotOffset-30f*statics.timingTick,0,20);
                            statics.parent.Camera.lookat(statics.parent.Camera.position, statics.parent.Ship.position, camRotOffset);
                            statics.parent.Camera.target = null;
                            if(MathMethods.SquaredDistanceBetweenXZ(statics.parent.Ship.position,position)<1) state++;
                            break;
                        case 2:
                            // Trails go on and the engine flare grows by 4 per second, clamped
                            // between 0.1 and the ship's fMaxFlareSize. Camera rumble decays
                            // toward 0.
                            statics.parent.Ship.trails=true;
                            scratch1.setTo(8,0,-27);
                            MathMethods.VectorSum(position,scratch1,scratch1);
                            MathMethods.AddScaledDifference(statics.parent.Camera.position, scratch1,statics.timingTick*1f,statics.parent.Camera.position);
                            camRotOffset = MathMethods.Clamp(camRotOffset-20f*statics.timingTick,0,20);
                            statics.parent.Camera.lookat(statics.parent.Camera.position, statics.parent.Ship.position, camRotOffset);
                            statics.parent.Camera.target = null;
                            statics.parent.Ship.fFlareSize = MathMethods.Clamp(statics.parent.Ship.fFlareSize+statics.timingTick*4,.1f,statics.parent.Ship.fMaxFlareSize);
                            statics.parent.Camera.fRumble -= statics.timingTick;
                            if(statics.parent.Camera.fRumble<0)
                                statics.parent.Camera.fRumble=0;
                            // A squared distance below 2, about 1.4 units, ends the camera move.
                            // tf is reset to 1 as the starting factor for the launch.
                            if(MathMethods.VectorSquaredDistance(statics.parent.Camera.position, scratch1)<2) {
                                statics.parent.Camera.fRumble=0;
                                tf = 1;
                                state++;
                            }
                            break;
                        case 3:
                            statics.parent.playerControl = false;
                            statics.parent.Ship.isHit = true;
                            statics.parent.Ship.trails = true;
                            statics.parent.Ship.fFlareSize = MathMethods.Clamp(statics.parent.Ship.fFlareSize+statics.timingTick*4,.1f,statics.parent.Ship.fMaxFlareSize);
                            // Launch: the unit direction to nShipPos is scaled by tf, which grows
                            // by three times itself per second, tf*(1+3*timingTick), clamped to
                            // 100. With a tick of 0.05, tf goes 1, 1.15, 1.32. The scaled
                            // direction is blended into the ship's velocity at weight
                            // timingTick*8.
                            MathMethods.VectorDifference(nShipPos,statics.parent.Ship.position,scratch1);
                            scratch1.Normalize();
                            tf = MathMethods.Clamp(tf+(tf*4-tf)*statics.timingTick,0,100);
                            MathMethods.ScaleVector(scratch1, tf, scratch1);
                            MathMethods.AddScaledDifference(statics.parent.Ship.velVector,scratch1, statics.timingTick*8,statics.parent.Ship.velVector);
                            statics.parent.Ship.desiredHeading = nShipHeading;
                            statics.parent.Ship.update();
                            scratch1.setTo(10,-5,0);
                            MathMethods.VectorSum(position,scratch1,scratch1);
                            MathMethods.AddScaledDifference(statics.parent.Camera.position,scratch1, statics.timingTick*1f,statics.parent.Camera.position);
                            statics.parent.Camera.lookat(statics.parent.Camera.position, statics.parent.Ship.position, camRotOffset);
                            statics.parent.Camera.target = null;
                            // Within about 2.2 units of nShipPos horizontally, squared distance
                            // below 5, the load screen appears and isReady is set.
                            if(MathMethods.SquaredDistanceBetweenXZ(statics.parent.Ship.position,nShipPos)<5) {
                                state++;
                                isReady = true;
                                lsWTLoader.setVisible(true);
                            }
                            break;
                        case 4:
                            statics.parent.playerControl = false;
                            // On a key press the target becomes the respawn point. The camera
                            // jumps there with camRotOffset 0, looking back at the ship, before
                            // the fader and prompt start.
                            if(keyPress) {
                                nShipPos.setTo(statics.parent.Ship.respawnPoint);
                                statics.parent.Ship.desiredHeading = statics.parent.Ship.headingTo(nShipPos);
                                MathMethods.VectorDifference(nShipPos, statics.parent.Ship.position, scratch1);
                                statics.parent.Camera.target = null;
                                statics.parent.Camera.position.setTo(nShipPos);
                                camRotOffset = 0;
                                statics.parent.Camera.lookat(nShipPos, statics.parent.Ship.position, camRotOffset);
                                state++;
                                statics.parent.screenFader.init(0, 0, 0, 255, 100, 2);
                                statics.parent.screenFader.killme = false;
                                isReady = false;
                                lsWTLoader.addPrompt(s_prompt,(statics.screenX-640)/2,(statics.screenY-480)/2);
                            }
                            break;
                        case 5:
                            // Second key press. Unlike the teleport-in, the fader is added without
                            // checking its links, and isReady is set again while the ship flies
                            // back.
                            if(keyPress) {
                                statics.parent.gameEffectsList.add(statics.parent.screenFader);
                                isReady = true;
                                statics.parent.Camera.shipHud.clearText();
                                lsWTLoader.setVisible(false);
                                state++;
                            }
                            break;
                        case 6:
                            statics.parent.playerControl=false;
                            statics.parent.Ship.isHit = true;
                            statics.parent.Ship.setVel = 0f;
                            statics.parent.Ship.trails = true;
                            // Flies the ship to the respawn point, heading straight at it.
                            // Meanwhile the camera eases toward the respawn point plus
                            // Camera.camOffset at weight timingTick*0.5, and camRotOffset rises by
                            // 10 per second back to 20.
                            MathMethods.VectorDifference(nShipPos,statics.parent.Ship.position,scratch1);
                            MathMethods.AddScaledDifference(statics.parent.Ship.velVector,scratch1,statics.timingTick*5f,statics.parent.Ship.velVector);
                            statics.parent.Ship.desiredHeading = statics.parent.Ship.headingTo(nShipPos);
                            MathMethods.VectorSum(nShipPos,statics.parent.Camera.camOffset,scratch1);
                            MathMethods.AddScaledDifference(statics.parent.Camera.position,scratch1, statics.timingTick*.5f, statics.parent.Camera.position);
                            camRotOffset = MathMethods.Clamp(camRotOffset+10*statics.timingTick,0,20);
                            statics.parent.Camera.lookat(statics.parent.Camera.position, statics.parent.Ship.position, camRotOffset);
                            statics.parent.Camera.target = null;
                            if(MathMethods.SquaredDistanceBetweenXZ(statics.parent.Ship.position,nShipPos)<5) state++;
                            break;
                        // The camera follows the ship again, and control returns on the next
                        // frame.
                        case 7:
                            statics.parent.playerControl=false;
                            statics.parent.Ship.trails = false;
                            statics.parent.Camera.target = statics.parent.Ship;
                            state++;
                            break;
                        case 8:
                            statics.parent.playerControl = true;
                            state=-1;
                            break;
                        default:
                            state = -1;
                            break;
                    }
                    break;
                // Ending sequence: tunnel flight with credits
                case 4:
                    statics.parent.Ship.fHarmTouch=.5f;
                    statics.parent.updateBSPs();
                    statics.parent.gameEffectsList.update();
                    statics.parent.gameWeaponsList.update();
                    switch(state) {
                        case 0:
                            statics.parent.playerControl = false;
                            // Hides the cursor, calls playMusic with null and starts the
                            // sequence's own clip. The clip is kept in muzak so delete can stop
                            // it.
                            statics.parent.SetCursorVis(false);
                            camRotOffset = 20f;
                            isReady = true;
                            statics.parent.sounds.playMusic(null);
                            muzak = statics.parent.Wt.createAudioClip("sounds/darkorbit.wmd", statics.READ_TYPE);
                            muzak.start(1, 1);
                            // Records the run in the parent's statistics. One counter is
                            // incremented. Slot 7 keeps the smaller of its stored value and the
                            // sum of the four enemy kill counters. Slot 5 keeps the smaller, and
                            // slot 4 the larger, of its stored value and St_Cash. The second
                            // teleport-in runs the same update.
                            statics.parent.incStat(1);
                            statics.parent.setStat(7,(int)Math.min(statics.parent.getStat(7),(statics.parent.St_BonkerKills+statics.parent.St_FighterKills+statics.parent.St_HiderKills+statics.parent.St_TurretKills)));
                            statics.parent.setStat(5,(int)Math.min(statics.parent.getStat(5),statics.parent.St_Cash));
                            statics.parent.setStat(4,(int)Math.max(statics.parent.getStat(4),statics.parent.St_Cash));
                            state++;
                            break;
                        case 1:
                            isReady = true;
                            statics.parent.playerControl = false;
                            statics.parent.Ship.isHit = true;
                            statics.parent.Ship.setVel = 0f;
                            // Setting position.y to the ship's height makes the pull purely
                            // horizontal this frame.
                            position.y = statics.parent.Ship.position.y;
                            MathMethods.VectorDifference(position,statics.parent.Ship.position,scratch1);
                            MathMethods.AddScaledDifference(statics.parent.Ship.velVector,scratch1,statics.timingTick*2f,statics.parent.Ship.velVector);
                            statics.parent.Ship.desiredHeading = nShipHeading;
                            statics.parent.Ship.update();
                            scratch1.setTo(-30,30,-30);
                            MathMethods.VectorSum(position,scratch1, scratch1);
                            MathMethods.AddScaledDifference(statics.parent.Camera.position,scratch1,statics.timingTick*2f,statics.parent.Camera.position);
                            camRotOffset = MathMethods.Clamp(camRotOffset-30f*statics.timingTick,0,20);
                            statics.parent.Camera.lookat(statics.parent.Camera.position,statics.parent.Ship.position, camRotOffset);
                            statics.parent.Camera.target = null;
                            // A squared XZ distance below 5, about 2.2 units, ends the ship's
                            // approach.
                            if(MathMethods.SquaredDistanceBetweenXZ(statics.parent.Ship.position,position)<5) 
                                state++;
                            // falls through: the camera approach also runs while the ship flies in
                        case 2:
                            isReady = true;
                            scratch1.setTo(-20,10,-20);
                            MathMethods.VectorSum(position,scratch1,scratch1);
                            MathMethods.AddScaledDifference(statics.parent.Camera.position, scratch1,statics.timingTick*1f,statics.parent.Camera.position);
                            camRotOffset = MathMethods.Clamp(camRotOffset-20f*statics.timingTick,0,20);
                            statics.parent.Camera.lookat(statics.parent.Camera.position, statics.parent.Ship.position, camRotOffset);
                            statics.parent.Camera.target = null;
                            statics.parent.Ship.fFlareSize = MathMethods.Clamp(statics.parent.Ship.fFlareSize+statics.timingTick*4,.1f,statics.parent.Ship.fMaxFlareSize);
                            statics.parent.Camera.fRumble -= statics.timingTick;
                            if(statics.parent.Camera.fRumble<0)
                                statics.parent.Camera.fRumble=0;
                            // state is assigned 3 rather than incremented. Because the previous
                            // step falls through, this check can succeed while state is still 1,
                            // and incrementing would only reach 2.
                            if(MathMethods.VectorSquaredDistance(statics.parent.Camera.position, scratch1)<2) {
                                statics.parent.Camera.fRumble=0;
                                tf = 1;
                                state = 3;
                                statics.parent.screenFader.init(0, 0, 0, 0, 60, 0);
                                statics.parent.gameEffectsList.add(statics.parent.screenFader);
                                statics.parent.screenFader.killme = false;
                            }
                            break;
                        case 3:
                            isReady = true;
                            statics.parent.playerControl = false;
                            statics.parent.Ship.isHit = true;
                            statics.parent.Ship.fFlareSize = MathMethods.Clamp(statics.parent.Ship.fFlareSize+statics.timingTick*4,.1f,statics.parent.Ship.fMaxFlareSize);
                            // Same tf-scaled launch toward nShipPos as in the exit sequence, with
                            // the camera easing to 5 below the position.
                            MathMethods.VectorDifference(nShipPos, statics.parent.Ship.position,scratch1);
                            scratch1.Normalize();
                            tf = MathMethods.Clamp(tf+(tf*4-tf)*statics.timingTick,0,100);
                            MathMethods.ScaleVector(scratch1, tf,scratch1);
                            MathMethods.AddScaledDifference(statics.parent.Ship.velVector,scratch1, statics.timingTick*8,statics.parent.Ship.velVector);
                            statics.parent.Ship.desiredHeading = nShipHeading;
                            statics.parent.Ship.update();
                            scratch1.setTo(0,-5,0);
                            MathMethods.VectorSum(position,scratch1,scratch1);
                            MathMethods.AddScaledDifference(statics.parent.Camera.position, scratch1,statics.timingTick*1f, statics.parent.Camera.position);
                            statics.parent.Camera.lookat(statics.parent.Camera.position, statics.parent.Ship.position, camRotOffset);
                            statics.parent.Camera.target = null;
                            // Leaves the launch when the ship is near nShipPos or the fader
                            // reports state 1, whichever comes first.
                            if(!((MathMethods.SquaredDistanceBetweenXZ(statics.parent.Ship.position,nShipPos)<5) || (statics.parent.screenFader.state==1)))
                                break;
                            state++;
                            isReady = false;
                            // Moves the fader one state past its finished state before the tunnel
                            // scene is built.
                            statics.parent.screenFader.state++;
                            statics.parent.Camera.lookat(statics.parent.Camera.position,statics.parent.Ship.position);
                            // Builds the endless tunnel from two segments placed one tunnelLength
                            // apart along z, at 500 and 884, both at x and y 500.
                            tunnel1 = statics.parent.Wt.createGroupFromFile("models/buildings/Ending1.wssc");
                            tunnel2 = statics.parent.Wt.createGroupFromFile("models/buildings/Ending2.wssc");
                            statics.parent.Stage.addObject(tunnel1);
                            statics.parent.Stage.addObject(tunnel2);
                            tunnelLength = 384f;
                            tunnel1Off = 500f;
                            tunnel2Off = tunnel1Off+tunnelLength;
                            tunnel1.setPosition(500,500,tunnel1Off);
                            tunnel2.setPosition(500,500,tunnel2Off);
                            // The camera follows the ship at offset (0,15,-40), which is also the
                            // first entry of tunnelPresetCams.
                            statics.parent.Camera.setCamDefaultOffsets(0,15,-40,true);
                            statics.parent.Camera.setTarget(statics.parent.Ship);
                            statics.parent.Stage.setFogEnabled(true);
                            statics.parent.Stage.setFogDensity(100);
                            statics.parent.Stage.setFogColor(0, 0, 0);
                            statics.parent.Stage.setFogStartDistance(50);
                            statics.parent.Stage.setFogStartDistance(128);
                            statics.parent.Stage.setBGColor((byte)0,(byte)0,(byte)0);
                            // The ship, its container, position and shipPos all move to the tunnel
                            // origin 500,500,500. From here, position is the ship's eased location
                            // and shipPos the random point it drifts toward.
                            statics.parent.Ship.position.setTo(500,500,500);
                            statics.parent.Ship.container.setPosition(500, 500, 500);
                            position.setTo(500,500,500);
                            shipPos.setTo(500,500,500);
                            statics.parent.Ship.container.setOrientation(0, 1, 0, 0);
                            statics.parent.Ship.a_thrustSound.start();
                            statics.parent.Ship.a_thrustSound.setVolume(50);
                            shipdestbank=shipbank=0;
                            statics.parent.Camera.shipHud.clearText();
                            tunnelPresetCams=new XYZ_Vector[11];
                            lastCamOffset=0;
                            tunnelPresetCams[0]=new XYZ_Vector(0,15,-40);
                            tunnelPresetCams[1]=new XYZ_Vector(0,0,-90);
                            tunnelPresetCams[2]=new XYZ_Vector(25,13,-55);
                            tunnelPresetCams[3]=new XYZ_Vector(-25,18,-50);
                            tunnelPresetCams[4]=new XYZ_Vector(-25,-4,-60);
                            tunnelPresetCams[5]=new XYZ_Vector(25,-7,-50);
                            tunnelPresetCams[6]=new XYZ_Vector(0,10,90);
                            tunnelPresetCams[7]=new XYZ_Vector(15,15,55);
                            tunnelPresetCams[8]=new XYZ_Vector(-15,19,50);
                            tunnelPresetCams[9]=new XYZ_Vector(-30,10,4);
                            tunnelPresetCams[10]=new XYZ_Vector(30,35,-4);
                            // tf now counts down the seconds to the first camera cut, starting at
                            // 3.
                            tf = 3f;
                            statics.parent.Camera.update();
                            statics.parent.Camera.fOffset = 0;
                            // falls through: the tunnel flight starts in the same frame
                        case 4:
                            isReady = true;
                            statics.parent.SetCursorVis(false);
                            // The segments scroll toward negative z at 220 units per second. A
                            // segment that falls below z 116, one length short of 500, jumps ahead
                            // by two lengths, in front of the other segment, so 115 becomes 883.
                            // Each jump also gives that segment a new random spin about z, between
                            // -180 and 180.
                            tunnel1Off -= 220*statics.timingTick;
                            tunnel2Off -= 220*statics.timingTick;
                            if(tunnel1Off < (500f-tunnelLength)) {
                                tunnel1Off+=2*tunnelLength;
                                tunnel1.setConstantRotation(0f, 0f, 1f, ((float)Math.random()*360)-180f);
                            }
                            if(tunnel2Off < (500f-tunnelLength)) {
                                tunnel2Off+=2*tunnelLength;
                                tunnel2.setConstantRotation(0f, 0f, 1f, ((float)Math.random()*360)-180f);
                            }
                            // Once the first segment has loaded, its four exhaust groups are
                            // fetched, only while Exhaust1 is still null.
                            if(tunnel1.isLoaded() && Exhaust1==null) {
                                try {
                                    // Which named group becomes Exhaust1 to Exhaust4 depends on
                                    // the engine version check. When checkVersion returns a
                                    // negative value, the names map straight across; otherwise
                                    // each pair is swapped.
                                    if(statics.parent.Wt.checkVersion("2.1.0.0")<0) {
                                        Exhaust1 = (WTGroup)tunnel1.getObjectByName("Exhaust1");
                                        Exhaust2 = (WTGroup)tunnel1.getObjectByName("Exhaust2");
                                        Exhaust3 = (WTGroup)tunnel1.getObjectByName("Exhaust3");
                                        Exhaust4 = (WTGroup)tunnel1.getObjectByName("Exhaust4");
                                    } else {
                                        Exhaust2 = (WTGroup)tunnel1.getObjectByName("Exhaust1");
                                        Exhaust1 = (WTGroup)tunnel1.getObjectByName("Exhaust2");
                                        Exhaust4 = (WTGroup)tunnel1.getObjectByName("Exhaust3");
                                        Exhaust3 = (WTGroup)tunnel1.getObjectByName("Exhaust4");
                                    }
                                    // Exhaust2 and Exhaust4 are parked far away and hidden.
                                    // Exhaust1 joins the ship container at the main flare.
                                    // Exhaust3 joins at the second flare only when the ship has
                                    // one; otherwise it is parked as well.
                                    Exhaust2.setAbsolutePosition(-500, -500, -500);
                                    Exhaust4.setAbsolutePosition(-500, -500, -500);
                                    Exhaust2.setVisible(false);
                                    Exhaust4.setVisible(false);
                                    statics.parent.Ship.container.addObject(Exhaust1);
                                    scratch1.setTo(statics.parent.Ship.grpFlare.getAbsolutePosition());
                                    Exhaust1.setAbsolutePosition(scratch1.x,scratch1.y,scratch1.z);
                                    if(statics.parent.Ship.bSecondFlare==true) {
                                        statics.parent.Ship.container.addObject(Exhaust3);
                                        scratch1.setTo(statics.parent.Ship.grpFlare2.getAbsolutePosition());
                                        Exhaust3.setAbsolutePosition(scratch1.x,scratch1.y,scratch1.z);
                                    } else {
                                        Exhaust3.setAbsolutePosition(-500, -500, -500);
                                    }
                                } catch(Exception e) { e.printStackTrace(); }
                            }                            
                            // Rumble and offset are forced to 0 on every frame before the camera
                            // update.
                            statics.parent.Camera.fRumble = 0;
                            statics.parent.Camera.fOffset = 0;
                            statics.parent.Camera.update();
                                
                            // When the cut timer runs out, a new cut is set up: an interval of 3.2
                            // to 5.2 seconds, and a preset rerolled until it differs from the
                            // last. It also picks a drift target within ±10 in x and z and ±6 in y
                            // around 500, and a camera speed between 0.05 and 1.85.
                            if(tf<=0) {
                                tf = (float)Math.random()*2+3.2f;
                                int off=(int)(Math.random()*11);
                                while(off==lastCamOffset)
                                    off=(int)(Math.random()*11);
                                lastCamOffset=off;
                                statics.parent.Camera.setCamDefaultOffsets(tunnelPresetCams[off]);
                                float xp = ((float)Math.random()*20)-10;
                                float yp = ((float)Math.random()*12)-6;
                                float zp = ((float)Math.random()*20)-10;
                                shipPos.setTo(500+xp,500+yp,500+zp);
                                // The bank follows the sideways drift: xp 4 gives 18 degrees, and
                                // the ±10 extremes give ±45. One cut in five adds or subtracts a
                                // full 360, so the ship rolls completely while easing there.
                                shipdestbank = (xp/10f)*45;
                                if(Math.random()<.2)
                                {
                                    if(Math.random()<.5f)
                                        shipdestbank+=360;
                                    else
                                        shipdestbank-=360;
                                }
                                statics.parent.Camera.camspeed = ((float)Math.random()*1.8f)+.05f;
                            } else tf -=statics.timingTick;
                            // position and shipbank ease toward their targets at weight
                            // timingTick*camspeed/2, so a slow camera speed also slows the ship's
                            // drift. The bank is applied modulo 360.
                            MathMethods.AddScaledDifference(position,shipPos,statics.timingTick*statics.parent.Camera.camspeed/2,position);
                            statics.parent.Ship.container.setPosition(position.x,position.y,position.z);
                            shipbank+=(shipdestbank-shipbank)*(statics.timingTick*statics.parent.Camera.camspeed/2);
                            statics.parent.Ship.container.setOrientation(0, 0, 1, shipbank%360);
                            // Copies this frame's key state into TWTIO.menuKey.pressed before the
                            // credits run. This step never changes state, so update keeps
                            // returning 4 while the credits loop.
                            TWTIO.menuKey.pressed = keyPress;
                            doCredits();
                            break;
                        default:
                            isReady = true;
                            statics.parent.playerControl = true;
                            state=-1;
                            break;
                    }
                    break;
                //Spawn In 2
                case 5:
                    // Second teleport-in: the same rings and spheres as type 2, but without
                    // waiting for bspRef to load, with isReady held true at every step and with no
                    // key prompt.
                    statics.parent.updateBSPs();
                    statics.parent.gameEffectsList.update();
                    statics.parent.gameWeaponsList.update();
                    switch(state) {
                        case 0:
                            statics.parent.playerControl = false;
                            rings = new WTGroup[3];
                            rotVels = new float[3];
                            if(bspRef!=null) {
                                try {
                                    rings[0] = (WTGroup) bspRef.getObjectByName("gate");
                                    rings[1] = (WTGroup) bspRef.getObjectByName("gate1");
                                    rings[2] = (WTGroup) bspRef.getObjectByName("gate2");
                                } catch(Exception e) { e.printStackTrace(); }
                            }
                            try {
                                sphereGroups = new WTGroup[3];
                                sphereModels = new WTModel[3];
                                sphereOpacities = new int[3];
                                sphereScales = new float[3];
                                for(int i = 0; i < 3; i++) {
                                    sphereGroups[i] = statics.parent.Wt.createGroup();
                                    sphereModels[i] = statics.parent.Wt.createSphere(1.0f,20);
                                    sphereModels[i].setTexture(statics.parent.common.getb_phasefieldBitmap());
                                    sphereGroups[i].attach(sphereModels[i]);
                                    statics.parent.gGlobalNonColl.addObject(sphereGroups[i]);
                                    sphereScales[i] = 25f;
                                    sphereOpacities[i] = 0;
                                    sphereGroups[i].setAbsolutePosition(position.x,position.y,position.z);
                                    sphereGroups[i].setAbsoluteScale(sphereScales[i],sphereScales[i],sphereScales[i]);
                                    sphereModels[i].setOpacity(sphereOpacities[i]);
                                    sphereModels[i].setMaterial(255,255,255, 0f, 0, 0, 0);
                                    sphereGroups[i].setConstantRotation(((float)Math.random()*2 - 1f), ((float)Math.random()*2 - 1f),((float)Math.random()*2 - 1f),(float) (Math.random()*360));
                                }
                            } catch(Exception e) { e.printStackTrace(); }
                            bspRef = null;
                            camRotOffset = 20f;
                            isReady = true;
                            statics.parent.incStat(1);
                            statics.parent.setStat(7,(int)Math.min(statics.parent.getStat(7),(statics.parent.St_BonkerKills+statics.parent.St_FighterKills+statics.parent.St_HiderKills+statics.parent.St_TurretKills)));
                            statics.parent.setStat(5,(int)Math.min(statics.parent.getStat(5),statics.parent.St_Cash));
                            statics.parent.setStat(4,(int)Math.max(statics.parent.getStat(4),statics.parent.St_Cash));
                            state++;
                            break;
                        case 1:
                            isReady = true;
                            statics.parent.playerControl = false;
                            statics.parent.Ship.isHit = true;
                            statics.parent.Ship.setVel = 0f;
                            statics.parent.Ship.desiredHeading = nShipHeading;
                            MathMethods.VectorDifference(position,statics.parent.Ship.position,scratch1);
                            MathMethods.AddScaledDifference(statics.parent.Ship.velVector, scratch1,statics.timingTick*4f,statics.parent.Ship.velVector);
                            scratch1.setTo(0,40,-5);
                            MathMethods.VectorSum(position,scratch1, scratch1);
                            MathMethods.AddScaledDifference(statics.parent.Camera.position, scratch1,statics.timingTick*1f,statics.parent.Camera.position);
                            camRotOffset = MathMethods.Clamp(camRotOffset-30f*statics.timingTick,0,20);
                            statics.parent.Camera.lookat(statics.parent.Camera.position, statics.parent.Ship.position, camRotOffset);
                            statics.parent.Camera.target = null;
                            doRings();
                            if(MathMethods.SquaredDistanceBetweenXZ(statics.parent.Ship.position,position)<1) state++;
                            break;
                        case 2:
                            isReady=true;
                            // Unlike type 2, the ship keeps being pulled onto the position during
                            // the camera swing and the fade.
                            MathMethods.VectorDifference(position,statics.parent.Ship.position,scratch1);
                            MathMethods.AddScaledDifference(statics.parent.Ship.velVector, scratch1,statics.timingTick*4f,statics.parent.Ship.velVector);
                            scratch1.setTo(25,25,20);
                            MathMethods.VectorSum(position,scratch1, scratch1);
                            MathMethods.AddScaledDifference(statics.parent.Camera.position, scratch1,statics.timingTick*1.5f,statics.parent.Camera.position);
                            camRotOffset = MathMethods.Clamp(camRotOffset-20f*statics.timingTick,0,20);
                            statics.parent.Camera.lookat(statics.parent.Camera.position, statics.parent.Ship.position,camRotOffset);
                            statics.parent.Camera.target = null;
                            doRings();
                            if(MathMethods.VectorSquaredDistance(statics.parent.Camera.position,scratch1)<3f) {
                                statics.parent.Camera.fRumble=0;
                                tf = 1;
                                state++;
                                statics.parent.screenFader.init(0, 0, 0, 0, 100, 0);
                                statics.parent.gameEffectsList.add(statics.parent.screenFader);
                                statics.parent.screenFader.killme = false;
                            }
                            break;
                        case 3:
                            isReady=true;
                            statics.parent.playerControl = false;
                            statics.parent.Ship.isHit = true;
                            statics.parent.Ship.setVel = 0f;
                            MathMethods.VectorDifference(position,statics.parent.Ship.position,scratch1);
                            MathMethods.AddScaledDifference(statics.parent.Ship.velVector, scratch1,statics.timingTick*4f,statics.parent.Ship.velVector);
                            scratch1.setTo(-25,35,20);
                            MathMethods.VectorSum(position,scratch1, scratch1);
                            MathMethods.AddScaledDifference(statics.parent.Camera.position, scratch1,statics.timingTick*1f,statics.parent.Camera.position);
                            statics.parent.Camera.lookat(statics.parent.Camera.position, statics.parent.Ship.position,camRotOffset);
                            statics.parent.Camera.target = null;
                            doRings();
                            // After the fade, the load screen is shown without its bar, the rings
                            // are turned back to angle 0 and the spheres are removed.
                            // menuKey.pressed is forced to true.
                            if(statics.parent.screenFader.state == 1) {
                                state++;
                                isReady = true;
                                lsWTLoader.setVisible(true);
                                lsWTLoader.showBar(false);
                                resetRings();
                                for(int i = 0; i < 3; i++) {
                                    try {
                                        rings[i] = null;
                                        statics.parent.gGlobalNonColl.removeObject(sphereGroups[i]);
                                        sphereGroups[i].detach();
                                        sphereGroups[i] = null;
                                        sphereModels[i].removeTexture();
                                        sphereModels[i] = null;
                                    } catch(Exception e) { e.printStackTrace(); }
                                }
                                TWTIO.menuKey.pressed = true;
                            }
                            break;
                        // Finishes in a single frame. The load screen is destroyed, the camera
                        // follows the ship, control and cursor return, the fader advances one
                        // state and the ship's velocity is zeroed.
                        case 4:
                            isReady=true;
                            lsWTLoader.setVisible(false);
                            lsWTLoader.destroyLoadScreen();
                            statics.parent.Ship.trails = false;
                            statics.parent.Camera.target = statics.parent.Ship;
                            isReady = true;
                            statics.parent.playerControl = true;
                            statics.parent.screenFader.state++;
                            statics.parent.Ship.velVector.Reset();
                            statics.parent.Ship.setVel = 0;
                            statics.parent.SetCursorVis(true);
                            
                            statics.parent.telePos = statics.parent.Ship.respawnPoint;

                            // Step 5 reaches the default branch on the next call, which sets and
                            // returns -1.
                            state++;
                            break;
                        default:
                            state = -1;
                            break;
                    }
                    break;
                // One button Scripted Sequence
                default:
                    // One-key load screen. It is shown at step 0, and isReady is set from step 1.
                    // A key press at step 2 starts the fader and the prompt, a second press at
                    // step 3 hides the screen, and the sequence ends two calls later.
                    switch(state) {
                        case 0:
                            lsWTLoader.setVisible(true);
                            isReady = false;
                            state++;
                            break;
                        case 1:
                            state++;
                            isReady = true;
                            break;
                        case 2:
                            if(keyPress) {
                                statics.parent.Camera.setTarget(statics.parent.Ship);
                                state++;
                                statics.parent.screenFader.init(0, 0, 0, 255, 100, 2);
                                statics.parent.screenFader.killme = false;
                                lsWTLoader.addPrompt(s_prompt,(statics.screenX-640)/2,(statics.screenY-480)/2);
                                isReady = false;
                            }
                            break;
                        case 3:
                            if(keyPress) {
                                statics.parent.gameEffectsList.add(statics.parent.screenFader);
                                statics.parent.Camera.shipHud.clearText();
                                lsWTLoader.setVisible(false);
                                state++;
                            }
                            break;
                        case 4:
                            state++;
                            break;
                        case 5:
                            state = -1;
                            break;
                        default:
                            state = -1;
                            break;
                    }
                    break;
            }
        } catch(Exception e) { e.printStackTrace(); }
        return state;
    }
    
    /**
     * Stops each existing ring and sets its orientation back to angle 0 about its spin axis: x for
     * rings 0 and 2, y for ring 1.
     */
    private void resetRings() {
        try {
            for(int i = 0; i < 3; i++) {
                if(rings[i]!=null) {
                    switch(i) {
                        case 0:
                            rotVels[i] = 0;
                            rings[i].setOrientation(1f, 0f, 0f, rotVels[i]);
                            break;
                        case 1:
                            rotVels[i] = 0;
                            rings[i].setOrientation(0f, 1f, 0f, rotVels[i]);
                            break;
                        case 2:
                            rotVels[i] = 0;
                            rings[i].setOrientation(1f, 0f, 0f, rotVels[i]);
                            break;
                    }
                }
            }
        } catch(Exception e) { e.printStackTrace(); }        
    }
    
    /**
     * Runs every frame while the rings are shown. It speeds each ring up, plays the ring sound
     * when a ring's accumulated angle crosses 180, raises the ring volume and then runs doSpheres.
     * It needs the arrays created by the first step; called earlier, it ends in the catch.
     */
    private void doRings() {
        try {
            for(int i = 0; i < 3; i++) {
                if(rings[i]!=null) {
                    switch(i) {
                        case 0:
                            rotVels[i] += 3f*statics.timingTick;
                            if(rotVels[i]>20)
                                rotVels[i]=20;
                            rings[i].setRotation(1f, 0f, 0f, rotVels[i]);
                            break;
                        case 1:
                            rotVels[i] += 5*statics.timingTick;
                            if(rotVels[i]>30)
                                rotVels[i]=30;
                            rings[i].setRotation(0f, 1f, 0f, rotVels[i]);
                            break;
                        case 2:
                            rotVels[i] += 7*statics.timingTick;
                            if(rotVels[i]>40)
                                rotVels[i]=40;
                            rings[i].setRotation(1f, 0f, 0f, rotVels[i]);
                            break;
                    }
                }
                // Crossing test, with timingTick 0.1 for ring 0: rotVels becomes 0.3 and then 0.6,
                // so ringRot goes 179.5, then 179.8. On the next frame 179.8 + 0.6 = 180.4 passes
                // 180, and the sound plays at the current fRingVol. A null ring keeps rotVels at 0
                // and never crosses.
                if(ringRot[i]<180 && ringRot[i]+rotVels[i]>=180) {
                    WTAudioClip tmp = statics.parent.sounds.playSound(sounds[SND_RING]);
                    if(tmp!=null) tmp.setVolume((int)fRingVol);
                }
                ringRot[i]+=rotVels[i];
                ringRot[i]%=360f;
            }
            fRingVol = fRingVol+15f*statics.timingTick;
            if(fRingVol>127) fRingVol = 127;
            doSpheres();
        } catch(Exception e) { e.printStackTrace(); }
    }
    
    /**
     * Shrinks and fades in the three spheres at different rates, and replays the hum at fixed
     * intervals.
     */
    private void doSpheres() {
        try {
            for(int i = 0; i < 3; i++) {
                switch(i) {
                    case 0:
                        // Per-second rates are -10, -20 and -6 for scale and +100, +200 and +60
                        // for opacity. The opacities are ints, so each += truncates the sum toward
                        // zero: 10 plus 100*0.055 gives 15.
                        sphereScales[i] -= 10f*statics.timingTick;
                        sphereOpacities[i] += 100f*statics.timingTick;
                        break;
                    case 1:
                        sphereScales[i] -= 20f*statics.timingTick;
                        sphereOpacities[i] += 200f*statics.timingTick;
                        break;
                    case 2:
                        sphereScales[i] -= 6f*statics.timingTick;
                        sphereOpacities[i] += 60f*statics.timingTick;
                        break;
                }
                // A sphere smaller than 2 starts over at 25 and fully transparent. Sphere 1,
                // shrinking 20 per second, therefore restarts about every 1.15 seconds.
                if(sphereScales[i]<2f)
                {
                    sphereScales[i] = 25f;
                    sphereOpacities[i] = 0;
                }
                if(sphereOpacities[i]>255f)
                    sphereOpacities[i]=255;
                if(sphereGroups[i]!=null)
                    sphereGroups[i].setAbsoluteScale(sphereScales[i],sphereScales[i],sphereScales[i]);
                if(sphereModels[i]!=null)
                    sphereModels[i].setOpacity(sphereOpacities[i]);
            }
            // The hum replays every 0.38 seconds, its volume rising by 70 per second to 127.
            // fHumDel starts at 0, so the first call plays it at once.
            fHumDel -= statics.timingTick;
            fHumVol = Math.min(fHumVol+statics.timingTick*70f,127f);
            if(fHumDel<0)
            {
                fHumDel = .38f;
                WTAudioClip tmp = statics.parent.sounds.playSound(sounds[SND_HUM]);
                if(tmp!=null) tmp.setVolume((int)fHumVol);
            }
        } catch(Exception e) { e.printStackTrace(); }
    }
    
    /**
     * Removes both credit panels from the game camera, if they were ever created.
     */
    private void deleteCredits() {
        if(drpName!=null) drpName.deleteFromGameCam();
        if(drpJob!=null) drpJob.deleteFromGameCam();
    }
    
    /**
     * Credits state machine, advanced once per tunnel frame. Step 0 loads the fonts and panels, 1
     * builds a page, 2 waits for it to arrive, 3 holds it, 4 waits for it to leave, and 5 pauses
     * before the next page. Pages follow the /credits children in order, then a scrolling
     * statistics page, then start again.
     */
    private void doCredits() {
        switch(creditsState) {
            case 0:
                numjobs = statics.messageScript.getScriptChildCount("/credits");
                drpJob = new TMOBILEDROP();
                drpName = new TMOBILEDROP();
                fntLD = new TFONT(statics.parent.Wt,"art/fonts/18ptlightdark.wcfg");
                fntDL = new TFONT(statics.parent.Wt,"art/fonts/18ptdarklight.wcfg");
                creditsState++;
                // falls through: the first page is built as soon as the fonts are loaded
            case 1:
                // Both font checks are evaluated every frame, since & does not short-circuit, and
                // the page waits until both report loaded.
                if(!(fntLD.isLoaded() & fntDL.isLoaded())) break;
                String tmp = "";
                String job = "";
                // Once currentJob reaches numjobs, the page shows the run's statistics and scrolls.
                if(currentJob < numjobs) {
                    job = statics.messageScript.getScriptSettingChildName("/credits", currentJob);
                    String base = "/credits/"+job;
                    int num = statics.messageScript.getScriptChildCount("/credits",currentJob);
                    // A section's names are its child values, each followed by the backslash-n
                    // marker that the statistics page also uses between lines.
                    for(currentName = 0; currentName < num; currentName++)
                        tmp += statics.messageScript.getScriptSetting(base,currentName)+" \\n ";
                    System.out.println(job+": "+tmp);
                } else {
                    job="scrolling";
                    // St_Time is divided by 1000 to give seconds, then split without zero padding,
                    // so 3725 seconds shows as 1:2:5.
                    long t = statics.parent.St_Time / 1000;
                    int hr = (int) (t/3600), mn = (int) ((t%3600)/60), sc = (int) (t%60);
                    tmp = "Congratulations, "+statics.darkScript.getScriptSetting("/difficulty/"+statics.parent.iDifficulty+"/name")+"! \\n \\n ";
                    tmp += "Mission Time \\n \\n "+hr+":"+mn+":"+sc+" \\n \\n \\n ";
                    tmp += "Kill breakdown \\n \\n ";
                    tmp += "Bruisers     "+statics.parent.St_BonkerKills+" \\n ";
                    tmp += "Bloodwasps   "+statics.parent.St_FighterKills+" \\n ";
                    tmp += "Demonseeds   "+statics.parent.St_HiderKills+" \\n ";
                    tmp += "Turrets      "+statics.parent.St_TurretKills+" \\n \\n \\n ";
                    tmp += "Malidium Collected: "+(int)statics.parent.St_Cash+" \\n \\n \\n ";
                    tmp += "Ships Lost: "+statics.parent.St_Deaths;
                }
                // currentJob also advances past the statistics page, to numjobs+1, which step 5
                // uses to restart the list.
                currentJob++;
                // Panels from the previous page are removed before the new bitmaps are added.
                if(drpName!=null) drpName.deleteFromGameCam();
                if(drpJob!=null) drpJob.deleteFromGameCam();
                
                // Any section whose name starts with scrolling, ignoring case, is also shown as a
                // scroll rather than as a title-and-names slide.
                if(job.toLowerCase().startsWith("scrolling")) {
                    credscrolling = true;
                    // The scroll is 400 wide; it starts at the bottom edge and slides until it is
                    // fully above the top. Its third slideTo argument, 12*(hg+screenY)/screenY,
                    // grows with the travel distance: a 480-high text on a 480-high screen gets
                    // 24, and a text of zero height gets 12.
                    int width = 400;
                    int hg = fntDL.getTextHeight(tmp, width, true);
                    WTBitmap b = fntDL.RenderText(tmp, null, width, hg);
                    drpName.addToGameCam(b);
                    drpName.calcSizes();
                    b.setColorKey((byte)0, (byte)0, (byte)0);
                    drpName.setPosition((statics.screenX-640)/2+110, statics.screenY);
                    drpName.slideTo((int)drpName.x1, 0-hg, 12f*(hg+statics.screenY)/(float)statics.screenY);
                } else {
                    credscrolling = false;
                    // The title slides in from the left and ends right-aligned to the screen
                    // centre. The names slide in from the right and start 5 pixels past the
                    // centre. Both sit at y 200, with 2 as the slide argument.
                    int width = fntLD.getStringPixelWidth(job);
                    int hg = fntLD.getTextHeight(job, width, true);
                    WTBitmap b = fntLD.RenderText(job, null, width, hg);
                    drpJob.addToGameCam(b);
                    drpJob.calcSizes();
                    b.setColorKey((byte)0, (byte)0, (byte)0);
                    
                    width = fntDL.getStringPixelWidth(tmp);
                    hg = fntDL.getTextHeight(tmp, width, true);
                    b = fntDL.RenderText(tmp, null, width, hg);
                    drpName.addToGameCam(b);
                    drpName.calcSizes();
                    b.setColorKey((byte)0, (byte)0, (byte)0);
                    
                    drpJob.setPosition(0-drpJob.width,200);
                    drpJob.slideTo(statics.screenX/2-drpJob.width, 200, 2f);
                    drpName.setPosition(statics.screenX,200);
                    drpName.slideTo(statics.screenX/2+5, 200, 2f);
                }
                creditsState++;
                break;
            case 2:
                // When not scrolling, both updates run because & does not short-circuit; while
                // scrolling, || skips drpJob.update. The page moves on once the whole expression
                // is false.
                if(!(drpName.update() & (credscrolling || drpJob.update()))) {
                    if(credscrolling) {
                        creditsState = 5;
                        credDelay = 1f;
                        // A scrolling page goes straight to the final pause: 1 second, or 7 once
                        // currentJob is past the last section.
                        if(currentJob>=numjobs) credDelay+=6f;
                    } else {
                        // Both panels slide to the same y, the lower of their negated y2 values.
                        // With y2 values of 260 and 230, both go to -260.
                        int nypos = (int)Math.min(0-drpName.y2,0-drpJob.y2);
                        drpName.slideTo((int)drpName.x1, nypos, 1f);
                        drpJob.slideTo((int)drpJob.x1, nypos, 1f);
                        // The page is held for 4 seconds before it leaves.
                        credDelay = 4f;
                        creditsState++;
                    }
                }
                break;
            // Counts the hold down by timingTick each frame.
            case 3:
                if(credDelay<=0)
                    creditsState++;
                else credDelay-=statics.timingTick;
                break;
            case 4:
                // Waits for both panels to finish leaving. The pause before the next page is 1
                // second, or 7 after the last section and after the statistics page.
                if(!(drpName.update() & drpJob.update())) {
                    credDelay = 1f;
                    if(currentJob>=numjobs) credDelay+=6f;
                    creditsState++;
                }
                break;
            case 5:
                if(credDelay<=0) {
                    // currentJob is above numjobs only after the statistics page, and resetting it
                    // to 0 makes the credits loop. With 5 sections, pages 0 to 4 run, the
                    // statistics page brings currentJob to 6, and 6 > 5 triggers the reset.
                    if(currentJob > numjobs) currentJob=0;
                    creditsState = 1;
                } else credDelay-=statics.timingTick;
                break;
        }
    }
    
    /**
     * Releases what the sequence created. It shows the HUD again, removes the credit panels, stops
     * the ending music, detaches the exhaust groups from the ship and the tunnels from the stage,
     * destroys the load screen and deletes both fonts. Each release is skipped when its object was
     * never created. Afterwards setPercentDone and SetLoadingText do nothing, because the loader
     * is null.
     */
    public void delete() {
        if(statics.parent.Camera.shipHud != null)
            statics.parent.Camera.shipHud.setVisible(true);
        deleteCredits();
        if(muzak!=null)
            muzak.stop();
        muzak = null;
        shipPos=null;
        position=null;
        if(Exhaust1!=null)
            statics.parent.Ship.container.removeObject(Exhaust1);
        if(Exhaust3!=null)
            statics.parent.Ship.container.removeObject(Exhaust3);        
        if(tunnel1!=null)
            statics.parent.Stage.removeObject(tunnel1);
        tunnel1 = null;
        if(tunnel2!=null)
            statics.parent.Stage.removeObject(tunnel2);
        tunnel2 = null;
        if(lsWTLoader!=null)
            lsWTLoader.destroyLoadScreen();
        lsWTLoader = null;
        if(fntDL!=null) fntDL.delete();
        if(fntLD!=null) fntLD.delete();
        fntDL = null;
        fntLD = null;
    }

    /**
     * Passes loading text to the meter; it does nothing once delete has cleared the loader.
     */
    public void SetLoadingText(String sLoadingText) {
        if(lsWTLoader != null)
            lsWTLoader.SetLoadingText(sLoadingText);
    }
}
