package terrain;

//  a node in the tile layer overwrite hierarchy

public class TTILENODE {
  
  /**
   * Children are created lazily by getChild; each new child gets the same layer count.
   */
  TTILENODE[] children;
  TTILEDEF tileRef;       // reference to the contents of this tile... if present...
  
  int childCount;
  
  
  public final TTILENODE getChild( int index ) {
    
    // The index must be below childCount, or the array access throws.
    if( children[index] == null ) {
      
      children[index] = new TTILENODE( childCount );
      
    }
    
    return children[index];
    
  }
  
    
    public TTILENODE( int tilelayercount ) {
        
        childCount = tilelayercount;
        
        children = new TTILENODE[childCount];
        
    }
    
}
