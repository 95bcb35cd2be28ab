/*
 * A modal text-entry box drawn over the game camera. The constructor routes render, keyboard and
 * mouse events on Wt to this object, and key presses build theAnswer. onRenderEvent draws the
 * question and answer into a bitmap, and delete() passes the answer to the callback and hands
 * events back to nextIO. Rendering steps a state counter: build the bitmap once, skip a frame,
 * draw, then handle input every frame. In one-chance mode the first key ends the box, and so does
 * a mouse button when bMouseAsChar is set.
 */
package dark;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTEvent;
import wildtangent.webdriver.WTEventCallback;

public class cInputBox implements WTEventCallback
{
	private WTEventCallback nextIO;
	private iInputBoxCallback callback;

	private String question;
	private String theAnswer;

	private WT Wt;
	private TFONT font;
	private TMOBILEDROP mdBox;

	private int mouseX;
	private int mouseY;
	private boolean mouseMoved;
	private boolean leftClick;
	private boolean rightClick;

	private boolean bShiftPressed;

	private int x;
	private int y;
	private int w;
	private int h;

	private int retType;

	private int state; //0=init,1=wait,2=draw,3=run
	private int iMaxChars;
	/**
	 * -1 means no key is pending; onRenderEvent resets it after every frame.
	 */
	private int iKeyPressed = -1;

	public static final int RT_STRING=0;
	public static final int RT_CHAR=1;
	public static final int RT_INT=2;
	public static final int RT_FLOAT=3;

	private boolean bOneChance;
	private boolean bMouseAsChar;

	public void onExceptionEvent(WTEvent ev)
	{
	}

	public cInputBox( WT Wt,String question,WTEventCallback nextIO,iInputBoxCallback callback,TFONT font,int x,int y,int w,int retType,boolean bOneChance,int iMaxChars,boolean bMouseAsChar)
	{
		this(Wt,question,nextIO,callback,font,x,y,w,retType,bOneChance,iMaxChars,bMouseAsChar,null);
	}
	public cInputBox( WT Wt,String question,WTEventCallback nextIO,iInputBoxCallback callback,TFONT font,int x,int y,int w,int retType,boolean bOneChance,int iMaxChars,boolean bMouseAsChar, String theAnswer)
	{
		// If any required argument is null, the constructor returns without hooking events, so the
		// box never appears or answers.
		if ( Wt == null || callback == null || question == null || nextIO == null || font == null )
			return;

		this.bMouseAsChar = bMouseAsChar;
		this.callback = callback;

		this.Wt = Wt;
		this.font = font;
		this.nextIO = nextIO;
		this.question = ""+question;
		this.x = x;
		this.y = y;
		this.w = w;
		this.retType = retType;
		this.bOneChance = bOneChance;
		this.iMaxChars = iMaxChars;

		// These handlers stay in place until delete() hands them back to nextIO.
		Wt.setOnRenderEvent(this);
		Wt.setOnKeyboardEvent(this);
		Wt.setOnMouseEvent(this);
		if ( theAnswer != null )
			this.theAnswer = theAnswer;
		else
			this.theAnswer = "";
		mdBox = new TMOBILEDROP();
	}
	
	/**
	 * RT_STRING passes the whole text, which may be null after a cancel. RT_CHAR passes the first
	 * char, and an empty answer throws in charAt, which is swallowed so nothing is sent. Other
	 * values, including RT_INT, RT_FLOAT and the -1 set by mouse input, send nothing.
	 */
	private void answer()
	{
		switch (retType)
	{
			case RT_STRING:
			{
				callback.Input(theAnswer);
			}break;
			case RT_CHAR:
			{
				try
				{
					if ( theAnswer == null )
						callback.Input(null);
					else
						callback.Input(theAnswer.charAt(0));
				}
				catch ( Exception e )
				{
				}

			}break;
	}
	}

	public void onKeyboardEvent(WTEvent ev)
	{
		try
		{
			// Only key-down codes are stored, and 192 is discarded; render state 3 consumes the
			// key and closes the box.
			if ( bOneChance )
			{
				if ( ev.getKeyState() == 1 )
					iKeyPressed = ev.getKey();
				if ( iKeyPressed == 192 )
					iKeyPressed = -1;
				return;
			}
			iKeyPressed = ev.getKey();
			boolean bChange = false;


			if ( iKeyPressed == 27 ) //esc key
			{
				return;
			}

			// On key-up, only releasing shift (16) matters.
			if ( ev.getKeyState() != 1 ) //key up
			{
				switch (iKeyPressed)
			{
					case 16:
					{
						bShiftPressed = false;
					}break;
			}
				return;
			}


			if ( iKeyPressed == 16 )
				bShiftPressed = true;

			if ( theAnswer == null )
				theAnswer = "";

			if ( theAnswer.length() < iMaxChars )
			{
				// Without shift, 32 is added to get lowercase, e.g. 65 becomes 'a' (97).
				if ( iKeyPressed >= 65 && iKeyPressed <= 90 )
				{
					bChange = true;
					if ( bShiftPressed )
					{
						theAnswer += (char) iKeyPressed;
					}
					else
						theAnswer += ( char )	(iKeyPressed+32);
				}

				if ( iKeyPressed >= 48 && iKeyPressed <= 57 )
				{
					theAnswer+=(char)iKeyPressed;
				}

				// Numpad codes are appended as numbers through string concatenation, e.g. 99
				// appends "3".
				if (iKeyPressed>=96 && iKeyPressed<=105)
				{
					theAnswer+=iKeyPressed-96;
				}

				switch (iKeyPressed)
			{
					// Key 192 cancels: theAnswer becomes null before delete().
					case 192:
					{
						theAnswer = null;
						delete();
					}break;

					case 8://backspace
					{
						if ( theAnswer.length() > 0 )
							theAnswer = theAnswer.substring ( 0,theAnswer.length()-1 );
					}break;
					case 13://enter
					{
						delete();
					}break;
					case 32:
					{
						theAnswer+= " ";
					}break;
			}
			}
			else
			{
				// At the length limit only cancel, backspace and enter work; backspace on an empty
				// answer throws and is caught here.
				switch (iKeyPressed)
			{
					case 192:
					{
						theAnswer = null;
						delete();
					}break;
					case 8:
					{
						theAnswer = theAnswer.substring ( 0,theAnswer.length()-1 );
					}break;
					case 13:
					{
						delete();
					}break;
			}
			}
		}
		catch ( Exception e )
		{
		    e.printStackTrace();
		}
	}

	public void drawAnswer()
	{
		try
		{
			if ( theAnswer == null )
				theAnswer = "";
			// The answer is drawn as "-text_" in a strip at the bottom of the box; h is only set
			// by render state 0.
			WTBitmap temp = font.RenderText ( "-" + theAnswer + "_",null,w-4,font.fontSize );
			temp.unsetColorKey();
			mdBox.theBitmap.copyRect ( temp,0,0,0,w-4,font.fontSize,2,h-(font.fontSize+4),w-4,font.fontSize );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

	}

	public void onRenderEvent (WTEvent ev)
	{
		try
		{
			switch (state)
			{
			case 0:
			{
				// The question's wrapped height plus three font lines leaves room for the answer
				// strip.
				h = font.getTextHeight ( question,w ) + font.fontSize*3;
				mdBox.addToGameCam ( Wt.createBlankBitmap(w, h));
				mdBox.theBitmap.setColor(0, 0, 255);
				WTBitmap temp = font.RenderText ( question,null,w-4,h-4 );
				temp.unsetColorKey();
				mdBox.theBitmap.copyRect ( temp,0,0,0,w-4,h-4,2,2,w-4,h-4 );
				if ( !bOneChance )
					drawAnswer();
				mdBox.calcSizes();
				mdBox.setPosition( x,y,false,true );
				state++;
			}break;
			case 1:
			{
				//waiting...
				state++;
			}break;
			case 2:
			{
				//drawengine
				state++;
				drawAnswer();
			}break;
			case 3:
			{
				//do engine
				if ( mouseMoved );
				if ( leftClick )
					statics.parent.Camera.CheckBuyNow ( mouseX, mouseY,leftClick);
				if ( rightClick );
				// In one-chance mode the pending key is appended as a char and the box closes;
				// otherwise the answer is redrawn.
				if ( iKeyPressed > 0 )
				{
					if ( bOneChance )
					{
						theAnswer += ""+(char)iKeyPressed;
						delete();
					}
					else
						drawAnswer();
				}

			}break;
		}
		}
		catch ( Exception e )
{
			e.printStackTrace();
		}

		// Input flags are cleared after every frame so each event is handled once.
		mouseMoved = false;
		rightClick = false;
		leftClick = false;
		iKeyPressed = -1;
	}

	public void onMouseEvent (WTEvent ev)
	{
		switch (ev.getType())
		{
		case 2:
		{
			mouseX = ev.getX();
			mouseY = ev.getY();
			mouseMoved = true;
		}
		break;//move
		case 6:
		{
			leftClick = true;
			// Sends "mouse1" straight to the callback and sets retType to -1, so answer() inside
			// delete() sends nothing more.
			if ( bOneChance )
			if ( bMouseAsChar )
			{
				callback.Input ( "mouse1" );
				theAnswer = null;
				retType = -1;
				delete();
			}
		}
		break;//left
		case 9:
		{
			rightClick = true;
			Wt.focus();
			if ( bOneChance )
			if ( bMouseAsChar )
			{
				callback.Input ( "mouse2" );
				theAnswer = null;
				retType = -1;
				delete();
			}
		}
		break;//right
		case 12:
		{
			Wt.focus();
			if ( bOneChance )
			if ( bMouseAsChar )
			{
				callback.Input ( "mouse3" );
				theAnswer = null;
				retType = -1;
				delete();
			}
		}
		break;
		case 3:
		{

		}
		break;//left up
		}
	}
	public void delete()
	{
// answer() must run first, while callback is still set; the fields are nulled after the handlers
// are handed back.
answer();

Wt.setOnRenderEvent(nextIO);
Wt.setOnKeyboardEvent(nextIO);
Wt.setOnMouseEvent(nextIO);
Wt = null;
font = null;
callback = null;
nextIO = null;
	
mdBox.deleteFromGameCam();
mdBox = null;		
	
	}
}
