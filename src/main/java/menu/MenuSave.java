/*
 * Lists six save slots and saves the current game into the slot the player picks. doAction stores
 * the chosen slot index in iSaveSlot and opens an input box filled with that slot's current
 * description. The box calls Input with the typed text, which saves the game together with the
 * difficulty and level name. In the sixth slot, after "testermode on", typed commands change the
 * ship or level instead of saving. iSaveSlot goes back to -1 after each input.
 */
package menu;

import dark.I_Engine;
import dark.I_Hull;
import dark.I_Shield;
import dark.I_Weapon;
import dark.Item;
import dark.TFONT;
import dark.cInputBox;
import dark.iConfirmBoxCallback;
import dark.iInputBoxCallback;
import dark.statics;

import java.util.StringTokenizer;

import util.XYZ_Vector;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTEventCallback;

public class MenuSave extends cMenu implements iInputBoxCallback, iConfirmBoxCallback
{
    /**
     * Zero-based slot waiting for a description, or -1 when no prompt is pending; doAction sets it
     * and Input consumes it.
     */
    private int iSaveSlot = -1;

    /**
     * Once enabled, cheat commands stay available for as long as this menu instance exists.
     */
    private boolean bCheatsEnabled = false;

    private String s_empty;
    private String s_return;
    private String s_description;

    /**
     * Slot actions equal the slot index plus one, so SLOT1 is slot 0.
     */
    public static final int NONE = 0;
    public static final int SLOT1 = 1;
    public static final int SLOT2 = 2;
    public static final int SLOT3 = 3;
    public static final int SLOT4 = 4;
    public static final int SLOT5 = 5;
    public static final int SLOT6 = 6;
    public static final int RETURN = 7;

    // read button labels, set up buttons
    void setup()
    {
	try {
	    s_empty = statics.messageScript.getScriptSetting("/menus/load/empty");
	    s_return = statics.messageScript.getScriptSetting("/menus/load/return");
	    s_description = statics.messageScript.getScriptSetting("/menus/load/description");
	}
	catch (Exception e) { e.printStackTrace(); }

	int x = 20;
	int y = 20;
	int h = 15;
	int w = 365;
	// getGameName returns null for an unused slot, which is then labelled with the empty-slot
	// text.
	for (int i=0; i<6; i++) {
		String t = statics.parent.getGameName(i);
	    if (t == null)
		t = s_empty;
	    AddButton(new cButton(t, 0, x, y, w, h, SLOT1+i, true));
	    y += h;
	}
	AddButton(new cButton(s_return, 1, x, y, w, 25, RETURN, true));
    }

    public MenuSave(WT wt, WTEventCallback callback, TFONT[] f, TFONT[] fhl, WTBitmap bg)
    {
	super(wt, callback, f, fhl, bg);
	initGraphics (160, 130, 400, 155);
	bCheatsEnabled = false;
    }

    public void Input(String s)
    {
	Wt.outDebugString("got back string: " + s);

	if (s == null) return; // cancel
	if (s.length() < 1) return; // no blanks

	// Set by any recognised command so that the text is not also saved as a description.
	boolean bNoSave = false;

	// cheat commands are only accepted in the last slot
	if (iSaveSlot == 5) {
	    if ((s.equalsIgnoreCase("testermode on"))) {
		bNoSave = true;
		bCheatsEnabled = true;
	    }

	    // The enabling input itself runs no other command, because bNoSave is already true.
	    if ((bNoSave == false) && (bCheatsEnabled == true)) {
		if ((s.startsWith("money "))) {
		    try {
			int newmoney;

			bNoSave = true;
			newmoney = -1;
			// Text after "money " must parse to a positive number, and the stash is capped at
			// capacity. With a stash of 900 and capacity 1000, "money 500" gives 1000.
			try { newmoney = Integer.parseInt(s.substring(6)); } catch (Exception e) { newmoney = -1; }
			if (newmoney > 0) {
			    statics.parent.Ship.stashLevel += newmoney;
			    if (statics.parent.Ship.stashLevel > statics.parent.Ship.stashCapacity)
				statics.parent.Ship.stashLevel = statics.parent.Ship.stashCapacity;
			}
		    } catch (Exception e) { e.printStackTrace(); }
		}

		if ((s.startsWith("level "))) {
		    try {
			int l;

			bNoSave = true;
			l = -1;
			// Only one digit is read, and the game loaded is that digit plus 20. "level 3" loads
			// 23, and "level 12" reads 1 and loads 21.
			try { l = Integer.parseInt(s.substring(6,7)); } catch (Exception e) { l = -1; }
			if (l > 0) {
			    statics.parent.loadGame(l + 20);
			    cMenu.clearmenus = true;
			}
		    } catch (Exception e) { e.printStackTrace(); }
		}

		if ((s.startsWith("giveflag "))) {
		    try {
			{
			    bNoSave = true;
			    // "giveflag n" needs exactly two tokens, and n is ORed into inventoryFlags;
			    // "giveflag 4", for example, sets bit 2.
			    StringTokenizer f = new StringTokenizer(s, " ", false);
			    if (f.countTokens() == 2) {
				f.nextToken();
				int newMask;
				newMask = Integer.parseInt(f.nextToken());
				statics.parent.Ship.inventoryFlags |= newMask;
			    }
			}
		    } catch (Exception e2) { e2.printStackTrace(); }
		}

		if ((s.startsWith("goto "))) {
		    try {
			{
			    bNoSave = true;
			    // "goto x z" moves to the given x and z and keeps the ship's current height.
			    StringTokenizer st = new StringTokenizer(s, " ", false);
			    if (st.countTokens() == 3) {
				st.nextToken();
				float x;
				float z;

				x = Float.valueOf(st.nextToken());
				z = Float.valueOf(st.nextToken());

				statics.parent.telePos = new XYZ_Vector(x, statics.parent.Ship.position.y, z);
			    }
			}
		    } catch (Exception e2) { e2.printStackTrace(); }
		}

		if (s.equals("Say Hi")) {
		    bNoSave = true;
		    statics.parent.fNMEDamageMultiplier = 0.0f;
		}

		// "fov a" passes the parsed angle to the camera; it needs exactly two tokens.
		if ((s.startsWith("fov "))) {
		    bNoSave = true;
		    try {
			{
			    StringTokenizer fov = new StringTokenizer(s, " ", false);
			    if (fov.countTokens() == 2) {
				fov.nextToken();
				float fov_angle;
				fov_angle = Float.valueOf(fov.nextToken());
				statics.parent.Camera.SetFOV(fov_angle);
			    }}
		    } catch (Exception e2) { e2.printStackTrace(); }
		} 

		if (s.equals("Say Bye")) {
		    bNoSave = true;
		    statics.parent.fNMEDamageMultiplier = 0.1f;
		    statics.parent.fNMEHitpointMultiplier = 10.0f;
		}

		if ((s.startsWith("loadmap "))) {
		    bNoSave = true;
		    int l;

		    bNoSave = true;
		    l = -1;
		    // One digit is read, and 0 is allowed here. Reloading the current level resurrects all
		    // objects first.
		    try { l = Integer.parseInt(s.substring(8,9)); } catch (Exception e) { l = -1; }
		    if (l >= 0) {
			if (l == statics.parent.currentLevel)
			    statics.parent.ResurrectAllObjects();
			statics.parent.LoadLevel(l);
			cMenu.clearmenus = true;
		    }
		}

		if (s.equals("MorePowah")) {
		    bNoSave = true;
		    statics.parent.Ship.ImACheatingBastard();
		}


 		if ((s.startsWith("gimme "))) {
		    bNoSave = true;
		    {
			int itemid;

			itemid = 0;
			// Exactly the three characters after "gimme " form the item id, and the hundreds digit
			// picks the category. "gimme 205 1" gives id 205, a secondary, placed in slot 1, which
			// is read from the eleventh character.
			try { itemid = Integer.parseInt(s.substring(6,9)); } catch (Exception e) { itemid = 0; }

			if (itemid > 0) {
			    {
				int which;

				switch (itemid / 100) {
				//Hulls(60*)
				case 6:
				    // The old hull's primaries are deleted, up to its weapon count, before the
				    // hull itself, because the new hull may have a different count.
				    if (statics.parent.Ship.hull != null) {
					for (int i = 0; i < statics.parent.Ship.hull.h_numPriWeaps; i++)
					    if (statics.parent.Ship.primaryWeapon[i] != null) {
						statics.parent.Ship.primaryWeapon[i].delete();
						statics.parent.Ship.primaryWeapon[i] = null;
					    }
					statics.parent.Ship.hull.delete();
				    }

				    statics.parent.Ship.hull = (I_Hull) statics.newItem(itemid, true);
					statics.parent.Ship.initResources(1,1,1);
			    	break;
			
					//Engines (50*)
				case 5:
				    if (statics.parent.Ship.engine != null) statics.parent.Ship.engine.delete();
				    statics.parent.Ship.engine = (I_Engine) statics.newItem(itemid, true);
				    break;
			
					//Shields (40*)
				case 4:
				    if (statics.parent.Ship.shield != null) statics.parent.Ship.shield.delete();
				    statics.parent.Ship.shield = (I_Shield) statics.newItem(itemid, true);				    
				    break;

				// Secondaries (20*)
				case 2:
				    which = 0;
				    try { which = Integer.parseInt(s.substring(10,11)); } catch (Exception e) { which = 0; }
				    // A slot number of 3 or more fills all three secondary slots; a missing or
				    // unreadable digit means slot 0. Each new weapon gets 20 ammo.
				    if (which > 2) {
					for (int i = 0; i < 3; i++) {
					    if (statics.parent.Ship.secondaryWeapons[i] != null) statics.parent.Ship.secondaryWeapons[i].delete();
					    statics.parent.Ship.secondaryWeapons[i] = (I_Weapon) statics.newItem(itemid, true);
					    ((Item) statics.parent.Ship.secondaryWeapons[i]).itemId.ammo = 20;
					}
				    } else {
					if (statics.parent.Ship.secondaryWeapons[which] != null) statics.parent.Ship.secondaryWeapons[which].delete();
					statics.parent.Ship.secondaryWeapons[which] = (I_Weapon) statics.newItem(itemid, true);
					((Item) statics.parent.Ship.secondaryWeapons[which]).itemId.ammo = 20;
					}
					break;

				// Primaries (10x)
				case 1:
				    which = 0;
				    try { which = Integer.parseInt(s.substring(10,11)); } catch (Exception e) { which = 0; }
				    // A slot number of 4 or more fills the first four primaries, limited by the
				    // hull's count. A slot that already holds the same id is left as it is.
				    if (which > 3) {
					for (int i = 0; i < 4; i++) {
					    if (statics.parent.Ship.hull.h_numPriWeaps > i) {
						if (statics.parent.Ship.primaryWeapon[i] != null) {
						    if (((Item) statics.parent.Ship.primaryWeapon[i]).itemId.id != itemid) {
							statics.parent.Ship.primaryWeapon[i].delete();
							statics.parent.Ship.primaryWeapon[i] = (I_Weapon) statics.newItem(itemid, true);
						    }
						} else
						    statics.parent.Ship.primaryWeapon[i] = (I_Weapon) statics.newItem(itemid, true);
					    }
					}
				    } else {
					if (statics.parent.Ship.primaryWeapon[which] != null) {
					    if (((Item) statics.parent.Ship.primaryWeapon[which]).itemId.id != itemid) {
						statics.parent.Ship.primaryWeapon[which].delete();
						statics.parent.Ship.primaryWeapon[which] = (I_Weapon) statics.newItem(itemid, true);
					    }
					} else
					    statics.parent.Ship.primaryWeapon[which] = (I_Weapon) statics.newItem(itemid, true);
				    }
				    break;
				}
			    }

			    // This runs after any gimme with a positive id, so the equipment drawn on the ship
			    // matches the change.
			    statics.parent.Ship.setVisibleEquipment();
			}
		    }
		}
	    }
	}
		
	// if a cheat command was recognised, don't save
	if (bNoSave == false) {
	    // Nothing is saved unless a level is loaded. The description is stored as difficulty, "-",
	    // the text, " |" and the level name.
	    if (statics.parent.currentLevel >= 0) {
		statics.parent.saveGame(iSaveSlot, statics.parent.iDifficulty + "-" + s + " |" + statics.darkScript.getScriptSetting("/levels/" + statics.parent.currentLevel + "name"));
		DrawAllButtons();
	    }
	}
	iSaveSlot = -1;
    }

    /**
     * Single characters typed into the box are only logged.
     */
    public void Input(char c)
    {
	super.Wt.outDebugString("got back char: " + c);
    }
	
    public void ConfirmBoxAnswer(int answer)
    {
    }

    void updateButtonLabel(cButton b)
    {
	switch (b.action) {
	case NONE:
	    break;

	case RETURN:
	    break;

	default:
	    // The action minus one gives the slot index.
	    b.label = statics.parent.getGameName(b.action -1);
	    if (b.label == null)
		b.label = s_empty;
	    break;
	}
    }

    public void doAction(cButton b)
    {
	// Cleared first so that NONE and RETURN leave no pending slot.
	iSaveSlot = -1;

	switch (b.action) {
	case NONE:
	    return;

	case RETURN:
	    delete();
	    return;

	default:
	    super.Wt.outDebugString("now prompt for game name, slot " + b.action);
	    iSaveSlot = b.action -1;
	    String game = statics.parent.getGameName(iSaveSlot);
	    if (game != null)
		game = game.substring(2, game.indexOf("|") - 1);
			{
			new cInputBox(super.Wt, s_description, this, this, super.fontHL[0], super.xPos + 50, super.mouseY + 50, 350, 0, false, 15, false, game);}

	    break;
	}
    }
}
