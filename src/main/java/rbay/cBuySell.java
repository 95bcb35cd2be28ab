/*
 * Two stacked buttons, buy on top and sell beneath, are drawn into one TMOBILEDROP bitmap and
 * driven by update, which reads the item selected in pBay. A fresh press on a button calls buy or
 * sell. Each checks limits and funds, opens a cConfirmBox and records in answerState which dialog
 * is open. ConfirmBoxAnswer reads answerState and stats to change stashLevel and the ship
 * inventory, then sets bBought, which update reports by returning true once. init must run before
 * update, because it loads the button sizes and fonts that redraw and drawButton use.
 */
package rbay;

import dark.Item;
import dark.TFONT;
import dark.TMOBILEDROP;
import dark.cConfirmBox;
import dark.iConfirmBoxCallback;
import dark.object;
import dark.rect;
import dark.statics;

import pStats.cBmpSquareStats;
import pStats.cDarkItemStats;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTBitmap;

public class cBuySell extends cControl implements iConfirmBoxCallback {
	

	/**
	 * Tells the next ConfirmBoxAnswer call which dialog it answers: 1 single build, 2 choice of
	 * 20/10/1, 3 reclaim, 4 choice of 10/1, and -1 for a message with only an ok button, which
	 * ConfirmBoxAnswer ignores.
	 */
	private int answerState;
	/**
	 * Stats of the item last passed to buy or sell; ConfirmBoxAnswer relies on it still describing
	 * that item when the answer arrives.
	 */
	private cDarkItemStats stats;
	/**
	 * Selection seen on the previous update; canBuy is recomputed only when pBay's selected ID
	 * differs from it.
	 */
	private int lastIDchecked;
	/**
	 * Whether each button is currently drawn lit, indexed by B_BUY and B_SELL, so update redraws a
	 * button only when its state changes.
	 */
	private boolean ishighlighted[];
	private boolean canBuy;
	/**
	 * Set by a completed purchase or sale and cleared by update, which returns true on the call
	 * that clears it.
	 */
	private boolean bBought;

	void redraw() {

		try {

			int areax, areay;


			// The pane is as wide as the wider button and tall enough for both stacked.
			areax = Math.max(buy.w, sell.w);
			areay = buy.h + sell.h;
			// The bitmap is created only on the first redraw; later calls reuse it and only
			// reposition the pane.
			if (mdPane.theBitmap == null)
			   mdPane.addToGameCam( Wt.createBlankBitmap(areax, areay) );

			mdPane.theBitmap.setColor(255, 0, 255);
			
			mdPane.theDrop.setVisible(canBuy);
			mdPane.calcSizes();
			mdPane.setPosition(xPos, yPos);

			// rects hold screen coordinates for mouse hit tests, so they are offset by xPos and
			// yPos, while drawButton draws at bitmap-local positions.
			areax = areay = 0;

			rects[B_BUY].setTo(xPos + areax, yPos + areay, buy.w, buy.h);
			drawButton(B_BUY, false);
			areay += buy.h;

			rects[B_SELL].setTo(xPos + areax, yPos + areay, sell.w, sell.h);
			drawButton(B_SELL, false);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Screen hit areas for the two buttons, indexed by B_BUY and B_SELL and set in redraw.
	 */
	private rect rects[];

	private static final int B_BUY = 0;
	private static final int B_SELL = 1;
	private static final int B_NUMRECTS = 2;


	private TMOBILEDROP mdPane = new TMOBILEDROP();

	private cBmpSquareStats buy, sell;

	private TFONT font, fontHL;

	/**
	 * Both rect slots are allocated here because update and redraw index them without null checks.
	 */
	cBuySell(int x, int y) {
		super(x, y);
		rects = new rect[B_NUMRECTS];
		ishighlighted = new boolean[B_NUMRECTS];

		int loop = 0;
		do {
			rects[loop] = new rect();
		}
		while (++loop < B_NUMRECTS);

		// Labels come from the message script; if a lookup throws, the trace is printed and the
		// remaining strings stay null.
		try {

			s_build = statics.messageScript.getScriptSetting( "/bay/buysell/build" );
			s_reclaim = statics.messageScript.getScriptSetting( "/bay/buysell/reclaim" );
			s_ok = statics.messageScript.getScriptSetting( "/general/ok" );
			s_havemax = statics.messageScript.getScriptSetting( "/bay/buysell/havemax" );
			s_buildmult1 = statics.messageScript.getScriptSetting( "/bay/buysell/buildmult1" );
			s_buildmult2 = statics.messageScript.getScriptSetting( "/bay/buysell/buildmult2" );
			s_buildmult3 = statics.messageScript.getScriptSetting( "/bay/buysell/buildmult3" );
			s_build1 = statics.messageScript.getScriptSetting( "/bay/buysell/build1" );
			s_build2 = statics.messageScript.getScriptSetting( "/bay/buysell/build2" );
			s_build3 = statics.messageScript.getScriptSetting( "/bay/buysell/build3" );
			s_insufficient = statics.messageScript.getScriptSetting( "/bay/buysell/insufficient" );
			s_reclaim1 = statics.messageScript.getScriptSetting( "/bay/buysell/reclaim1" );
			s_reclaim2 = statics.messageScript.getScriptSetting( "/bay/buysell/reclaim2" );
			s_reclaim3 = statics.messageScript.getScriptSetting( "/bay/buysell/reclaim3" );
			s_reclaim4 = statics.messageScript.getScriptSetting( "/bay/buysell/reclaim4" );
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Opens a reclaim confirmation for the whole stack on board. An id of zero or less reuses the
	 * stats loaded by the previous call; stats marked invalid, or no earlier stats, open nothing.
	 */
	private void sell(int id) {
		if (id > 0) {
			stats = (cDarkItemStats) statics.parent.statistics.getStatsRef("pStats.cDarkItemStats", "items.wdat", "" + id);
			if (!stats.b_valid) return;
		}
		if (stats == null) return;


		answerState = 3;

		// The box width fits the item name plus 6 pixels, is never less than 160, and the box is
		// centred on the mouse.
		int x = Math.max(statics.parent.common.fntMedium.getStringPixelWidth(stats.s_name) + 6, 160);

		// Assumes the item is in inventory; update calls sell only when getItemById finds it.
		int numOnShip = statics.parent.Ship.invList.getItemById(stats.id, false).itemId.ammo;

		// The refund is the cost halved with integer division, then multiplied: cost 7 with 4 on
		// board gives 3 * 4 = 12.
		new cConfirmBox(this.Wt,
			s_reclaim1 + numOnShip + s_reclaim2 + stats.s_name + s_reclaim3 + (stats.i_cost / 2 * numOnShip) + s_reclaim4

		,null, this.pBay, this, statics.parent.common.fntMedium, mouseX - x / 2, mouseY, x, true);
	}

	/**
	 * Works out how many of the item may be held, then whether it is affordable, and opens the
	 * matching dialog; ids of zero or less follow the same rule as sell.
	 */
	private void buy(int id) {

		if (id > 0) {
			stats = (cDarkItemStats) statics.parent.statistics.getStatsRef("pStats.cDarkItemStats", "items.wdat", "" + id);
			if (!stats.b_valid) return;
		}
		if (stats == null) return;

		// The limit depends on the hundreds digit of the id: 1xx and 8xx allow 4 minus copies
		// already in the four primaryWeapon or equipment slots, 2xx stacks to 120, 4xx to 6xx
		// allow 1 minus the fitted one, and any other category allows 1.
		int maxToBuy = 1;
		switch (stats.id / 100) {
			case 1: // weapon		
				maxToBuy = 4;
				// Example: a weapon present in two of the four primary slots leaves maxToBuy at 2.
				int loop = 0;
				do {
					if (statics.parent.Ship.primaryWeapon[ loop ] != null) {
						if (((Item) (statics.parent.Ship.primaryWeapon[ loop ])).itemId.id == stats.id) {
							maxToBuy--;
						}
					}
				}
				while (++loop < 4);
				
				break;

			case 2: // stacked by ammo count
				maxToBuy = 120;
				break;

			case 4: //shield
				// With the item already fitted, maxToBuy drops to 0, so any count of zero or more
				// below reports the maximum.
				if (((object) statics.parent.Ship).shield.itemId.id == stats.id)
					maxToBuy--;
				break;

			case 5: // engine
				if (((object) statics.parent.Ship).engine.itemId.id == stats.id)
					maxToBuy--;
				break;
	
			case 6: // hull
				if (((object) statics.parent.Ship).hull.itemId.id == stats.id)
				   maxToBuy--;
				break;
				
			case 8: // equipment
				maxToBuy = 4;
				loop = 0;
				do {
					if (statics.parent.Ship.equipment[ loop ] != null) {
						if (statics.parent.Ship.equipment[ loop ].itemId.id == stats.id) {
							maxToBuy--;
						}
					}
				}
				while (++loop < 4);
				
				break;
			
		}


		// Reaching the limit shows only a message with an ok button.
		if (statics.parent.Ship.invList.getNumOfId(stats.id) >= maxToBuy) {
			// have max

			answerState = -1;
			new cConfirmBox(this.Wt, s_havemax,

			new String[] {
s_ok

			}
			, this.pBay, this, statics.parent.common.fntMedium, mouseX - 80, mouseY, 160, true);

		}
		else {

			// Only 2xx items get the multi-buy choices, and only when the stash covers 20 or 10
			// units: with a cost of 5, a stash of 120 offers 20, 10 or 1, a stash of 60 offers 10
			// or 1, and 40 falls through to a single build.
			if (statics.parent.Ship.stashLevel >= stats.i_cost) {

				// can afford it at least 1

				// work out x size
				int x = Math.max(statics.parent.common.fntMedium.getStringPixelWidth(stats.s_name) + 6, 160);


				// can get > 1?
				if (statics.parent.Ship.stashLevel >= (stats.i_cost * 20) && (stats.id / 100) == 2) {
					// yes
					answerState = 2;

					// Button order matters: ConfirmBoxAnswer maps answer index 0, 1, 2 to 20, 10,
					// 1, and the "0" button at index 3 buys nothing.
					new cConfirmBox(this.Wt,

					s_buildmult1 + stats.s_name + s_buildmult2 + stats.i_cost + s_buildmult3

					,
					new String[] {
							"20", "10", "1", "0" }
							, this.pBay, this, statics.parent.common.fntMedium, mouseX - x / 2, mouseY, x, true);
				}
				else if (statics.parent.Ship.stashLevel >= (stats.i_cost * 10) && (stats.id / 100) == 2) {
					answerState = 4;
					// Answer 0 buys 10, answer 1 buys 1, and the "0" button at index 2 buys
					// nothing.
					new cConfirmBox(this.Wt,

					s_buildmult1 + stats.s_name + s_buildmult2 + stats.i_cost + s_buildmult3

					,
					new String[] {
							"10", "1", "0" }
							, this.pBay, this, statics.parent.common.fntMedium, mouseX - x / 2, mouseY, x, true);
				}
				else {
					answerState = 1;
					// With a null button list here and in sell, ConfirmBoxAnswer treats answer 0
					// as yes.
					new cConfirmBox(this.Wt,

					s_build1 + stats.s_name + s_build2 + stats.i_cost + s_build3
 
					, null, this.pBay, this, statics.parent.common.fntMedium, mouseX - x / 2, mouseY, x, true);

				}

			}
			else {
				// doesn't have the money

				answerState = -1;
				new cConfirmBox(this.Wt, s_insufficient,

				new String[] {
s_ok

				}
				, this.pBay, this, statics.parent.common.fntMedium, mouseX - 80, mouseY, 160, true);
			}
		}

	}


	private String s_build;
	private String s_reclaim;
	private String s_ok;
	private String s_havemax;
	private String s_buildmult1;
	private String s_buildmult2;
	private String s_buildmult3;
	private String s_build1;
	private String s_build2;
	private String s_build3;
	private String s_insufficient;
	private String s_reclaim1;
	private String s_reclaim2;
	private String s_reclaim3;
	private String s_reclaim4;

	/**
	 * Reacts to a changed selection, updates hover highlighting and acts on a fresh left press;
	 * returns true once after a purchase or sale completes.
	 */
	boolean update() {

		try {

			int loop;


			int thisid = pBay.GetSelectedID();

			// canBuy, whether the ship has the item unlocked, is refreshed only on a selection
			// change and sets the visibility of the pane's drop.
			if (thisid != lastIDchecked) {
				lastIDchecked = thisid;
				canBuy = statics.parent.Ship.isUnlocked(thisid);
				if (mdPane.theDrop != null)
					mdPane.theDrop.setVisible(canBuy);
			}

			loop = 0;
			do {
				// A lit button stays lit only while the mouse is over it with the button released;
				// otherwise it is redrawn unlit.
				if (ishighlighted[loop]) {
					if ((!bLMBPressed) && (rects[loop].inRect(mouseX, mouseY)))
						;
					else {
						drawButton(loop, false);
					}
				}
				else {


					// sell
					if ((loop == B_SELL) && (!bLMBPressed && rects[loop].inRect(mouseX, mouseY)) && statics.parent.Ship.invList.getItemById(thisid, false) != null)
						drawButton(loop, true);


					// An unlit button lights on hover only if it can act: sell when the item is in
					// inventory, buy when the item is unlocked.
					if ((loop == B_BUY) && (!bLMBPressed && rects[loop].inRect(mouseX, mouseY)) && statics.parent.Ship.isUnlocked(thisid))
						drawButton(loop, true);


				}

			}
			while (++loop < B_NUMRECTS);

			// Acts only on the press edge: setMouseState sets bLMBstatechange when the button
			// toggles, and it is cleared below on every update, so holding the button triggers one
			// action.
			if (bLMBstatechange && bLMBPressed) {
				loop = 0;
				do {


					if (rects[loop].inRect(mouseX, mouseY)) {
						switch (loop) {
							case B_BUY:
								if (statics.parent.Ship.isUnlocked(thisid)) {
									Wt.outDebugString("buying " + thisid);
									buy(thisid);
								}
								break;
							case B_SELL:
								if (statics.parent.Ship.invList.getItemById(thisid, false) != null) {
									Wt.outDebugString("selling " + thisid);
									sell(thisid);
								}
								else
									Wt.outDebugString("Can't sell an item that is not in inventory");
								break;
						}
					}
				}
				while (++loop < B_NUMRECTS);
			}
			bLMBstatechange = false;

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// bBought is checked after the try block, so a completed purchase is reported even if this
		// update threw.
		if (bBought) { bBought = false; return true; }

		return false;
	}

	/**
	 * Callback from cConfirmBox with the index of the chosen button; answerState is reset to -1 at
	 * the end, so an answer to an ok-only message changes nothing.
	 */
	public void ConfirmBoxAnswer(int answer) {


		boolean bYes = (answer == 0);
		int howmany = 0;


		switch (answerState) {
			case 1:
				if (bYes) {
					try {
						Wt.outDebugString("Buying " + stats.s_name);
						int i_cost = stats.i_cost;

						Wt.outDebugString("Buying " + stats.id + " for " + i_cost);

						// Funds were checked against i_cost when the dialog opened, not here.
						statics.parent.Ship.stashLevel -= i_cost;
						// 2xx items are stacked: an existing entry gains one unit of ammo,
						// otherwise a new entry starts at 1; other categories always add a
						// separate item.
						if (stats.id / 100 == 2) {
							Item hi = statics.parent.Ship.invList.getItemById(stats.id, false);
							if (hi != null) {
								hi.itemId.ammo++;
							}
							else {
								Item h = statics.newItem(stats.id, true);
								h.applyStats();
								h.itemId.ammo = 1;
								statics.parent.Ship.invList.add(h);
							}
						}
						else {
							Item h = statics.newItem(stats.id, true);
							h.applyStats();
							statics.parent.Ship.invList.add(h);

						}

						bBought = true;
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else
					Wt.outDebugString("NOT Buying " + stats.s_name);
				break;


			case 2:
				// Maps the index to a quantity in the order of the button list "20", "10", "1",
				// "0".
				switch (answer) {
					case 0: howmany = 20; break;
					case 1: howmany = 10; break;
					case 2: howmany = 1; break;
					default:
						Wt.outDebugString("not buying");
						break;
				}

				if (howmany > 0) {
					try {
						Wt.outDebugString("Buying " + howmany + " of " + stats.s_name);
						// Example: cost 5 and howmany 20 deducts 100 from stashLevel.
						int i_cost = stats.i_cost * howmany;

						Wt.outDebugString("Buying " + stats.id + " for " + i_cost);

						// make a new batch of items
						statics.parent.Ship.stashLevel -= i_cost;
						Item hi = statics.parent.Ship.invList.getItemById(stats.id, false);
						if (hi != null) {
							hi.itemId.ammo += howmany;
						}
						else {
							Item h = statics.newItem(stats.id, true);
							h.applyStats();
							h.itemId.ammo = howmany;
							statics.parent.Ship.invList.add(h);
						}
						bBought = true;
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 3:
				//sell
				if (bYes) {
					try {
						Wt.outDebugString("selling " + stats.s_name);

						Item thisitem = statics.parent.Ship.invList.getItemById(stats.id, true);

						// The refund uses the entry's ammo as read at answer time, with the same
						// halve-then-multiply rounding as the dialog text.
						int i_cost = stats.i_cost / 2 * thisitem.itemId.ammo;

						Wt.outDebugString("selling " + stats.id + " for " + i_cost);

						// The refund is credited before the entry is deleted, since the amount is
						// read from it.
						statics.parent.Ship.stashLevel += i_cost;

						// remove from invlist
						thisitem.delete();
						thisitem = null;

						bBought = true;
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else
					Wt.outDebugString("NOT Buying " + stats.s_name);
				break;

			case 4:
				switch (answer) {
					// Maps the index to a quantity in the order of "10", "1", "0".
					case 0: howmany = 10; break;
					case 1: howmany = 1; break;
					default:
						Wt.outDebugString("not buying");
						break;
				}

				if (howmany > 0) {
					try {
						Wt.outDebugString("Buying " + howmany + " of " + stats.s_name);
						int i_cost = stats.i_cost * howmany;

						Wt.outDebugString("Buying " + stats.id + " for " + i_cost);


						// make some
						statics.parent.Ship.stashLevel -= i_cost;
						Item hi = statics.parent.Ship.invList.getItemById(stats.id, false);
						if (hi != null) {
							hi.itemId.ammo += howmany;

						}
						else {
							Item h = statics.newItem(stats.id, true);
							h.applyStats();
							h.itemId.ammo = howmany;
							statics.parent.Ship.invList.add(h);
						}
						bBought = true;
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

		}


		// Reset after every answer, so only a new dialog from buy or sell can change stash or
		// inventory again.
		answerState = -1;

	}



	/**
	 * Repaints one button into the shared pane bitmap: the background region named "buy" or "sell"
	 * from bmpSrc, then its label in the normal font or, when lit, the highlight font, centred in
	 * the button and clipped to its size.
	 */
	private void drawButton(int button, boolean isLit) {

		TFONT f_use = isLit ? fontHL : font;


		int areax = 0;
		int areay = 0;

		ishighlighted[button] = isLit;
		String label;
		cBmpSquareStats bss;
		if (button == B_BUY) {
			pasteImage(mdPane.theBitmap, areax, areay, "buy");
			label = s_build;
			bss = buy;
		}
		else {
			// Sell is drawn below buy in the bitmap, matching rects in redraw.
			areay += buy.h;
			pasteImage(mdPane.theBitmap, areax, areay, "sell");
			label = s_reclaim;
			bss = sell;
		}


		// work out string, x, y
		int len = Math.min(f_use.getStringPixelWidth(label), bss.w);
		// Example: a 100 by 30 button with a label 60 pixels wide and 14 high places the text at
		// 20, 8 within the button.
		int maxh = Math.min(f_use.getTextHeight(label, len + 5, true), bss.h);


		WTBitmap textb = f_use.RenderText(label, null, len, maxh);

		mdPane.theBitmap.copyRect(textb, 0, 0, 0, len, maxh, areax + (bss.w / 2 - len / 2), areay + bss.h / 2 - maxh / 2, len, maxh);
		// The rendered text bitmap is temporary and is destroyed once copied.
		textb.destroy();


	}


	public void init(cRBay pBay, WT Wt, WTBitmap b) {
		try {
			// Order matters: super.init stores Wt and bmpSrc, and the stats and fonts must be
			// loaded before redraw, which reads buy's size and draws labels.
			super.init(pBay, Wt, b);
			buy = getStats("buy");
			sell = getStats("sell");
			font = statics.parent.common.fntGreys[0];
			fontHL = statics.parent.common.fntBlues[0];
			redraw();

		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}


	void delete() {
		super.delete();

		// The pane is removed from the game camera after the base references are cleared.
		mdPane.deleteFromGameCam();

		fontHL = font = null;

	}

}
