/*
 * Base class for a mouse-driven menu drawn onto one bitmap that it places in the game camera view.
 * The constructor takes over the render, keyboard and mouse callbacks from Wt and keeps the
 * previous handler so that delete can hand them back. A subclass supplies setup, updateButtonLabel
 * and doAction. onMouseEvent only records the mouse position and click flags. onRenderEvent then
 * moves through a short state sequence, runs setup once, and afterwards hit-tests buttons, redraws
 * hover highlights and dispatches clicks on each frame.
 */
package menu;

import dark.TFONT;
import dark.TMOBILEDROP;
import dark.TWTIO;
import dark.cCLT;
import dark.statics;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTEvent;
import wildtangent.webdriver.WTEventCallback;
import wildtangent.webdriver.WTObject;

public abstract class cMenu implements  WTEventCallback
{

	/**
	 * Shared by every menu. While it is set, each menu's render keeps loading assets until they
	 * report loaded and then deletes that menu. The constructor resets it to false.
	 */
	static boolean clearmenus =false;

	WT					Wt;
	WTBitmap  bmpCorners;
	
	TFONT fontN[], fontHL[];

	private static final int	BORDERTHICKNESS			= 10;
	private static final int	BORDERCORNER			= 48;

	private static String[]  soundFiles;
	private static final int  SND_MOUSEOVER = 0;
	private static final int  SND_CLICK = 1;
	
	/**
	 * Handler that owned the render, keyboard and mouse events before this menu took them; delete
	 * restores it for all three.
	 */
	private WTEventCallback nextIO;
	private TMOBILEDROP		mdMenu;
	private cButton buttons[];


	int xPos;
	int yPos;
	int mouseX;
	int mouseY;
	private int screenX, screenY;
	private int width;
	private int height;
	
	/**
	 * Frame counter driven by onRenderEvent: states 0 and 2 only advance, state 1 runs setup, and
	 * state 3 is the steady state that handles input.
	 */
	private int state;
	private int i_maxButtons;
	private int i_currentButton;
	private int i_lastButton;
	private int i_numButtons;
	
	private boolean leftClick;
	private boolean rightClick;
	private boolean mouseMoved;

	private boolean bBorderApplied;
	boolean bAssetsLoaded;

	abstract void	setup();

	abstract void updateButtonLabel(cButton button);
	abstract void doAction(cButton button);
	private void applyBorder(WTBitmap src, WTBitmap dst, int iCornerDim, int iBorderThickness)
	{
		int w1 = src.getWidth();
		int h1 = src.getHeight();
		int w2 = dst.getWidth();
		int h2 = dst.getHeight();
		
		// sDX1 and sDX2 are the source and destination heights minus both corners, used for the
		// left and right strips; sDY1 and sDY2 are the widths minus both corners, used for the top
		// and bottom strips. For example, with a corner of 48 and a 300x200 destination, sDX2 =
		// 104 and sDY2 = 204.
		int sDX1 = h1 - iCornerDim*2;
		int sDY1 = w1 - iCornerDim*2;
		int sDX2 = h2 - iCornerDim*2;
		int sDY2 = w2 - iCornerDim*2;
		//top left corner
		dst.copyRect(src, 0, 0, 0, iCornerDim, iCornerDim, 0, 0,iCornerDim, iCornerDim);
		//top right corner
		dst.copyRect(src, 0, w1 - iCornerDim, 0, iCornerDim, iCornerDim, w2 - iCornerDim, 0, iCornerDim, iCornerDim);
		//bottom left
		dst.copyRect(src, 0, 0, h1 - iCornerDim, iCornerDim, iCornerDim, 0, h2 - iCornerDim, iCornerDim, iCornerDim);
		//bottom right
		dst.copyRect(src, 0, w1 - iCornerDim, h1 - iCornerDim, iCornerDim, iCornerDim, w2 - iCornerDim, h2 - iCornerDim, iCornerDim, iCornerDim);
		//left side
		dst.copyRect(src, 0, 0, iCornerDim, iBorderThickness, sDX1, 0, iCornerDim, iBorderThickness, sDX2);
		//right side
		dst.copyRect(src, 0, w1 - iBorderThickness, iCornerDim, iBorderThickness, sDX1 , w2 - iBorderThickness, iCornerDim, iBorderThickness, sDX2);
		//top side
		dst.copyRect(src, 0, iCornerDim, 0, sDY1 , iBorderThickness, iCornerDim, 0, sDY2 , iBorderThickness);
		//bottom side
		dst.copyRect(src, 0, iCornerDim, h1 - iBorderThickness, sDY1, iBorderThickness, iCornerDim, h2 - iBorderThickness, sDY2, iBorderThickness);
		// Marks the border done so render state 3 stops retrying, then redraws every button on top
		// of the copied border.
		bBorderApplied = true;
		
		DrawAllButtons();
	}

	/**
	 * Appends b, doubling the capacity when the array is full: the 11th button grows it from 10 to
	 * 20 slots and copies the first 10. The new button is drawn unhighlighted at once.
	 */
	void AddButton(cButton b)
	{
		if( i_numButtons >= i_maxButtons )
		{
			i_maxButtons *= 2;
			cButton newbuttons[] = new cButton[i_maxButtons];
			System.arraycopy(buttons,0,newbuttons,0,i_numButtons);
			buttons = newbuttons;
			newbuttons = null;
		}

		buttons[i_numButtons++] = b;
		DrawButton(b, false);
	}

	public void onExceptionEvent(WTEvent event) 
    { 
    }

	/**
	 * corners may be null, and then the border art is loaded from file. That bitmap may still be
	 * loading, which is why each use of bmpCorners first checks isLoaded.
	 */
	public cMenu( WT pWt, WTEventCallback nextio, TFONT[] fonts, TFONT[] fonthl, WTBitmap corners )
	{
		// A new menu cancels any pending clear request, so it is not deleted on its first frame.
		clearmenus=false;

		// soundFiles is static, so this block (sound paths plus the class queue) runs only for the
		// first menu built in the program.
		if (soundFiles==null)
		{
			 soundFiles = new String[2];
			 soundFiles[0] = "sounds/bay/beep6.wwv";
  		 soundFiles[1] = "sounds/bay/beep4.wwv";
  
  			//	Pick up all the unpicked classes!
			cCLT c = new cCLT();
			c.QueueClass("menu.MenuOptions");
			c.QueueClass("menu.MenuControls");
			c.QueueClass("menu.MenuSave");
			c.QueueClass("menu.MenuLoad");
			c.QueueClass("dark.cInputBox");
			c.QueueClass("dark.cConfirmBox");
			c.QueueClass("dark.I_Hull");
			c.QueueClass("dark.I_Engine");
			c.QueueClass("dark.I_Shield");
			c.QueueClass("dark.WP_Projectile");
			c.QueueClass("dark.WSP_Missile");
			c.QueueClass("dark.WSP_Mine");
			c.QueueClass("dark.WSP_Mortar");
			c.QueueClass("terrain.TMAPDEF");
			c.QueueClass("dark.TSCRIPTEDSEQUENCE");
			c.QueueClass("dark.HUDPlane");
			c.QueueClass("dark.fx_TSCREENFADE");
			c.QueueClass("terrain.TTILEDEF");
			c.QueueClass("terrain.UberImage");
			c.QueueClass("terrain.TileTree");
			c.QueueClass("terrain.TTILESET");
			c.QueueClass("terrain.TTILENODE");
			c.QueueClass("dark.fx_directionalLight");
			c.QueueClass("dark.Trigger");
			c.QueueClass("dark.nme");
			c.QueueClass("dark.nmeBonker");
			c.QueueClass("dark.groundResource");
			c.QueueClass("dark.repairBay");
			c.QueueClass("dark.nmeTurret");
			c.QueueClass("dark.nmeFighter");
			c.QueueClass("dark.nmeHider");
			c.QueueClass("dark.fx_pointLight");
			c.QueueClass("dark.collectible");
			c.QueueClass("dark.SlidingDoor");
			c.QueueClass("dark.hud");
			c.QueueClass("util.MATH");
			c.QueueClass("dark.fx_shadow");
			c.QueueClass("dark.CollisionFunctions");
			c.QueueClass("dark.fx_Contrail");
			c.QueueClass("dark.fx_GravitonParticle");
			c.QueueClass("dark.fx_hpBar");
			c.QueueClass("dark.debris");
			c.QueueClass("rbay.cControl");
			c.QueueClass("rbay.cRBay");
			c.QueueClass("rbay.cBuySell");
			c.QueueClass("rbay.cDescPane");
			c.QueueClass("rbay.cEquipped");
			c.QueueClass("rbay.cExit");
			c.QueueClass("rbay.cInventory");
			c.QueueClass("rbay.cRScrollPane");
			c.start();

		}

		Wt = pWt;

		nextIO = nextio;
		fontN = fonts;
		fontHL = fonthl;

		Wt.setOnRenderEvent(this);
		Wt.setOnKeyboardEvent(this);
		Wt.setOnMouseEvent(this);

		screenX = Wt.getWidth();
		screenY = Wt.getHeight();

		i_numButtons = 0;
		// 10 serves both as the starting capacity and as the hover index meaning "no button",
		// because checkMouseOver treats any index at or above i_numButtons as none.
		i_lastButton = i_currentButton = i_maxButtons = 10;
		buttons = new cButton[i_maxButtons];

		mdMenu = new TMOBILEDROP();
		if (corners == null)
			bmpCorners = Wt.createBitmap("art/menu/corners.wpg",statics.READ_TYPE);
		else
		{
			bmpCorners = corners;
		}
		TWTIO.io.UnPressAllKeys();
	}

	/**
	 * Creates a w x h bitmap for the menu, fills it one pixel in from each edge and positions it.
	 * x and y are given relative to a 640x480 layout.
	 */
	void initGraphics(int x, int y, int w, int h)
	{
		xPos = x;
		yPos = y;
		width = w;
		height = h;

		mdMenu.addToGameCam(Wt.createBlankBitmap(width, height));
		mdMenu.theBitmap.setColor(0,50,200);
		mdMenu.theBitmap.setDrawColor(0,0,0);
		mdMenu.theBitmap.drawFillRect(1,1,width-2,height-2);
		mdMenu.calcSizes( );
		// outside a running level, center the 640x480 layout on the screen
		if ( statics.parent.currentLevel <= 0 || statics.parent.scriptedAnim != null )
		{
			// For example, on an 800x600 screen, x=100 and y=50 become 180 and 110. xPos and yPos
			// keep this offset because hit tests subtract them from the mouse position.
			xPos += (screenX-640)/2;
			yPos += (screenY-480)/2;
		}
		mdMenu.setPosition(xPos,yPos);
		// If the corner art is not loaded yet, render state 3 keeps retrying until it is.
		if ( ((WTObject) bmpCorners).isLoaded() )
			applyBorder(bmpCorners,mdMenu.theBitmap, BORDERCORNER, BORDERTHICKNESS);
	}

	void DrawAllButtons()
	{
		// Walks the whole capacity rather than only i_numButtons, skipping empty slots.
		for( int loop = 0; loop < buttons.length; loop++ )
		{
			if ( buttons[loop] != null )
			DrawButton(buttons[loop],false);
		}
	}
	public void onKeyboardEvent(WTEvent event)
	{
	}
	/**
	 * Lets the subclass refresh the label, then renders it into a bitmap of the button's size and
	 * copies that to the menu bitmap at x1,y1. The highlight font is used only when the button is
	 * hovered and active. A font index past the end falls back to the last font, so index 5 with 3
	 * fonts uses index 2. Exceptions are printed and swallowed, leaving the old pixels in place.
	 */
	void DrawButton( cButton button, boolean CursorOver )
	{
		if (button==null)
			return;
		if (Wt==null)
			return;
		if (mdMenu == null)
			return;
		try
		{
			WTBitmap bmpText;
			TFONT font;
	
			updateButtonLabel( button );
	
			if ( CursorOver && button.active )
			{
				if ( button.font >= fontHL.length )
				font = fontHL[fontHL.length-1];
				else
				font = fontHL[button.font];
			}
			else
			{
				if ( button.font >= fontN.length )
				font = fontN[fontN.length-1];
				else
				font = fontN[button.font];
			}
			bmpText = font.RenderText(button.label, null, button.width, button.height);
			bmpText.unsetColorKey();
	
			mdMenu.theBitmap.copyRect(bmpText, 0, 0, 0, button.width, button.height, button.x1, button.y1, button.width, button.height);
		}
		catch (Exception e){e.printStackTrace();}
	}

	private void LeftClick()
	{
		// Re-runs the hit test with the latest position, so a click without a move in the same
		// frame still targets the button under the cursor.
		checkMouseOver( );
		if ( i_currentButton < i_numButtons )
		{
			if ( buttons[i_currentButton] != null )
			{
				doAction( buttons[i_currentButton] );
				statics.parent.sounds.playSound(""+soundFiles[SND_CLICK]);
			}
		}
	}

	/**
	 * The first button in index order that contains the menu-local mouse point wins; if none does,
	 * i_currentButton ends at i_numButtons. Buttons are redrawn and the sound plays only when the
	 * hovered index changes.
	 */
	private void checkMouseOver( )
	{
		i_currentButton = 0;
		while ( i_currentButton < i_numButtons &&
					(buttons[i_currentButton] == null ||
					!buttons[i_currentButton].inBox( mouseX-xPos, mouseY-yPos )) )
		i_currentButton++;

		if ( i_currentButton != i_lastButton )
		{
			if ( i_lastButton < i_numButtons )
				DrawButton(buttons[i_lastButton],false);
			if ( i_currentButton < i_numButtons )
			{
				DrawButton(buttons[i_currentButton],true);
				if ( buttons[i_currentButton].active )
				statics.parent.sounds.playSound(""+soundFiles[SND_MOUSEOVER]);
			}
			i_lastButton = i_currentButton;
		}
	}

	public void onRenderEvent(WTEvent event)
	{

		try
		{
			statics.parent.SetCursorPos( mouseX, mouseY );
	
			// Smoothed frame time in seconds, made of a quarter of this frame plus three quarters
			// of the previous value. A 40 ms frame after 0.02 gives 0.025; a 1000 ms stall gives
			// 0.265, which is capped at 0.15.
			statics.timingTick = event.getInterval()/1000.0f * 0.25f + statics.timingTick * 0.75f;
			if (statics.timingTick > 0.15f)
				statics.timingTick = 0.15f;
			statics.currentTime = event.getTime();     
	
			statics.parent.Camera.CheckBuyNow( mouseX, mouseY, leftClick );
	
			// While clearing, the state machine is skipped. delete runs only once loadStuff has
			// reported that everything is loaded.
			if (clearmenus)
			{
				if (bAssetsLoaded)
				{
					delete();
				}
				else
					bAssetsLoaded = statics.parent.common.loadStuff();
				return;
			}
			if (!bAssetsLoaded)
				bAssetsLoaded = statics.parent.common.loadStuff();
	
			switch (state)
			{
			case 0:
			state++;
			break;
			case 1:
			// setup runs on the second frame, after the first frame only advanced the state.
			setup();
			state++;
			break;
			case 2:
			state++;
			break;
			case 3:
			if (!bBorderApplied)
			{
				if (((WTObject) bmpCorners).isLoaded())
					applyBorder(bmpCorners,mdMenu.theBitmap, BORDERCORNER, BORDERTHICKNESS);
			}
		
	
			if (mouseMoved)
				checkMouseOver( );
			if (leftClick)
				LeftClick( );
			if (rightClick)
			{
				}
			break;
			default:
			delete();
			break;
			}
		}
		catch (Exception e){e.printStackTrace();}
		// The flags are reset after every frame that reaches this point, including one that caught
		// an exception, so each click is acted on once. The clearmenus return above skips this
		// reset.
		mouseMoved = false;
		rightClick = false;
		leftClick = false;

	}

	/**
	 * Only records the position and the flags here; the next onRenderEvent acts on them.
	 */
	public void  onMouseEvent(WTEvent event)
	{
		switch ( event.getType() )
		{
		case 2:
			mouseX = event.getX();
			mouseY = event.getY();
			mouseMoved = true;
			break;
		case 6:
			leftClick = true;
			break;
		case 9:
			rightClick = true;
			Wt.focus();
			break;
		case 12:
			Wt.focus();
			break;
		}
	}

	/**
	 * Hands all three callbacks back to nextIO, deletes the buttons and removes the menu bitmap
	 * from the camera view. Because Wt is set to null, any later call returns at the first check
	 * and does nothing.
	 */
	public void  delete()
	{
		try
		{
			if (Wt==null)
				return;
			Wt.setOnRenderEvent(nextIO);
			Wt.setOnKeyboardEvent(nextIO);
			Wt.setOnMouseEvent(nextIO);
	
			Wt.setMouseCursorState(1);
			Wt.setMouseCursorState(0);
	
			// i_maxButtons equals buttons.length, so every slot, including unused ones, is
			// checked.
			for( int loop = 0; loop < i_maxButtons; loop++ )
			{
				if ( buttons[loop] != null )
				{
					buttons[loop].delete();
					buttons[loop] = null;
				}
			}
	
			buttons = null;
			nextIO = null;
			fontN = fontHL = null;
			Wt = null;

			mdMenu.deleteFromGameCam();
			mdMenu = null;
	
			TWTIO.io.UnPressAllKeys();
		}
		catch (Exception e){e.printStackTrace();}

	}

}
