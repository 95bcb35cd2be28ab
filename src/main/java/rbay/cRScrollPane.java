/*
 * Shows a window of a source bitmap inside a destination bitmap at offset dx,dy, copying a w by h
 * area from the current scroll position. Scroll calls only set a target, either yNew directly or
 * iScrollToY for smooth scrolling. update moves toward that target and copies only when the
 * position changed or force is set. init must run first, and rows are rowsize pixels tall.
 */
package rbay;

import wildtangent.webdriver.WTBitmap;

public class cRScrollPane {

  private WTBitmap src;
  private WTBitmap dst;
  private int rowsize;
  private int w, h;
  private int srcWid;
  private int srcHeight;
  private int xNew, yNew;
  private int x, y;

  private int maxY;

  private int dx, dy;

  /**
   * -1 means no smooth scroll is in progress; the direct scroll calls reset it, so they cancel
   * one.
   */
  private int iScrollToY;

  // optional limits on the size of the bitmap area used
  private int maxw, maxh;
  
  
  void changeSourceBitmap( WTBitmap pNewBitmap ) {
    
    if( pNewBitmap == null || dst == null )
      return;
    
    iScrollToY = -1;
      
    src = pNewBitmap;
      
    // clear the pane contents area
    dst.setDrawColor( 0, 0, 0 );
    dst.drawFillRect( dx, dy, w, h );

    w = Math.min( dst.getWidth(), src.getWidth() );
    h = Math.min( dst.getHeight(), src.getHeight() );
    
    if( maxw > 0 )
      w = Math.min( maxw, w );
    
    if( maxh > 0 )
      h = Math.min( maxh, h );
    
    maxY = Math.max( 0, src.getHeight() - h );
    iScrollToY = -1;

    if( yNew > maxY ) {

        yNew = maxY;

    }
    
    update( true );

  }

  cRScrollPane() {


  }

  
  void smoothScrollTo( int iRow ) {
    
    int y = iRow * rowsize;
    
    iScrollToY = Math.max(y,0);
    iScrollToY = Math.min(iScrollToY,maxY);
    
  }
  

  void update() {

    update( false );
    
  }
  

  void update( boolean force ) {
    
    if( iScrollToY >= 0 ) {
      
      // Moves 24 pixels per update and snaps when closer; for example, from 0 toward 50 the steps
      // are 24, 48, then 50.
      if( Math.abs( iScrollToY - y ) < 24 ) {

        yNew = iScrollToY;
        iScrollToY = -1;

      } else if( iScrollToY < y )
          yNew = y - 24;
      else if( iScrollToY > y )
        yNew = y + 24;
      
    }
    
    if( force || yNew != y || xNew != x ) {
      
      x = xNew;
      y = yNew;

      if( dst != null && src != null )
        dst.copyRect( src, 0, x, y, w, h, dx, dy, w, h );
        
    }


  }
  

  void scrollUp( int pixels ) {
    
    iScrollToY = -1;
    yNew = Math.max(0,y-pixels); 

  }
  
  void scrollTo( int iRow ) {

    iScrollToY = -1;
    int iPixelY = iRow * rowsize;
    
    // Rows whose top lies outside 0..maxY are ignored rather than clamped.
    if( iPixelY >= 0 && iPixelY <= maxY )
      yNew = iPixelY;
    
  }
 
  int getRow( int x, int y ) {
    
    // For example, dy 10, scroll offset 40, y 70 and rowsize 20 give (70 - 10 + 40) / 20 = row 5.
    return( (y-dy+this.y)/rowsize );
    
  }
  
  void init( WTBitmap sres, WTBitmap dres, int rowsize1, int dx2, int dy2, int iMaxW, int iMaxH ) {

    iScrollToY = -1;

    dx  = dx2;
    dy  = dy2;
    src = sres;
    dst = dres;
    rowsize = rowsize1;
    maxw = iMaxW;
    maxh = iMaxH;
    
    if( src == null || dst == null )
      return;
      
    w = Math.min( dst.getWidth(), src.getWidth() );
    h = Math.min( dst.getHeight(), src.getHeight() );
    
    if( maxw > 0 )
      w = Math.min( maxw, w );

    if( maxh > 0 )
      h = Math.min( maxh, h );

    maxY = Math.max( 0, src.getHeight() - h );

    yNew = 0;
    xNew = 0;

    y = 0;
    x = 0;

    update( true );

  }
  
  void delete() {
    
    dst = null;
    src = null;

  }

  void scrollDown( int iPixels ) {

    iScrollToY = -1;
    yNew = Math.min( maxY, y + iPixels );

  }
  
}
