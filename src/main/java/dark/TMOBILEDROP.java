/*
 * Keeps a drop and its bitmap on the shared game camera together with the drop's screen rectangle
 * (x1,y1)-(x2,y2) and size, for positioning, hit tests and timed slides. addToGameCam must come
 * before anything that uses theDrop or theBitmap; deleteFromGameCam releases both and zeroes the
 * state so the object can be filled again. slideTo only sets velocities; update must be called
 * each frame to advance the drop by velocity times statics.timingTick, stopping exactly at the
 * target.
 */
package dark;

import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTDrop;
import wildtangent.webdriver.WTObject;

public class TMOBILEDROP {

    public WTDrop        theDrop;
    
    public WTBitmap      theBitmap;
    
    float                x1, y1, x2, y2;

    private float xVel, yVel;

    int                  width, 
                         height;

    private int          destX, 
                         destY;

    private boolean      moved;
    
    private int          tx, ty, 
                         tw, th;


    /**
     * Splits the drop into xNum by yNum cells and returns the cell index, row by row. Example:
     * width 100 and xNum 4 give 25-pixel columns, so a point 60 pixels right of x1 in row 1 gives
     * 1 * 4 + 2 = 6. Points on a cell border give -1.
     */
    public int boxGrid( int xPos, int yPos, int xNum, int yNum ) {
        float     xStp, 
                  yStp;
        int       x, y;

        // Outside the drop?
        if( !inBox( xPos, yPos ) )
            return -1;

        xStp = (float)width / xNum;

        yStp = (float)height / yNum;

        for( y = 0; y < yNum; y++ ) {
            for( x = 0; x < xNum; x++ ) {
                float left = x1 + (x * xStp);
                float right = left + xStp;
                float top = y1 + (y * yStp);
                float bottom = top + yStp;

                if( xPos > left && xPos < right && yPos > top && yPos < bottom ) {
                    return y * xNum + x;
                }
            }
        }

        return -1;
    }

    public void addToGameCam( WTBitmap bitmap ) {
   
        theBitmap = bitmap;
        // Both fields are replaced without removing an earlier drop, so call deleteFromGameCam
        // first when reusing.
        theDrop = statics.parent.Camera.cam.addDrop( theBitmap, true );
    }

    public void deleteFromGameCam() {

        if( theDrop != null ) {
            statics.parent.Camera.cam.removeDrop( theDrop );
            theDrop.detach();

            theDrop = null;
        }
        if( theBitmap != null ) {
            theBitmap.destroy();
            theBitmap = null;
        }

        // Zeroing velocities stops any slide in progress, so a later update does nothing until
        // slideTo is called again.
        x1 = y1 = x2 = y2 = xVel = yVel = 0;
        width = height = destX = destY = tx = ty = tw = th = 0;
        moved = false;
    }

    void slideBy( int x, int y, float t ) {
        // Relative to the current top-left, truncated to whole pixels.
        slideTo( (int)x1 + x, (int)y1 + y, t );
    }

    public void slideTo( int destX, int destY, float t ) {
        slideTo( destX, destY, t, false );
    }

    public void slideTo( int destX, int destY, float t, boolean center ) {
        this.destX = destX;
        this.destY = destY;

        if( center ) {
            // Moves the target so the drop's centre, not its corner, ends at the point.
            this.destX -= width / 2;
            this.destY -= height / 2;
        }

        // Velocity is distance per time unit; from x1 = 0 to 100 with t = 2 it is 50, and each
        // update moves 50 * timingTick.
        xVel = ((this.destX - x1) / t);
        yVel = ((this.destY - y1) / t);
    }

    public boolean update() {

        moved = false;

        if( yVel != 0 ) {
            moved = true;

            // If this step would reach or pass the target, the drop snaps to it and stops on that
            // axis instead of overshooting.
            if( (y1 >= destY && (y1 + (yVel * statics.timingTick) <= destY)) || (y1 <= destY && (y1 + (yVel * statics.timingTick) >= destY)) ) {
                y1 = destY;
                yVel = 0;
            }
            else
                y1 += yVel * statics.timingTick;
        }

        if( xVel != 0 ) {
            moved = true;
            if( (x1 >= destX && (x1 + (xVel * statics.timingTick) <= destX)) || (x1 <= destX && (x1 + (xVel * statics.timingTick) >= destX)) ) {
                x1 = destX;
                xVel = 0;
            }
            else {

                x1 += xVel * statics.timingTick;
            }
        }

        if( moved ) {
            setPosition( x1, y1 );
        }

        // True whenever either axis was still moving at the start of this call, including the
        // snapping step.
        return moved;
    }


    public boolean isLoaded() {
        // Nothing attached counts as not loaded.
        if( theBitmap == null )
            return false;

        return ((WTObject) theBitmap).isLoaded();
    }

    
    public void setPosition( float x, float y ) {
        setPosition( x, y, false );
    }
    
    public void setSize( int w, int h ) {
        width = w;
        height = h;
        // Stored even without a drop; x2 and y2 are only updated by the next setPosition or
        // calcSizes.
        if( theDrop != null )
            theDrop.setSize( width, height );
    }
    
    public void setPosition( float x, float y, boolean center ) {
        setPosition(x, y, center, false);
    }
    
    public void setPosition( float x, float y, boolean center, boolean keepOnScreen ) {
        x1 = x;
        y1 = y;

        if( center ) {
            // Integer halves of the size, so odd sizes shift the drop half a pixel less.
            x1 -= width / 2;
            y1 -= height / 2;
        }

        if( keepOnScreen ) {
            // Clamp is given the range 0 to screen size minus drop size; at 800 wide with a
            // 640-pixel drop, x1 is held between 0 and 160.
            x1 = MathMethods.Clamp( x1, 0, statics.screenX - width );
            y1 = MathMethods.Clamp( y1, 0, statics.screenY - height );
        }

        x2 = x1 + width;
        y2 = y1 + height;
        
        if( theDrop != null )
            theDrop.setPosition( (int)x1, (int)y1 );
    }
    
    public void calcSizes() {
        // Polls every 20 ms and blocks the caller until the bitmap finishes loading; a bitmap must
        // be attached first.
        while( !((WTObject) theBitmap).isLoaded() ) {
            statics.parent.Wt.sleep( 20 );
        }

        width = theBitmap.getWidth();
        height = theBitmap.getHeight();

        x2 = x1 + width;        
        y2 = y1 + height;

        // Magenta pixels become transparent.
        theBitmap.setColorKey( 255, 0, 255 );
    }

    
    public boolean inBox( int x, int y ) {
        // Strict comparisons, so points on the edge are outside.
        if( x > x1 && x < x2 && y > y1 && y < y2 )
            return true;
        else
            return false;
    }
}
