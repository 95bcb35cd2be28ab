package rbay;

import dark.TFONT;
import dark.TMOBILEDROP;
import dark.statics;

import pStats.cBmpSquareStats;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTBitmap;

//this sucker puts up the exit button; clicking it quits the bay.
public class cExit extends cControl {
	private TMOBILEDROP mdPane = new TMOBILEDROP();
	private cBmpSquareStats exit;
	private boolean ishighlighted;
	private String s_exit;

	void redraw() {
		try {
			int w = exit.w;
			int h = exit.h;
			
			//rebuild all images
			if (mdPane.theBitmap == null)
				mdPane.addToGameCam(Wt.createBlankBitmap(w, h));
			// This fills the pane with magenta before the background image and text are pasted on
			// top.
			mdPane.theBitmap.setColor(255, 0, 255);
			mdPane.calcSizes();
			mdPane.setPosition(xPos, yPos);
			drawPane(false);
		} catch (Exception e) {e.printStackTrace();}
	}
	cExit(int x, int y) {
		super(x,y);
		try {
			s_exit = statics.messageScript.getScriptSetting("/bay/exit/exit");
		} catch (Exception e) {e.printStackTrace();}
	}
	
	private void drawPane(boolean highlight) {
		int x = 0, y = 0;
		String s = s_exit;
		// The blue font marks a highlighted button and the grey font a normal one.
		TFONT F = highlight ? statics.parent.common.fntBlues[0] : statics.parent.common.fntGreys[0];
		
		// The state is recorded so that update redraws only when the highlight actually changes.
		ishighlighted = highlight;
		pasteImage(mdPane.theBitmap,x,y,"help");
		int tx = Math.min(F.getStringPixelWidth(s), exit.w);
		int ty = Math.min(F.getTextHeight(s,tx + 5,true), exit.h);
		WTBitmap textBitmap = F.RenderText(s, null, tx, ty);
		mdPane.theBitmap.copyRect(textBitmap, 0, 0, 0, // source rectangle (in pixels)
			tx, ty, // size of source rectangle (in pixels)
			exit.w/2 - tx/2, y + exit.h/2 - ty/2, // dest coordinates (in pixels)
			tx, ty); // size of destination rectangle (in pixels)
		textBitmap.destroy();
	}

	boolean update() {
		//if the mouse is in the box and clicked with nothing on the cursor, quit the bay
		if (mdPane.inBox(mouseX,mouseY)) {
			//test if the button is being moused over, and if so highlight text
			if (!bLMBPressed && !ishighlighted)
				drawPane(true);
			if (bLMBstatechange && bLMBPressed) {
				// Quitting is refused while an item is held on the cursor, so a dragged item is
				// never dropped by leaving the bay.
				if (pBay.GetCursorItem() == null) {
					pBay.quit();
				}
			}
		} else if (ishighlighted)
			drawPane(false);
		return false;
	}
	
	//the button reuses the "help" image for its size and background
	public void init(cRBay r, WT w, WTBitmap b) {
		try {
			super.init(r,w,b);
			// The stats must be read before redraw, because redraw and drawPane size everything
			// from them.
			exit = getStats("help");
			redraw();
		} catch (Exception E) {E.printStackTrace();}
	}
	
	void delete() {
		super.delete();
		mdPane.deleteFromGameCam();
		exit = null;
	}
}
