/*
 * Shows a loading screen made of layered drops: a backdrop picture, a progress bar that widens
 * with a percentage, lines of status text, a prompt that slides into place and an optional dot
 * that moves along a line as loading advances. initialize makes the backdrop and requests its
 * picture; onLoadComplete copies the picture in once it arrives. update must be called repeatedly:
 * the first call builds the bar, later calls apply the percentage stored by setDone, and every
 * call restacks the drops and moves the prompt. The bVisible flag is kept so that drops made later
 * start with the same visibility, and delete removes every drop.
 */
package dark;

import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTCamera;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTOnLoadEvent;

/*
 * The loading meter.
 * Also does a whole bunch of stupid other things.
 */
public class TLOADMETER implements WTOnLoadEvent {
    /**
     * Percentage currently drawn; update compares it with fNewPercDone to decide whether the bar
     * must be resized.
     */
    private float         fPercDone;
    /**
     * Percentage stored by setDone; it is only applied on the next call to update.
     */
    private float         fNewPercDone;

    private TMOBILEDROP   loadbar;
    private TMOBILEDROP   loadtext;
    private TMOBILEDROP   backdrop;
    private TMOBILEDROP   textdrop;
    private TMOBILEDROP   prompt;
    private TMOBILEDROP   theDot;
    private TMOBILEDROP   blackBar;

    /**
     * False until the first update builds the bar, so that work happens only once.
     */
    private boolean       bLoaded;
    /**
     * Last value given to setVisible; drops created afterwards copy it.
     */
    private boolean       bVisible;

    /**
     * Set by addDot; only then does update move theDot.
     */
    private boolean       bDot;

    private int           xPos, yPos;             // screen positions
    /**
     * End points of the dot's path, read as x1,y1 to x2,y2.
     */
    private rect          dotCoords;

    private int           barWidth;
    private int           bartype;

    public static final int BARTYPE_BOTTOM  = 0,
                            BARTYPE_TOP     = 1;

    private WTBitmap        bdpic;


    /* Assume entire load horizontal */
    public void SetLoadingText( String st ) {
        if( st == null )
            return;

        // The 640x14 text strip is made on the first call only; later calls draw onto the same
        // bitmap.
        if( loadtext.theDrop == null ) {
            loadtext.addToGameCam( statics.parent.Wt.createBlankBitmap( 640, 14 ) );
            loadtext.theBitmap.setColor( 255, 0, 255 );
            // Magenta is the colour key, so the unpainted parts of the strip show what lies
            // behind.
            loadtext.theBitmap.setColorKey( 255, 0, 255 );
            loadtext.theBitmap.setTextBkColor( 255, 0, 255 );
            loadtext.theBitmap.setTextColor( 255, 255, 255 );
            loadtext.theBitmap.setTextHeight(8);
            // Example for an 800x600 screen, bottom type: x = (800-640)/2 = 80 and y = 600-(14+60)
            // = 526, the bottom row of the centred 640x480 area, where the bar also sits.
            if( bartype == BARTYPE_BOTTOM )
                loadtext.setPosition( (statics.screenX - 640) / 2, statics.screenY - (14 + (statics.screenY - 480)/2) );
            else
                loadtext.setPosition( (statics.screenX - 640) / 2, (statics.screenY - 480)/2 );
        }

        // The magenta colour call is repeated before every string, not only when the strip is
        // first made.
        loadtext.theBitmap.setColor( 255, 0, 255 );
        loadtext.theBitmap.drawText( 10, 0, st );
    }
    

    public void initialize( WTCamera camera ) {
        // Defaults the stored position to (10, 240).
        initialize( camera, 10, 240 );
    }

    public void initialize( WTCamera camera, int xPos, int yPos ) {
        // Defaults the backdrop picture to the splash image.
        initialize( camera, xPos, yPos, "art/menu/dosplash.wjp" );
    }
    
    public void initialize( WTCamera camera, int xPos, int yPos, String dosbdpicname ) {
        // The camera is only tested for null; the drops themselves go to the shared game camera
        // through TMOBILEDROP.
        if( camera == null )
            return;

        // The backdrop covers the whole screen; the picture is copied in later by onLoadComplete.
        backdrop.addToGameCam( statics.parent.Wt.createBlankBitmap( statics.screenX, statics.screenY ) );

        if( dosbdpicname != null ) {
            // The picture loads asynchronously, so its name and this listener are set to catch the
            // finished load.
            bdpic = statics.parent.Wt.createBitmap( dosbdpicname, statics.READ_TYPE );
            ((WTObject) bdpic).setName( "bdpic" );
            ((WTObject) bdpic).setOnLoad( this );
        }
        // Kept hidden here; the first update applies bVisible to it.
        backdrop.theDrop.setVisible( false );
        
        this.xPos = xPos;
        this.yPos = yPos;
    }

    /*
     * Implementation of WTOnLoadEvent interface
     */
    public void onLoadComplete( WTObject loadedObject ) {
        // Other loaded objects are ignored; only the object named bdpic is handled.
        if( loadedObject.getName().equalsIgnoreCase( "bdpic" ) ) {
            // Copies a 640x480 area centred on the screen; at 800x600 it lands at (80, 60),
            // leaving the margins blank.
            backdrop.theBitmap.copyRect( bdpic, 0,0,0, 640, 480, (statics.screenX / 2) - 320, (statics.screenY / 2) - 240, 640, 480 );
            
            backdrop.setPosition( 0, 0 );
        }
    }



    /**
     * All seven drops start empty; their bitmaps are only added by the methods that first need
     * them.
     */
    public TLOADMETER( int bartype ) {
        this.bartype = bartype;
        
        loadbar  = new TMOBILEDROP();
        loadtext = new TMOBILEDROP();
        backdrop = new TMOBILEDROP();
        textdrop = new TMOBILEDROP();
        theDot = new TMOBILEDROP();
        
        prompt   = new TMOBILEDROP();

        blackBar = new TMOBILEDROP();
        
        // Drops are visible by default until setVisible says otherwise.
        bVisible = true;
    }

    public void destroyLoadScreen() {
        delete();
    }

    public void addPrompt( String st, int x, int y ) {
        TFONT       font;
        WTBitmap    textbits;
        int         width;
        int         height;

        if( st == null )
            return;

        // Removes any previous prompt so each call replaces it.
        prompt.deleteFromGameCam();

        // Fall back to the medium font if the blues font is unavailable
        try {
            font = statics.parent.common.fntBlues[0];
        }
        catch( Exception ex ) {
            font = statics.parent.common.fntMedium;
        }

        width = 640;
        // Text is wrapped to 640 pixels and the bitmap is made just tall enough to hold it.
        height = font.getTextHeight( st, width, true );

        textbits = font.RenderText( st, null, width, height );

        prompt.addToGameCam( textbits );
        prompt.theDrop.bringToFront();

        // Starts centred on (x, y) and held inside the screen, then slides to the top-left of the
        // centred 640x480 area over 2.0 time units; prompt.update in update moves it.
        prompt.setPosition( x, y, true, true );

        prompt.theDrop.setVisible( bVisible );

        prompt.slideTo( (statics.screenX - 640) / 2, (statics.screenY - 480) / 2, 2.0f );
    }

    public void setVisible( boolean visible ) {
        
        try {
            // Stored first so drops created after this call use the same value.
            bVisible = visible;
            
            if( loadbar.theDrop != null )
                loadbar.theDrop.setVisible( visible );
            if( backdrop.theDrop != null )
                backdrop.theDrop.setVisible( visible );
            if( textdrop.theDrop != null )
                textdrop.theDrop.setVisible( visible );
            if( prompt.theDrop != null )
                prompt.theDrop.setVisible( visible );
            if( theDot.theDrop != null )
                theDot.theDrop.setVisible( visible );
            if( loadtext.theDrop != null )
                loadtext.theDrop.setVisible( visible );
            if( blackBar.theDrop != null )
                blackBar.theDrop.setVisible( visible );
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
    }

    public void update() {

        try {
            if( !bLoaded ) {
                // Set at once so the build below is not repeated even if it throws partway.
                bLoaded = true;

                loadbar.addToGameCam( statics.parent.Wt.createBlankBitmap( 16, 16 ) );
                loadbar.theBitmap.setColor( 0, 0, 255 );
                loadbar.calcSizes();

                if( bartype == BARTYPE_BOTTOM )
                    loadbar.setPosition( (statics.screenX - 640) / 2, statics.screenY - (14 + (statics.screenY - 480)/2) );
                else {
                    // The top bar starts at y = 0; the next percentage change moves it to the top
                    // of the centred area, where the black strip is.
                    loadbar.setPosition( (statics.screenX - 640) / 2, 0f );

                    blackBar.addToGameCam( statics.parent.Wt.createBlankBitmap( 16, 16 ) );
                    blackBar.calcSizes();
                    // A 640x14 strip behind the top bar, sized to the bar's full width.
                    blackBar.setSize( 640, 14 );

                    blackBar.setPosition( (statics.screenX - 640) / 2, (statics.screenY - 480) / 2 );
                }
                setVisible( bVisible );

                backdrop.theDrop.bringToFront();
                setPosition( xPos, yPos );
                fPercDone = 0;
            }
            else if( fNewPercDone != fPercDone && fNewPercDone <= 100 ) {
                fPercDone = fNewPercDone;

                // Example: 37.5 percent gives 640 * 37.5 * 0.01 = 240 pixels.
                barWidth = (int)(640 * fPercDone * 0.01f);

                loadbar.setSize( barWidth, 14 );
                if( bartype == BARTYPE_BOTTOM )
                    loadbar.setPosition( (statics.screenX - 640) / 2, statics.screenY - (14 + (statics.screenY - 480)/2) );
                else
                    loadbar.setPosition( (statics.screenX - 640) / 2, (statics.screenY - 480) / 2 );
                
                // Interpolates the dot along its path; with x1 = 100, x2 = 300 and 50 percent, x =
                // 200 * 0.5 + 100 = 200.
                if( bDot )
                    theDot.setPosition( (dotCoords.x2 - dotCoords.x1) * fPercDone * 0.01f + dotCoords.x1, (dotCoords.y2 - dotCoords.y1) * fPercDone * 0.01f + dotCoords.y1, true );
            }
            // Restacks every frame in a fixed order; each later bringToFront puts its drop ahead
            // of the earlier ones, so the loading text ends in front.
            if( backdrop.theDrop != null )
                backdrop.theDrop.bringToFront();
            if( theDot.theDrop != null )
                theDot.theDrop.bringToFront();
            if( textdrop.theDrop != null )
                textdrop.theDrop.bringToFront();
            if( prompt.theDrop != null )
                prompt.theDrop.bringToFront();
            if( blackBar.theDrop != null )
                blackBar.theDrop.bringToFront();
            if( loadbar.theDrop != null )
                loadbar.theDrop.bringToFront();
            if( loadtext.theDrop != null )
                loadtext.theDrop.bringToFront();
            
            prompt.update();
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Only records the coordinates; no drop is moved here.
     */
    public void setPosition( int xPos, int yPos ) {
        this.xPos = xPos;
        this.yPos = yPos;
    }

    /**
     * Affects just the bar, its text and the black strip, and leaves bVisible unchanged.
     */
    public void showBar( boolean visible ) {

        try {
            
            if( loadbar.theDrop != null )
                loadbar.theDrop.setVisible( visible );
            if( loadtext.theDrop != null )
                loadtext.theDrop.setVisible( visible );
            if( blackBar.theDrop != null )
                blackBar.theDrop.setVisible( visible );
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the value only; see update for when it is drawn.
     */
    public void setDone( float done ) {
        fNewPercDone = done;
    }

    public void delete() {
        
        try {
            
            // deleteFromGameCam checks for null, so drops that were never added are passed over.
            loadbar.deleteFromGameCam();
            loadtext.deleteFromGameCam();
            backdrop.deleteFromGameCam();
            textdrop.deleteFromGameCam();
            theDot.deleteFromGameCam();
            
            prompt.deleteFromGameCam();

            blackBar.deleteFromGameCam();
            
            System.gc();
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
    }

    public void drawText( String st, int x, int y, int width ) {
        WTBitmap bits;
        int      height;

        if( st == null )
            return;

        // Always uses the medium font, unlike addPrompt.
        TFONT altFont = statics.parent.common.fntMedium;

        height = altFont.getTextHeight( st, width, true );
        bits = altFont.RenderText( st, null, width, height );

        // A 640x480 canvas made once; later calls draw more text onto it at their own (x, y).
        if( textdrop.theBitmap == null ) {
            textdrop.addToGameCam( statics.parent.Wt.createBlankBitmap( 640, 480 ) );
            textdrop.calcSizes();
            textdrop.theBitmap.setColor( 255, 0, 255 );
        }

        // x and y are inside the canvas, which is aligned to the centred 640x480 area below.
        textdrop.theBitmap.copyRect( bits, 0, 0, 0, width, height, x, y, width, height );

        textdrop.setPosition( (statics.screenX - 640) / 2, (statics.screenY - 480) / 2 );
        textdrop.theDrop.bringToFront();
        textdrop.theDrop.setVisible( bVisible );
    }

    public void addDot( int x, int y, int w, int h ) {

        // Turns on the dot movement in update.
        bDot = true;

        dotCoords = new rect( x, y, w, h );
        theDot.addToGameCam( statics.parent.Wt.createBlankBitmap( 8, 8 ) );
        theDot.theBitmap.setColor( 250, 20, 75 );
        // Blocks until the 8x8 bitmap has loaded so its size is known.
        theDot.calcSizes();
    }
}
