/*
 * Base for bay controls: holds the screen position, the drawing context and source bitmap set by
 * init, and the mouse state fed in by setMouseState for subclasses to read in update. pasteImage
 * copies named regions of the source bitmap, whose rectangles come from baybmps.wdat.
 */
package rbay;

import dark.statics;

import pStats.cBmpSquareStats;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTBitmap;

public abstract class cControl {

    WT Wt;

                              
   abstract void redraw();


   int xPos, yPos;

   /**
    * Pastes with no background fill, since -1 fails the colour check.
    */
   WTBitmap pasteImage(WTBitmap dest, int x, int y, String imgName) {
      return pasteImage(dest, x, y, imgName, -1, -1, -1);
   }


   /**
    * Returns dest unchanged, possibly null, when the named region is invalid.
    */
   WTBitmap pasteImage(WTBitmap dest, int x, int y, String imgName, int r, int g, int b) {
   	
      cBmpSquareStats bss = getStats(imgName);

      if (bss.b_valid) {
		
	     if (dest == null)
	        dest = Wt.createBlankBitmap((bss.w + Math.max(x,0)), (bss.h + Math.max(y, 0)));

	     // Negative offsets count from the right or bottom edge: x of -50 on a bitmap 200 pixels
	     // wide gives 150.
	     if (x < 0) x = (dest.getWidth() + x);
	     if (y < 0) y = (dest.getHeight() + y);

	     if (r >= 0 && g >= 0 && b >= 0) {
		    dest.setDrawColor(r,g,b);
		    dest.drawFillRect(x,y,bss.w,bss.h);
	     }

	     dest.copyRect(
		    bmpSrc,
		    0, bss.x, bss.y, bss.w, bss.h, x, y, bss.w,bss.h
	     );
      }
	 
      return dest;
   }


   cControl(int x, int y) {
      xPos = x; yPos = y;  
   }


   cRBay pBay;


   /**
    * Only button 1 is tracked; bLMBstatechange stays set until the subclass clears it.
    */
   public void setMouseState(int button, boolean pressed, int mx, int my) {
      if (button == 1) {
         if (bLMBPressed != pressed) {
            bLMBstatechange = true;
         }
         bLMBPressed = pressed;
      }

      // Recomputed on every call, whichever button is reported.
      bMouseMoved = (mx != mouseX || my != mouseY) ? true : false;
      mouseX = mx;
      mouseY = my;

   }

   abstract boolean update();

   WTBitmap bmpSrc;
   int mouseX, mouseY;
   boolean bLMBPressed, bLMBstatechange, bMouseMoved;

   static final cBmpSquareStats getStats(String s) {
       return (cBmpSquareStats) statics.parent.statistics.getStatsRef(
       "pStats.cBmpSquareStats", "baybmps.wdat", s);
   }

   void delete() {
      Wt = null;
      bmpSrc = null;
      pBay = null;
   }

   void init(cRBay pBay, WT Wt, WTBitmap bmpSrc) {
      this.Wt = Wt;
      this.bmpSrc = bmpSrc;
      this.pBay = pBay;
   }

}
