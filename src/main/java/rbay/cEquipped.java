/*
 * Draws the ship's equipped items as icons on an 11-by-11 grid laid over a hull-specific panel,
 * and handles mouse drag and drop that equips, unequips, swaps and merges items through the bay
 * cursor. redraw builds the bitmap from a header banner and a hull panel, reads per-hull slot
 * positions from placement stats, and fills grid so each cell holds a slot number 0 to 13 or -1.
 * update turns the mouse position into a grid cell, maps that cell to a slot, and moves items
 * between ship and cursor with getShipItem, setShipItem and getSpotType, then redraws and
 * refreshes the ship. init runs redraw first, so grid, GBX, GBY and GTOPBORDER are set before
 * update reads them.
 */
package rbay;

import dark.I_Engine;
import dark.I_Equip;
import dark.I_Hull;
import dark.I_Shield;
import dark.I_Weapon;
import dark.Item;
import dark.TFONT;
import dark.TMOBILEDROP;
import dark.object;
import dark.statics;

import pStats.cBmpSquareStats;
import pStats.cEquipPlacementStats;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTBitmap;

//ship container/inventory
public class cEquipped extends cControl {
	
	private TFONT font;
	private TMOBILEDROP mdDrop; //layout properties of the graphic
	/**
	 * Cell index is y * GW + x; each cell holds the slot number drawn there, or -1 when no slot
	 * sits on it.
	 */
	private int [] grid; //slots are referenced by this shit.
	private final int GW = 11;
	private final int GH = 11;
	/**
	 * Pixel size of one grid cell, copied from the "101i" icon in redraw.
	 */
	private int GBX;
	private int GBY;
	/**
	 * Height of the header banner, used as the vertical pixel offset of grid row 0.
	 */
	private int GTOPBORDER;
	private cEquipPlacementStats places;
	private String s_header;

	void redraw() {
		try {
			//this graphic is a scatterplot of icons of each item the ship has equipped
			//(there are 11 slots across and 11 down, slot size is taken from the icon size)
			cBmpSquareStats top = getStats("epanetop");
			// The panel image follows the hull id, e.g. hull 603 selects "epane3".
			cBmpSquareStats bot = getStats("epane" + (((object) statics.parent.Ship).hull.itemId.id - 600));
			cBmpSquareStats ib = getStats("101i");
			getStats("dpane");
			GBX = ib.w;
			GBY = ib.h;
			int W = Math.max(top.w, bot.w);
			int H = top.h + bot.h;
			// The first call creates the bitmap and adds it to the game camera; later calls reuse
			// the same bitmap.
			if (mdDrop.theBitmap == null)
				mdDrop.addToGameCam(Wt.createBlankBitmap(W, H));
			else {
				mdDrop.theBitmap.setColor(0,0,0);
			}
			mdDrop.setPosition(xPos ,yPos);
			mdDrop.calcSizes();
			//paste the top banner
			int x = 0; int y = 0;
			pasteImage(mdDrop.theBitmap, x, y, "epanetop");
			//paste the text
			String s = s_header;
			// The header text is clipped to the banner size and then centered on it.
			int tx = Math.min(font.getStringPixelWidth(s), top.w);
			int ty = Math.min(font.getTextHeight(s,tx + 5,true),top.h);
			WTBitmap textBitmap = font.RenderText(s, null, tx, ty);
			mdDrop.theBitmap.copyRect(textBitmap, 0,0, 0, tx,ty, x + top.w / 2 - tx/2, y + top.h /2 - ty / 2 ,tx,ty);
			textBitmap.destroy();
			
			//paste the bottom image
			GTOPBORDER = top.h;
			y += top.h;
			pasteImage(mdDrop.theBitmap, x, y, "epane" + (((object) statics.parent.Ship).hull.itemId.id - 600));
			
			//update location references
			places = (cEquipPlacementStats)statics.parent.statistics.getStatsRef("pStats.cEquipPlacementStats", "bayconfig.wdat", ""+(((object) statics.parent.Ship).hull.itemId.id));
			// Returning here skips the grid reset below, so grid keeps the cells from the previous
			// redraw.
			if (!places.b_valid) {
				Wt.outDebugString("HEY! invalid config ref");
				return;
			}

			//(non-proportional) place the icons on the bottom image
			int slot,px,py;
			//all 14 types of things first
			for (int t = 0; t < grid.length; t++)
				grid[t] = -1;
			slot = -1;
			// Slots 0-3 are primary weapons, 4-6 secondary, 7-10 equipment, 11 engine, 12 shield
			// and 13 hull. Empty slots use their type code, which matches getSpotType and is never
			// above 100, so they draw as "blankicon".
			while (++slot < 14) {
				int item = -1;
				switch (slot) {
				case 0:
				case 1:
				case 2:
				case 3: if (statics.parent.Ship.primaryWeapon[slot] != null)
							item = ((Item) statics.parent.Ship.primaryWeapon[slot]).itemId.id;
						else
							item = 1;
						break;
				case 4:
				case 5:
				case 6: if (statics.parent.Ship.secondaryWeapons[slot - 4] != null)
							item = ((Item) statics.parent.Ship.secondaryWeapons[slot - 4]).itemId.id;
						else
							item = 2;
						break;
				case 7:
				case 8:
				case 9:
				case 10:if (statics.parent.Ship.equipment[slot - 7] != null)
							item = statics.parent.Ship.equipment[slot - 7].itemId.id;
						else
							item = 8;
						break;
				case 11:if (((object) statics.parent.Ship).engine != null)
							item = ((object) statics.parent.Ship).engine.itemId.id;
						else
							item = 5;
						break;
				case 12:if (((object) statics.parent.Ship).shield != null)
							item = ((object) statics.parent.Ship).shield.itemId.id;
						else
							item = 4;
						break;
				case 13:if (((object) statics.parent.Ship).hull != null)
							item = ((object) statics.parent.Ship).hull.itemId.id;
						else
							item = 6;
						break;
				}

				// A coordinate of 0 counts as unplaced, so row 0 and column 0 never hold a slot.
				if (item > 0 && places.x[slot] > 0 && places.y[slot] > 0) {
					try {
						px = places.x[slot] * GBX;
						py = GTOPBORDER + places.y[slot] * GBY;
						// E.g. a slot placed at x=3, y=2 fills cell 2*11+3 = 25 and draws at pixel
						// (3*GBX, GTOPBORDER+2*GBY).
						grid[(places.y[slot] * GW + places.x[slot])] = slot;
						// Id 401 draws "401i"; a base id such as 400, whose remainder mod 100 is
						// 0, draws "blankicon".
						pasteImage(mdDrop.theBitmap, px, py, (item > 100 && (item % 100) > 0 ? item + "i" : "blankicon"),250, 250, 10);
					} catch (Exception err) {err.printStackTrace();}
				}
			}
			return;
		} catch (Exception E) {
			E.printStackTrace();
		}
	}
	cEquipped(int x, int y) {
		super(x,y);
		font = statics.parent.common.fntBlues[0];
		mdDrop = new TMOBILEDROP();
		grid = new int [(GW * GH)];
		try {
			s_header = statics.messageScript.getScriptSetting("/bay/equipped/header");
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Slot numbering matches redraw; with remove set the slot is cleared after it is read; any
	 * other number gives null.
	 */
	private Item getShipItem(int s, boolean remove) {
		try {
			Item ret = null;
			switch (s) {
			case 0:
			case 1:
			case 2:
			case 3: ret = statics.parent.Ship.primaryWeapon[s];
					if (remove)
						statics.parent.Ship.primaryWeapon[s] = null;
					break;
			case 4:
			case 5:
			case 6: ret = statics.parent.Ship.secondaryWeapons[s - 4];
					if (remove)
						statics.parent.Ship.secondaryWeapons[s - 4] = null;
					break;
			case 7:
			case 8:
			case 9:
			case 10:ret = statics.parent.Ship.equipment[s - 7];
					if (remove)
						statics.parent.Ship.equipment[s - 7] = null;
					break;
			case 11:ret = ((object) statics.parent.Ship).engine;
					if (remove)
						((object) statics.parent.Ship).engine = null;
					break;
			case 12:ret = ((object) statics.parent.Ship).shield;
					if (remove)
						((object) statics.parent.Ship).shield = null;
					break;
			case 13:ret = ((object) statics.parent.Ship).hull;
					if (remove)
						((object) statics.parent.Ship).hull = null;
					break;
			}
			return ret;
		} catch (Exception e) {e.printStackTrace();}
		return null;
	}
	/**
	 * The cast must fit the slot, e.g. an engine passed for slot 12 throws ClassCastException,
	 * which is printed while the slot stays unchanged.
	 */
	private void setShipItem(int s, Item i) {
		try {
			switch (s) {
			case 0:
			case 1:
			case 2:
			case 3: statics.parent.Ship.primaryWeapon[s] = (I_Weapon)i;
					break;
			case 4:
			case 5:
			case 6: statics.parent.Ship.secondaryWeapons[s - 4] = (I_Weapon)i;
					break;
			case 7:
			case 8:
			case 9:
			case 10:statics.parent.Ship.equipment[s - 7] = (I_Equip)i;
					break;
			case 11:((object) statics.parent.Ship).engine = (I_Engine)i;
					break;
			case 12:((object) statics.parent.Ship).shield = (I_Shield)i;
					break;
			case 13:((object) statics.parent.Ship).hull = (I_Hull)i;
					break;
			}
		} catch (Exception e) {e.printStackTrace();}
	}
	/**
	 * Returns the item type (item id / 100) that a slot accepts, e.g. slot 5 gives 2, so only ids
	 * 200-299 can drop there; -1 for other numbers.
	 */
	private int getSpotType(int s) {
		try {
			switch (s) {
			case 0:
			case 1:
			case 2:
			case 3: return 1;
			case 4:
			case 5:
			case 6: return 2;
			case 7:
			case 8:
			case 9:
			case 10:return 8;
			case 11:return 5;
			case 12:return 4;
			case 13:return 6;
			}
		} catch (Exception E) {E.printStackTrace();}
		return -1;
	}
	boolean update() {
		try {
			int GS;
			boolean b_redraw = false;
			//if drag and drop, that will be handled here (IFF it's possible to select the drop)

			//if dragging out of a slot, put the item on the cursor and unequip it.
			if (bMouseMoved && bLMBPressed && pBay.GetCursorItem() == null && mdDrop.inBox(mouseX,mouseY)) {
				// E.g. with 16-pixel cells, a mouse 40 pixels right of xPos and 30 below the
				// banner gives (30/16)*11 + 40/16 = 11 + 2 = 13.
				GS = ((mouseY - (yPos + GTOPBORDER)) / GBY) * GW + ((mouseX - xPos) / GBX);
				// The hull slot (13) can't be dragged out.
				if (GS < grid.length && GS >= 0 && grid[GS] >= 0 && grid[GS] != 13) {
					Item cur = getShipItem(grid[GS], false);
					// Placeholder items, whose id ends in 00, stay in place.
					if (cur != null && cur.itemId.id % 100 > 0) {
						b_redraw = true;
						//unequip the item
						cur = getShipItem(grid[GS], true);
						pBay.SetCursorItem(cur);
						
						// An emptied shield (4xx) or engine (5xx) slot is refilled at once with
						// placeholder item 400 or 500.
						if (cur.itemId.id / 100 == 4)
							setShipItem(grid[GS], statics.newItem(400, true));
						if (cur.itemId.id / 100 == 5)
							setShipItem(grid[GS], statics.newItem(500, true));
					}
				}
			}
			if (bLMBstatechange) {
				if (bLMBPressed) { //select options for the boxen
					if (mdDrop.inBox(mouseX,mouseY)) {
						GS = ((mouseY - (yPos + GTOPBORDER)) / GBY) * GW + ((mouseX - xPos) / GBX);
						if (GS < grid.length && GS >= 0 && grid[GS] >= 0) {
							Item cur = getShipItem(grid[GS], false);
							if (cur != null) {
								cInventory.bAutoscroll = true;
								// A press selects the item in the inventory list, passing the ammo
								// count for secondary weapons (2xx) and 1 otherwise.
								pBay.SetSelectedID(cur.itemId.id,(cur.itemId.id / 100 == 2 ? cur.itemId.ammo : 1));
							}
						}
					}
				} else { //release based option, so we're dropping something down HERE.
					if (mdDrop.inBox(mouseX,mouseY)) {
						GS = ((mouseY - (yPos + GTOPBORDER)) / GBY) * GW + ((mouseX - xPos) / GBX);
						if (GS < grid.length && GS >= 0 && grid[GS] >= 0) {
							Wt.outDebugString("dropped on value: " + grid[GS]);
							Item cur = pBay.GetCursorItem();
							Item on = getShipItem(grid[GS], false);
							// The drop is taken only when the cursor item's type equals the slot's
							// type.
							if (cur != null && getSpotType(grid[GS]) == cur.itemId.id / 100) {
								b_redraw = true;
								// Same-id secondary weapons merge, capped at 20: 15+12 leaves 20
								// in the slot and 7 on the cursor; 15+3 gives 18 and deletes the
								// cursor item.
								if (on != null && cur.itemId.id / 100 == 2 && cur.itemId.id == on.itemId.id) {
									//merging stacks
									on.itemId.ammo += cur.itemId.ammo;
									if (on.itemId.ammo > 20) {
										cur.itemId.ammo = on.itemId.ammo - 20;
										on.itemId.ammo = 20;
									} else {
										cur.delete();
										cur = null;
										pBay.SetCursorItem(cur);
									}
								} else if (cur.itemId.id / 100 == 5 &&
										statics.parent.Ship.willRemovingTheEngineCrashTheWebdriver())
									{
									Wt.outDebugString("Can't remove engine until actor finishes loading");
								} else {
									//unequip the item
									on = getShipItem(grid[GS], true);
									// A removed placeholder is deleted instead of going onto the
									// cursor.
									if (on != null && (on.itemId.id % 100) == 0) {
										on.delete();
										on = null;
									}
									pBay.SetCursorItem(on);
									
									//apply the new ship item
									setShipItem(grid[GS], cur);
									
									//full stack shit. lol.
									if (cur.itemId.id / 100 == 2 && cur.itemId.ammo > 20) {
										//split stacks. if cursor still has an item, dump it in inv
										Item rem = statics.newItem(cur.itemId.id, true);
										rem.applyStats();
										rem.itemId.ammo = cur.itemId.ammo - 20;
										cur.itemId.ammo = 20;
										if (on == null) //nothing was equipped anyway
											pBay.SetCursorItem(rem);
										else
											statics.parent.Ship.invList.add(rem);
									}

									//if dropped on a hull spot we have to do some cleanup
									if (grid[GS] == 13) {
										for (int t = 0; t < 4; t++) {
											if (t < ((object) statics.parent.Ship).hull.h_numPriWeaps)
												continue;
											if (statics.parent.Ship.primaryWeapon[t] == null)
												continue;
											//remove the primary weapon from this slot
											statics.parent.Ship.invList.add(statics.parent.Ship.primaryWeapon[t]);
											statics.parent.Ship.primaryWeapon[t] = null;
										}
									}
								}
							}
						}
					}
				}
			}
			// The ship's resources and visible equipment are rebuilt after the icons are redrawn.
			if (b_redraw) {
				redraw();
				statics.parent.Ship.initResources(1,1,1);
				statics.parent.Ship.setVisibleEquipment();
			}
			// Clearing the flag makes each press or release act only once.
			bLMBstatechange = false;
			return false;
		} catch (Exception e) {e.printStackTrace();}
		return false;
	}
	void init(cRBay R, WT W, WTBitmap B) {
		super.init(R,W,B);
		// Builds grid and cell sizes before the first update.
		redraw();
	}
	void delete() {
		super.delete();
		mdDrop.deleteFromGameCam();
		mdDrop = null;
		// After its bitmap leaves the camera, the ship selects its first secondary weapon.
		statics.parent.Ship.SelectFirstSecondaryWeap();
	}
}
