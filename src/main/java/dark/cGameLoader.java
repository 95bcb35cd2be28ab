/*
 * Runs startup as a chain of render events, one state step per frame. The constructor takes the
 * driver callbacks from Main.mref and makes the stage and camera. The steps then show a loading
 * text and bar, queue class names, load one class per frame, probe the file read mode, create the
 * game and its TWTIO, and finally hand every callback to statics.io and remove the loading drops.
 * The order matters: initIO needs statics.io from makeIO. onLoadComplete sets statics.READ_TYPE,
 * which assetManager later passes when creating bitmaps.
 */
package dark;

import java.util.Vector;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTCamera;
import wildtangent.webdriver.WTConstants;
import wildtangent.webdriver.WTDrop;
import wildtangent.webdriver.WTEvent;
import wildtangent.webdriver.WTEventCallback;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTOnLoadEvent;
import wildtangent.webdriver.WTStage;

public class cGameLoader implements WTEventCallback, WTConstants, WTOnLoadEvent
{

    private WT Wt;
    private WTStage Stage;
    private WTCamera cam;
    private WTDrop theDrop;
    private WTDrop barDrop;
    private WTBitmap theBitmap;
    private WTBitmap barBitmap;
    private int state;
    /**
     * Frames for a full bar: width is currender/numrenders of 640 pixels, so frame 20 gives 312.
     */
    private float numrenders = 41.0f;
    private float currender = 0.0f;

    private Main mainref;

    private Vector classesToLoad;
    boolean alreadyLoaded = false;

    private String loadClasses()
    {
        String tmp;

        if (this.classesToLoad.isEmpty()) return (null);

        tmp = (String) this.classesToLoad.elementAt(0);
        try
        {
            this.classesToLoad.removeElementAt(0);
            Class.forName(tmp);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return (tmp);

    }


  public void onExceptionEvent(WTEvent evt)
  {
  }
  public void onLoadComplete(WTObject theFile)
  {
    // An error number above 0 or an invalid object selects read mode 0, otherwise mode 2. An
    // exception also falls back to 0.
    if(!alreadyLoaded)
    {
     try
     {
      if( (theFile.getErrorNumber() > 0) || !theFile.isValid())
      { statics.READ_TYPE = 0;
        Wt.outDebugString("Using read mode 0");
      }
      else {
        statics.READ_TYPE = 2;
        Wt.outDebugString("Using read mode 2");
        }
     }catch(Exception e) {  e.printStackTrace(); statics.READ_TYPE = 0; }
    }
    }

    public cGameLoader()
    {
        try
        {
            // Main.mref and its Wt must already be set, or the exception below leaves the loader
            // without a stage.
            this.mainref	= Main.mref;
            this.Wt = this.mainref.Wt;

            // All four callbacks point here until initIO in state 6; the mouse and keyboard
            // handlers ignore input until then.
            this.Wt.setOnRenderEvent(this);
            this.Wt.setOnExceptionEvent(this);
            Wt.setOnMouseEvent(this);
            Wt.setOnKeyboardEvent(this);

            this.Stage = this.Wt.createStage();
            this.cam = this.Stage.createCamera();

            this.state = 0;

            this.classesToLoad = new Vector(10);
            alreadyLoaded = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initIO()
    {
            // Must run after makeIO, since statics.io is created there.
            this.Wt.setOnKeyboardEvent(statics.io);
            this.Wt.setNotifyKeyboardEvent(true);

            this.Wt.setOnMouseEvent(statics.io);
            this.Wt.setNotifyMouseEvent(1);

            this.Wt.setOnRenderEvent(statics.io);
            this.Wt.setOnExceptionEvent(statics.io);

            this.Wt.setErrorHandling(0);

    }


    public void onKeyboardEvent(WTEvent Event)
    {
    }

    private void QueueClass(String val)
    {
        this.classesToLoad.addElement(val);
    }

    private void outText(String theText)
    {
        // The text background is the colour-keyed magenta set in state 0, so only the glyphs show
        // over the scene.
        theBitmap.setColor(255,0,255);
        theBitmap.drawText(1,1,theText);
    }
    
    public void onRenderEvent(WTEvent Event)
    {
        try
        {
        	// From the third frame on, Main's elapsedTime grows by getInterval()/1000 each frame;
        	// an interval of 33 adds 0.033.
        	if(currender > 1) Main.mref.elapsedTime += Event.getInterval()/1000f; 
        	currender++;	
            switch(state)
            {
                case 0:
                  System.out.println("showing");
                  try
                  {
                      Main.host.eval("show()");
                  }
                  catch (Exception e)
                  {
                      e.printStackTrace();
                  }
                    System.out.println("creating text stuff");
                    this.theBitmap = this.Wt.createBlankBitmap(320,40);
                    this.theBitmap.setTextHeight(8);
                    this.theBitmap.setTextBkColor(255,0,255);
                    this.theBitmap.setTextColor(255,255,255);
                    this.theBitmap.setColorKey(255,0,255);
                    this.outText("Loading classes");
                    this.theDrop  = this.cam.addDrop(this.theBitmap, true);
                    this.barBitmap = this.Wt.createBlankBitmap(16,16);
                    this.barBitmap.setColor(0,0,255);
                    this.barDrop = this.cam.addDrop(this.barBitmap, true);
                    this.barDrop.setPosition(0,0);

                    // The text drop is brought in front of the bar added after it.
                    this.theDrop.bringToFront();
                    this.state ++;
                break;
                case 1:
                    // Names are loaded one per frame in state 2 in this order, so the list length
                    // sets how many frames loading takes.
                    this.QueueClass("util.XYZ_Vector");
                    this.QueueClass("dark.statics");
                    this.QueueClass("dark.trig");
                    this.QueueClass("dark.MathMethods");
                    this.QueueClass("dark.assetManager");
                    this.QueueClass("util.MATRIX4x3");
                    this.QueueClass("util.VEC3D");
                    this.QueueClass("dark.object");
                    this.QueueClass("dark.camControl");
                    this.QueueClass("terrain.TMAPPATCH");
                    this.QueueClass("terrain.TMAPOBJECT");
                    this.QueueClass("terrain.scape");
                    this.QueueClass("util.DataStorage");
                    this.QueueClass("dark.cSoundManager");
                    this.QueueClass("pStats.cStatsManager");
                    this.QueueClass("dark.TLOADMETER");
                    this.QueueClass("dark.linkList");
                    this.QueueClass("dark.game");
                    this.QueueClass("dark.TWTIO");
                    this.QueueClass("dark.Script");
                    this.QueueClass("dark.rect");
                    this.QueueClass("dark.TMOBILEDROP");
                    this.QueueClass("dark.cCLT");
                    this.QueueClass("menu.cButton");
                    this.QueueClass("menu.cMenu");
                    this.QueueClass("menu.MenuMain");

                    this.QueueClass("terrain.TMAPDEF");

                    this.QueueClass("dark.player");
                    this.QueueClass("dark.hud");
                    this.QueueClass("rbay.cRBay");

                    this.QueueClass("dark.commonAssets");
                    this.QueueClass("dark.Item");
                    this.QueueClass("dark.I_Shield");
                    this.QueueClass("dark.itemInfo");
                    this.QueueClass("dark.fx_TSCREENFADE");

                    this.state++;
                break;
                case 2:
                    String tmp = this.loadClasses();
                    // The frame that finds the queue empty only moves on and loads nothing.
                    if(tmp == null)
                    {
                        this.state++;
                        this.outText("Type2 testing...");
                    }
                    else
                    {
                        this.outText("Loaded class " + tmp);
                    }
                break;
                case 3:
                // testRead sets the read mode before makeGame, so the game's bitmaps get the
                // chosen mode.
                this.testRead();
                this.state++;
                break;
                case 4:
                this.makeGame();
                this.outText("Create IO");
                this.state++;
                break;
                case 5:
                this.makeIO();
                this.outText("Initializing Dark Orbit");
                this.state++;
                break;
                case 6:
                this.initIO();

                //destroy the load meter
                this.cam.removeDrop(this.theDrop);
                // Each drop is detached and its bitmap destroyed; the null references stop the bar
                // and text updates after the switch.
                this.theDrop.detach();
                this.theBitmap.destroy();
                this.theDrop = null;
                this.theBitmap = null;
                this.barDrop.detach();
                this.barBitmap.destroy();
                this.barDrop = null;
                this.barBitmap = null;
                this.state++;
                break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Runs after the switch every frame, even after a caught exception, so the bar keeps
        // growing as currender rises.
        if(this.barDrop != null)
        {
         this.barDrop.setSize((int)((this.currender/this.numrenders)*640),14);
         this.barDrop.setPosition(0,0);
         this.barDrop.bringToFront();
        }
        if(this.theDrop != null)
        {
         this.theDrop.bringToFront();
        }
    }


    public void onMouseEvent(WTEvent Event)
    {
    }

    private void testRead()
    {
      try
      {
        // Reads with mode 2 and registers this object for the load callback. If the object already
        // shows an error, mode 0 is set here and again in onLoadComplete.
        WTObject readObject = this.Wt.readFile("bayconfig.wdat", 2);
        readObject.setOnLoad(this);
        if( (readObject.getErrorNumber() > 0) || !readObject.isValid())
        {
            statics.READ_TYPE = 0;
            Wt.outDebugString("Using read mode 0");
            //report the failed read right away
            this.onLoadComplete(readObject); 
        }
      outText("Create Game");
      }catch(Exception e){e.printStackTrace();} 
    }

    private void makeIO()
    {
        // Built with the Main reference; initIO installs it as the handler in state 6.
        statics.io = new TWTIO(mainref);
    }

    private void makeGame()
    {
        // The trig tables are built before the game object is created.
        trig.makeTables();
        statics.bLowBandwidth = Main.bLowBandwidth;
        statics.bSOUNDSUPPORT = Main.bSOUNDSUPPORT; //carry over the system sound flag into statics
        // The game gets the constructor's stage and camera and goes into statics.parent, which
        // cConfirmBox uses for SetCursorPos and CheckBuyNow.
        statics.parent = new game(this.Wt, this.Stage, this.cam);

    }
}
