package terrain;

//
//  represents a single texture tile
//

public class TTILEDEF {
    
    
    public float u0;                // coordinate extents...
    public float v0;
    public float u1;
    public float v1 = 0.0f;
    
    byte sheetIdx;          // which parent sheet are we part of?
    byte slotIdx;           // in what slot within that sheet are we?
    
    
    public TTILEDEF() {
        
        u0 = u1 = 0.0f;
        // u1 is 0 at this point, so all four extents start at 0.
        v0 = u1;
        
    }
    
    
}
