/*
 * Runs a docking-bay screen by taking over the WT render, keyboard and mouse callbacks and handing
 * them back to the previous handler when it closes. Mouse events only record position and button
 * state. Each render tick uses that state in a small state machine: it waits for docking and for
 * the art and stats to load, builds five panes once, then feeds the mouse to the panes and redraws
 * them. quit only sets a flag; the next render tick acts on it by calling delete, which restores
 * the handler, removes the cursor drop and deletes the panes. SetCursorItem draws the held item
 * into a drop that follows the mouse.
 */
package rbay;

import dark.Item;
import dark.TFONT;
import dark.TMOBILEDROP;
import dark.statics;

import pStats.cBmpSquareStats;
import pStats.cEquipPlacementStats;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTEvent;
import wildtangent.webdriver.WTEventCallback;
import wildtangent.webdriver.WTObject;

public class cRBay implements WTEventCallback {

  private WT Wt;
  private TFONT[] fontN;
  private TFONT[] fontHL;
  
  static final int SND_MOUSEOVER = 0;
  static final int SND_CLICK = 1;
    
  /**
   * Handler that was registered before this bay took over; delete hands all three event streams
   * back to it.
   */
  private WTEventCallback nextIO;
  private WTBitmap bmpBayArt;

  int screenX;
  int screenY;

  private int mouseX;
  private int mouseY;

  /**
   * Frame state machine: 0 waits for docking and loaded data, 1 builds the panes once, 2 runs them
   * each frame.
   */
  private int state;

  private boolean leftClick;
  private boolean rightClick;
  private boolean mouseMoved;

  private cControl[] bayControls;

  /**
   * Capacity of bayControls; AddControl doubles it when full, and i_numControls counts the filled
   * slots.
   */
  private int i_maxControls;
  private int i_numControls = 0;

  private cBmpSquareStats statstest;
  private cEquipPlacementStats statstest2;
  
  private int selectedID;
  private int selectedQuant;

  private Item cursorItem;
  private TMOBILEDROP mdCursorItem;

  private boolean quitting;
  public void onExceptionEvent(WTEvent event){
  }
  
  Item GetCursorItem(){
    
    return cursorItem;
    
  }
  

  /**
   * Registers this object for render, keyboard and mouse events, so the handler passed as next
   * gets none of them until delete restores it.
   */
  public cRBay(WT wt, WTEventCallback next, TFONT[] fontP, TFONT[] fontHLP){
    
    Wt = wt;
    nextIO = next;
    fontN = fontP;
    fontHL = fontHLP;
    
    Wt.setOnRenderEvent(this);
    Wt.setOnKeyboardEvent(this);
    Wt.setOnMouseEvent(this);
    
    screenX = Wt.getWidth();
    screenY = Wt.getHeight();
    
    mdCursorItem = new TMOBILEDROP();
    
    i_maxControls = 5;
    i_numControls = 0;
    bayControls = new cControl[ i_maxControls ];
    
    bmpBayArt = Wt.createBitmap( "art/inv/composite.wpg", statics.READ_TYPE );
    bmpBayArt.setColorKey( 255, 0, 255 );

    // Both stats may still be loading when returned; state 0 does not advance until each reports
    // b_valid.
    statstest = (cBmpSquareStats)statics.parent.statistics.getStatsRef("pStats.cBmpSquareStats", "baybmps.wdat", "ipane" );
    statstest2 = (cEquipPlacementStats)statics.parent.statistics.getStatsRef("pStats.cEquipPlacementStats", "bayconfig.wdat", "601" );
    
    // HUD messages and the buy-now element stay hidden while the bay is open; delete turns both
    // back on.
    statics.parent.Camera.shipHud.SetMessageState(false);
    statics.parent.Camera.setBuyNowVis(false);
    statics.parent.Camera.fRumble = 0;
  
  };


  int GetSelectedQuant(){
    return selectedQuant;
  }

  public void onKeyboardEvent(WTEvent event) {
  }

  void quit(){
    quitting = true;
  }


  //=============================================================================
  // AddControl
  //=============================================================================
  private void AddControl( cControl control ) {
    
    cControl controls2[];
    
    // Doubles capacity when full; for example, the sixth control grows the array from 5 to 10 and
    // copies the five existing entries.
    if ( i_numControls >= i_maxControls ) {
      
      i_maxControls *= 2;
      controls2 = new cControl[ i_maxControls ];
      System.arraycopy( bayControls, 0, controls2, 0, i_numControls );
      bayControls = controls2;
      controls2 = null;
      
    }
    
    bayControls[i_numControls++] = control;
    
  }
  
  
  void SetSelectedID(int id, int quant){
    selectedID = id;
    selectedQuant = quant;
  }
  
  int GetSelectedID(){
    return selectedID;
  }
  


  public void onRenderEvent(WTEvent event) {
    
    try{
    
      statics.parent.SetCursorPos( mouseX, mouseY );
      
      // Smooths the frame time in seconds as 75% old plus 25% new, capped at 0.15; for example,
      // old 0.02 and a 100 ms interval give 0.015 + 0.025 = 0.04.
      statics.timingTick = statics.timingTick * 0.75f + (event.getInterval() / 1000.0f * 0.25f);
      if( statics.timingTick > 0.15f ) statics.timingTick = 0.15f;
      
      statics.currentTime = event.getTime();

      // World updates run in their own try, so a failure there is logged and the bay state machine
      // still runs this frame.
      try{
        statics.parent.currentBay.suckin();
        statics.parent.Ship.update();
        statics.parent.updateBSPs();
        statics.parent.gameEffectsList.update();
        statics.parent.Camera.update();
      }
      catch(Exception e){
        e.printStackTrace();
      }
    
      switch( state ) {
        case 0:
        {
          if( statics.parent.Ship.docking() && ((WTObject)bmpBayArt).isLoaded() && statstest.b_valid && statstest2.b_valid ) {
            
            // wait until docked and the bay art and stats are loaded;
            // the panes are created on the next frame
            statics.parent.Ship.dockState = 0;
            state++;
            
          }
          
          break;
          
        }
  
        case 1:
        {
          
          // Panes are placed from the screen size and the ipane stats width; for example, an
          // 800-wide screen with w 300 puts the inventory at x 475 and buy/sell 101 pixels left of
          // it, at 374.
          cControl control = new cInventory( screenX - statstest.w - 25, screenY - 475 );
          control.init( this, Wt, bmpBayArt );
          
          AddControl( control );
          
          control = new cEquipped( 25, screenY - 475 );
          control.init( this, Wt, bmpBayArt );
          
          AddControl( control );
          
          control = new cDescPane( 25, 0 );
          control.init( this, Wt, bmpBayArt );
          
          AddControl( control );
          
          control = new cBuySell( screenX - statstest.w - 25 - 101, screenY - 220 );
          control.init( this, Wt, bmpBayArt );
          
          AddControl( control );
          
          control = new cExit( ( screenX / 2 ) - 45, screenY - 168 );
          control.init( this, Wt, bmpBayArt );
          
          AddControl( control );

          state++;
          break;
          
        }
        
        case 2:
        {
          
          int i;
          boolean b_redraw = false;
          
          // Each pane gets the current mouse state before its update; if any update returns true,
          // every pane is redrawn, not only the one that changed.
          for( i = 0; i < i_numControls; i++ ) {
            
            if( bayControls[i] != null ) {
              
              bayControls[i].setMouseState( 1, leftClick, mouseX, mouseY );
              
              if( bayControls[i].update() )
                b_redraw = true;
              
            }   
          }
          
          if( b_redraw ) {
            
            for( i = 0; i < i_numControls; i++ ) {
              
              if( bayControls[i] != null )
                bayControls[i].redraw();
              
            }
          }
          
          if( mouseMoved ) {
            
            mdCursorItem.setPosition( mouseX, mouseY, true, false );
            
          }

          
          break;
          
        }
        
        default:
          delete();
          break;
        
      }

      // Raised every frame so the held item stays drawn above the panes.
      if( mdCursorItem != null && mdCursorItem.theDrop != null )
        mdCursorItem.theDrop.bringToFront();

    }
    catch(Exception e){
      e.printStackTrace();
    }
    
    // Teardown requested by quit runs here, after the frame's work and outside its try block.
    if( quitting ){
      delete();
    }
  }


  public void onMouseEvent(WTEvent evt) {

    switch(evt.getType()){

      case 2:         // mouse movement event

        mouseX = evt.getX() ;
        mouseY = evt.getY() ;
        mouseMoved = true;
        break;

      case 6:         // LeftButtonDown

        leftClick = true ;

        break;

      case 7:         // LeftButtonUp

        leftClick = false ;

        break;
        
      case 9:     // RightButtonDown
        rightClick = true;
        Wt.focus();
        break;
        
      case 10:     // RightButtonUp
        rightClick = false;
        break;
        
      case 12:  // middle button click
        Wt.focus();
        break;
       
      
    }
  }
  

  /**
   * Wt is cleared at the end, so a second call only re-enables HUD messages and then returns.
   */
  private void delete(){
  
    try {

      statics.parent.Camera.shipHud.SetMessageState(true);
  
      if( Wt == null )
        return;
        
      statics.parent.upgrading = false;
  
      Wt.setOnRenderEvent( nextIO );
      Wt.setOnKeyboardEvent( nextIO );
      Wt.setOnMouseEvent( nextIO );
      
      Wt.setMouseCursorState( 1 );
      Wt.setMouseCursorState( 0 );
      
      mdCursorItem.deleteFromGameCam();
      mdCursorItem = null;
      cursorItem = null;
        
      // Walks the whole array, not just i_numControls, so the null check skips unused slots.
      for( int i = 0; i < bayControls.length; i++ ) {
        
        if( bayControls[i] != null ){
          bayControls[i].delete();
        }
        
      }
        
      nextIO = null;
      fontN = null;
      fontHL = null;
      Wt = null;

      statics.parent.Camera.setBuyNowVis( true );

      System.gc();
        
    } catch( Exception e ) { e.printStackTrace(); }
  }
  
  
  /**
   * Replaces the item carried by the cursor: the old drop is removed first, null leaves nothing
   * shown, and an item whose "<id>i" art stats are not valid is stored but not drawn.
   */
  void SetCursorItem( Item Ip ) {
    
    cursorItem = Ip;
    
    mdCursorItem.deleteFromGameCam();
    if( cursorItem == null )
      return;
      
    cBmpSquareStats stat1 = cControl.getStats( "" + Ip.itemId.id + "i" );
    if( stat1.b_valid ) {
      // The drop bitmap is filled yellow, then the item's rectangle from the bay art is copied
      // over it at the same size.
      mdCursorItem.addToGameCam( Wt.createBlankBitmap( stat1.w, stat1.h ) );
      mdCursorItem.theBitmap.setDrawColor( 255, 255, 0 );
      mdCursorItem.theBitmap.drawFillRect( 0, 0, stat1.w, stat1.h );
      mdCursorItem.theBitmap.copyRect( bmpBayArt, 0, stat1.x, stat1.y, stat1.w, stat1.h, 0, 0, stat1.w, stat1.h );
      mdCursorItem.calcSizes();
    }

  }

}
