/*
 * Draws and updates the in-game heads-up display as WildTangent bitmaps and drops, most of them
 * placed in a strip 128 pixels tall at the bottom of the window. The constructor loads the frame
 * art, bar canvases, resource counters, weapon highlights, minimap layers and the sliding message
 * pane. setHudDisplays must run next, because it builds the hot rectangles that the weapon icon
 * methods, getHotRect and hitTest index. Bars and counters redraw only when their value or drawn
 * width changes, unless a redraw is forced. The minimap keeps a packed bit array of explored
 * pixels: exposeMapArea sets bits, getMapBits and setMapBits save and restore them, and the fog
 * bitmap shows the map only where bits are set. Text passed to out is cut into pages and queued,
 * then advanceText, outMsg and update slide the pane in and out.
 */
package dark;

import java.util.Vector;

import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTDrop;
import wildtangent.webdriver.WTObject;


/**
 * One instance owns every drop it adds to the camera. Most methods reach the window, camera and
 * ship through statics.parent, so that object must be set up before use.
 */
public class hud
{
    final static String   VERSION_HEADER = "Dark Orbit 1.8.27.1";

    /**
     * Static, so all instances share it. Each construction reloads it from the script path
     * /Sounds/Player/messageBeep, and updateRemainingCounter plays it on every counter redraw.
     */
    protected static String             sMessageBeepSound;
    private String                  sText;
    /**
     * Queue of text pages not yet shown: out appends pages, advanceText takes the head and
     * clearText empties it.
     */
    private Vector              vRemainingMessages;
    /**
     * Sliding pane that holds the border, page text and counter; outMsg rebuilds its bitmap and
     * drop for each page.
     */
    private TMOBILEDROP         mdpText;
    private WTBitmap                        bmpBorder;
    private TFONT                       tfMessageText;
    private int                         iPaneTop;
    private int                         iPaneLeft;
    private int                         iBorderWidth;
    /**
     * Text area position and size inside the 450 by 80 pane bitmap, read from the /HUD/Briefing
     * script settings. The counter row uses the 11 pixels just below this area.
     */
    private int                         iTextAreaTop;
    private int                         iTextAreaLeft;
    private int                         iTextAreaWidth;
    private int                         iTextAreaHeight;
    private int                         iBorderHeight;

    /**
     * True while a page is shown or sliding in. out uses it to choose between showing the first
     * page at once and only refreshing the counter.
     */
    private boolean                 bPaneDown;
    /**
     * Set when the pane starts sliding up; update deletes the pane once that slide has stopped.
     */
    private boolean                 bDeletePaneWhenStopped;

//=====================================================================================================================================

    private float                       oldSPercent;
    /**
     * Last clamped percentages drawn. They start at 0, which is below the 0.1 floor, so the first
     * set call always passes the change test.
     */
    private float                       oldEPercent;
    private float                       oldHPercent;
    /**
     * Last resource amounts drawn, after capping. The constructor sets them to -1 so that a first
     * call with 0 still renders.
     */
    private int                         oldResShip;
    private int                         oldResStored;


    /**
     * Red level of the blinking minimap player marker; update steps it by 5 between 100 and 255.
     */
    private int                         pulseColor;



    /**
     * Full minimap image for the current level; fog_bmp shows only the parts that have been
     * explored.
     */
    private WTBitmap                    map_bmp;




    private WTBitmap                    hull_bmp;
    private WTBitmap                    shield_bmp;
    private WTBitmap                    energy_bmp;
    private WTBitmap                    hull_full_bmp;
    private WTBitmap                    hull_empty_bmp;
    private WTBitmap                    shield_full_bmp;
    private WTBitmap                    shield_empty_bmp;
    private WTBitmap                    energy_full_bmp;
    private WTBitmap                    energy_empty_bmp;
    private WTBitmap                    ship_res_bmp;
    private WTBitmap                    blue_grad_bmp;
    private WTBitmap                    fog_bmp;
    private WTBitmap                    map_frame_bmp;
    private WTBitmap                    player_bmp;

    private WTBitmap                    highlight_bmp;

    private WTDrop                      hud_drop;
    private WTDrop                      hull_drop;
    private WTDrop                      shield_drop;
    private WTDrop                      energy_drop;
    private WTDrop                      ship_res_drop;
    private WTDrop                      fog_drop;
    private WTDrop                      map_frame_drop;
    private WTDrop                      player_drop;

    private WTBitmap []                 missile_text_bmp;
    private WTBitmap []                 missile_icon_bmp;
    private WTBitmap []                 weapon_icon_bmp;
    private WTBitmap                    on_ship_res_text_bmp;
    private WTBitmap                    in_store_res_text_bmp;

    /**
     * Five drops that share highlight_bmp: indexes 0 to 3 mark primary weapon slots and index 4
     * marks the selected secondary slot.
     */
    private WTDrop []                   highlight_drops;
    private WTDrop []                   missile_text_drop;
    private WTDrop []                   missile_icon_drop;
    private WTDrop []                   weapon_icon_drop;
    private WTDrop                      on_ship_res_text_drop;
    private WTDrop                      in_store_res_text_drop;


    /**
     * Art variant last applied for hull, shield and engine, 0 until setHudDisplays runs. The
     * shield and engine ids choose the bar length scale in setShield and setEnergy.
     */
    private int                 hullID;
    private int                 shieldID;
    private int                 engineID;

    /**
     * Last missile count drawn for each secondary slot. It starts at -1 so the first value always
     * renders.
     */
    private int []              sWeaponCount;
    /**
     * Item ids whose icons are currently built in each primary slot, with 0 meaning none. Compared
     * against the incoming weapons to decide whether an icon is rebuilt.
     */
    private int []              iCurrentPriIcons;
    private int []              iCurrentSecIcons;

    private TFONT               hudText;


    /**
     * Eleven rects stored as x, y, width and height, with y relative to the top of the 128-pixel
     * strip: 0 hull, 1 shield, 2 engine, 3 to 6 primary slots, 7 to 9 missile slots, 10 minimap.
     * They stay null until setHudDisplays sees a new hull id.
     */
    private rect []             hotRects;

    /**
     * 29 frame pieces: indexes 0 to 11 hold the hud_a art anchored to the left edge, and 12 to 28
     * hold the hud_b art anchored to the right edge.
     */
    private WTDrop []           hudTinyDrops;

    private WTDrop              hudsqbgdrp1;    // for missiles, secondary
    private WTDrop              hudsqbgdrp2;    // for primaries
    private WTDrop              hudsqbgdrp3;
    /**
     * Reused for all three background bitmaps, so after the constructor it holds only the last
     * one, 30 by 12.
     */
    private WTBitmap            hudsqbgbmp;


    private WTDrop              drpPaused;
    private WTDrop              drpMssg;
    private WTBitmap            bmpPaused;
    private WTBitmap            bmpMssg;

    /**
     * Explored-pixel flags for the 149 by 106 minimap, seven per byte: pixel (x, y) is bit
     * (y*149+x)%7 of byte (y*149+x)/7. Using only seven bits keeps every mask between 1 and 64, so
     * the > 0 test in setMapBits works on Java's signed byte.
     */
    private byte []             bt_minimap;
    private static final int    MAPW = 149;
    private static final int    MAPH = 106;

    /**
     * Level last passed to changeMap, except level 2, which returns before this field is set.
     */
    public int                  mapForLevel;

    private String              s_destroyed1;
    private String              s_destroyed2;
    private String              s_paused1;
    private String              s_paused2;
    private String              s_advtext1;
    private String              s_advtext2;
    private String              s_advtext3;
    
    
    private int f_widthOLDh = -1;                // always in pixels, takes into account when setHp, setShield, setEnergy
    private int f_widthOLDs = -1;
    private int f_widthOLDe = -1;


    /**
     * Brings the four primary slot icons in line with wpColl, which must hold at least four
     * entries; slots are walked from 3 down to 0. A slot whose item id matches iCurrentPriIcons
     * only has its icon and highlight repositioned. Otherwise the old icon is torn down, and
     * either a new icon is loaded or, when the hull has that slot but it is empty, a blank frame
     * is drawn. Needs hotRects from setHudDisplays.
     */
    public void setPrimaryWeaponIcons( Item [] wpColl )
    {
        // A null collection leaves every icon as it is.
        if (wpColl == null) {return;}

        // check for enabled
        for (int i=3; i >= 0; i--)
        {
            // An empty slot never takes this branch, so it is rebuilt on every call.
            if (wpColl[i] != null && (wpColl[i].itemId.id == iCurrentPriIcons[i]))      // same weapon primary
            {
                // Screen y is the window height minus 128 plus the rect's y. With a 600-pixel
                // window and hull 1, slot 0 lands at (196, 508).
                if (weapon_icon_drop[i] != null) weapon_icon_drop[i].setPosition( (int)hotRects[3+i].x1, statics.parent.Wt.getHeight()-128+(int)hotRects[3+i].y1 );

                // The highlight shows only while the item's enable flag is set; a disabled
                // highlight is parked at (-25, -25), its off-screen starting spot.
                highlight_drops[i].setVisible( wpColl[i].itemId.enable );

                if (wpColl[i].itemId.enable)
                {
                    highlight_drops[i].setPosition( (int)hotRects[3+i].x1, statics.parent.Wt.getHeight()-128+(int)hotRects[3+i].y1 );
                }
                else { highlight_drops[i].setPosition( -25, -25 ); }
            }
            else    // is different weapon here
            {
                if (weapon_icon_bmp[i] != null)
                {
                    // Sleeps in 20 ms steps until the old bitmap has finished loading before
                    // destroying it; a bitmap that never loads keeps this loop waiting.
                    while (!weapon_icon_bmp[i].isLoaded()) { statics.parent.Wt.sleep(20); }

                    // The drop is removed from the camera and detached before its bitmap is
                    // destroyed. Both slots are then nulled, so the checks below treat the slot as
                    // empty.
                    statics.parent.Camera.cam.removeDrop( weapon_icon_drop[i] );
                    weapon_icon_drop[i].detach();

                    weapon_icon_bmp[i].destroy();
                    weapon_icon_bmp[i] = null;

                    weapon_icon_drop[i] = null;
                }

                if (highlight_drops[i] != null)            // unload highlights
                {
                    highlight_drops[i].setVisible(false);
                    highlight_drops[i].setPosition( -25, -25 );
                }

                if (wpColl[i] != null)
                {
                    // If loading fails, the exception is printed and the slot bitmap stays null,
                    // so no drop is added for it below.
                    try             { weapon_icon_bmp[i] = statics.parent.Wt.createBitmap( wpColl[i].stats.s_icon, statics.READ_TYPE ); }
                    catch (Exception ex) { ex.printStackTrace(); }

                    if (wpColl[i].itemId.enable) {          highlight_drops[i].setPosition( (int)hotRects[3+i].x1, statics.parent.Wt.getHeight()-128+(int)hotRects[3+i].y1 ); }
                    else { highlight_drops[i].setPosition( -25, -25 ); }
                    
                    highlight_drops[i].setVisible( wpColl[i].itemId.enable );

                    // Recording the id lets the next call take the cheap reposition path for this
                    // slot.
                    this.iCurrentPriIcons[i] = wpColl[i].itemId.id;
                }
                else
                {
                    // 0 marks the slot as holding no item.
                    this.iCurrentPriIcons[i] = 0;
                    // Only slots the hull actually has, those with an index below h_numPriWeaps,
                    // get a placeholder; extra slots stay without an icon.
                    if (i < ((object) statics.parent.Ship).hull.h_numPriWeaps)
                    {
                        // make blank icon
                        weapon_icon_bmp[i] = statics.parent.Wt.createBlankBitmap( (int)hotRects[3+i].x2, (int)hotRects[3+i].y2 );
                        // The bitmap is filled yellow and then drawn black inside a 1-pixel
                        // margin. With black keyed out below, only a yellow outline of the slot
                        // size shows.
                        weapon_icon_bmp[i].setColor(255,255,10);
                        weapon_icon_bmp[i].setDrawColor(0,0,0);
                        weapon_icon_bmp[i].drawFillRect(1, 1, (int)hotRects[3+i].x2-2, (int)hotRects[3+i].y2-2);
                    }
                }

                if (weapon_icon_bmp[i] != null)
                {
                    // Black is the color key for every primary icon, loaded or blank.
                    weapon_icon_bmp[i].setColorKey( 0,0,0 );
                    weapon_icon_drop[i] = statics.parent.Camera.cam.addDrop( weapon_icon_bmp[i], true );

                    weapon_icon_drop[i].setPosition( (int)hotRects[3+i].x1, statics.parent.Wt.getHeight()-128+(int)hotRects[3+i].y1 );
                }
            }
        }
    }


    /**
     * Turns a stored hot rect into screen coordinates, with x2 and y2 read as width and height and
     * returned as the right and bottom edges. For (196, 36, 20, 20) in a 600-high window it
     * returns (196, 508, 216, 528). Returns null before setHudDisplays has built the rects; iWhich
     * must be 0 to 10.
     */
    public rect getHotRect(int iWhich)
        {
        if (hotRects != null) { return new rect( hotRects[iWhich].x1, statics.parent.Wt.getHeight()-128+hotRects[iWhich].y1, hotRects[iWhich].x1+hotRects[iWhich].x2, statics.parent.Wt.getHeight()-128+hotRects[iWhich].y1+hotRects[iWhich].y2 ); }
        else { return null; }
    }


    /**
     * Moves the player marker and marks the area around a world position as explored. fDx and fDy
     * are both scaled to 0..1 against MAPWIDTH*TILESIZE and then to minimap pixels, with y
     * flipped. For example, fractions 0.5 and 0.75 give iIndx = 74, fY = 0.25 and iIndy = 26.
     */
    public void exposeMapArea( float fDx, float fDy )
    {
        try
        {
            // convert tuples to 0.0 ... 1.0
            float fX = fDx / ((float)statics.MAPWIDTH * statics.TILESIZE);

            float fY = 1.0f - (fDy / ((float)statics.MAPWIDTH * statics.TILESIZE));      // bitmap starts top left

            int iIndx = (int)(fX * (float)MAPW);
            int iIndy = (int)(fY * (float)MAPH);

            // Offset by one so that the square drawn at (1, 1) inside the 4 by 4 marker starts on
            // the player's pixel.
            player_drop.setPosition( iIndx-1, iIndy-1 );
            // Level 2 already shows the whole map (see changeMap), so nothing is revealed or
            // recorded there.
            if (statics.parent.currentLevel == 2)   { return; }



            if ( statics.parent.currentLevel <= 0 ) {return;}



            // Copies an 8 by 8 patch of the map at (iIndx-3, iIndy-3) into the fog layer once the
            // map image has loaded. The bit array below records a smaller 5 by 5 block, so a later
            // setMapBits redraw brings back only that block.
            if (((WTObject)map_bmp).isLoaded()) { fog_bmp.copyRect( map_bmp, 0,  iIndx-3,iIndy-3, 8,8,  iIndx-3,iIndy-3, 8,8 ); }

            // update byte tuples
            for (int xx = -2; xx < 2+1; xx++)                  // 5 x 5 bits
            {
                for (int yy = -2; yy < 2+1; yy++)
                {
                    // For pixel (74, 26): 26*149+74 = 3948, which is byte 564, bit 0.
                    int iBitIndex  = (((iIndy+yy)*MAPW)+(iIndx+xx));
                    int iByteIndex = iBitIndex / 7;     // number of bits 7
                    int iBitPos    = iBitIndex % 7;

                    if ((iByteIndex < bt_minimap.length) && (iByteIndex >= 0) )
                    {
                        // Math.pow gives 2 to the bit position, 1 to 64 here, cast to a byte mask
                        // and OR-ed in; setting the same bit again changes nothing.
                        bt_minimap[iByteIndex] |= (byte)Math.pow(2,iBitPos);
                    }
                }
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }


    /**
     * Blacks out the fog layer and clears every explored bit, so a new map starts fully hidden.
     */
    private void resetMap()
    {
        fog_bmp.setColor(0,0,0);
        for( int i=0; i<bt_minimap.length; i++ ) bt_minimap[i] = 0;
    }


    /**
     * Replaces the minimap image with the one at img_str, or with a blank 149 by 106 teal image
     * when img_str is null, destroying the previous image first. Level 2 reveals the whole new map
     * at once and keeps the current level number and explored bits. Any other level is stored in
     * mapForLevel and starts fully fogged.
     */
    public void changeMap(String img_str, int level)
{
    try
    {
        if (map_bmp != null)
        {
            map_bmp.destroy();
        }

        if (img_str != null)
        {
            map_bmp = statics.parent.Wt.createBitmap(img_str, statics.READ_TYPE);
        }
        else
        {
            map_bmp = statics.parent.Wt.createBlankBitmap(MAPW, MAPH);
            map_bmp.setColor(0,150,150);
        }


        if (level == 2) { fog_bmp.copyRect( map_bmp); return; }   // level 2 shows the whole map

        mapForLevel = level;
        resetMap();

    } catch (Exception ex) {ex.printStackTrace();}
}


    // -------------------------------------------------------
    public void update()
    {
        // A false return from the pane's update is treated as the slide having stopped. The pane
        // is deleted only when advanceText ran out of pages and started the slide up.
        if (!mdpText.update() && bDeletePaneWhenStopped)
        {
            mdpText.deleteFromGameCam();

            bPaneDown = false;
        }

    // player blink
        if (!pulseDirection)
        {
            // Starting at 255 and falling by 5 per call, the red level reaches 100 after 31 calls
            // and then climbs back to 255.
            pulseColor -= 5;
            if (pulseColor <= 100) pulseDirection = true;
        }
        else
        {
            pulseColor += 5;
            if (pulseColor >= 255) pulseDirection = false;
        }

        // Refills the marker red at the new level and redraws its 2 by 2 centre in the green draw
        // color set in the constructor.
        player_bmp.setColor(pulseColor, 0, 0);
        player_bmp.drawFillRect(1, 1, 2, 2);
    }

    /**
     * Direction of the marker blink, false to darken and true to brighten; it starts false, so the
     * first calls darken.
     */
    public boolean pulseDirection;

    /**
     * Shows or hides one highlight drop without moving it; ii must be 0 to 4.
     */
    public void highlightPrimaryIcon(int ii, boolean doHilite)
        {
        if (highlight_drops[ii] != null)
            { highlight_drops[ii].setVisible(doHilite); }
    }


    /**
     * Rebuilds the centred message on every call so that it names the key currently bound to
     * fireprimary. It is then shown 10 pixels below the window centre or hidden off screen at
     * (-640, -20). The old drop and bitmap are released first, so repeated calls do not pile up
     * drops.
     */
    public void setRespawnMessage(boolean isOnScreen)
{
    try
    {
        if (drpMssg != null)                        // remove existing
        {
            statics.parent.Camera.cam.removeDrop( drpMssg );
            drpMssg.detach();
            drpMssg = null;
        }

        if (bmpMssg != null)
        {
            bmpMssg.destroy();
            bmpMssg = null;
        }

        if (bmpMssg == null)
        {
            String sMssg = s_destroyed1+TWTIO.io.getIOKey("fireprimary",0)+s_destroyed2;

            int iLength = tfMessageText.getStringPixelWidth( sMssg );
            // The bitmap RenderText returns becomes the message, 2 pixels wider than the string
            // and 20 tall; null is passed as the target.
            bmpMssg = tfMessageText.RenderText(sMssg, null, (iLength+2), 20);
        }


        if (drpMssg == null)
        {
            drpMssg = statics.parent.Camera.cam.addDrop( bmpMssg, true );
        }


        if (isOnScreen)
        {
            int iWidth = bmpMssg.getWidth();

            // Centred horizontally by half its width. The paused message sits 10 pixels above
            // centre, so the two messages do not overlap.
            drpMssg.setPosition( (statics.parent.Wt.getWidth()/2)-(iWidth/2), (statics.parent.Wt.getHeight()/2+10) );
            drpMssg.setVisible(true);
        }

        else
        {
            drpMssg.setVisible(false);
            drpMssg.setPosition(-640,-20); // off screen top
        }

    } catch (Exception ex) {ex.printStackTrace();}
}






    // -------------------------------------------------------
    private void updateRemainingCounter( int iLeft )
    {
        // Redraws the 11-pixel counter row under the text area. A positive iLeft shows advtext1,
        // the advancetext key name, advtext3 and the count; zero or less shows the closing
        // advtext2 prompt. Does nothing before a pane bitmap exists. The beep plays on every
        // redraw, including each page shown and each page queued while the pane is down.
        try
        {
            if ( ( mdpText == null ) || ( mdpText.theBitmap == null) )     return;

            // First render the text to be drawn

            WTBitmap bmpRemainingTxt;

            if(iLeft > 0)       bmpRemainingTxt = hudText.RenderText( s_advtext1 + TWTIO.io.getIOKey("advancetext",0) + s_advtext3 + iLeft, null, iTextAreaWidth , 11 );
            else                bmpRemainingTxt = hudText.RenderText( s_advtext1 + TWTIO.io.getIOKey("advancetext",0) + s_advtext2, null, iTextAreaWidth , 11 );

            mdpText.theBitmap.setDrawColor( 0, 0, 0 );  // clear the counter row below the text area
            mdpText.theBitmap.drawFillRect( iTextAreaLeft, (iTextAreaTop+iTextAreaHeight), iTextAreaWidth, 11 );

            mdpText.theBitmap.copyRect( bmpRemainingTxt, 0, 0, 0, iTextAreaWidth, 11,
                                              iTextAreaLeft, (iTextAreaTop+iTextAreaHeight), iTextAreaWidth, 11);
            // The rendered strip served only as a copy source, so it is destroyed here.
            bmpRemainingTxt.destroy();

            statics.parent.sounds.playSound( sMessageBeepSound );
        }

        catch (Exception ex) { ex.printStackTrace(); }
    }



    /**
     * Uses the change test instead of forcing a redraw.
     */
    public void setHp( float fhp ) { setHp( fhp, false); }
    /**
     * Clamps the percentage to 0.1..100, scales it to a width of up to 54 pixels and copies that
     * many columns of full hull art over the empty art, starting at x = 5. For example, 50 gives
     * (int)(54*50/100) = 27, which is columns 5 to 31. The 0.1 floor gives width 0, so only the
     * empty art shows.
     */
    public void setHp( float fhp, boolean forceRefresh )
    {
        fhp = (float)MathMethods.Clamp( fhp, 0.1f, 100.0f );

        // Two change tests: a percentage change that rounds to the same width skips the copy.
        if ((fhp != oldHPercent) || forceRefresh)
        {
            oldHPercent = fhp;
            int iWidth = (int) ((54.0f * fhp / 100f));

            if ((iWidth != f_widthOLDh) || forceRefresh)
            {
                f_widthOLDh = iWidth;

                hull_bmp.copyRect( hull_empty_bmp, 0 );

                if ( iWidth > 0 )   hull_bmp.copyRect( hull_full_bmp, 0, 5,0, iWidth,70, 5,0, iWidth,70 );
            }
        }
    }



    // public access =============================

    public void out(String sTxt)
    {
        // Splits text into pages that fit the pane's text area and queues them; null or empty
        // input does nothing. If the pane is idle the first page is shown at once, otherwise only
        // the remaining count is refreshed. For example, if 100 characters fit each time, 250
        // characters become pages of 100, 100 and 50, minus any leading spaces stripped at each
        // cut.
        if (sTxt == null)
        {
            return;
        }
        if (sTxt.length() < 1)
        {
            return;
        }

        int iWordLen = 0;
         
        while (true)
        {
            // Drops leading spaces so that a page never starts with the space where the previous
            // page was cut.
            while (sTxt.indexOf(" ") == 0)
            {
                sTxt = sTxt.substring(1);
            }

            try
            {
                // getFittedChars gives how many leading characters fit the text area. A negative
                // result is floored to 0, and an exception leaves the previous value in place.
                iWordLen = Math.max(0, tfMessageText.getFittedChars(sTxt, iTextAreaWidth, iTextAreaHeight));

            } catch (Exception ex)
            {
            }

            // If no character fits, iWordLen is 0 and the rest of the text is queued as one page,
            // so this loop always ends.
            if (iWordLen > 0 && iWordLen < sTxt.length())
            {
                // Queues the part that fits and loops on the remainder.
                vRemainingMessages.addElement(sTxt.substring(0, iWordLen));
                sTxt = sTxt.substring(iWordLen);
            } else
            {
                vRemainingMessages.addElement(sTxt);

                if (!bPaneDown)
                {
                    // The pane is idle, so showing the head page starts the slide down.
                    advanceText();
                }
                else
                {
                    updateRemainingCounter(vRemainingMessages.size());
                }

                return;
            }
        }
    }






    // position shield
    public void setShield( float fShp )     { setShield(fShp, false); }
    /**
     * Draws the shield bar as setHp does, but the full width depends on shieldID: 18, 34, 50 or 66
     * pixels for ids 1 to 4, copied from x = 0. For example, id 2 at 50 percent gives
     * (int)(34*50/100) = 17. Any other id gives width 0, so only the empty art shows.
     */
    public void setShield( float fShp, boolean forceRefresh )
    {
        fShp = (float)MathMethods.Clamp( fShp, 0.1f, 100.0f );

        if ((fShp != oldSPercent) || forceRefresh)
        {
            oldSPercent = fShp;
            int iWidth = 0;

            switch (shieldID)
            {
                case 1:
                    iWidth = (int) ((18.0f * fShp / 100f));
                    break;

                case 2:
                    iWidth = (int) ((34.0f * fShp / 100f));
                    break;

                case 3:
                    iWidth = (int) ((50.0f * fShp / 100f));
                    break;

                case 4:
                    iWidth = (int) ((66.0f * fShp / 100f));
                    break;
            }

            if ((iWidth != f_widthOLDs) || forceRefresh)
            {
                f_widthOLDs = iWidth;
                shield_bmp.copyRect( shield_empty_bmp, 0 );
                if ( iWidth > 0 )   shield_bmp.copyRect( shield_full_bmp, 0, 0,0, iWidth,74, 0,0, iWidth,74 );
            }
        }
    }


    // resources on ship ===================================================
	public void setResShip( int newAmt, int sVsh )	{ setResShip(newAmt, sVsh, false);	}
	/**
	 * Caps newAmt at the ship's capacity sVsh, prints the amount and fills the 14 by 58
	 * thermometer from the bottom with the matching rows of the blue gradient. For example, 30 of
	 * 60 gives iI = 29, so rows 29 to 57 are copied. Only the amount, not the capacity, takes part
	 * in the change test.
	 */
	public void setResShip( int newAmt, int sVsh, boolean forceRefresh )
    {
        if (oldResShip != newAmt || forceRefresh)
        {
            if (newAmt > sVsh)
            {
                newAmt = sVsh;
            }
            oldResShip = newAmt;

            hudText.RenderText(String.valueOf(newAmt), on_ship_res_text_bmp, 70, 15);    //70 wide,15 tall

            // draw resource thermometer
            int iI = (int) ((float) newAmt / (float) sVsh * 58f);
            // Blacking out first clears rows that a larger previous amount had filled.
            ship_res_bmp.setColor(0, 0, 0);
            ship_res_bmp.copyRect(blue_grad_bmp, 0, 0, (58 - iI), 14, iI, 0, (58 - iI), 14, iI);
        }
    }


    // resources in storage ===================================================
    public void setResStored(int newAmt, int sVrs)
        { setResStored(newAmt, sVrs, false); }

    /**
     * Caps newAmt at the storage capacity sVrs and prints it; storage has no thermometer. The -1
     * start value makes the first call draw even for 0.
     */
    public void setResStored(int newAmt, int sVrs, boolean force)
{
    if (oldResStored != newAmt || force)
    {
        if (newAmt > sVrs) { newAmt = sVrs; }
        oldResStored = newAmt;

        hudText.RenderText(String.valueOf(newAmt), in_store_res_text_bmp, 100, 15);
    }
}



    /**
     * Builds every HUD element on the given camera in one pass: message strings, frame pieces,
     * bars, weapon backgrounds and highlights, missile counters, resource displays, minimap layers
     * and the message pane. An exception is printed and skips the rest of its try block, leaving
     * later fields null. Icons, hot rects and bar variants are added later by setHudDisplays and
     * the weapon icon methods.
     */
    public hud(camControl cntCam)
    {
        try
        {
            s_destroyed1    = statics.messageScript.getScriptSetting( "/hud/destroyed1" );
            s_destroyed2    = statics.messageScript.getScriptSetting( "/hud/destroyed2" );
            s_paused1       = statics.messageScript.getScriptSetting( "/hud/paused1" );
            s_paused2       = statics.messageScript.getScriptSetting( "/hud/paused2" );

            s_advtext1      = statics.messageScript.getScriptSetting( "/hud/advtext1" );
            s_advtext2      = statics.messageScript.getScriptSetting( "/hud/advtext2" );
            s_advtext3      = statics.messageScript.getScriptSetting( "/hud/advtext3" );

        } catch (Exception ex) { ex.printStackTrace(); }



        try
        {
            bt_minimap = new byte[(((MAPW*MAPH)/7)+1)];  // 7 map bits per byte, 1 extra byte for the remainder
            
            sMessageBeepSound = statics.darkScript.getScriptSetting( "/Sounds/Player/messageBeep" );
            // Initial capacity 6, grown by 3 as pages are queued.
            vRemainingMessages = new Vector( 6, 3 );

            iCurrentPriIcons = new int[4];
            iCurrentSecIcons = new int[3];
            // All ids start at 0, so setHudDisplays treats any nonzero id as a change.
            engineID = hullID = shieldID = 0;
            oldHPercent = oldSPercent = oldEPercent = 0;
            sWeaponCount = new int[3];
            // -1 is below any displayed count or amount, which forces the first draw of each.
            sWeaponCount[0] = sWeaponCount[1] = sWeaponCount[2] = this.oldResShip = this.oldResStored = -1;
            
            tfMessageText   = statics.parent.common.fntMedium;

            // 12 left pieces plus 17 right pieces.
            hudTinyDrops = new  WTDrop[29];


            // grab special left images, add to border
            for  (int j=0; j<12; j++)
            {
                // Magenta (255, 0, 255) is the transparent key for the HUD art, as for the bars
                // and frame below.
                WTBitmap tmp = statics.parent.Wt.createBitmap( "art/hud/hud_a_"+j+".wpg", statics.READ_TYPE );
                tmp.setColorKey(255,0,255 );

                WTDrop tmpDrop = cntCam.cam.addDrop( tmp, true );
                hudTinyDrops[j] = tmpDrop;

                switch (j)
                {
                    // Left pieces use a fixed x from the left edge and a y offset inside the
                    // 128-pixel strip at the bottom.
                    case 0: tmpDrop.setPosition( 0, statics.parent.Wt.getHeight()-128 + 0); 		break;
                    case 1: tmpDrop.setPosition( 32,statics.parent.Wt.getHeight()-128 + 0); 		break;
                    case 2: tmpDrop.setPosition( 32, statics.parent.Wt.getHeight()-128+79); 		break;
                    case 3: tmpDrop.setPosition( 96, statics.parent.Wt.getHeight()-128+21); 		break;
                    case 4: tmpDrop.setPosition( 32, statics.parent.Wt.getHeight()-128+117); 		break;
                    case 5: tmpDrop.setPosition( 156, statics.parent.Wt.getHeight()-128 + 21); 		break;
                    case 6: tmpDrop.setPosition( 155, statics.parent.Wt.getHeight()-128 + 79); 		break;
                    case 7: tmpDrop.setPosition( 233, statics.parent.Wt.getHeight()-128 + 0); 		break;
                    case 8: tmpDrop.setPosition( 177, statics.parent.Wt.getHeight()-128 + 79); 		break;
                    case 9: tmpDrop.setPosition( 177, statics.parent.Wt.getHeight()-128 + 98); 		break;
                    case 10: tmpDrop.setPosition( 197, statics.parent.Wt.getHeight()-128 + 118); 	break;
                    case 11: tmpDrop.setPosition( 301, statics.parent.Wt.getHeight()-128 + 98); 	break;
                }
            }



            // grab special right images, add to border
            for  (int j=0; j<17; j++)
            {
                WTBitmap tmp = statics.parent.Wt.createBitmap( "art/hud/hud_b_"+j+".wpg", statics.READ_TYPE );
                tmp.setColorKey(255,0,255 );

                WTDrop tmpDrop = cntCam.cam.addDrop( tmp, true );
                hudTinyDrops[j+12] = tmpDrop;

                switch (j)
                {
                    // Right pieces are placed relative to the window's right edge, so they follow
                    // the window width.
                    case 0:     tmpDrop.setPosition( statics.parent.Wt.getWidth()-260, statics.parent.Wt.getHeight()-128 + 105); 	break;
                    case 1:     tmpDrop.setPosition( statics.parent.Wt.getWidth()-249, statics.parent.Wt.getHeight()-128 + 100); 	break;
                    case 2:     tmpDrop.setPosition( statics.parent.Wt.getWidth()-249, statics.parent.Wt.getHeight()-128 + 121); 	break;
                    case 3:     tmpDrop.setPosition( statics.parent.Wt.getWidth()-234, statics.parent.Wt.getHeight()-128 + 75); 	break;
                    case 4:     tmpDrop.setPosition( statics.parent.Wt.getWidth()-234, statics.parent.Wt.getHeight()-128 + 96); 	break;
                    case 5:     tmpDrop.setPosition( statics.parent.Wt.getWidth()-228, statics.parent.Wt.getHeight()-128 + 106); 	break;
                    case 6:     tmpDrop.setPosition( statics.parent.Wt.getWidth()-198, statics.parent.Wt.getHeight()-128 + 0); 	break;
                    case 7:     tmpDrop.setPosition( statics.parent.Wt.getWidth()-191, statics.parent.Wt.getHeight()-128 + 0); 	break;
                    case 8:     tmpDrop.setPosition( statics.parent.Wt.getWidth()-191, statics.parent.Wt.getHeight()-128 + 66); 	break;
                    case 9:     tmpDrop.setPosition( statics.parent.Wt.getWidth()-199, statics.parent.Wt.getHeight()-128+78); 	break;
                    case 10:    tmpDrop.setPosition( statics.parent.Wt.getWidth()-199, statics.parent.Wt.getHeight()-128+106); 	break;
                    case 11:    tmpDrop.setPosition( statics.parent.Wt.getWidth()-199, statics.parent.Wt.getHeight()-128+122); 	break;
                    case 12:    tmpDrop.setPosition( statics.parent.Wt.getWidth()-179, statics.parent.Wt.getHeight()-128+0); 	break;
                    case 13:    tmpDrop.setPosition( statics.parent.Wt.getWidth()-174, statics.parent.Wt.getHeight()-128+0); 	break;
                    case 14:    tmpDrop.setPosition( statics.parent.Wt.getWidth()-153, statics.parent.Wt.getHeight()-128+0); 	break;
                    case 15:    tmpDrop.setPosition( statics.parent.Wt.getWidth()-153, statics.parent.Wt.getHeight()-128+117); 	break;
                    case 16:    tmpDrop.setPosition( statics.parent.Wt.getWidth()-26, statics.parent.Wt.getHeight()-128 + 0); 	break;
                }
            }
            // hud art ======================================================

            // health art
			hull_full_bmp = statics.parent.Wt.createBitmap( "art/hud/ship_1_f.wpg", statics.READ_TYPE );
			hull_empty_bmp = statics.parent.Wt.createBitmap( "art/hud/ship_1_e.wpg", statics.READ_TYPE );
			// Blank 65 by 70 canvas that setHp composes from the empty and full hull art; the
			// 54-pixel maximum width plus its 5-pixel start fits inside it.
			hull_bmp = statics.parent.Wt.createBlankBitmap( 65, 70 );			// hull active area
            hull_bmp.setColorKey(255, 0, 255);
			hull_bmp.copyRect(hull_empty_bmp);
			hull_drop = cntCam.cam.addDrop( hull_bmp, true );
			hull_drop.setPosition( 32,statics.parent.Wt.getHeight()-128+17);


            // shield art
			shield_full_bmp = statics.parent.Wt.createBitmap( "art/hud/shield_f.wpg", statics.READ_TYPE );
			shield_empty_bmp = statics.parent.Wt.createBitmap( "art/hud/shield_e.wpg", statics.READ_TYPE );
			// 66 by 74 canvas for setShield; the largest shield width, 66, fills it exactly.
			shield_bmp = statics.parent.Wt.createBlankBitmap( 66, 74 );      // shld active area
            shield_bmp.setColorKey(255, 0, 255);
			shield_bmp.copyRect( shield_empty_bmp );
			shield_drop = cntCam.cam.addDrop( shield_bmp, true );
			shield_drop.setPosition( 102,statics.parent.Wt.getHeight()-128+13);


            // energy art
			energy_full_bmp = statics.parent.Wt.createBitmap( "art/hud/engine_f.wpg", statics.READ_TYPE );
			energy_empty_bmp = statics.parent.Wt.createBitmap( "art/hud/engine_e.wpg", statics.READ_TYPE );
			// 141 by 28 canvas for setEnergy; engine id 4 at full energy fills all 141 columns.
			energy_bmp = statics.parent.Wt.createBlankBitmap( 141, 28 );    // engr active area
            energy_bmp.setColorKey(255, 0, 255);
			energy_bmp.copyRect( energy_empty_bmp );
			energy_drop = cntCam.cam.addDrop( energy_bmp, true );
			energy_drop.setPosition( 24,statics.parent.Wt.getHeight()-128+92);



 			hudText = statics.parent.common.fntSmall;

            // secondary weapon background
            hudsqbgbmp = statics.parent.Wt.createBlankBitmap( 104, 20 );
            // Each of the three backgrounds is its own drop with its own blank bitmap and size.
            hudsqbgdrp1 = cntCam.cam.addDrop( hudsqbgbmp, true );
            hudsqbgdrp1.setPosition( 197, statics.parent.Wt.getHeight()-128+98 );
            hudsqbgdrp1.setSize( 104, 20 );

            // primary weapon background
            hudsqbgbmp = statics.parent.Wt.createBlankBitmap( 55, 54 );
            hudsqbgdrp2 = cntCam.cam.addDrop( hudsqbgbmp, true );
            hudsqbgdrp2.setPosition( 178, statics.parent.Wt.getHeight()-128+25 );
            hudsqbgdrp2.setSize( 55, 54 );

            hudsqbgbmp = statics.parent.Wt.createBlankBitmap( 30, 12 );
            hudsqbgdrp3 = cntCam.cam.addDrop( hudsqbgbmp, true );
            hudsqbgdrp3.setPosition( statics.parent.Wt.getWidth()-252, statics.parent.Wt.getHeight()-128+111 );
            hudsqbgdrp3.setSize( 30, 12 );




////////////////////////////////////////////////////////////////////////////////////////////
            // weapon highlights
            highlight_bmp = statics.parent.Wt.createBlankBitmap(16, 16);
            highlight_bmp.setColor( 168,0,0 );

            // All five drops share highlight_bmp and are stretched to 20 by 20, the size of the
            // weapon hot rects. They start hidden at (-25, -25).
            highlight_drops = new WTDrop[5];
            for (int i=0; i<5; i++)     // primariesX4, secondaries=1
            {
                highlight_drops[i] = cntCam.cam.addDrop( highlight_bmp, true );
                highlight_drops[i].setSize( 20,20 );
                
                highlight_drops[i].setVisible( false );
                highlight_drops[i].setPosition(-25,-25);

            }

////////////////////////////////////////////////////////////////////////////////////////////

			missile_text_bmp = new WTBitmap[3];
			missile_text_drop = new WTDrop[3];
			for (int i = 0; i < 3; i++)
            {
				missile_text_bmp[i] = statics.parent.Wt.createBlankBitmap(15, 10);
                missile_text_drop[i] = cntCam.cam.addDrop(missile_text_bmp[i], true);
			}

			// The counters sit 39 pixels apart, the same spacing as missile hot rects 7 to 9.
			missile_text_drop[0].setPosition( 215,statics.parent.Wt.getHeight()-128+102 );
            missile_text_drop[1].setPosition( 254,statics.parent.Wt.getHeight()-128+102 );
            missile_text_drop[2].setPosition( 293,statics.parent.Wt.getHeight()-128+102 );

			// The icon arrays start empty; the weapon icon methods fill them.
			weapon_icon_bmp = new WTBitmap[4];
			weapon_icon_drop = new WTDrop[4];
			missile_icon_bmp = new WTBitmap[3];
			missile_icon_drop = new WTDrop[3];


			// Both resource text bitmaps are blanked to black before first use.
			on_ship_res_text_bmp = statics.parent.Wt.createBlankBitmap(54, 12);
            on_ship_res_text_bmp.setColor(0,0,0);
			on_ship_res_text_drop = cntCam.cam.addDrop(on_ship_res_text_bmp, true);
			on_ship_res_text_drop.setPosition( statics.parent.Wt.getWidth()-228,statics.parent.Wt.getHeight()-128+95 );

            in_store_res_text_bmp = statics.parent.Wt.createBlankBitmap(54, 12);
            in_store_res_text_bmp.setColor(0,0,0);
			in_store_res_text_drop = cntCam.cam.addDrop(in_store_res_text_bmp, true);
			in_store_res_text_drop.setPosition( statics.parent.Wt.getWidth()-228,statics.parent.Wt.getHeight()-128+111 );

			blue_grad_bmp = statics.parent.Wt.createBitmap( "art/hud/blue_grad.wpg", statics.READ_TYPE );

			ship_res_bmp = statics.parent.Wt.createBlankBitmap( 14, 58 );
            ship_res_bmp.setColor(0, 0, 0);
			ship_res_drop = cntCam.cam.addDrop( ship_res_bmp, true );
			ship_res_drop.setPosition( statics.parent.Wt.getWidth()-192,statics.parent.Wt.getHeight()-128+10 );
            // resources end =======================================

            map_frame_bmp = statics.parent.Wt.createBitmap( "art/hud/map_frame.wpg", statics.READ_TYPE );
            map_frame_bmp.setColorKey(255, 0, 255);
            map_frame_drop = cntCam.cam.addDrop( map_frame_bmp, true );
            // Sent to back so the other drops draw above the frame.
            map_frame_drop.sendToBack();
            map_frame_drop.setPosition( statics.parent.Wt.getWidth()-164,statics.parent.Wt.getHeight()-128+13 );
            
            map_bmp = statics.parent.Wt.createBlankBitmap( MAPW,MAPH );
            map_bmp.setColor(0,150,150);

            fog_bmp = statics.parent.Wt.createBlankBitmap( MAPW,MAPH );
            fog_bmp.setColor(0,0,0);
            
            // The fog and player marker are added to the frame drop rather than to the camera;
            // setVisible toggles them separately.
            fog_drop = map_frame_drop.addDrop( fog_bmp );

            player_bmp = statics.parent.Wt.createBlankBitmap( 4,4 );
            player_bmp.setDrawColor(0,255,0);
            // The marker starts bright red with a green 2 by 2 centre.
            pulseColor = 255;
            player_bmp.setColor(pulseColor, 0, 0);
            player_bmp.drawFillRect(1, 1, 2, 2);

            player_drop = map_frame_drop.addDrop( player_bmp );


            // message pane backing
            bmpBorder = statics.parent.Wt.createBitmap(statics.darkScript.getScriptSetting( "/HUD/Briefing/bg" ), statics.READ_TYPE);
            bmpBorder.setColorKey(255,0,255);

            // Fixed 450 by 80 pane; outMsg copies this much of the border art.
            iBorderWidth  = 450;
            iBorderHeight = 80;

            iTextAreaLeft   = Integer.parseInt(statics.darkScript.getScriptSetting( "/HUD/Briefing/xPosTXT" ));
            iTextAreaTop    = Integer.parseInt(statics.darkScript.getScriptSetting( "/HUD/Briefing/yPosTXT" ));
            iTextAreaWidth  = Integer.parseInt(statics.darkScript.getScriptSetting( "/HUD/Briefing/xSizeTXT" ));
            iTextAreaHeight = Integer.parseInt(statics.darkScript.getScriptSetting( "/HUD/Briefing/ySizeTXT" ));

            // Centres the pane: with an 800-pixel window it starts at x = 175.
            iPaneLeft   = (statics.parent.Wt.getWidth()/2) - (iBorderWidth/2);
            iPaneTop    = 0;


            mdpText = new TMOBILEDROP();

            // Starts 200 pixels above the top so that the first page can slide down.
            mdpText.setPosition( iPaneLeft, -200 ); // for slide down
        }
    catch ( Exception e ) { e.printStackTrace(); }
}


    /**
     * Hides or shows the pane drop without moving it or touching the queue; nothing happens before
     * a page has created the drop.
     */
    public void SetMessageState(boolean on)
    {
        if ((mdpText != null) && (mdpText.theDrop != null)) mdpText.theDrop.setVisible(on);
    }



    /**
     * Redraws a missile counter for slot 0 to 2 when its count changes; other slots are ignored,
     * and negative counts display as 0.
     */
    public void setSecondaryWeaponCount(int iWhich, int WeapCount)
        {
        if ((iWhich >= 0) && (iWhich <= 2))
        {
            if (sWeaponCount[iWhich] != WeapCount)
            {
                sWeaponCount[iWhich] = Math.max(0, WeapCount);
                hudText.RenderText(String.valueOf(sWeaponCount[iWhich]), missile_text_bmp[iWhich], 30, 30);
            }
        }
    }






    /**
     * Shows or hides every HUD drop and the camera compass together. setDropVis skips null
     * entries, so unloaded icons are fine. The message pane and the paused and respawn messages
     * are not affected.
     */
    public void setVisible( boolean vis)
    {
        setDropVis(hud_drop, vis);
        setDropVis(hull_drop, vis);
        setDropVis(shield_drop, vis);
        setDropVis(energy_drop, vis);
        setDropVis(ship_res_drop, vis);

        setDropVis(fog_drop, vis);
        setDropVis(map_frame_drop, vis);
        setDropVis(player_drop, vis);

        setDropVis(on_ship_res_text_drop, vis);
        setDropVis(in_store_res_text_drop, vis);

        setDropVis(hudsqbgdrp1, vis);
        setDropVis(hudsqbgdrp2, vis);
        setDropVis(hudsqbgdrp3, vis);

        for (int i = 0; i < highlight_drops.length; i++) setDropVis(highlight_drops[i], vis);

        for (int i = 0; i < missile_text_drop.length; i++) setDropVis(missile_text_drop[i], vis);
            for (int i = 0; i < missile_icon_drop.length; i++) setDropVis(missile_icon_drop[i], vis);
            for (int i = 0; i < weapon_icon_drop.length; i++) setDropVis(weapon_icon_drop[i], vis);


        for (int i = 0; i < hudTinyDrops.length; i++) setDropVis(hudTinyDrops[i], vis);


            statics.parent.Camera.setCompass( vis );

        }


        /**
         * Restores saved explored bits and redraws the fog from them. The array is taken over only
         * when its length matches, otherwise the current bits stay. The fog is then blacked out
         * and each flagged pixel copied from the map, which is 15794 one-pixel checks per call.
         */
        public void setMapBits(byte [] btThisMiniMap)
        {
            if (btThisMiniMap.length == bt_minimap.length)
            {
                // The caller's array is kept by reference, so later exposeMapArea calls write into
                // it.
                bt_minimap = btThisMiniMap;
            }

            try
            {
                fog_bmp.setColor(0,0,0);

                for (int iY = 0; iY < 106; iY++)
                {
                    for (int iX = 0; iX < 149; iX++)
                    {
                        int iBitIndex = (iY * MAPW)+iX;
                        int iByteIndex = iBitIndex / 7;	    						// 7 map bits per byte
                        int iBitPos = iBitIndex % 7;

                        // The > 0 test relies on masks of 64 or below never reaching the byte's
                        // sign bit.
                        if( iByteIndex < bt_minimap.length && ( bt_minimap[iByteIndex] & (byte)Math.pow(2,iBitPos)) > 0 )
                        {
                            fog_bmp.copyRect(map_bmp, 0, iX, iY, 1, 1, iX, iY, 1, 1);
                        }
                    }
                }
            }
        catch (Exception ex) { ex.printStackTrace(); }
        }


        /**
         * Returns the live array, not a copy, so exposeMapArea keeps changing it after it is
         * returned.
         */
        public byte [] getMapBits() { return bt_minimap; }

        /**
         * Same rebuild, placement and teardown as setRespawnMessage, but it names the key bound to
         * pause and sits 10 pixels above the window centre.
         */
        public void setPausedMessage(boolean isOnScreen)
        {
            try
            {
                if (drpPaused != null)                      // remove existing
                {
                    statics.parent.Camera.cam.removeDrop( drpPaused );
                    drpPaused.detach();
                    drpPaused = null;
                }

                if (bmpPaused != null)
                {
                    bmpPaused.destroy();
                    bmpPaused = null;
                }

                if (bmpPaused == null)
                {
                    String sMssg = s_paused1+TWTIO.io.getIOKey("pause",0)+s_paused2;
                    int iLength = tfMessageText.getStringPixelWidth( sMssg );
                    bmpPaused = tfMessageText.RenderText(sMssg, null, (iLength+2), 20);
                }

                if (drpPaused == null)
                {
                    drpPaused = statics.parent.Camera.cam.addDrop( bmpPaused, true );
                }

                if (isOnScreen)
                {
                    int iWidth = bmpPaused.getWidth();

                    drpPaused.setPosition( (statics.parent.Wt.getWidth()/2)-(iWidth/2), (statics.parent.Wt.getHeight()/2-10) );
                    drpPaused.setVisible(true);
                }

            else
            {
                drpPaused.setVisible(false);
                drpPaused.setPosition(-640,-20); // off screen top
            }

        } catch (Exception ex) { ex.printStackTrace(); }
    }






    /**
     * Returns the index of the hot rect that contains the mouse point, or -1; hotRects must
     * already exist. inRect is called on the stored rects directly, without the strip offset that
     * getHotRect adds.
     */
    public int hitTest(int iMouseX, int iMouseY)
    {
        for (int i=hotRects.length-1; i>=0; i--)    // reversed, last rect wins
        {
            // Null entries, left when the hull id is outside 1 to 4, are skipped.
            if (hotRects[i] != null && hotRects[i].inRect(iMouseX, iMouseY)) return i;
        }

        return -1;
    }




    // -------------------------------------------------------
    public void clearText()
    {
        // Removes the pane at once, with no slide, and drops all queued pages.
        mdpText.deleteFromGameCam();

        bPaneDown = false;

        vRemainingMessages.removeAllElements(); // removes pushed stuff not onScreen yet
    }

    public void setEnergy( float fEnrgy ) { setEnergy( fEnrgy, false ); }

    /**
     * Draws the engine bar as setShield does, with full widths of 35, 73, 110 and 141 for engine
     * ids 1 to 4. For example, id 3 at 75 percent gives (int)(110*75/100) = 82 columns. Other ids
     * give width 0.
     */
    public void setEnergy( float fEnrgy, boolean forceRefresh )
    {
        fEnrgy = (float)MathMethods.Clamp( fEnrgy, 0.1f, 100.0f );

        if ((fEnrgy != oldEPercent ) || forceRefresh)
        {
            oldEPercent = fEnrgy;
            int iWidth = 0;

            switch (engineID)
            {
                case 1:
                    iWidth = (int) ((35.0f * fEnrgy / 100f));
                    break;

                case 2:
                    iWidth = (int) ((73.0f * fEnrgy / 100f));
                    break;

                case 3:
                    iWidth = (int) ((110.0f * fEnrgy / 100f));
                    break;

                case 4:
                    iWidth = (int) ((141.0f * fEnrgy / 100f));
                    break;
            }

            if ((iWidth != f_widthOLDe) || forceRefresh)
            {
                f_widthOLDe = iWidth;

                energy_bmp.copyRect( energy_empty_bmp, 0 );
                if ( iWidth > 0 )   energy_bmp.copyRect( energy_full_bmp, 0, 0,0, iWidth,28, 0,0, iWidth,28 );
            }
        }
    }











    // private statics ===================================================================

    private void setDropVis(WTDrop dp, boolean vis) { if (dp != null) dp.setVisible(vis); }



    // sets engine shld primary weapons
    public void setHudDisplays( int shipID, int shieldId, int engineId )
    {
        // shield ---------------------------------------------------------------

        if (shieldId != shieldID)
        {
            // Only stored here; the shield bar uses the new scale the next time setShield redraws.
            shieldID = shieldId;
        }

        // Hull start ---------------------------------------------------------------- hull image

        if (shipID != hullID)
        {
            // A new hull swaps the hull art, forces a full bar, rebuilds all hot rects and reloads
            // the primary icons; the same id skips all of this.
            hullID = shipID;

            // hull unload
            hull_full_bmp.destroy();
            hull_empty_bmp.destroy();

            // Art files follow the names ship_<id>_f and ship_<id>_e, for the full and empty
            // images.
            hull_full_bmp = statics.parent.Wt.createBitmap( "art/hud/ship_"+shipID+"_f.wpg", statics.READ_TYPE );
            hull_empty_bmp = statics.parent.Wt.createBitmap( "art/hud/ship_"+shipID+"_e.wpg", statics.READ_TYPE );

            // Redraws the bar at 100 percent with the new art; the true value shows on the next
            // setHp call.
            setHp( 100.0f, true );

            // set mouseOver rects



            hotRects = new rect[11];

            hotRects[0] = new rect(25,15, 75,70);   // hp
            hotRects[1] = new rect(101,15, 64,70);   // shield

            hotRects[2] = new rect(25,90, 140,30);    // engine

                // Primary slots per hull: id 1 has one slot, ids 2 and 4 a 2 by 2 grid, and id 3
                // three slots with one centred on top. Unused slots get a 1 by 1 rect at (-5, -5),
                // off screen; other ids leave rects 3 to 6 null.
                switch (hullID)
                {
                    case 1:
                        hotRects[3] = new rect(196, 36, 20,20);
                        hotRects[4] = new rect(-5,-5, 1,1);    // unused slot, off screen
                        hotRects[5] = new rect(-5,-5, 1,1);    // unused slot, off screen
                        hotRects[6] = new rect(-5,-5, 1,1);    // unused slot, off screen
                        break;

                    case 2:
                    case 4:
                        hotRects[3] = new rect(181, 23, 20,20);
                        hotRects[4] = new rect(209, 23, 20,20);
                        hotRects[5] = new rect(181, 51, 20,20);
                        hotRects[6] = new rect(209, 51, 20,20);
                        break;

                    case 3:
                        hotRects[3] = new rect(181,51, 20,20);
                        hotRects[4] = new rect(195, 23, 20,20); // top in middle
                        hotRects[5] = new rect(209, 51, 20,20);
                        hotRects[6] = new rect(-5,-5, 1,1);        // nonselected
                        break;
                }

            hotRects[7] = new rect(193,98,38,20);    // missile 1
            hotRects[8] = new rect(232,98,38,20);    // missile 2
            hotRects[9] = new rect(271,98,38,20);    // missile 3
            // The minimap rect follows the window's right edge.
            hotRects[10] = new rect(statics.parent.Wt.getWidth() - 165, 15, 145,105);  // minimap

                        // load new weapons
            if (statics.parent.Ship != null) setPrimaryWeaponIcons( statics.parent.Ship.primaryWeapon );

		}

        // engine ============================================ engine image

        if (engineId != engineID)
        {
            // Only stored, like the shield id; setEnergy uses it on its next redraw.
            engineID = engineId;
        }
    }






    /**
     * Shows the next queued page and removes it from the queue, or slides the pane away when
     * nothing is queued. Each call pages forward once.
     */
    public void advanceText()
    {
        try
        {
            if (vRemainingMessages.isEmpty())
            {
                outMsg(null);
            } else
            {
                outMsg((String) vRemainingMessages.elementAt(0));
                // The page is removed only after outMsg has drawn the counter, which is why outMsg
                // subtracts one from the queue size.
                vRemainingMessages.removeElementAt(0);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * For non-null text, rebuilds the pane bitmap from the border art, the rendered text and the
     * remaining counter, then adds a new drop. The drop is placed at once if the pane is already
     * down, or slides from y = -200 to the top over 0.25. For null, slides the pane up by its own
     * height and flags it for deletion in update.
     */
    private void outMsg(String sText)
    {
        try
        {
            this.sText = sText;
            if (this.sText != null)
            {
                // The previous page's pane is removed before the new bitmap replaces it.
                mdpText.deleteFromGameCam();
                WTBitmap bmpMsgTxt = tfMessageText.RenderText(this.sText, null, iTextAreaWidth, iTextAreaHeight);
                mdpText.theBitmap = statics.parent.Wt.createBlankBitmap(iBorderWidth, iBorderHeight);
                mdpText.theBitmap.setColorKey(255, 0, 255);
                // Filled with the magenta key color, so the pane is transparent wherever the
                // border art does not cover it.
                mdpText.theBitmap.setColor(255, 0, 255);
                mdpText.theBitmap.copyRect(bmpBorder, 0, 0, 0, iBorderWidth, iBorderHeight, 0, 0, iBorderWidth, iBorderHeight);
                mdpText.theBitmap.copyRect(bmpMsgTxt, 0, 0, 0, iTextAreaWidth, iTextAreaHeight, iTextAreaLeft, iTextAreaTop, iTextAreaWidth, iTextAreaHeight);
                bmpMsgTxt.destroy();
                // For example, with three pages queued and this one at the head, the counter shows
                // 2.
                updateRemainingCounter(vRemainingMessages.size() - 1);
                mdpText.theDrop = statics.parent.Camera.cam.addDrop(mdpText.theBitmap, true);
                mdpText.theDrop.setVisible(true);
                // Runs after the new bitmap and drop exist and before the pane is positioned.
                mdpText.calcSizes();
                if (bPaneDown)
                {
                    mdpText.setPosition(iPaneLeft, iPaneTop);
                }
                else
                {
                    // slide down from above the screen
                    mdpText.setPosition(iPaneLeft, -200.0F);
                    mdpText.slideTo(iPaneLeft, iPaneTop, 0.25F);
                }
                bPaneDown = true;
                // Cleared so that a slide-up still running from an earlier empty queue does not
                // delete this new page when it stops.
                bDeletePaneWhenStopped = false;
            }
            else
            {
                // slide up and remove once stopped
                mdpText.slideTo(iPaneLeft, 0 - mdpText.height, 0.25F);
                bDeletePaneWhenStopped = true;
                bPaneDown = false;
            }

            if (mdpText == null || mdpText.theDrop == null) return;

            mdpText.theDrop.setVisible(true);
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }



          // set secondary icon ===================================================

        public void setSecondaryWeaponIcon(Item item)
        {

          // Rebuilds the three missile slot icons from the ship's secondary weapons and moves
          // highlight 4 onto the slot holding item. The highlight is hidden first, so a null item,
          // or one found in no slot, leaves nothing highlighted.
          int whichHilite = 4;

          // set hilite for firing
          WTDrop useThisHilte = highlight_drops[whichHilite];

          int iWatchID = (item != null) ? item.itemId.id:-1;




          useThisHilte.setVisible(false);         // best thing to just hide
          useThisHilte.setPosition(-25,-25);

          // destroy/rebuild when not matching stored item, else just highlight pre selection
          if (statics.parent.Ship != null && statics.parent.Camera != null)
          {
            for (int i=2; i>=0; i--)
            {
               // A slot is rebuilt when it is empty or when its item id differs from
               // iCurrentSecIcons.
               if (statics.parent.Ship.secondaryWeapons[i] == null || iCurrentSecIcons[i] != ((Item)statics.parent.Ship.secondaryWeapons[i]).itemId.id)
                {
                    if (missile_icon_bmp[i] != null)
                    {
                        statics.parent.Camera.cam.removeDrop( missile_icon_drop[i] );
                        missile_icon_drop[i].detach();
                        missile_icon_bmp[i].destroy();

                        missile_icon_bmp[i] = null;
                        missile_icon_drop[i] = null;
                    }

                    // standard load
                    if (statics.parent.Ship.secondaryWeapons[i] != null)
                    {
                        try {
                                // Loaded with a black color key and placed at missile hot rect 7 +
                                // i. A failed load prints the exception and leaves the slot
                                // without an icon.
                                missile_icon_bmp[i] = statics.parent.Wt.createBitmap(((Item) statics.parent.Ship.secondaryWeapons[i]).stats.s_icon, statics.READ_TYPE);
                                missile_icon_bmp[i].setColorKey(0, 0, 0);

                                missile_icon_drop[i] = statics.parent.Camera.cam.addDrop(missile_icon_bmp[i], true);

                                missile_icon_drop[i].setPosition((int) hotRects[7 + i].x1, statics.parent.Wt.getHeight() -128+ (int) hotRects[7 + i].y1);
                        }
                            catch (Exception ex2) { ex2.printStackTrace(); }
                    }
                }



                
                // set hilite
                if (statics.parent.Ship.secondaryWeapons[i] == item &&  item != null)
                {
                    // Matching is by reference, not by item id, so only the very object passed in
                    // gets the highlight.
                    useThisHilte.setPosition((int) hotRects[7 + i].x1, statics.parent.Wt.getHeight() -128+ (int) hotRects[7 + i].y1);
                    useThisHilte.setVisible(true);
                }


            }

          }        // ship and camera !=null




        }








}
