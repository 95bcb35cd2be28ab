/*
 * Holds one terrain patch: its world-space extents derived from grid coordinates, neighbour ids,
 * tile node slots sized patchSize squared, and a growable list of the map objects placed on it.
 * AddObject sets each object's iListIndex to its slot and its ParentPatch to this patch;
 * RemoveObject resets both. While the patch has a frame, these methods attach or detach the
 * object's frame, or pass codes 0x03 and 0x02 to the object's visibility callback instead. init
 * must run first, since the extents and tile array come from the parent map's tileSize and
 * patchSize.
 */
package terrain;

import util.XYZ_Vector;

import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTModel;

//
//  represents a single terrain patch
//

public class TMAPPATCH {
        
    public TMAPDEF Parent;  // which map do we belong to?
    
    public WTModel mesh;
    public WTGroup frame;
    public WTGroup meshFrame;

    public TMAPOBJECT[] ObjectList;
    public XYZ_Vector Position = new XYZ_Vector();
    
    public int id;
    public int index;     // index in visi list
    
    public byte patchState; 
    
    public int ObjCount;
    public int MaxObjCount;
    
    public int North, East, South, West;
    
    public boolean Hidden;
    public boolean Visible;
    
    public float x1, z1, x2, z2;    // patch extents...
    
    public TTILENODE[] tilerefs;
    
    
    public int AddObject( TMAPOBJECT obj ) {
    
        TMAPOBJECT[] newlist;
      
    // MaxObjCount 0 means no list yet; the first add allocates 10 slots, and later adds double it
    // when full (10, 20, 40).
    if( MaxObjCount > 0 ) {
      
      if( ObjCount >= MaxObjCount ) {
        
        //  expand this list...
        
        MaxObjCount *= 2;
        
        newlist = new TMAPOBJECT[MaxObjCount];
        System.arraycopy( ObjectList, 0, newlist, 0, ObjCount );
        
        ObjectList = newlist;
        newlist = null;
        
      }
      
      obj.iListIndex = ObjCount;
      
      ObjectList[ObjCount++] = obj;
      
      if( frame != null ) {
        
                // With a visibility callback, the callback is told with code 0x03 instead of the
                // frame being attached directly.
                if( obj.visCallback != null ) {
          obj.visCallback.ChangeVisibleState( this, obj, 0x03 );
        } else frame.addObject( obj.Frame );
        
      }
      
      obj.ParentPatch = this;
      
    } else {
      
      MaxObjCount = 10;
      ObjectList = new TMAPOBJECT[MaxObjCount];
      
      obj.iListIndex = 0;
      
      ObjectList[0] = obj;
      
      if( frame != null ) {
        
                if( obj.visCallback != null ) {
          obj.visCallback.ChangeVisibleState( this, obj, 0x03 );
        } else frame.addObject( obj.Frame );

      }
      
      ObjCount = 1;
      
      obj.ParentPatch = this;
      
    }
    
    return ObjCount;
    
  }
  
  
  public boolean InPatch( XYZ_Vector position ) {
    
    // Half-open range, so a point on an edge shared with the next patch tests true in only one of
    // them; for example, tileSize 64 and grid (2,3) cover x 128 to 192 and z 192 to 256, with the
    // upper ends excluded.
    if( ( position.x >= x1 ) && ( position.z >= z1 ) && ( position.x < x2 ) && ( position.z < z2 ) ) {
      
      return true;
      
    }
    
    return false;
    
  }
  
  
  public TMAPOBJECT RemoveObject( int index ) {
    
    if( index >= ObjCount  ) {
      
      return null;
      
    }
    
    TMAPOBJECT result = ObjectList[index];
    
    result.iListIndex = -1;
    
    if( frame != null ) {
      
            if( result.visCallback != null ) {
        result.visCallback.ChangeVisibleState( this, result, 0x02 );
      } else if( ( result.Frame != null ) ) {
        
        frame.removeObject( result.Frame );
        
      }
        
    }
    
    // Swap-remove: for example, removing slot 1 of 4 moves the object from slot 3 into slot 1 and
    // nulls slot 3, so list order is not kept.
    ObjectList[index] = ObjectList[--ObjCount];
    // When the removed object was the last one, this sets its own index back to the old slot, so
    // it is set to -1 again afterwards.
    ObjectList[index].iListIndex = index;
    result.iListIndex = -1;
    
    ObjectList[ObjCount] = null;
    
    result.ParentPatch = null;
     
    return result;
    
  }
  
  
  public void init( int idx, float x, float z, TMAPDEF map ) {
    
    Parent = map;
    id = idx;
    
    // establish our patch's coordinate range (the x1, z1 & x2, z2 fields)
    x1 = x * Parent.tileSize;
    z1 = z * Parent.tileSize;
    x2 = ( x + 1.0f ) * Parent.tileSize;
    z2 = ( z + 1.0f ) * Parent.tileSize;
    
    South = -1;
    West  = -1;
    East  = -1;
    North = -1;
    
    Hidden = false;
    
    patchState = -1;    // dirty flag...
    
    index = -1;         // off the visibility list...
    
    frame = null;
    mesh  = null;
    
    Visible = false;
    
    tilerefs = new TTILENODE[Parent.patchSize * Parent.patchSize];
    
  }
  
  
  public void delete() {
    
    mesh  = null;

    meshFrame = null;
    
    frame = null;
    
    if( ObjectList != null ) {
      
      // Clears every array slot, not only the first ObjCount; MaxObjCount keeps its value.
      for( int i = ObjectList.length - 1; i >= 0; i-- )
        
        ObjectList[i] = null;
      
    } 
    
    tilerefs = null;
    
    ObjCount = 0;
    
  }
    
 
}
