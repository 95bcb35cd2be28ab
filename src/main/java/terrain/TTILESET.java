package terrain;

import dark.statics;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTModel;

/*******************************************************************************************************************
Summary:
        This class describes a set of WildTangent bitmap sheets holding terrain brush tiles.
Module:
        Terrain
Constructors:
        TTILESET - Initializes empty tilesets.
Public Fields:
        sheets - A set of tile texture maps.
        numSheets - The number of sheets in use; the last one is the one being filled.
        nextTile - The index of the slot in the sheet thats being filled.
        tileData - The root node of the tile brush data.
        hiddenTexture - The texture used with tile 'holes'
        name - The 'name' of the TTILESET object.
*******************************************************************************************************************/
public class TTILESET {
    /**
     * Filled but not owned here: cleanBitmaps destroys whatever entries are non-null, and delete
     * calls it after the sheets.
     */
    public WTBitmap[] a_Images;
    public WT pWt;
    public WTBitmap sheets[];   //The texture sheets used to stretch across brushes.
    public WTBitmap hiddenTexture;   //The texture used with tile 'holes'
    public TTILENODE tileData;   //The root node of the tile brush data.
    public int refCount;   //Reserved.
    public int brushCount;   //The number of brushes requested by the terrain.
    public int nextTile;   //The index of the slot in the sheet thats being filled.
    public int numSheets;   //The number of sheets in use.
    public int slotCount;  // The number of slots in each row of a sheet.
    public int iBitmapSize;      //The size (width and height) in pixels of each texture sheet.
    public int iTileSize;     //The size (width and height) in pixels of the individual tiles.
    public int iMaxSheets;   //The maximum number of texture sheets.
	private float txl;
    public String name; //The 'name' of the TTILESET object.
    public TTILESET(WT pWt, String name, int brushCount) {
        /*****************************************************************************************************************
	Summary:
        This constructor initializes empty tilesets.  
	Parameters:
        pWt - the live engine
        brushCount - the number of 'brushes' requested by the terrain
        name - the name of the TTILESET
	Returns:
	Notes:
        Only the first sheet is created here; further sheets are created by CheckSheets.
	*****************************************************************************************************************/
        this.pWt = pWt;
        this.name = name;
        refCount = 0;
        this.brushCount = brushCount;
        tileData = new TTILENODE(this.brushCount);

        // Throwaway plane that gets each new bitmap set as its texture, then is dropped at the end
        // of the constructor.
        WTModel model = this.pWt.createPlane(1.0f, 1.0f);
        // 8 slots of 64 pixels span the 512-pixel sheet, so one sheet holds 8*8 = 64 tiles before
        // CheckSheets moves to a new one.
        slotCount=8;
        iBitmapSize = 512;
        iTileSize = statics.bLowBandwidth ? 32 : 64;
        iMaxSheets=64;
        sheets = new WTBitmap[iMaxSheets];
        // Runs once, so only sheets[0] exists after construction.
        for (int i = 0; i >= 0; i--) {
            sheets[i] = pWt.createBlankBitmap(iBitmapSize, iBitmapSize);
            // fill with an obvious placeholder color
            sheets[i].setColor(100, 0, 20);
            // Magenta (255,0,255) is the transparent key, matching the colour the hidden texture
            // is filled with.
            sheets[i].setColorKey(255, 0, 255);
            model.setTexture(sheets[i]);
        }
        // A small sheet filled entirely with the key colour, so tile holes render fully
        // transparent.
        hiddenTexture = pWt.createBlankBitmap(16, 16);
        hiddenTexture.setColor(255, 0, 255);
        hiddenTexture.setColorKey(255, 0, 255);
        model.setTexture(hiddenTexture);
        model = null;
        nextTile = 0;
        // Starts at one because sheets[0] was just created; AddTile writes into sheets[numSheets -
        // 1].
        numSheets= 1;
        a_Images = new WTBitmap[this.brushCount];
    }

    /*******************************************************************************************************************
    Summary:
        Copies a tile bitmap into the next free slot of the current sheet and records the sheet, slot and texture
         coordinates in the node.
    Parameters:
    Returns:
    Notes:
    *******************************************************************************************************************/
    public void AddTile(TTILENODE tileNode, WTBitmap bitmap) {                       // add a tiledef, at next empty spot

        // set info
        tileNode.tileRef = new TTILEDEF();
        // Stored as bytes, so sheet and slot indices above 127 wrap to negative values.
        tileNode.tileRef.sheetIdx = (byte) (numSheets - 1);
        tileNode.tileRef.slotIdx = (byte) nextTile;
        // Size of one texel in texture coordinates, for example 1/512.
        txl = 1.0f / iBitmapSize;
        // Starts half a texel inside the slot so sampling stays off the neighbouring tile. For
        // slot 9 with 64-pixel tiles: column 1, u0 = (64 + .5)/512.
        tileNode.tileRef.u0 = (nextTile % slotCount * iTileSize + .5f) * txl;
        // Spans tileSize - 1 texels, ending half a texel before the slot edge.
        tileNode.tileRef.u1 = tileNode.tileRef.u0 + (iTileSize - 1) * txl;
        // Row is nextTile / slotCount; slot 9 gives row 1, so v0 = (64 + .5)/512.
        tileNode.tileRef.v0 = (nextTile / slotCount * iTileSize + .5f) * txl;
        tileNode.tileRef.v1 = tileNode.tileRef.v0 + (iTileSize - 1) * txl;
        // move in info
        sheets[numSheets - 1].copyRect(bitmap, 0, -1, -1, -1, -1, nextTile % slotCount * iTileSize,
                nextTile / slotCount * iTileSize, iTileSize, iTileSize);
        // Must be followed by CheckSheets before the next AddTile: nothing here stops at
        // slotCount*slotCount.
        nextTile++;

    }
	
    /**
     * Moves to the next sheet once the current one holds slotCount*slotCount tiles. Returns a
     * progress string when a sheet is created and null otherwise.
     */
    public String CheckSheets() {

		   String szErrorString = null, szTempErrorString = null;
		   if ((nextTile == (slotCount*slotCount)))
		    {
		        // allocate more memory, since our current sheet is full
		        if (sheets[numSheets] == null) {
		            szTempErrorString = "Scanning terrain features...";
		            szErrorString = szTempErrorString + (numSheets + 1);
		            pWt.outDebugString("Making new sheet");
		            sheets[numSheets] = pWt.createBlankBitmap(iBitmapSize, iBitmapSize);
		            sheets[numSheets].setColor(100, 50, 80);
		            sheets[numSheets].setColorKey(255, 0, 255);
		        }

		        numSheets++;
		        nextTile = 0;
		    }
		return szErrorString;
    }

    public void delete() {
        int i;
        // Cleared first; the destroy calls below go through the bitmaps themselves.
        pWt = null;

        // Only the numSheets sheets in use are destroyed.
        for (i = numSheets - 1; i >= 0; i--)
            sheets[i].destroy();
        cleanBitmaps();
        sheets = null;
    }

    public void cleanBitmaps() {
        int i;
        if (a_Images != null) {
            for (i = a_Images.length - 1; i >= 0; i--) {
                if (a_Images[i] != null) a_Images[i].destroy();
            }

        }
        a_Images = null;

    }
}
