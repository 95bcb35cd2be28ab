/*
 * Places a textured plane that faces the screen in a 3D scene, positioned by pixel coordinates.
 * screenResize derives a camera distance from the screen size, and setSortOrder turns an order
 * from 1 to 255 into a depth just above 1. recalculateSize and doMovement convert pixel sizes and
 * positions into world units. Moves are either instant (moveTo, moveBy, the percent variants,
 * center) or timed: moveToOverTime sets a remaining distance and a per-tick rate, and
 * renderLoopUpdate consumes them once per frame. show, hide, enable and destroy manage visibility
 * and membership in the parent group.
 */
package dark;

import util.XYZ_Vector;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTObject;

public class HUDPlane 
{
    WTGroup     				parentGroup;
	WTModel						thePlane;
	WTGroup	 					planeHolder;
	public WTBitmap				theTexture;
    /**
     * Depth of the plane, (1000 + order) / 1000, so 1.001 to 1.255; it also scales both size and
     * position.
     */
    float						sortPriority;
    boolean						visible;
    int							width, height;
    /**
     * Pixel position of the plane's top-left corner, as center and moveTo with center treat it; y
     * grows downward on screen.
     */
    int							xOffset, yOffset;
    int							xMove, yMove;
    int							xMoveRate, yMoveRate;
    int							collisionMask;
    int							maxMoveRate;
    int							iWidth, iHeight;
    public float				camD;
    float						tempH,tempW;
    int							tempX,tempY;
    XYZ_Vector					CurrentPosition;

    /**
     * Scale is pixels / camD * sortPriority, so a plane 200 pixels wide on an 800-wide screen at
     * order 10 gets 200/800*1.01 = 0.2525. When both sides come out 0, as before any texture or
     * size is set, the scale is left as it was. The stored offsets are then reapplied through
     * moveTo.
     */
    public void recalculateSize()
    {
    	tempH = ((height/camD) * sortPriority);
    	tempW = ((width/camD) * sortPriority);

    	if(tempH == 0 && tempW == 0)
    		return;

        planeHolder.setAbsoluteScale(tempW,tempH,(float)0);
        
        moveTo(xOffset, yOffset);
    }

    public void setSizePercent(float percentW,float percentH)
    { 
    	width = (int)( ((float)percentW/100)*(float)iWidth );
    	height = (int)( ((float)percentH/100)*(float)iHeight ); 
    	recalculateSize();
    }

    /**
     * Square variant: both sides come from the screen width, so 10 on an 800-wide screen gives 80
     * by 80.
     */
    public void setSizePercent(float percent)
    { 
    	width = (int)( ((float)percent/100)*(float)iWidth );
    	height = width;
    	recalculateSize();
    }

    public void hide() { if(visible == false) return; planeHolder.setVisible(false); visible = false; }

    // returns true if something was updated this frame
    public boolean renderLoopUpdate()
    {
        if(xMove == 0 && yMove == 0)
            return false;

        if(xMove != 0 && xMoveRate != 0)
        {
            // The last step is cut to what remains so the plane lands exactly on target; 25 pixels
            // at 10 per tick moves 10, 10, then 5.
            if( Math.abs(xMoveRate) > Math.abs(xMove))
                xMoveRate = xMove;

            tempX = xMoveRate;
            xMove -= xMoveRate;
        }
        else
            tempX = 0;

        if(yMove!= 0 && yMoveRate != 0)
        {
            if( Math.abs(yMoveRate) > Math.abs(yMove) )
                yMoveRate = yMove;

            tempY = yMoveRate;
            yMove -= yMoveRate;
        }
        else
            tempY = 0;

        moveBy(tempX,tempY);
        return true;

    }

    //----------------------------------------------------------------

    public void enable(boolean onOff)
    { 
    	// Enabling re-adds the holder to the parent group and reapplies the stored offsets;
    	// disabling removes it but keeps the engine objects for a later enable.
    	if(onOff)
    	{
    		show();
    		parentGroup.addObject(planeHolder);

    		moveTo(xOffset,yOffset);
    	}
    	else
    	{
    		hide();
    		parentGroup.removeObject(planeHolder);
    	}
    }
   

    public void moveBy(int xOffset, int yOffset) 
    { 
        if(xOffset == 0 && yOffset == 0)
            return;

        this.xOffset += xOffset;
        this.yOffset += yOffset;

        doMovement(this.xOffset, this.yOffset);
    }

    public void setSize(int width, int height) { this.width = width; this.height = height; recalculateSize(); }
    public XYZ_Vector getSize(){ return new XYZ_Vector(width,height,0); }
    public int getXOffset(){ return xOffset; }
    public XYZ_Vector getOffset(){ return new XYZ_Vector(xOffset,yOffset,0); }
    public int getWidth(){ return width; }
    public int getYOffset(){ return yOffset; }

    /**
     * Builds a hidden plane with no texture. Screen size and sort order come first because the
     * final moveTo needs camD and sortPriority, and CurrentPosition must exist before doMovement
     * writes to it.
     */
    public HUDPlane(WT parent, WTGroup parentGroup, int sortOrder) 
    {
        screenResize( parent.getWidth(), parent.getHeight());
        setSortOrder(sortOrder);
        CurrentPosition = new XYZ_Vector();
        this.parentGroup = parentGroup;

        planeHolder = parent.createGroup();
        thePlane    = parent.createPlane(1.0f, 1.0f,false, -0.5f,0.5f,1);
        ((WTObject)planeHolder).setName("HUDPlane planeHolder");
        ((WTObject)thePlane).setName("HUDPlane plane");

        planeHolder.setVisible(false);

        planeHolder.attach(thePlane);
        parentGroup.addObject(planeHolder);
        planeHolder.setOrientationVector(0.0f, 0.0f,-1.0f, 0.0f, 1.0f,0.0f);

        thePlane.setMaterial(255,255,255,0.0f,0,0,0);

        moveTo(0,0);
    }
    
    public HUDPlane(WT parent, WTGroup parentGroup, boolean visible,int sortOrder, int width, int height)
    {
    	this(parent,parentGroup, visible,sortOrder, width, height,null);
    }
    
    public HUDPlane(WT parent, WTGroup parentGroup, boolean visible,int sortOrder, String textureFileName)
    {
    	this(parent,parentGroup, visible,sortOrder, 0,0,textureFileName);
    }


    public HUDPlane(WT parent, WTGroup parentGroup, boolean visible,int sortOrder, int width, int height, String textureFileName) 
    {
    	// camD still holds its default 0 on a new object, so the screen size is always read here.
    	if( camD == 0)
    		screenResize( parent.getWidth(), parent.getHeight());

    	setSortOrder(sortOrder);
    	CurrentPosition = new XYZ_Vector();
    	this.visible = visible;
    	this.parentGroup = parentGroup;

    	planeHolder = parent.createGroup();
    	thePlane    = parent.createPlane(1.0f, 1.0f,false, -0.5f,0.5f,1);
    	((WTObject)planeHolder).setName("HUDPlane planeHolder");
        ((WTObject)thePlane).setName("HUDPlane plane");

    	planeHolder.attach(thePlane);
    	
    	// A null file name gives a blank bitmap of the given size; otherwise the file's bitmap is
    	// loaded, and a non-zero width replaces its size with the given width and height.
    	if(textureFileName == null)
    		newTexture(parent,width,height);
    	else
    	{
    		newTexture(parent, textureFileName);
    		
    		if(width != 0)
    		{
    			this.width = width;
    			this.height = height;
    			recalculateSize();
    		}
    		
    	}
    	parentGroup.addObject(planeHolder);
    	planeHolder.setVisible(visible);
    	planeHolder.setOrientationVector(0.0f, 0.0f,-1.0f, 0.0f, 1.0f,0.0f);

    	thePlane.setMaterial(255,255,255,0.0f,0,0,0);

    	moveTo(0,0);
    }

    //-----------------------------------------

    private void doMovement(int x, int y)
    {
        // Maps pixels around the screen centre: x becomes (x - iWidth/2) / camD and y becomes
        // (iHeight/2 - y) / camD, both times sortPriority, which is also the z depth. On 800 by
        // 600 at order 10, pixel 0, 0 gives -0.505, 0.37875.
        tempW = (  ( (iWidth * 0.5f - (iWidth-x) ) /camD) *sortPriority);
        tempH = (  ( (iHeight* 0.5f - y) /camD) *sortPriority);

        planeHolder.setPosition( tempW, tempH, sortPriority);
        CurrentPosition.setTo(tempW, tempH, sortPriority);

    }

    public int newTexture(WT parent,int width, int height) 
    {
    	// delete any texture that exists
    	if(theTexture != null)
    	{
    		(theTexture).destroy();
    		thePlane.removeTexture();
    		theTexture = null;
    	}

    	// Blocks the calling thread, polling every 10 ms, until the engine reports the bitmap
    	// loaded.
    	theTexture = parent.createBlankBitmap(width,height);
    	while( ((WTObject)theTexture).isLoaded() == false)
    		parent.sleep(10);
    	this.width = width;
    	this.height = height;
    	thePlane.setTexture(theTexture);

    	recalculateSize();

    	return 0;
    }

    public int newTexture(WT parent,String textureFileName) 
    {
    	// delete any texture that exists
    	if(theTexture != null)
    	{
    		thePlane.removeTexture();
    		(theTexture).destroy();
    		theTexture = null;
    	}

    	// The bitmap comes from the shared asset store; the parent argument is used only for
    	// sleeping. A non-zero engine error number is returned before the bitmap is set on the
    	// plane or the size updated.
    	theTexture = statics.parent.assets.getBitmap(textureFileName);
    	
    	while( ((WTObject)theTexture).isLoaded() == false)
    		parent.sleep(50);

        if( ((WTObject)theTexture).getErrorNumber() != 0)
            return ((WTObject)theTexture).getErrorNumber();

    	this.width = theTexture.getWidth();
    	this.height = theTexture.getHeight();


    	thePlane.setTexture(theTexture);
    	
    	recalculateSize();
        return 0;
    }

    //------------------------------------------

    public void center()    { xOffset = (iWidth/2) - width/2;    yOffset = (iHeight/2) - height/2;    doMovement(xOffset,yOffset); }

    //-------------------------------------------------------------

    public void destroy() 
    {
        // References are cleared after removal, so any later call that touches planeHolder or
        // CurrentPosition fails with a null reference.
        parentGroup.removeObject(planeHolder);

        planeHolder.detach();

    	thePlane.removeTexture();
        theTexture = null;
        thePlane = null;
        
        ((WTObject)planeHolder).setUserData(null);

        planeHolder = null;
        parentGroup = null;

        CurrentPosition  = null;

    }

    //-----------------------------------------

    public void  screenResize(int iWidth, int iHeight) 
    {
        // camD works out to the larger dimension itself: 800 for 800 by 600. maxMoveRate becomes
        // camD / 20, at least 6, which is 40 here; it replaces any value set through
        // setMaxMoveRate.
        this.iWidth = iWidth;
        this.iHeight = iHeight;

        // camera distance is based on the larger dimension
        if(this.iHeight > this.iWidth)
            camD = ((float)(this.iHeight)/2) / 0.5f;
        else
            camD = ((float)(this.iWidth)/2) / 0.5f;

        maxMoveRate = ((int)camD) /  20;
        if(maxMoveRate < 6)
            maxMoveRate = 6;
    }

    public int moveToOverTime(int xOffset, int yOffset, int numTicks) 
    {

    	if(numTicks == 0)
    	{
    		moveTo(xOffset, yOffset); // will be instantaneous
    		return 0;
    	}

    	xMove = (xOffset-this.xOffset);
    	yMove = (yOffset-this.yOffset);

    	// Each rate is the distance over the ticks plus one away from zero, so integer division
    	// never falls short: 25 pixels over 10 ticks gives 3 per tick and finishes in 9.
    	xMoveRate = xMove / numTicks;
    	if( xMove > 0)
    		xMoveRate += 1;

    	if( xMove < 0)
    		xMoveRate -= 1;

    	yMoveRate = yMove / numTicks;
    	if( yMove > 0)
    		yMoveRate += 1;

    	if( yMove < 0)
    		yMoveRate -= 1;

    	// already at the target
    	if (xMove == 0 && yMove == 0)
    		return 0;

    	if( Math.abs(xMoveRate) > maxMoveRate)
    	{
    		if(xMoveRate > 0)
    			xMoveRate = maxMoveRate;
    		else
    			xMoveRate = -maxMoveRate;
    		tempX=(xMove/xMoveRate)+1;

    	}
    	else tempX = numTicks;

    	if( Math.abs(yMoveRate) > maxMoveRate)
    	{
    		if(yMoveRate > 0)
    			yMoveRate = maxMoveRate;
    		else
    			yMoveRate = -maxMoveRate;
    		tempY=(yMove/yMoveRate)+1;
    	}
    	else tempY = numTicks;

    	// A capped rate needs more ticks, so the call repeats with that count. For 1000 pixels
    	// over 5 ticks with a cap of 40, the rate 201 is capped to 40, which needs 1000/40 + 1 =
    	// 26 ticks. The retry yields 39 per tick and returns 26.
    	if( (Math.max(tempX, tempY)) > numTicks)
    		return moveToOverTime(xOffset, yOffset, Math.max(tempX, tempY));

    	return numTicks;

    }

    //---------------------------------------------
    // 1-255 = items sort order

    public int  getSortOrder() { return (int)((1000*sortPriority)-1000); }
    /**
     * The new depth takes effect at the next size or position update, since nothing is
     * recalculated here.
     */
    public void setSortOrder(int pri) { if(pri < 1)   pri = 1;  if(pri >255)    pri = 255;  this.sortPriority = ((float)(1000+pri)/1000); }

    public void show(){ if(visible == true) return; planeHolder.setVisible(true);   visible = true;}

    //----------------------------------------------------------------
    public int getHeight(){return height;}

    public void moveTo(int xOffset, int yOffset) { moveTo(xOffset, yOffset, false); }
    public void moveTo(int xOffset, int yOffset, boolean center) 
    { 
        this.xOffset = xOffset; 
        this.yOffset = yOffset; 

        if (center)
        {
            this.xOffset -= width/2;
            this.yOffset -= height/2;
        }
        
        doMovement(this.xOffset, this.yOffset);
    }

    //---------------------------------------------

    public void setMaxMoveRate(int rate)
    {
        if(rate < 0)
            rate = Math.abs(rate);

        if(rate == 0)
            rate = 1;

        maxMoveRate = rate;
    }

    //----------------------------------------

    public void moveToPercent(float xPercent, float yPercent) { moveToPercent(xPercent,yPercent, false); }
    public void moveToPercent(float xPercent, float yPercent, boolean center)
    { 
	    moveTo(   (int)( (xPercent/100) * iWidth ), (int)( (yPercent/100) * iHeight ),center  ); 
    }

    public void moveByPercent(float xPercent, float yPercent)
    { 
        if(xPercent == 0 && yPercent == 0)
            return;

        // Each call truncates its own delta: 0.1 percent of 800 is 0.8 and moves 0 pixels.
        xOffset += (int)( (xPercent/100) * iWidth );
        yOffset += (int)( (yPercent/100) * iHeight );

        doMovement(xOffset, yOffset);
    }

}
