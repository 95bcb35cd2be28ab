package dark;

import java.util.StringTokenizer;

import util.XYZ_Vector;

import menu.MenuMain;
import rbay.cRBay;
import wildtangent.webdriver.*;

/**
 * The game's input and frame hub. It takes the driver's callbacks from the loader, loads the top
 * level scripts and the shared assets, opens the main menu, then drives the game every frame and
 * turns the bound keys and mouse buttons into the controls of the ship, the camera and the HUD.
 * Menus, boxes and the repair bay hold the callbacks while they are open and hand them back here.
 */
public class TWTIO extends statics implements WTEventCallback, WTConstants
{
	/** One control: its id from configScript, its state and its (at most two) bound inputs. */
	public static class TKEY
	{
		public boolean pressed;
		boolean hit;		// went down since the last frame
		String id;
		int keys[] = { -1, -1 };
	}

	/**
	 * The static menuKey stands in for the script's "menu" control, so the menus can read it and
	 * it survives makeControls rebuilding the controls.
	 */
	public static TKEY menuKey = new TKEY();

	public Main pMain;
	public Script configScript;

	// input codes 0-254 are virtual keys, 255-257 the mouse buttons 1-3
	private TKEY keyTable[] = new TKEY[258];
	/**
	 * This is empty until start-up step 1, so the lookups and UnPressAllKeys do nothing before the
	 * scripts load.
	 */
	private TKEY controls[] = new TKEY[0];
	private TKEY thrust, reverse, turnLeft, turnRight, strafeLeft, strafeRight, afterburner, firePrimary,
		fireSecondary, nextSecondary, light, camLeft, camRight, camCenter, advanceText, pause;

	/**
	 * These start at 640x480, so the first frame at another size sets screenX, screenY and the
	 * field of view.
	 */
	private int mouseX, mouseY, width = 640, height = 480;
	private XYZ_Vector eye = new XYZ_Vector(), dir = new XYZ_Vector();	// the mouse ray, each frame
	private boolean leftDown, leftHit;	// leftHit: went down since the last frame
	private boolean primaryDown;	// fire primary was held the frame before
	private int startState;
	private WT Wt;

	public TWTIO(Main m)
	{
		pMain = m;
		Wt = parent.Wt;
	}

	/************************************************************************/
	// bindings

	public void UnPressAllKeys()
	{
		// Clearing hit too means no press made before the hand-over fires afterwards. menuKey.hit
		// is cleared here only when the script names "menu".
		for (int i=0; i<controls.length; i++)
			controls[i].pressed = controls[i].hit = false;
		menuKey.pressed = false;
	}

	/**
	 * This is a linear search that returns the first control with the id, or null when the script
	 * does not name it.
	 */
	public TKEY getIOKey(String control)
	{
		for (int i=0; i<controls.length; i++)
			if (controls[i].id.equals(control))
				return controls[i];
		return null;
	}

	/** The name of the slot-th input bound to the control, "-" when there is none. */
	public String getIOKey(String control, int slot)
	{
		TKEY k = getIOKey(control);
		// The slot must be 0 or 1; any other value throws.
		if (k == null || k.keys[slot] < 0)
			return "-";
		return keyName(k.keys[slot]);
	}

	/** Binds an input code to the control, taking it from the control it was bound to. */
	public void bindKey(int code, TKEY control)
	{
		// This fills slot 0 when it is empty and otherwise replaces slot 1, whose previous input
		// then drives nothing.
		if (control != null)
			bind(code, control, (control.keys[0] < 0) ? 0 : 1);
	}

	private void bind(int code, TKEY control, int slot)
	{
		// Codes outside 0-257 are ignored and leave the control unchanged.
		if (code < 0 || code >= keyTable.length)
			return;
		// An input drives at most one control, so the code is first taken off its previous owner,
		// in either slot.
		TKEY old = keyTable[code];
		if (old != null)
			for (int i=0; i<2; i++)
				if (old.keys[i] == code)
					old.keys[i] = -1;
		// The slot's previous input is freed in the table before the new code takes the slot.
		if (control.keys[slot] >= 0)
			keyTable[control.keys[slot]] = null;
		control.keys[slot] = code;
		keyTable[code] = control;
	}

	public void unBindKey(String control, int slot)
	{
		TKEY k = getIOKey(control);
		if (k == null || k.keys[slot] < 0)
			return;
		keyTable[k.keys[slot]] = null;
		k.keys[slot] = -1;
	}

	/** Stores every control's inputs in the page's cookie as id.key0.key1 entries separated by ':'. */
	public void saveBindings()
	{
		// An unbound slot is stored as -1, so one entry reads for example "pause.80.-1".
		String s = "";
		for (int i=0; i<controls.length; i++)
			s += (i>0 ? ":" : "")+controls[i].id+"."+controls[i].keys[0]+"."+controls[i].keys[1];
		setCookie("DOKEYS", s);
	}

	/** Binds every control to its two default inputs from configScript's /defaultkeys. */
	public void resetDefaultBindings()
	{
		// A fresh table drops every old mapping before the defaults are rebound.
		keyTable = new TKEY[258];
		for (int i=0; i<controls.length; i++)
		{
			controls[i].keys[0] = controls[i].keys[1] = -1;
			// bindKeys ignores a null setting and leaves the control without inputs.
			bindKeys(controls[i], configScript.getScriptSetting("/defaultkeys/"+controls[i].id));
		}
	}

	private void loadBindings()
	{
		String s = getCookie("DOKEYS");
		// Without the cookie the defaults stand.
		if (s == null)
			return;
		StringTokenizer st = new StringTokenizer(s, ":");
		while (st.hasMoreTokens())
		{
			String entry = st.nextToken();
			int dot = entry.indexOf('.');
			// An entry with no dot is used whole as the id and also as the text bindKeys parses,
			// so that control ends with no inputs.
			TKEY k = getIOKey(dot<0 ? entry : entry.substring(0, dot));
			// Ids the script no longer names are skipped.
			if (k == null)
				continue;
			// A stored entry replaces the defaults. A -1 binds nothing, because bind ignores
			// negative codes.
			unBindKey(k.id, 0);
			unBindKey(k.id, 1);
			bindKeys(k, entry.substring(dot+1));
		}
	}

	// binds the dot separated codes of s to k's slots 0 and 1
	private void bindKeys(TKEY k, String s)
	{
		if (s == null)
			return;
		StringTokenizer st = new StringTokenizer(s, ".");
		try
		{
			// At most two codes are read. A bad number stops the rest, and the slots bound before
			// it are kept.
			for (int slot=0; slot<2 && st.hasMoreTokens(); slot++)
				bind(Integer.parseInt(st.nextToken().trim()), k, slot);
		}
		catch (NumberFormatException e) { e.printStackTrace(); }
	}

	/** A character to its key code: letters to their capital's key. */
	public int fromAscii(char c)
	{
		// For example, 'a' (97) maps to 65, the code for 'A'.
		if (c >= 'a' && c <= 'z')
			return c-32;
		return c;
	}

	/**
	 * A key code to its character, a capital letter when bUpper is set, or to the code itself for a
	 * key that has a name; negative for a key that cannot be shown.
	 */
	public int toAscii(int code, boolean bUpper)
	{
		// Codes 65-90 are the capital letters; the lowercase character is 32 higher.
		if (code >= 65 && code <= 90)
			return bUpper ? code : code+32;
		return (keyName(code) == null) ? -1 : code;
	}

	private static String keyName(int code)
	{
		if ((code >= 65 && code <= 90) || (code >= 48 && code <= 57))
			return ""+(char)code;
		// For example, 96 gives "Num0" and 105 gives "Num9".
		if (code >= 96 && code <= 105)
			return "Num"+(code-96);
		// For example, 106 gives "Num*" and 111 gives "Num/".
		if (code >= 106 && code <= 111)
			return "Num"+"*+,-./".charAt(code-106);
		// For example, 112 gives "F1" and 123 gives "F12".
		if (code >= 112 && code <= 123)
			return "F"+(code-111);
		// For example, 255 gives "mouse1".
		if (code >= 255 && code <= 257)
			return "mouse"+(code-254);
		switch (code)
		{
			case 8: return "Backspace";
			case 9: return "Tab";
			case 13: return "Enter";
			case 16: return "Shift";
			case 17: return "Ctrl";
			case 18: return "Alt";
			case 27: return "Esc";
			case 32: return "Space";
			case 33: return "PgUp";
			case 34: return "PgDn";
			case 35: return "End";
			case 36: return "Home";
			case 37: return "Left";
			case 38: return "Up";
			case 39: return "Right";
			case 40: return "Down";
			case 45: return "Ins";
			case 46: return "Del";
			case 186: return ";";
			case 187: return "=";
			case 188: return ",";
			case 189: return "-";
			case 190: return ".";
			case 191: return "/";
			case 219: return "[";
			case 220: return "\\";
			case 221: return "]";
			case 222: return "'";
		}
		return null;
	}

	/************************************************************************/
	// events

	public void onExceptionEvent(WTEvent ev)
	{
	}

	public void onKeyboardEvent(WTEvent ev)
	{
		// bKeypressed is set only on a press while bKeyChecks is on, and onRenderEvent clears it
		// every frame.
		if (ev.getKeyState() == 1 && bKeyChecks)
			bKeypressed = true;
		input(ev.getKey(), ev.getKeyState() == 1);
	}

	public void onMouseEvent(WTEvent ev)
	{
		switch (ev.getType())
		{
			case 2:
				// Only move events carry the position; the button events keep the last one.
				mouseX = ev.getX();
				mouseY = ev.getY();
				break;
			// When the HUD takes a left press, it does not reach the mouse1 control. leftDown is
			// still set for CheckBuyNow.
			case 6:
				leftDown = leftHit = true;
				if (!hudClick())
					input(255, true);
				break;
			case 7:
				leftDown = false;
				input(255, false);
				break;
			case 9:
				Wt.focus();
				input(256, true);
				break;
			case 10:
				input(256, false);
				break;
			// This event is pressed and let go at once, so its control sees only hit for one
			// frame, which held() still counts.
			case 12:
				Wt.focus();
				input(257, true);
				input(257, false);
				break;
		}
	}

	private void input(int code, boolean down)
	{
		// Unbound codes are dropped.
		if (code < 0 || code >= keyTable.length || keyTable[code] == null)
			return;
		TKEY k = keyTable[code];
		// hit is set only on the change from up to down, so repeated down events while a key is
		// held do not count again.
		if (down && !k.pressed)
			k.hit = true;
		k.pressed = down;
	}

	/**
	 * A left click on the HUD strip: a primary weapon icon turns that weapon on or off, a missile
	 * slot selects that secondary weapon. Returns whether the click was the HUD's.
	 */
	private boolean hudClick()
	{
		hud h = (parent.Camera == null) ? null : parent.Camera.shipHud;
		// The HUD strip is the bottom 128 pixels, and hitTest takes y measured from its top.
		int top = Wt.getHeight()-128;
		if (h == null || mouseY < top || parent.Ship == null)
			return false;
		int i;
		try { i = h.hitTest(mouseX, mouseY-top); }
		catch (Exception e) { return false; }	// the HUD has no hot rects yet
		player ship = parent.Ship;
		// Hot rects 3-6 are primary weapons 0-3, and 7-9 are secondary slots 0-2.
		if (i >= 3 && i <= 6 && ship.primaryWeapon[i-3] != null)
		{
			itemInfo id = ((Item)ship.primaryWeapon[i-3]).itemId;
			id.enable = !id.enable;
			h.highlightPrimaryIcon(i-3, id.enable);
		}
		else if (i >= 7 && i <= 9)
		{
			ship.currentSWeap = i-7;
			h.setSecondaryWeaponIcon(ship.secondaryWeapons[i-7]);
		}
		// Any hot rect counts as the HUD's, even one that changes nothing, so the click never also
		// fires.
		return i >= 0;
	}

	public void onRenderEvent(WTEvent ev)
	{
		// The tick is smoothed as 25% of this interval in seconds plus 75% of the old value. For
		// example, 40 ms after 0.02 gives 0.01+0.015 = 0.025. It is capped at 0.15 so a stall
		// cannot make a huge step.
		timingTick = ev.getInterval()/1000f*0.25f + timingTick*0.75f;
		if (timingTick > 0.15f)
			timingTick = 0.15f;
		currentTime = ev.getTime();

		// No game frame runs until start-up has reached state 3.
		if (startState < 3)
		{
			startUp();
			return;
		}

		game g = parent;
		try
		{
			if (width != Wt.getWidth() || height != Wt.getHeight())
			{
				screenX = width = Wt.getWidth();
				screenY = height = Wt.getHeight();
				g.Camera.SetFOV(g.Camera.FOV);
			}
			g.SetCursorPos(mouseX, mouseY);
			hud h = g.Camera.shipHud;
			if (h != null)
				g.Camera.CheckBuyNow(mouseX, mouseY, leftDown || leftHit);

			// Pause toggles only on the press frame, and never while a level advances or a
			// scripted animation runs.
			if (pause.hit && h != null && !g.levelAdvancing && g.scriptedAnim == null)
			{
				g.paused = !g.paused;
				h.setPausedMessage(g.paused);
			}
			// The ship is steered only with a map loaded and outside level advances and scripted
			// animations.
			if (amap != null && !g.levelAdvancing && g.scriptedAnim == null)
			{
				setMouseWorldPos();
				controlShip(g);
			}

			// The game also updates during a level advance with no map. St_Time counts only normal
			// play.
			if ((g.levelAdvancing || amap != null) && !g.paused)
			{
				g.update();
				if (!g.levelAdvancing && g.scriptedAnim == null)
					g.St_Time += ev.getInterval();
			}
			if (g.Camera.shipHud != null)
				g.Camera.shipHud.update();
		}
		catch (Exception e) { e.printStackTrace(); }
		// The menu key is read before the hit flags are cleared below.
		boolean menu = menuKey.pressed || menuKey.hit;
		// Hits are cleared after this frame has used them, so presses arriving before the next
		// render count then.
		for (int i=0; i<controls.length; i++)
			controls[i].hit = false;
		leftHit = false;
		bKeypressed = false;	// a sequence takes this frame's key only

		if (menu)
		{
			// This keeps the menu from reopening on the frame it hands the callbacks back.
			menuKey.pressed = false;
			// pressed by the demo-end or ending sequence (game.update unpresses the player's keys
			// while one runs): the finished game's statistics, saved first, go to the page
			if (g.scriptedAnim != null && !g.levelAdvancing && !g.paused)
			{
				g.AutoSave();
				g.saveStats();
			}
			new MenuMain(Wt, this, g.common.fntGreys, g.common.fntBlues, null);
		}
		else if (g.upgrading)
		{
			UnPressAllKeys();	// the bay takes the keys: none stays held when it hands them back
			new cRBay(Wt, this, g.common.fntGreys, g.common.fntBlues);
		}
	}

	/** The point of the play plane under the mouse. */
	private void setMouseWorldPos()
	{
		// The points at depths 0 and 1 under the mouse give the ray's start and its direction.
		parent.Camera.screenToWorld(mouseX, mouseY, 0, eye);
		parent.Camera.screenToWorld(mouseX, mouseY, 1, dir);
		dir.x -= eye.x; dir.y -= eye.y; dir.z -= eye.z;
		// When the ray is nearly parallel to the play plane, the last world position is kept.
		if (dir.y > -0.0001f && dir.y < 0.0001f)
			return;
		// t is where the ray's height equals playHeight.
		float t = (playHeight-eye.y)/dir.y;
		mouseWorldPos.setTo(eye.x+dir.x*t, playHeight, eye.z+dir.z*t);
	}

	private void controlShip(game g)
	{
		player ship = g.Ship;
		if (ship.isdead)
		{
			// The respawn timer runs down only while the ship is dead. A fire press respawns it
			// once the timer is at or below 0, and not while paused.
			g.fRespawnTimer -= timingTick;
			if (firePrimary.hit && g.fRespawnTimer <= 0 && !g.paused)
				ship.respawn();
			return;
		}
		if (!g.playerControl || g.paused)
			return;
		if (held(afterburner)) ship.afterburner();
		if (held(thrust)) ship.accelerate(1);
		if (held(reverse)) ship.accelerate(-1);
		if (held(turnLeft)) ship.yaw(-1);
		if (held(turnRight)) ship.yaw(1);
		if (held(strafeLeft)) ship.strafe(-1);
		if (held(strafeRight)) ship.strafe(1);
		if (held(firePrimary)) ship.firePrimary(false);
		if (primaryDown && !firePrimary.pressed) ship.firePrimary(true);	// let go: a charged shot leaves, a beam stops
		// This remembers the state so a release can be seen next frame.
		primaryDown = held(firePrimary);
		if (fireSecondary.hit)
		{
			ship.acquireTarget();
			ship.fireSecondary();
		}
		if (nextSecondary.hit) ship.switchWeapons(2);
		if (light.hit) ship.toggleLight();
		// The camera turns at 90 degrees per second of smoothed tick.
		if (held(camLeft)) g.Camera.rotateCamera(-90*timingTick, true);
		if (held(camRight)) g.Camera.rotateCamera(90*timingTick, true);
		if (camCenter.hit) g.Camera.AutoCenterCamera();
		if (advanceText.hit && g.Camera.shipHud != null) g.Camera.shipHud.advanceText();
	}

	// held this frame, or pressed and let go within it
	private static boolean held(TKEY k)
	{
		return k.pressed || k.hit;
	}

	/**
	 * Start-up, one step a frame: the three top level scripts, the bindings, the shared assets and
	 * fonts, the cursor, the screen fader and the pooled effects, then the main menu.
	 */
	private void startUp()
	{
		game g = parent;
		switch (startState)
		{
			case 0:
				// The scripts load asynchronously; step 1 polls for them.
				darkScript = new Script();
				darkScript.addScriptFile(Wt, "darkscript.wcfg");
				messageScript = new Script();
				messageScript.addScriptFile(Wt, "messages.wcfg");
				configScript = new Script();
				configScript.addScriptFile(Wt, "controls.wcfg");
				startState++;
				break;
			case 1:
				if (!darkScript.isLoaded() || !messageScript.isLoaded() || !configScript.isLoaded())
					return;
				makeControls();
				// Defaults are bound first, then the cookie overrides them, so controls missing
				// from the cookie keep their defaults.
				resetDefaultBindings();
				loadBindings();
				g.saveStats();	// the stored statistics, read back and reported to the page
				g.common = new commonAssets();
				g.common.LoadFonts();
				startState++;
				break;
			case 2:
				if (!g.common.fontsLoaded())
					return;
				g.AddCursor();
				g.screenFader = new fx_TSCREENFADE();
				g.common.initNews();
				g.setDetailLevel(g.iDetailLevel);
				// The state reaches 3 before the menu opens, so the game runs once the menu hands
				// back.
				startState++;
				new MenuMain(Wt, this, g.common.fntGreys, g.common.fntBlues, null);
				break;
		}
	}

	private void makeControls()
	{
		// A negative child count is treated as no controls.
		int n = Math.max(0, configScript.getScriptChildCount("/controlnames"));
		controls = new TKEY[n];
		for (int i=0; i<n; i++)
		{
			String id = configScript.getScriptSettingChildName("/controlnames", i);
			// The "menu" control is the shared static menuKey.
			controls[i] = id.equals("menu") ? menuKey : new TKEY();
			controls[i].id = id;
		}
		thrust = control("thrust"); reverse = control("reverse");
		turnLeft = control("turnleft"); turnRight = control("turnright");
		strafeLeft = control("strafeleft"); strafeRight = control("straferight");
		afterburner = control("afterburner"); firePrimary = control("fireprimary");
		fireSecondary = control("firesecondary"); nextSecondary = control("nextsecondary");
		light = control("light"); camLeft = control("camleft"); camRight = control("camright");
		camCenter = control("camcenter"); advanceText = control("advancetext"); pause = control("pause");
	}

	// a control the script does not name still exists, with no inputs
	private TKEY control(String id)
	{
		TKEY k = getIOKey(id);
		// A fresh TKEY is not in controls, so it is never bound, saved or pressed.
		return (k == null) ? new TKEY() : k;
	}
}
