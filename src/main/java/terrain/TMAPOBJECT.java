package terrain;

import dark.object;

import util.XYZ_Vector;

import wildtangent.webdriver.WTConstants;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTOnLoadEvent;

//
//  represents a single object (aka mesh) on the terrain
//

public class TMAPOBJECT implements WTOnLoadEvent, WTConstants {
    
    
    // WebDriver fields
    public WTGroup Frame;         // part mesh -OR- group
    
    /**
     * Frame is either the mesh's own frame or a group containing it, so a patch attaches Frame,
     * not Mesh.
     */
    public WTModel Mesh;          // always the part mesh...
    
    public object objRef;
    
    
    // Parent fields
    public TMAPDEF ParentMap;     // who owns us?
    public TMAPPATCH ParentPatch; // in which patch? (when NULL, we belong to the map)
    
    public TVISIBLECALLBACK visCallback;            // called when object goes in/out of visible range
    public TMAPOBJECTDELETECALLBACK delCallback;   // called when the object is deleted
    
    
    /**
     * This is -1 once the object is removed from its list; delete() uses it to decide whether to
     * detach.
     */
    public int iListIndex;                          // our index in the containing list (if any)
    
    
    public int Id;                                  // id number
    
    public String name;
    
    public int Type;                                // object type
    public int SubType;                             // object subtype
    
    public XYZ_Vector Position = new XYZ_Vector();  // position in world coords...
    public XYZ_Vector Rotation = new XYZ_Vector();  // rotation about x, y, & z world axes
    public XYZ_Vector Scaling  = new XYZ_Vector();  // scaling
    
    // added material information
    public float sPower;                            // specular power
    public int rColor;                              // diffuse color, red component
    public int gColor;                              // diffuse color, green component
    public int bColor;                              // diffuse color, blue component
    public int aColor;                              // diffuse color, alpha component
    public int rAmb;                                // ambient color, red component
    public int gAmb;                                // ambient color, green component
    public int bAmb;                                // ambient color, blue component
    public int rSpec;                               // specular color, red component
    public int gSpec;                               // specular color, green component
    public int bSpec;                               // specular color, blue component
    
    
    // used for textures AND data
    protected int[] parts;                                // part list indices
    protected int[] textures;                             // texture list indices
    protected int[] datanames;                            // data name indices
    protected int[] datatypes;                            // data value type
    protected int tCount;                                 // how many textures
    protected int dCount;                                 // how much data
    
    protected String[] datavalues;                        // data strings
    
    protected int meshId;                                 // mesh list index
    
    
    public int CollisionMask;                       // bitfield used to filter collision requests
    
    public XYZ_Vector BBoxMin = new XYZ_Vector();   // min bound of the bounding box
    public XYZ_Vector BBoxMax = new XYZ_Vector();   // max bound of the bounding box
    
    public boolean materialOverride;
    public boolean colorOverride;
    
  
  // load callback; nothing to do here
  public void onLoadComplete( WTObject object ) {}
    
    
  // primary texture/part lookup
  public String GetTexturePart( int index ) {
    
    try {
      
      return ParentMap.partList[parts[index]];
      
    } catch( Exception e ) {
      
      return "";
      
    }
    
  }
  
  
  public int GetTextureIndex( int index ) {
    
    try {
      
      return textures[index];
      
    } catch( Exception e ) {
      
      return -1;
      
    }
    
  }
  
  
  // mesh lookup
  public String GetMeshFile() {
    
    try {
      
      return ParentMap.meshList[meshId];
      
    } catch( Exception e ) {
      
      return "";
      
    }
    
  }
  
  
  // texture map lookup
  public String GetTextureName( int index ) {
    
    try {
      
      return ParentMap.textureList[textures[index]];
      
    } catch( Exception e ) {
      
      return "";
      
    }
    
  }
  
  
  // data type lookup
  public int GetDataType( int index ) {
    
    try {
      
      return datatypes[index];
      
    } catch( Exception e ) {
      
      return -1;
      
    }
    
  }
  
  
  // data lookup...
  public String GetDataName( int index ) {
    
    try {
      
      return ParentMap.dataList[datanames[index]];
      
    } catch( Exception e ) {
      
      return "";
      
    }
    
  }
  
  
  public int GetTextureCount() {
    
    return tCount;
    
  }
  
  
  public int GetDataCount() {
    
    return dCount;
    
  }
  
  
  /**
   * Resets identity, material, collision and transform. Scaling is set to 1, not 0, so a fresh
   * object is not collapsed. Part and data arrays are not reset.
   */
  public void init( TMAPDEF map ) {
    
    ParentMap = map;
    
    SubType = 0;
    Type = 0;
    Id = 0;
    
    sPower  = 0.0f;
    aColor  = 0;
    bColor  = 0;
    gColor  = 0;
    rColor  = 0;
    bAmb    = 0;
    gAmb    = 0;
    rAmb    = 0;
    bSpec   = 0;
    gSpec   = 0;
    rSpec   = 0;
    
    CollisionMask = 0;
    colorOverride = false;
    materialOverride = false;
    
    Position.setTo( 0.0f, 0.0f, 0.0f );
    Rotation.setTo( 0.0f, 0.0f, 0.0f );
    Scaling.setTo( 1.0f, 1.0f, 1.0f );
    
    BBoxMin.setTo( 0.0f, 0.0f, 0.0f );
    BBoxMax.setTo( 0.0f, 0.0f, 0.0f );
    
  }
  
  
  public void delete() {
    
    try {
      
      // The callback runs before the object is detached, so it still sees the parent and the list
      // index.
      if( delCallback != null ) {
        
        delCallback.ObjectDelete( this );
        
      }
      
    } catch( Exception e ) {
      
      e.printStackTrace();
      
    }
    
    if( ( iListIndex >= 0 ) && ( ParentMap != null ) ) {
      
      // The object lives either in a patch list or directly in the map list; it is removed from
      // whichever owns it and then handed back to the map's parent.
      if( ParentPatch == null ) {
        
        ParentMap.RemoveObject( iListIndex );
        ParentMap.Parent.putmapobj( this );
        
      } else {
        
        ParentPatch.RemoveObject( iListIndex );
        ParentMap.Parent.putmapobj( this );
        
      }
      
    }
    
    iListIndex = -1;
    
    ParentMap = null;
    ParentPatch = null;
    
    Frame = null;
    Mesh  = null;
    
    objRef = null;
    
    delCallback = null;
    visCallback = null;

  }

  
  // data value lookup
  public String GetDataValue( int index ) {
    
    try {
      
      return datavalues[index];
      
    } catch( Exception e ) {
      
      return "";
      
    }
    
  }
  
  
}
