/*
 * Shows the bay's inventory panel: a tall strip bitmap with one row per owned or unlocked item id,
 * grouped by id/100 under header rows, seen through a scroll pane with up and down buttons and a
 * column of category tabs to its left. The constructor loads fonts and labels, and init must then
 * run to build the pane bitmap, the strip, the tabs and the screen hit rectangles. Each update
 * call handles hover highlighting, clicks, drags and drops, and calls redraw when the selection or
 * inventory changed. createInvStrip fills rowItemIds, which maps strip rows to item ids for both
 * redraw and update.
 */
package rbay;

import dark.Item;
import dark.ItemList;
import dark.TFONT;
import dark.TMOBILEDROP;
import dark.rect;
import dark.statics;

import java.util.Enumeration;

import pStats.cBmpSquareStats;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTBitmap;

public class cInventory extends cControl
{
	/**
	 * update compares lastSelID with the bay's selected id; a difference triggers a redraw, which
	 * then frames that item's row.
	 */
	private int lastSelID, lastSelQuant;

	private TFONT font, fontHL;

	/**
	 * Static, so it is shared by all instances; redraw scrolls to the selected row only while it
	 * is set and clears it afterwards.
	 */
	static boolean bAutoscroll = false;

	private boolean [] ishighlighted; 
	/**
	 * Both arrays are indexed by the B_ constants; rects hold screen coordinates because init adds
	 * xPos and yPos.
	 */
	private rect[] rects; 
	/**
	 * The tab indices B_TPRI to B_TEQUIP must stay contiguous, because init and update walk them
	 * as a range.
	 */
	private static final int B_SCROLLUP    = 0,
							 B_SCROLLDOWN  = 1,
                         	 B_PANEAREA    = 2,

                         	 B_TPRI    	   = 3,  //primary
							 B_TSEC		   = 4,  //secondary
                         	 B_TSHIELDS	   = 5,  //shields
                         	 B_TENGINES	   = 6,  //engines
                         	 B_THULLS	   = 7,  //hulls

                         	 B_TEQUIP	   = 8,  //equipment


                         	 B_NUMRECTS    = 9;

	private cRScrollPane spInv;

	private TMOBILEDROP mdInv, mdTabs;

	private WTBitmap bmpInvStrip;
	/**
	 * One entry per strip row; group header rows hold -1, so a click on a header finds no item.
	 */
	private int [] rowItemIds;

	private String s_header, s_primary, s_secondary,
					s_shields, s_engines, s_hulls, s_cargo;
	/**
	 * Rebuilds the strip from the current inventory and swaps it into the pane, then outlines the
	 * selected item's row.
	 */
	void redraw()
	{
		try {
		bmpInvStrip.destroy();
		bmpInvStrip = createInvStrip();
		spInv.changeSourceBitmap(bmpInvStrip);
		// Only ids above 100 are searched; header and padding rows hold -1 and never match.
		if (lastSelID > 100)
		{
			for (int i = 0; i < rowItemIds.length; i++)
			{
				if (rowItemIds[i] == lastSelID)
				{
					// The scroll target is kept four rows above the selection and clamped at 0, so
					// row 10 scrolls to 6 and row 2 scrolls to 0.
					if (bAutoscroll) spInv.smoothScrollTo(Math.max(0, i-4));

					int ww = bmpInvStrip.getWidth();
					// Builds a yellow 36-pixel-high block and fills its inside with the magenta
					// colour key, leaving only a 2-pixel yellow border to copy over the row.
					WTBitmap bmpTmp = Wt.createBlankBitmap(ww, 36);
					bmpTmp.setColorKey(255, 0, 255);
			   		bmpTmp.setColor(255, 255, 0);
					bmpTmp.setDrawColor(255, 0, 255);
					bmpTmp.drawFillRect(2, 2, ww - 4, 32);
					// Rows are 34 pixels apart in the strip, so row i starts at i*34.
					bmpInvStrip.copyRect(bmpTmp, 0, 0, 0, ww, 36, 0, i*34, ww, 36);
			   		bmpTmp.destroy();
					spInv.update(true);
					break;
				}
			}
		}
		bAutoscroll = false;
		} catch (Exception e) {e.printStackTrace();}
	}
	
    cInventory(int xPos_, int yPos_) {
		super(xPos_, yPos_);
		bAutoscroll = false;
		font = statics.parent.common.fntGreys[0];
		fontHL = statics.parent.common.fntBlues[0];
		spInv = new cRScrollPane();
		mdInv = new TMOBILEDROP();
		mdTabs = new TMOBILEDROP();
		ishighlighted = new boolean[B_NUMRECTS];
		rects = new rect[B_NUMRECTS];
		for (int i = 0; i < B_NUMRECTS; i++)
		{
			rects[i] = new rect();
		}

		// If a lookup throws, the exception is printed and the remaining labels stay null.
		try {
			s_header = statics.messageScript.getScriptSetting("/bay/inventory/header");
			s_primary = statics.messageScript.getScriptSetting("/bay/inventory/primary");
			s_secondary = statics.messageScript.getScriptSetting("/bay/inventory/secondary");
			s_shields = statics.messageScript.getScriptSetting("/bay/inventory/shields");
			s_engines = statics.messageScript.getScriptSetting("/bay/inventory/engines");
			s_hulls = statics.messageScript.getScriptSetting("/bay/inventory/hulls");
			s_cargo = statics.messageScript.getScriptSetting("/bay/inventory/cargo");
		} catch (Exception e) {e.printStackTrace();}
	}
	/**
	 * Repaints one tab in its slot of the stacked tab bitmap and records its highlight state; the
	 * slot order (primary at 0 to cargo at 5) must match the order init uses for the tab rects.
	 */
	private void drawTab(int index, boolean bhl)
	{
		try {
		ishighlighted[index] = bhl;

		cBmpSquareStats stats = getStats("tab");

		int yy = 0, xx = 0, yy2 = 0;
		String text = "";

		switch (index)
		{
			case B_TPRI:
				text = s_primary;
				yy2 = 0;
				break;
			case B_TSEC:
				text = s_secondary;
				yy2 = 1;
				break;
			case B_TSHIELDS:
				text = s_shields;
				yy2 = 2;
				break;
			case B_TENGINES:
				text = s_engines;
				yy2 = 3;
				break;
			case B_THULLS:
				text = s_hulls;
				yy2 = 4;
				break;
			case B_TEQUIP:
				text = s_cargo;
				yy2 = 5;
				break;
		}

		yy = yy2 * stats.h;

		pasteImage(mdTabs.theBitmap, xx, yy, bhl ? "tabhl" : "tab");
		TFONT localfont = bhl ? fontHL : font;

		// The text size is clamped to the tab size so that the centred copy stays inside the tab's
		// slot.
		int tw = Math.min(localfont.getStringPixelWidth(text), stats.w),
			th = Math.min(localfont.getTextHeight(text, tw+5, true), stats.h);
		WTBitmap bmpTweb = localfont.RenderText(text, null, tw, th);
		mdTabs.theBitmap.copyRect(bmpTweb, 0, 0, 0,
							 tw, th, stats.w/2-tw/2,
							 yy+stats.h/2-th/2, tw, th);
		bmpTweb.destroy();
		} catch (Exception e) {e.printStackTrace();}
	}
	/**
	 * Handles hover, clicks and drops, then redraws if needed; the only return statement gives
	 * false.
	 */
	boolean update(){
		try {

		boolean bUpdateBitmap = false;

		Item cursItem = pBay.GetCursorItem();

		int selid = pBay.GetSelectedID();
		if (selid != lastSelID)
		{
			lastSelID = selid;
			bUpdateBitmap = true;
		}
		for (int i=0; i < B_NUMRECTS; i++)
		{
			switch (i)
			{
				case B_SCROLLUP:
					// The glow image is shown only while the button is not pressed, and images are
					// pasted only when the state flips, so the bitmap is not repainted on every
					// call.
					if (!bLMBPressed && rects[i].inRect(mouseX, mouseY))
					{
						if (!ishighlighted[i])
						{
							pasteImage(mdInv.theBitmap, (int)rects[i].x1-xPos, (int)rects[i].y1-yPos, "upglow");
						}
						ishighlighted[i] = true;
					}
					else
					{
						if (ishighlighted[i])
						{
							pasteImage(mdInv.theBitmap, (int)rects[i].x1-xPos, (int)rects[i].y1-yPos, "up");
						}
						ishighlighted[i] = false;
					}
				break;
				case B_SCROLLDOWN:
					if (!bLMBPressed && rects[i].inRect(mouseX, mouseY))
					{
						if (!ishighlighted[i])
						{
							pasteImage(mdInv.theBitmap, (int)rects[i].x1-xPos, (int)rects[i].y1-yPos, "downglow");
						}
						ishighlighted[i] = true;
					}
					else
					{
						if (ishighlighted[i])
						{
							pasteImage(mdInv.theBitmap, (int)rects[i].x1-xPos, (int)rects[i].y1-yPos, "down");
						}
						ishighlighted[i] = false;
					}
				break;
				// drawTab updates ishighlighted itself, so this branch only decides which way to
				// repaint.
				case B_TPRI: case B_TSEC: case B_TSHIELDS: case B_TENGINES: case B_THULLS:
				case B_TEQUIP:
					if (!bLMBPressed && rects[i].inRect(mouseX, mouseY))
					{
						if (!ishighlighted[i])
						{
							drawTab(i, true);
						}
					}
					else
					{
						if (ishighlighted[i])
						{
							drawTab(i, false);
						}
					}
				break;
			}
		}

		if (bLMBPressed)
		{
			for (int i = 0; i < B_NUMRECTS; i++)
			{
				if (rects[i].inRect(mouseX, mouseY))
				{
					int iStrip = -1;
					switch (i)
					{
						case B_SCROLLUP:
							// Scrolling by 5 is blocked while an item is held on the cursor.
							if (cursItem == null)
								spInv.scrollUp(5);
						break;
						case B_SCROLLDOWN:
							if (cursItem == null)
								spInv.scrollDown(5);
						break;
						case B_PANEAREA:
							if (pBay.GetCursorItem() == null)
							{
								// getRow takes pane-local coordinates, so the panel's position is
								// subtracted from the mouse position.
								int row = spInv.getRow(mouseX - xPos,
									                   mouseY - yPos);
								Item item = statics.parent.Ship.invList.getItemById(rowItemIds[row], bMouseMoved);
								// A press combined with mouse movement puts the item on the
								// cursor, which starts a drag.
								if (bMouseMoved)
								{
									pBay.SetCursorItem(item);
								}
								if (item != null)
								{
									bUpdateBitmap = true;
									pBay.SetSelectedID(item.itemId.id, item.itemId.ammo);
								}
								else if (bLMBstatechange)
								{
									pBay.SetSelectedID(rowItemIds[row], 0);
								}
							}
						break;
						// iStrip is the group number id/100 that createInvStrip uses; for example
						// shields ids such as 401 give 4.
						case B_TPRI: 	iStrip = 1; break;
						case B_TSEC: 	iStrip = 2; break;
						case B_TSHIELDS:iStrip = 4; break;
						case B_TENGINES:iStrip = 5; break;
						case B_THULLS:  iStrip = 6; break;
						case B_TEQUIP:  iStrip = 8; break;
					}
					if (iStrip > 0 && bLMBstatechange)
					{
						for (int j = 0; j < rowItemIds.length; j++)
						{
							if (rowItemIds[j] / 100 == iStrip)
							{
								// Scrolls one row above the group's first item, so the group's
								// header row stays visible.
								spInv.smoothScrollTo(j-1);
								break;
							}
						}
					}
				}
			}
		}

		// A drop happens on the release edge over the pane; group 2 items merge their ammo into an
		// existing stack with the same id and are deleted, and any other item is added to the
		// list.
		if (!bLMBPressed && bLMBstatechange && cursItem != null && rects[B_PANEAREA].inRect(mouseX, mouseY))
		{
			ItemList list = statics.parent.Ship.invList;
			Item citem = list.getItemById(cursItem.itemId.id, false);
			if (cursItem.itemId.id / 100 == 2 && citem != null)
			{
				citem.itemId.ammo += cursItem.itemId.ammo;
				cursItem.delete();
			}
			else
			{
				list.add(cursItem);
			}
			bUpdateBitmap = true;
			pBay.SetCursorItem(null);
		}

		// Clearing the edge flag ensures that each press or release is acted on only once.
		bLMBstatechange = false;
		if (bUpdateBitmap) redraw();
		spInv.update();
		} catch (Exception e) {e.printStackTrace();}
		return false;
	}

	/**
	 * Makes two identical passes over a merge of the inventory linked list and the unlocked-id
	 * enumeration; the first counts rows to size the bitmap and the second draws them. Each step
	 * takes the smaller of the next inventory id and the next unlocked id, so the merge assumes
	 * both ascend. For example, inventory 101,101,205 with unlocked 101,102 gives header, 101 [2],
	 * 102 greyed, header, 205, plus one extra row.
	 */
	private WTBitmap createInvStrip()
	{
		try {
		int rowHeight = 34, stripW = 128, stripH = 0;

		int ydrawpos = 0;
		ItemList ilist = statics.parent.Ship.invList;
		Item cur;

		int group = 0,
			count = 0;
		Item discItem = ilist.p_root;
		Enumeration disc = statics.parent.Ship.unlockedItems.elements();
		int rows = 0;

		int nextDisc = -1, itemId;

		while (discItem != null || disc.hasMoreElements())
		{
			// The sentinel 10000 lets the remaining unlocked ids win once the inventory list is
			// exhausted.
			itemId = (discItem == null ? 10000 : discItem.itemId.id);

			if (nextDisc < 0 && disc.hasMoreElements())
				nextDisc = (Integer)disc.nextElement();
			if (nextDisc >= 0 && nextDisc < itemId)
			{
				itemId = nextDisc;
				nextDisc = -1;
				cur = null;
			}
			else
			{
				// An unlocked id equal to an owned id is consumed with it, so it gets no second
				// row.
				if (nextDisc == itemId)
					nextDisc = -1;
				cur = discItem;
				// Consecutive list entries with the same id collapse into one row.
				while (discItem != null && itemId == discItem.itemId.id)
					discItem = discItem.p_next;
			}

			if (itemId / 100 != group)
			{
				group = itemId / 100;
				rows++;
			}
			rows++;
		}
		// The extra row is counted here; the padding loop below sets all but the last entry to -1,
		// and the last keeps Java's default 0.
		rows++;

		rowItemIds = new int[rows];
		WTBitmap bmpTmp = Wt.createBlankBitmap(stripW, rowHeight*rows);

		String stmp = "";
		group = 0; count = 0;
		discItem = statics.parent.Ship.invList.p_root;
		disc = statics.parent.Ship.unlockedItems.elements();
		nextDisc = -1;

		rows = 0;
		while (discItem != null || disc.hasMoreElements())
		{
			itemId = (discItem == null ? 10000 : discItem.itemId.id);

			if (nextDisc < 0 && disc.hasMoreElements())
				nextDisc = (Integer)disc.nextElement();
			if (nextDisc >= 0 && nextDisc < itemId)
			{
				itemId = nextDisc;
				nextDisc = -1;
				cur = null;
			}
			else
			{
				if (nextDisc == itemId)
					nextDisc = -1;
				cur = discItem;
				count = 0;
				while (discItem != null && itemId == discItem.itemId.id)
				{
					// Group 2 rows show total ammo; other groups show how many entries share the
					// id.
					count += (itemId / 100 == 2 ? discItem.itemId.ammo : 1);
					discItem = discItem.p_next;
				}
			}

			if (itemId / 100 != group)
			{
				group = itemId / 100;
				switch (group)
				{
					case 1: stmp = s_primary;break;
					case 2: stmp = s_secondary;break;
					case 4: stmp = s_shields;break;
					case 5: stmp = s_engines;break;
					case 6: stmp = s_hulls;break;
					case 8: stmp = s_cargo;break;
					default: stmp = "Unknown";break;
				}
				int tw = Math.min(fontHL.getStringPixelWidth(stmp), stripW),
					th = Math.min(fontHL.getTextHeight(stmp, tw+5, true), rowHeight);
				WTBitmap bmpTweb = fontHL.RenderText(stmp, null, tw, th);
				bmpTmp.copyRect(bmpTweb, 0, 0, 0,
									 tw, th, stripW/2-tw/2,
									 ydrawpos+rowHeight/2-th/2, tw, th);
				ydrawpos += rowHeight;
				rowItemIds[rows++] = -1;
			}

			// Owned rows get a yellow-tinted icon, and unowned rows a grey one and a different
			// image suffix.
			if (cur != null)
				pasteImage(bmpTmp, 0, ydrawpos+7, itemId + "i", 255, 255, 0);
			else
				pasteImage(bmpTmp, 0, ydrawpos+7, itemId + "i", 120, 120, 120);
			pasteImage(bmpTmp, -55, ydrawpos, itemId + (cur != null ? "s" : "w"));

			TFONT localfont = font;
			stmp = "[0]";
			if (cur != null)
			{
				stmp = "[" + count + "]";
				localfont = fontHL;
			}

			int tw = Math.min(localfont.getStringPixelWidth(stmp), stripW),
				th = Math.min(localfont.getTextHeight(stmp, tw+5, true), rowHeight);
			WTBitmap bmpTweb = localfont.RenderText(stmp, null, tw, th);
			bmpTmp.copyRect(bmpTweb, 0, 0, 0,
								 tw, th, 48-tw/2,
								 ydrawpos+rowHeight/2-th/2, tw, th);
			bmpTweb.destroy();
			ydrawpos += rowHeight;
			rowItemIds[rows++] = itemId;
		}

		for (; rows < rowItemIds.length-1;)
		{
			rowItemIds[rows++] = -1;
		}

		return bmpTmp;
		} catch (Exception e) {e.printStackTrace();}

		return null;
	}

	/**
	 * Lays out, from top to bottom, the header pane, the scroll pane and the up and down buttons
	 * side by side, with the tabs to the left at the same top edge.
	 */
	public void init(cRBay baycont_, WT wt_, WTBitmap cursor_)	{
		try {
		super.init(baycont_, wt_, cursor_);

		//bitmaps
		cBmpSquareStats stats1 = getStats("ipane"), 
						stats2 = getStats("ipanetop");
		cBmpSquareStats stats3 = getStats("up"),
						stats4 = getStats("down");
   		// The panel bitmap is as wide as its widest part and as tall as the three stacked parts;
   		// for example, buttons 40 and 40 wide beside a 120-wide pane give 120.
   		int maxw = Math.max(stats1.w, Math.max(stats2.w, stats3.w + stats4.w));
   		int maxh = stats1.h + stats2.h + Math.max(stats3.h, stats4.h);

   		mdInv.addToGameCam(wt_.createBlankBitmap(maxw, maxh));
   		mdInv.calcSizes();
   		mdInv.setPosition(xPos, yPos);

		int xx, yy, yy2;
		xx = 0; yy = 0; yy2 = yy;

		//top pane
		pasteImage(mdInv.theBitmap, xx, yy, "ipanetop");

		//header
		String stmp = s_header;
		int tw = Math.min(fontHL.getStringPixelWidth(stmp), stats2.w),
			th = Math.min(fontHL.getTextHeight(stmp, tw+5, true), stats2.h);
		WTBitmap bmpTweb = fontHL.RenderText(stmp, null, tw, th);
		mdInv.theBitmap.copyRect(bmpTweb, 0, 0, 0,
							 tw, th, stats2.w/2-tw/2,
							 yy+stats2.h/2-th/2, tw, th);
		bmpTweb.destroy();

		yy += stats2.h;

		//inventory strip and scroll pane
		pasteImage(mdInv.theBitmap, xx, yy, "ipane");
		rects[B_PANEAREA].setTo((float)xPos+xx, (float)yPos+yy, stats1.w, stats1.h);
		bmpInvStrip = createInvStrip();

		// The pane uses the strip's 34-pixel row height and a 4-pixel inset on every side of the
		// pane image.
		spInv.init(bmpInvStrip, mdInv.theBitmap, 34, xx+4, yy+4, stats1.w-8, stats1.h-8);
		yy += stats1.h;

			//scroll up/down buttons
		pasteImage(mdInv.theBitmap, xx, yy, "up");
		rects[B_SCROLLUP].setTo((float)xPos+xx, (float)yPos+yy, stats3.w, stats3.h);

		xx += stats3.w;
		pasteImage(mdInv.theBitmap, xx, yy, "down");
		rects[B_SCROLLDOWN].setTo((float)xPos+xx, (float)yPos+yy, stats4.w, stats4.h);

		//category tabs
		cBmpSquareStats tabstats = getStats("tab");
	   	mdTabs.addToGameCam(wt_.createBlankBitmap(tabstats.w,
												  tabstats.h*6));
		mdTabs.calcSizes();
		mdTabs.theBitmap.setColor(255, 0, 255);
   		mdTabs.setPosition(xPos-tabstats.w, yPos);
		
		yy2 = 0; xx = 0; yy = 0;
		xx = tabstats.w;

		int i = 0;
		// Each tab's rect sits tabstats.w to the left of the panel, one tab height below the
		// previous one.
		for (i=B_TPRI; i<=B_TEQUIP; i++)
		{
			drawTab(i, false);
			rects[i].setTo((float)xPos-tabstats.w, (float)yPos+yy, tabstats.w, tabstats.h);
			yy += tabstats.h;
		}
		} catch (Exception e) {e.printStackTrace();}
	}
	/**
	 * Releases the scroll pane, both game-cam objects and the strip bitmap; the fields are nulled,
	 * so the instance cannot be used again.
	 */
	public void delete () {
		super.delete();
		font = null;
		rects = null;
		spInv.delete();
		spInv = null;
		mdInv.deleteFromGameCam();
		mdInv = null;
		mdTabs.deleteFromGameCam();
		mdTabs = null;
		if (bmpInvStrip != null)
			bmpInvStrip.destroy();
		bmpInvStrip = null;
	}
}
