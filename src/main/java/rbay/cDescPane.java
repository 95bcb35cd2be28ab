/*
 * Shows the item currently selected in the bay as a scrollable pane, with up and down arrow
 * buttons beside it. The pane holds the item's name, price, category-specific stats and
 * description, rendered into one bitmap that spPane displays inside mdPane's bitmap. init lays out
 * the background, arrows and hit rectangles and builds the first pane. Each update call rebuilds
 * the pane through redraw when the selected id or quantity differs from currentItemID and
 * currentItemQuant. It also swaps arrow images on hover and scrolls while the button is held on an
 * arrow.
 */
package rbay;

import dark.TFONT;
import dark.TMOBILEDROP;
import dark.rect;
import dark.statics;

import pStats.cBmpSquareStats;
import pStats.cDarkItemStats;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTBitmap;

// ===========================================
// ===========================================
// ===========================================
public class cDescPane extends cControl
//===========================================
{
/**
 * Per-rectangle hover state, so an arrow image is pasted only when hover starts or ends, not on
 * every update.
 */
private boolean		ishighlighted[];
/**
 * Screen-space hit rectangles indexed by the B_ constants; B_PANE's x2 also seeds the pane width
 * in createPane.
 */
private rect rects[];

private static final int	B_SCROLLUP		= 0;
private static final int	B_SCROLLDOWN  	= 1;
private static final int	B_PANE		  	= 2;
/**
 * Length of rects and ishighlighted.
 */
private static final int	B_NUMRECTS		= 3;

private cRScrollPane spPane = new cRScrollPane();
private TMOBILEDROP  mdPane = new TMOBILEDROP();
/**
 * The rendered pane; redraw and delete destroy it before it is replaced or dropped.
 */
private WTBitmap	 bmpPane;

private cBmpSquareStats	dpane;
/**
 * Set by createPane and compared in update against the bay's selection to decide whether to
 * redraw.
 */
private int				currentItemID;
private int				currentItemQuant;

/**
 * Label prefixes from the message script; each stat is drawn as its label concatenated with its
 * value.
 */
private String
   s_buildcost,s_reccost,s_perpiece, s_cantform ,
   s_damage	, s_delay	, s_energy, s_dmgsec, s_ensec , s_quantity,
   s_hp, s_rechargerate,		s_enginecap, s_speed, s_turnrate,
   s_cargocap, s_performance, s_podcap;

// ===========================
void redraw() // call to redraw the pane
// ===========================
{
	try
	{
		// The old bitmap is destroyed before a new one is built, so rebuilding on every selection
		// change does not accumulate bitmaps.
		if ( bmpPane != null) {bmpPane.destroy();}
		bmpPane  = createPane();
		spPane.changeSourceBitmap(bmpPane);
	}
	catch(Exception e){e.printStackTrace();}
}

// ==========================================
cDescPane(int x, int y) // loads the display strings
// ==========================================
{
	super(x,y);
	int	i;

	// Allocated here so that init's setTo calls and update's loops always find all B_NUMRECTS
	// entries.
	ishighlighted = new boolean[B_NUMRECTS];
	rects 	= new rect[B_NUMRECTS];

	for (i=0;i<B_NUMRECTS;i++) rects[i] = new rect();

	// An exception stops loading at that key and leaves the remaining labels unset.
	try
	{
		s_buildcost = statics.messageScript.getScriptSetting("/bay/descpane/buildcost");
		s_reccost = statics.messageScript.getScriptSetting("/bay/descpane/reccost");
		s_perpiece = statics.messageScript.getScriptSetting("/bay/descpane/perpiece");
		s_cantform = statics.messageScript.getScriptSetting("/bay/descpane/cantform");

		s_damage  	= statics.messageScript.getScriptSetting("/bay/descpane/damage"     );
		s_delay   	= statics.messageScript.getScriptSetting("/bay/descpane/delay"      );
		s_energy  	= statics.messageScript.getScriptSetting("/bay/descpane/energy"     );
		s_dmgsec 	= statics.messageScript.getScriptSetting("/bay/descpane/dmgsec"     );
		s_ensec	   	= statics.messageScript.getScriptSetting("/bay/descpane/ensec"      );
		s_quantity	= statics.messageScript.getScriptSetting("/bay/descpane/quantity"	);
		s_hp	   	= statics.messageScript.getScriptSetting("/bay/descpane/hp" 		);
		s_rechargerate 	    = statics.messageScript.getScriptSetting("/bay/descpane/rechargerate"	);
		s_enginecap     	= statics.messageScript.getScriptSetting("/bay/descpane/enginecap"      );
		s_speed      	    = statics.messageScript.getScriptSetting("/bay/descpane/speed"      	);
		s_turnrate       	= statics.messageScript.getScriptSetting("/bay/descpane/turnrate"  		);
		s_cargocap      	= statics.messageScript.getScriptSetting("/bay/descpane/cargocap"  		);
		s_performance       = statics.messageScript.getScriptSetting("/bay/descpane/performance"  	);
		s_podcap      	    = statics.messageScript.getScriptSetting("/bay/descpane/podcap"         );
	}
	catch(Exception e){e.printStackTrace();}
}

// =============================================
private WTBitmap createPane() // draw the items
// =============================================
{
	try
	{
		int 			id,quant=0,y=0;
		TFONT 			f;
		cDarkItemStats 	item = null;

		id			= pBay.GetSelectedID();
		quant		= pBay.GetSelectedQuant();

		// An id of zero or less means nothing is selected.
		if (id > 0)
		{
			item = (cDarkItemStats) statics.parent.statistics.getStatsRef("pStats.cDarkItemStats", "items.wdat", ""+id);
			if (!item.b_valid) return null;
		}
		else item = null;

		// Resetting both values to 0 matches an empty selection, so update does not rebuild the
		// blank pane again.
		if (item == null)
		{
			currentItemQuant = 0;
			currentItemID = 0;
			return Wt.createBlankBitmap(20,20);
		}

		currentItemID 	= id;
		currentItemQuant = quant;


		// space for a maximum of 8 stanzas
		WTBitmap bmpS[] = new WTBitmap[8];
		int numStanzas=0;

		f = statics.parent.common.fntBlues[0];

		// work out the width
		int width = (int)rects[B_PANE].x2;

		y = 0;

		// do the name
		String name = item.s_name;
		// The name gets 6 pixels of padding and may widen the pane beyond the B_PANE value.
		width = Math.max(f.getStringPixelWidth(name)+6, width);
		int h = f.getTextHeight(name, width, true)+5;
		y += h;
		bmpS[numStanzas++] = f.RenderText(name,null,width,h);


		// do the price
		f = statics.parent.common.fntBlues[0];
		String price;
		// Recycling pays half the cost with integer division, so a cost of 41 shows 41 to build
		// and 20 to recycle. The per-piece suffix is added only when more than one is selected.
		if (item.id != 103)
		 price = s_buildcost + item.i_cost + (quant > 1 ? s_perpiece : "")
		       + s_reccost + (item.i_cost/2) + (quant > 1 ? s_perpiece : "");
		else
		 price = s_cantform;
		h = f.getTextHeight(price, width, true)+5;
		y += h;
		bmpS[numStanzas++] = f.RenderText(price, null, width, h);

		// stats.. first do box of regular stats; the item category is the id's hundreds digit
		f = statics.parent.common.fntSmall;
		// Integer division picks the category, so id 205 falls in case 2 and id 103 in case 1.
		switch( item.id / 100 )
		{
			case 1:
				// A positive delay gives three rows at width/3. Otherwise two rows at width/2 show
				// the per-second figures.
				if (item.f_del > 0)  	// fires with a delay
				{
					String s = s_damage + item.i_dmg;
					h = f.getTextHeight(s, width/3, true)+3; y += h;
					bmpS[numStanzas++] = f.RenderText(s, null,width/3, h);

					// Shown divided by 1000, so a stored 1500 displays as 1.5.
					s = s_delay + item.f_del/1000.0f;
					h = f.getTextHeight(s, width/3, true)+3; y += h;
					bmpS[numStanzas++] = f.RenderText(s, null,width/3, h);

					s = s_energy + item.f_energy;
					h = f.getTextHeight(s, width/3, true)+3; y += h;
					bmpS[numStanzas++] = f.RenderText(s, null,width/3, h);
				}
				else  // continuous dmg
				{
					String s = s_dmgsec + item.i_dmg;
					h = f.getTextHeight(s, width/2, true)+3; y += h;
					bmpS[numStanzas++] = f.RenderText(s, null, width/2, h);

					s = s_ensec + item.f_energy;
					h = f.getTextHeight(s, width/2, true)+3; y += h;
					bmpS[numStanzas++] = f.RenderText(s, null,width/2, h);
				}
				break;

			case 2:
				String s = s_damage + item.i_dmg;
				h = f.getTextHeight(s, width/3, true)+3; y += h;
				bmpS[numStanzas++] = f.RenderText(s, null,width/3, h);

				s = s_delay + item.f_del/1000.0f;
				h = f.getTextHeight(s, width/3, true)+3; y += h;
				bmpS[numStanzas++] = f.RenderText(s, null,width/3, h);

				// Category 2 shows the selected quantity from the bay rather than an item stat.
				s = s_quantity + quant;
				h = f.getTextHeight(s, width/3, true)+3; y += h;
				bmpS[numStanzas++] = f.RenderText(s, null,width/3, h);
				break;

			case 4:
				String t = s_hp + (int)item.f_hp;
				h = f.getTextHeight(t, width/2, true)+3; y += h;
				bmpS[numStanzas++] = f.RenderText(t, null, width/2, h);

				t = s_rechargerate + item.f_recharge;
				h = f.getTextHeight(t, width/2, true)+3; y += h;
				bmpS[numStanzas++] = f.RenderText(t, null,width/2, h);
				break;

			case 5:
				t = s_enginecap + (int)item.f_energy;
				h = f.getTextHeight(t, width/2, true)+3; y += h;
				bmpS[numStanzas++] = f.RenderText(t, null, width/2, h);

				t = s_rechargerate + item.f_recharge;
				h = f.getTextHeight(t, width/2, true)+3; y += h;
				bmpS[numStanzas++] = f.RenderText(t, null,width/2, h);

				t = s_speed + (int)item.f_maxvel;
				h = f.getTextHeight(t, width/2, true)+3; y += h;
				bmpS[numStanzas++] = f.RenderText(t, null,width/2, h);

				t = s_turnrate + (int)item.f_turnvel;
				h = f.getTextHeight(t, width/2, true)+3; y += h;
				bmpS[numStanzas++] = f.RenderText(t, null,width/2, h);
				break;

			case 6:
				t = s_hp + (int)item.f_hp;
				h = f.getTextHeight(t, width/3, true)+3; y += h;
				bmpS[numStanzas++] = f.RenderText(t, null, width/3, h);

				t = s_cargocap + (int)item.f_resources;
				h = f.getTextHeight(t, width/3, true)+3; y += h;
				bmpS[numStanzas++] = f.RenderText(t, null,width/3, h);

				t = s_performance + item.f_massadjust;
				h = f.getTextHeight(t, width/3, true)+3; y += h;
				bmpS[numStanzas++] = f.RenderText(t, null,width/3, h);
				break;

  			case 8:
  				t = s_podcap + (int)item.f_resources;
  				// Category 8 has a single row, so it takes the full width.
  				h      = f.getTextHeight(t, width, true)+3; y += h;
  				bmpS[numStanzas++] = f.RenderText(t, null, width, h);
  				break;

			// Categories 3, 7 and any others get no stats rows, only name, price and description.
			default:
				// do nothing
		}


		// do the description
		f = statics.parent.common.fntMedium;
		String S = item.s_desc;
		h      = f.getTextHeight(S, width, true)+5; y += h;
		bmpS[numStanzas++] = f.RenderText(S, null, width, h);

		// work out the actual y value
		y += 4;


		// get the widths and then draw 'em all in
		int y_ = 0, x_ = 0, h_ = 0;
		// Restarts the top margin after the first pass; the measuring loop below recomputes the
		// layout from scratch.
		y = 4;

		// calc height
		for (int ii=0; ii<bmpS.length; ii++)
		{
			// where to draw it
			if (bmpS[ii] == null) continue;

			int w = bmpS[ii].getWidth();

			// Stanzas pack left to right and wrap when the next one would pass the width. With
			// width 300, three 100-wide stats share a row and the 300-wide description wraps. The
			// row advance uses the height of the stanza placed just before the wrap.
			if ( (x_ + w) > width)				{ y += h_; x_ = 0; }

			h_ = bmpS[ii].getHeight();
			x_ += w;
		}

		// Height is the last row's top plus its height. For example, rows starting at y 4, 24 and
		// 40 with a 50-pixel description give 90.
		WTBitmap pane = Wt.createBlankBitmap(width, h_ + y);

		// draw the stanzas
		x_ = y_ = h_ = 0;
		// The drawing pass repeats the measuring pass exactly, so each stanza lands where the
		// height was computed.
		y = 4;

		for (int ii=0; ii<bmpS.length; ii++)
		{
			// where to draw it
			if (bmpS[ii] == null) continue;

			int w = bmpS[ii].getWidth();

			if ( (x_ + w) > width) 				{ y += h_; x_ = 0; }

			h_ = bmpS[ii].getHeight();

			pane.copyRect(bmpS[ii], 0,0,0, w,h_, x_,y, w,h_);
			// Each stanza is destroyed once copied, so only the combined pane survives this
			// method.
			bmpS[ii].destroy();
			bmpS[ii] = null;
			x_ += w;
		}

		return pane;
	}
	catch(Exception e) {e.printStackTrace();}

	// Any exception while building yields null instead of a pane.
	return null;
}
// ======================================
boolean update() // handles highlighting and scrolling
// ======================================
{
	try
	{
		int isel = pBay.GetSelectedID();
		int qty = pBay.GetSelectedQuant();
		// Rebuilds only when the selection changes, not on every update.
		if ((isel != currentItemID) || (qty != currentItemQuant)) redraw();

		for (int ii=0; ii<B_NUMRECTS; ii++)
			switch(ii)
			{
				case B_SCROLLUP:
					// Highlighting is shown only while the button is up. Subtracting xPos and yPos
					// converts the screen rectangle into mdPane's local coordinates for pasting.
					if (!bLMBPressed && rects[ii].inRect(mouseX,mouseY))
					{
						if (!ishighlighted[ii])
							pasteImage(mdPane.theBitmap, (int)rects[ii].x1 - xPos, (int)rects[ii].y1 - yPos, "tuphl");
						ishighlighted[ii] = true;
					}
					else
					{
						if (ishighlighted[ii]) pasteImage(mdPane.theBitmap, (int)rects[ii].x1 - xPos, (int)rects[ii].y1 - yPos, "tup");
						ishighlighted[ii] = false;
					}
					break;

				case B_SCROLLDOWN:
					if (!bLMBPressed && rects[ii].inRect(mouseX,mouseY))
					{
						if (!ishighlighted[ii])
							pasteImage(mdPane.theBitmap, (int)rects[ii].x1 - xPos, (int)rects[ii].y1 - yPos, "tdownhl");
						ishighlighted[ii] = true;
					}
					else
					{
						if (ishighlighted[ii]) pasteImage(mdPane.theBitmap, (int)rects[ii].x1 - xPos, (int)rects[ii].y1 - yPos, "tdown");
						ishighlighted[ii] = false;
					}
					break;

			}

		// we should scroll continually if mouse is held down
		if (bLMBPressed)
			for (int ii=0; ii<B_NUMRECTS; ii++)
				if (rects[ii].inRect(mouseX,mouseY))
					switch(ii)
					{
						// Scrolls 5 per update for as long as the button is held over an arrow;
						// the B_PANE rectangle triggers nothing.
						case B_SCROLLUP: spPane.scrollUp(5); break;
						case B_SCROLLDOWN: spPane.scrollDown(5); break;
					}

		spPane.update();
	}
	catch(Exception e){e.printStackTrace();}
	// Returns false on every path.
	return false;
}
// ========================================================
public void init(cRBay parent, WT localWT, WTBitmap target)
// ========================================================
{
	try
	{
		super.init(parent, localWT, target);

		int pdx=0, pdy=0;

		dpane = (cBmpSquareStats)getStats("dpane");
		cBmpSquareStats tup = (cBmpSquareStats)getStats("tup");
		cBmpSquareStats tdown = (cBmpSquareStats)getStats("tdown");

		// The arrows sit to the right of the background, stacked. A 200x120 background with two
		// 20x30 arrows gives a 220x120 bitmap.
		int width = dpane.w + Math.max(tup.w,tdown.w);
		int height = Math.max(tup.h+tdown.h,dpane.h);

		WTBitmap w = localWT.createBlankBitmap(width, height);

		mdPane.addToGameCam(w);
		// Places the bottom edge 145 pixels above pBay.screenY.
		yPos = pBay.screenY - (145) - height;
		mdPane.calcSizes();
		mdPane.setPosition(xPos,yPos);

		pasteImage(mdPane.theBitmap, pdx, pdy, "dpane");
		// The visible text area is inset 4 pixels on each side of the background. Rectangles use
		// screen coordinates while pastes use offsets into mdPane's bitmap.
		rects[B_PANE].setTo(xPos+pdx+4, yPos+pdy+4, dpane.w-8, dpane.h-8);
		// createPane needs rects[B_PANE] set first because it reads the width from it.
		bmpPane  = createPane();
		spPane.init(bmpPane, mdPane.theBitmap,13, pdx+4, pdy+4, dpane.w-8, dpane.h-8);
		pdx += dpane.w;

		pasteImage(mdPane.theBitmap, pdx, pdy, "tup");
		rects[B_SCROLLUP].setTo(xPos+pdx, yPos+pdy, tup.w, tup.h);
		// Moves down by the up arrow's height so the down arrow sits directly below it.
		pdy += tup.h;

		pasteImage(mdPane.theBitmap, pdx, pdy, "tdown");
		rects[B_SCROLLDOWN].setTo(xPos+pdx, yPos+pdy, tdown.w, tdown.h);
	}
	catch(Exception e){e.printStackTrace();}
}

// ============================================
void delete() // releases the pane's resources
// ============================================
{
	super.delete();
	mdPane.deleteFromGameCam();
	spPane.delete();
	// Guarded because createPane may have left bmpPane null.
	if (bmpPane != null) bmpPane.destroy();
	bmpPane = null;
	dpane = null;
}

}
