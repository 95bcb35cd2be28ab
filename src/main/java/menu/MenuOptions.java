/*
 * Shows the options menu and changes game settings from it. setup reads the button labels from the
 * message script and stacks one button per setting. updateButtonLabel appends each setting's
 * current value to its label. doAction cycles or toggles the matching value, mostly fields on
 * statics.parent, and then redraws the button. The return button applies the detail level, saves
 * the preferences and closes the menu.
 */
package menu;

import dark.Main;
import dark.TFONT;
import dark.cConfirmBox;
import dark.iConfirmBoxCallback;
import dark.statics;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTEventCallback;

public class MenuOptions extends cMenu implements iConfirmBoxCallback
{
    /**
     * Labels for buttons that show a state are prefixes; updateButtonLabel adds the current value,
     * or the on/off text, after them.
     */
    private String s_detail;
    private String s_gamma;
    private String s_sound;
    private String s_fullscreen;
    private String s_nofullscreen;
    private String s_autoswitch;
    private String s_disco;
    private String s_return;
    private String s_discomsg;
    private String s_discook;
    private String s_ok;
    private String s_on;
    private String s_off;

    /**
     * Action codes are stored in cButton.action, and doAction and updateButtonLabel switch on
     * them; a button with NONE does nothing when pressed.
     */
    public static final int NONE = 0;
    public static final int DETAIL = 1;
    public static final int GAMMA = 2;
    public static final int SOUND = 3;
    public static final int FULLSCREEN = 4;
    public static final int DIFF = 5;
    public static final int RETURN = 6;
    public static final int DISCO = 7;
    public static final int ASSISTANT = 8;
    public static final int AUTOSWITCHS = 9;

    // read button labels, set up buttons
    void setup()
    {
	// If a lookup throws, the stack trace is printed and every label after it stays null.
	try {
	    s_detail = statics.messageScript.getScriptSetting("/menus/options/detail");
	    s_gamma = statics.messageScript.getScriptSetting("/menus/options/gamma");
	    s_sound = statics.messageScript.getScriptSetting("/menus/options/sound");
	    s_fullscreen = statics.messageScript.getScriptSetting("/menus/options/fullscreen");
	    s_nofullscreen = statics.messageScript.getScriptSetting("/menus/options/nofullscreen");
	    s_autoswitch = statics.messageScript.getScriptSetting("/menus/options/autoswitch");
	    s_disco = statics.messageScript.getScriptSetting("/menus/options/disco");
	    s_return = statics.messageScript.getScriptSetting("/menus/options/return");

	    s_discomsg = statics.messageScript.getScriptSetting("/menus/options/discomsg");
	    s_discook = statics.messageScript.getScriptSetting("/menus/options/discook");
	    s_ok = statics.messageScript.getScriptSetting("/general/ok");

	    s_on = statics.messageScript.getScriptSetting("/general/on");
	    s_off = statics.messageScript.getScriptSetting("/general/off");
	}
	catch (Exception e) { e.printStackTrace(); }

	// Buttons are stacked 15 pixels apart starting at (20,20). The autoswitch button sits at y=80,
	// disco at y=95, and the 25-high return button at y=110.
	int x = 20;
	int y = 20;
	int w = 225;
	int h = 15;
	AddButton(new cButton(s_detail, 0, x, y, w, h, DETAIL, true));
	y += h;
	AddButton(new cButton(s_gamma, 0, x, y, w, h, GAMMA, true));
	y += h;
	AddButton(new cButton(s_sound, 0, x, y, w, h, SOUND, true));
	y += h;
	AddButton(new cButton(s_fullscreen, 0, x, y, w, h, FULLSCREEN, true));
	y += h;
	AddButton(new cButton(s_autoswitch, 0, x, y, w, h, AUTOSWITCHS, true));
	y += h;
	
	// The disco button only works once a level above 0 is loaded; before that it is drawn inactive
	// with the NONE action.
	if (statics.parent.currentLevel > 0)
	    AddButton(new cButton(s_disco, 0, x, y, w, h, DISCO, true));
	else
	    AddButton(new cButton(s_disco, 0, x, y, w, h, NONE, false));

	y += h;

	AddButton(new cButton(s_return, 1, x, y, w, 25, RETURN, true));
    }

    public MenuOptions(WT wt, WTEventCallback callback, TFONT[] f, TFONT[] fhl, WTBitmap bg)
    {
	super(wt, callback, f, fhl, bg);
	initGraphics (160, 130, 260, 155);
    }
	
    /**
     * Answers are ignored, because the disco notice only offers a single OK choice.
     */
    public void ConfirmBoxAnswer(int answer)
    {
    }

    void updateButtonLabel(cButton b)
    {
	switch (b.action) {
	case DETAIL:
		// The detail name comes from darkScript under the current level number; detail level 2,
		// for example, reads "/perf/2/name".
		b.label = s_detail + statics.darkScript.getScriptSetting("/perf/"+statics.parent.iDetailLevel+"/name");
	    break;

	case GAMMA:
	    b.label = s_gamma + statics.parent.getGammaPercent();
	    break;

	case SOUND:
	    b.label = s_sound + (statics.parent.sounds.soundEnabled ? s_on : s_off);
	    break;

	case FULLSCREEN:
	    // init status 5 reports full screen mode
	    Main.isFullScreen = super.Wt.getInitStatus(5);
	    b.label = s_fullscreen + (Main.isFullScreen ? s_on : s_off);
	    break;

	case DISCO:
	    // Only iDISCO == 1 shows as on; both 0 and 2 show as off.
	    b.label = s_disco + ((statics.parent.Camera.iDISCO == 1) ? s_on : s_off);
	    break;

	case AUTOSWITCHS:
	    b.label = s_autoswitch + (statics.bAutoSwitchSec ? s_on : s_off);
	    break;

	default:
	    break;
	}
    }

    public void doAction(cButton b)
    {
	switch (b.action) {
	case DETAIL:
	    // Detail cycles from min to max and wraps. With min 0 and max 3, pressing at 3 gives 4,
	    // which wraps back to 0.
	    statics.parent.iDetailLevel = statics.parent.iDetailLevel + 1;
	    if (statics.parent.iDetailLevel < statics.parent.iMinDetailLevel)
		statics.parent.iDetailLevel = statics.parent.iMaxDetailLevel;
 	    if (statics.parent.iDetailLevel > statics.parent.iMaxDetailLevel)
	    	statics.parent.iDetailLevel = statics.parent.iMinDetailLevel;
	    break;

	case GAMMA:
	    int g;

	    // Gamma rises in steps of 10. If setGamma leaves the value unchanged, it is already at the
	    // top of its accepted range, so it wraps to 0.
	    g = statics.parent.getGamma();
	    statics.parent.setGamma(g + 10);
	    if (statics.parent.getGamma() == g)
		statics.parent.setGamma(0);
	    break;

	case SOUND:
	    statics.parent.sounds.setEnabled(! statics.parent.sounds.soundEnabled);
	    break;

	case FULLSCREEN:
		
		{
	    int x, y;

	    // The flag is re-read from init status 5 before choosing a direction, so the toggle
	    // follows the real screen mode.
	    Main.isFullScreen = super.Wt.getInitStatus(5);
	    if (Main.isFullScreen == true) {
		Main.isFullScreen = false;
		Wt.restoreResolution();}
		else
		{
		// After the resolution is restored, the width is rounded up to the next 4:3 mode. A width
		// of 1152, for example, gives 1280x960, and anything above 1280 gives 1600x1200.
		Wt.restoreResolution();
		x = super.Wt.getWidth();
	    y = super.Wt.getHeight();
	    if (x > 640) {
	      if (x > 800) {
		if (x > 1024) {
		  if (x > 1280) {
		    x = 1600;
		    y = 1200;
		  } else {
		    x = 1280;
		    y = 960;
		  }
		} else {
		  x = 1024;
		  y = 768;
		}
	      } else {
		x = 800;
		y = 600;
	      }
	    } else {
	      x = 640;
	      y = 480;
	    }

	    // The flag takes setResolution's result, so it only becomes true when the switch reports
	    // success.
	    Main.isFullScreen = super.Wt.setResolution(x, y);
	    }
	}
	    break;
	    
	case AUTOSWITCHS:
	    statics.bAutoSwitchSec = !statics.bAutoSwitchSec;
	    break;

	case DIFF:
	    int newdiff;

	    // Difficulty cycles through 0 to 3, with 3 wrapping to 0, and setMultipliers applies the
	    // new value.
	    newdiff = statics.parent.iDifficulty + 1;
	    if (newdiff > 3) newdiff = 0;
	    statics.parent.setMultipliers(newdiff); 
	    break;

	case DISCO:
	    try {
		// Disco goes from 0 to 1 and shows a one-button notice 50 pixels up and left of the mouse,
		// then from 1 to 2. At 2 it stays unchanged. updateAudio runs after each change.
		if (statics.parent.Camera.iDISCO == 0) {
		    statics.parent.Camera.iDISCO = 1;
		    try {
		        String[] coola = new String[1];
		        coola[0]=s_discook;
			new cConfirmBox (super.Wt, s_discomsg, coola, this, this, super.fontHL[0], super.mouseX - 50, super.mouseY - 50, 320, true);
		    } catch (Exception e) { e.printStackTrace(); }
		    statics.parent.Camera.updateAudio();
		} else if (statics.parent.Camera.iDISCO == 1){
		    statics.parent.Camera.iDISCO = 2;
		    statics.parent.Camera.updateAudio();
		}
	    } catch (Exception e) { e.printStackTrace(); }
	    break;

	case RETURN:
		// DETAIL only changes the field, so the level is applied here before the preferences are
		// stored.
		statics.parent.setDetailLevel(statics.parent.iDetailLevel);
	    statics.parent.savePreferences(); // store current prefs
	    delete();
	    break;

	case ASSISTANT:
		statics.parent.bShowBayTips = !statics.parent.bShowBayTips;
	    break;
	}

	// The pressed button is redrawn after every action so its label can show the new value.
	DrawButton(b, true);
    }
}
