package terrain;

import java.util.Vector;

import util.XYZ_Vector;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTActor;
import wildtangent.webdriver.WTCamera;
import wildtangent.webdriver.WTConstants;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTFile;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTLight;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTStage;

public class scape implements WTConstants {
    public TMAPDEF[] ActiveMaps; //9 of them: the active map and its N, S, E & W neighbours plus the NW, NE, SW & SE corners. The middle one, 0, is always the map currently "active". 1,3,6 & 8 are the corner maps, and 2,4,5 & 7 are the N, W, E & S maps.
    public TLOADINGCALLBACK LoaderCallback;
    public WTGroup gWorld; //group added to the stage that holds the world's objects.
    public float scaler; //visibility distance passed on to the active map.
    public WT wt; //this is a handy place to keep the wt handle.
    public WTStage stage; //the stage the world group is attached to.
    protected int cmapobj; //how many more do we have in inventory?
    protected int mmapobj; //current capacity of the map object pool
    protected int cmappatch;
    protected int mmappatch; 
    private XYZ_Vector checkPos; //reused position vector for update().
    private Vector maps; //the full list of loaded maps.
    private Vector tilesets; //a list of tilesets. Used to attempt to reuse tilesets as we load up maps.
    private WTFile file; //unused file handle.
    private XYZ_Vector scratch1; //reused direction vector for update().
    private TMAPOBJECT[] mapobjects; //pool of reusable map objects, to spare the garbage collector.
    private TMAPPATCH[] mappatches;
    
    public void UpdateOffsets(){
    	/*
    	  ______ ______ ______
    	 |      |      |      |
    	 |  1   |  2   |  3   |
    	 |______|______|______|
    	 |      |      |      |
    	 |  4   |  0   |  5   |
    	 |______|______|______|
    	 |      |      |      |
    	 |  6   |  7   |  8   |
    	 |______|______|______|
    	 
    	 which maps exist?
    	 
    	*/
    	
    	if (ActiveMaps[0]!=null){
    		ActiveMaps[0].offsetX=0;
    		ActiveMaps[0].offsetZ=0;
    	}
    	// Offsets are in whole-map units: X grows to the east, Z grows to the north, matching the
    	// layout drawn above.
    	if (ActiveMaps[1]!=null){
    		ActiveMaps[1].offsetX=-1;
    		ActiveMaps[1].offsetZ=+1;
    	}
    	if (ActiveMaps[2]!=null){
    		ActiveMaps[2].offsetX=0;
    		ActiveMaps[2].offsetZ=+1;
    	}
    	if (ActiveMaps[3]!=null){
    		ActiveMaps[3].offsetX=+1;
    		ActiveMaps[3].offsetZ=+1;
    	}
    	if (ActiveMaps[4]!=null){
    		ActiveMaps[4].offsetX=-1;
    		ActiveMaps[4].offsetZ=0;
    	}
    	if (ActiveMaps[5]!=null){
    		ActiveMaps[5].offsetX=+1;
    		ActiveMaps[5].offsetZ=0;
    	}
    	if (ActiveMaps[6]!=null){
    		ActiveMaps[6].offsetX=-1;
    		ActiveMaps[6].offsetZ=-1;
    	}
    	if (ActiveMaps[7]!=null){
    		ActiveMaps[7].offsetX=0;
    		ActiveMaps[7].offsetZ=-1;
    	}
    	if (ActiveMaps[8]!=null){
    		ActiveMaps[8].offsetX=+1;
    		ActiveMaps[8].offsetZ=-1;
    	}
    }
    
    public TMAPDEF GetActiveMap(){
    	if (maps==null) return null;
    	return ActiveMaps[0];
    }
    
    /**
     * Removes map from the list and destroys it.
     * @param ThisOne the map to remove
     * @return boolean true for successfully removed, false if failed.
     */
    public boolean DeleteMap(TMAPDEF ThisOne){
    	// Returns false only for a null list or argument; a map not in the list is still destroyed
    	// and true is returned.
    	if(maps==null || ThisOne==null) return false;
    	
    	maps.removeElement(ThisOne);
    	ThisOne.Destroy();
    	
    	for (int i=0; i<ActiveMaps.length; i++){
    		if (ActiveMaps[i]==ThisOne){
    			ActiveMaps[i]=null;
    		}
    	}
    	
    	return true;
    }

    public void UseMap(int index){ //forces map from list
        if (maps==null) return;
        UseMap((TMAPDEF)maps.elementAt(index));
    }
    
    public void UseMap(TMAPDEF map){ //forces map from list
    	
    	if (map!=null){
    		
    		if (!map.bLoaded){
    			// Spins with no pause until the map reports loaded, so a map that never finishes
    			// loading hangs the calling thread here.
    			while (!map.isLoaded()){ }
    		}
    		
	        // The old centre map drops its visibility list before being replaced, so only the new
	        // centre keeps a live list.
	        if (ActiveMaps[0]!=null){
	          	ActiveMaps[0].ClearVisList();
	        }
        	
	    	ActiveMaps[0] = map;
	    	
	    	// The corner maps are reached through the N and S neighbours' own W and E links, not
	    	// through the centre map, so a corner stays empty whenever its N or S neighbour is
	    	// missing, even if a W or E neighbour exists.
	    	if (map.N!=-1){
	    		ActiveMaps[2] = (TMAPDEF) maps.elementAt(map.N);
	    		if (ActiveMaps[2].W!=-1){
	    			ActiveMaps[1] = (TMAPDEF) maps.elementAt(ActiveMaps[2].W);
	    		}else{ ActiveMaps[1]=null; }	
  	    		if (ActiveMaps[2].E!=-1){
	    			ActiveMaps[3] = (TMAPDEF) maps.elementAt(ActiveMaps[2].E);
	    		}else{ ActiveMaps[3]=null; }							    			    		
	    	}else{ ActiveMaps[1]=null; ActiveMaps[2]=null; ActiveMaps[3]=null; }
	    	
	    	if (map.W!=-1){
	    		ActiveMaps[4] = (TMAPDEF) maps.elementAt(map.W);
	    	}else{ ActiveMaps[4]=null; }
	    	
	    	if (map.E!=-1){
	    		ActiveMaps[5] = (TMAPDEF) maps.elementAt(map.E);
	    	}else{ ActiveMaps[5]=null; }

	    	if (map.S!=-1){
	    		ActiveMaps[7] = (TMAPDEF) maps.elementAt(map.S);
	    		if (ActiveMaps[7].W!=-1){
	    			ActiveMaps[6] = (TMAPDEF) maps.elementAt(ActiveMaps[7].W);
	    		}else{ ActiveMaps[6]=null; }	
  	    		if (ActiveMaps[7].E!=-1){
	    			ActiveMaps[8] = (TMAPDEF) maps.elementAt(ActiveMaps[7].E);
	    		}else{ ActiveMaps[8]=null; }							    			    		
	    	}else{ ActiveMaps[6]=null; ActiveMaps[7]=null; ActiveMaps[8]=null; }
	    	
	    	// Offsets must be refreshed after every slot is reassigned; a slot that became null
	    	// keeps no stale offset, because nulls are skipped.
	    	UpdateOffsets();
    	
    	}
    }
    protected XYZ_Vector AddScaled(XYZ_Vector v1, XYZ_Vector v2, float AddThis, XYZ_Vector vector) {
      vector.setTo(v1.x + (v2.x * AddThis),  
                           v1.y + (v2.y * AddThis), 
                           v1.z + (v2.z * AddThis));
      return vector;
    }

    public scape(WT wtR, WTStage stageR) {
    	wt = wtR;
    	stage= stageR;
    	
        gWorld = wt.createGroup();
        gWorld.setName("gWorld");
        stage.addObject(gWorld);
    	
        checkPos = new XYZ_Vector();
        scratch1 = new XYZ_Vector();
        
        scaler=250;

    	ActiveMaps = new TMAPDEF[9];
    	tilesets = new Vector();
    	
		mapobjects = new TMAPOBJECT[10];
		mmapobj=10;
	    mappatches = new TMAPPATCH[10];
	    mmappatch=10;
	    
	    cmappatch = 10;
	    cmapobj = 10;
	    
	    // The pools start full, with ten pre-built objects each, so cmap counts match capacity.
	    int i =10-1;
		do{
			mapobjects[i] = new TMAPOBJECT();
		}while (--i>=0);
	    
		i =10-1;
		do{
			mappatches[i] = new TMAPPATCH();
		}while (--i>=0);

    	
    }
    
    public int isMapLoaded(TMAPDEF map){ //returns -1 for no map, 0 for not loaded yet, and 1 for loaded.
        if (map==null) return -1;
        if (map.isLoaded()) return 1;
     	return 0;
    }
    
    
    public int isMapLoaded(int index){ //returns -1 for no map at that index, 0 for not loaded yet, and 1 for loaded.
        if (maps==null) return -1;
        if (index>=maps.size()) return -1;
    	TMAPDEF tmapdef = (TMAPDEF) maps.elementAt(index);
        if (tmapdef==null) return -1;
        if (tmapdef.isLoaded()) return 1;
        
    	return 0;
    }

    public TTILESET UseTileset(String name){
        // Matches on the exact name and raises the reference count on a hit; every successful call
        // must be balanced by one ReleaseTileset.
        for (int i = tilesets.size()-1; i>=0; i--){
            TTILESET ttileset = (TTILESET) tilesets.elementAt(i);
            if (ttileset.name.compareTo(name)==0){
				ttileset.refCount++;
				return ttileset; 
            }
        }
        return null;
    }
    /**
     * Squared distance in the x/z plane, so it can be compared against squared limits without a
     * square root; y is ignored.
     */
    public float SquaredDistanceBetween(XYZ_Vector p1, XYZ_Vector p2){
    	//squared distance in the x/z plane only
    	return (float) ((Math.pow(p2.x-p1.x,2)+Math.pow(p2.z-p1.z,2)));
    }
    
    public void Destroy(){
    	if (wt==null) return;
    	
    	CleanGroup(gWorld);
    	
    	int i=0;
        // Clears the slots first so no active-map reference outlives the destroy of the maps list.
        for (i=0; i<9; i++){
        	ActiveMaps[i]=null;
        }
        ActiveMaps=null;

        if (maps!=null){
        	// Each map is destroyed before it is removed; after this the object is unusable
        	// because wt is null and later Destroy calls return at once.
        	while (maps.size()>0){
        		((TMAPDEF)maps.firstElement()).Destroy();
	        	maps.removeElementAt(0);
        	}
        	maps.removeAllElements();
        }
        
    	mappatches=null;
    	mapobjects=null;
    	   
      	mmapobj=0;
       	mmappatch=0; 
       	cmappatch=0; 
        cmapobj = 0; 
    
        maps = null; 
    
        stage.removeObject(gWorld);
    	gWorld=null;
    	LoaderCallback = null;
    	stage = null;
        wt=null;
    }
    /**
     * Needs a non-null active map. Example: tileSize 4 and scaler 250 give pixels 16, tmp 32, zz
     * 250/4*1.5 = 93.75, so VisDist = 32*187.5 = 6000.
     */
    public void SetVisDistance(final float ns) {
    	scaler = ns;
    	float pixels = ActiveMaps[0].tileSize * ActiveMaps[0].tileSize;
    	float tmp = pixels + pixels;
    	float zz = scaler/ActiveMaps[0].tileSize*1.5f;
    	tmp *= zz + zz;
    	ActiveMaps[0].VisDist = tmp;
    }  
    
    /**
     * Returns null when the pool is empty, unlike getmapobj, which makes a new object; callers
     * must check for null.
     */
    protected TMAPPATCH getmappatch(){
    	if (cmappatch==0) return null;
    	TMAPPATCH tpatch = mappatches[--cmappatch];
    	// Clears the slot so the pool does not keep a second reference to an object that is now
    	// handed out.
    	mappatches[cmappatch]=null;
    	return tpatch;
    }
    
    protected void putmappatch(TMAPPATCH tpatch){

        // Doubling keeps puts cheap on average; the pool never shrinks, and a put beyond its start
        // size grows it, e.g. 10 to 20.
        if (cmappatch == mmappatch){	//pool is full, double its capacity
        	TMAPPATCH[] tmapobjectstmp = new TMAPPATCH[mmappatch*2];
          	System.arraycopy(mappatches, 0, tmapobjectstmp, 0, cmappatch);
          	mmappatch*=2;
          	mappatches = tmapobjectstmp;	
        }
        mappatches[cmappatch++]=tpatch;
    }

    public void update (float mx,float my, float mz,float mfx, float mfy, float mfz) {
     scratch1.setTo(mfx,mfy,mfz);
     checkPos.setTo(mx,my,mz);
     update(checkPos, scratch1);
    }
    
    private void update(final XYZ_Vector from, final XYZ_Vector fwd) {
    	if (ActiveMaps[0]==null) return;
    	
    	ActiveMaps[0].UpdateVisList(from, fwd, scaler);
  
    }
    
    //computes the unit normal of the triangle a, b, c into normal.
    public void getNormal(final XYZ_Vector normal, final XYZ_Vector a, final XYZ_Vector b, final XYZ_Vector c) {    	
        normal.x = (a.y-b.y)*(a.z-c.z)-(a.z-b.z)*(a.y-c.y);
        normal.y = (a.z-b.z)*(a.x-c.x)-(a.x-b.x)*(a.z-c.z);
        normal.z = (a.x-b.x)*(a.y-c.y)-(a.y-b.y)*(a.x-c.x);
      
        //normalize
        final float length = (float) Math.sqrt(normal.x *normal.x +normal.y *normal.y +normal.z *normal.z);
        // A degenerate triangle gives a zero-length normal, which is left as zeros instead of
        // dividing by zero.
        if (length> 0) {
        	normal.x /= length;
        	normal.y /= length;
        	normal.z /= length;
          
        }
    }
	float Clamp(float val, float min, float max) {
	    float result = val;
	    if (val<min) {
	      result = min;
	    } 
	    else if (val>max) {
	      result = max;
	    }
	    return result;
	  }	
	protected XYZ_Vector VectorDifference(final XYZ_Vector a,final XYZ_Vector b,XYZ_Vector c){
	      c.setTo(a.x-b.x, a.y-b.y, a.z-b.z);
	      return c;
	}
	protected void CrossProduct(final XYZ_Vector v1,final XYZ_Vector v2, XYZ_Vector vto) {
	    vto.x = v1.y*v2.z - v1.z*v2.y;
	    vto.y = v1.z*v2.x - v1.x*v2.z;
	    vto.z = v1.x*v2.y - v1.y*v2.x;
	}	
	/**
	 * Never returns null: an empty pool falls back to a fresh object.
	 */
	public TMAPOBJECT getmapobj(){
    	if (cmapobj==0) return new TMAPOBJECT();
    	TMAPOBJECT tmapobject = mapobjects[--cmapobj];
    	mapobjects[cmapobj]=null;
    	return tmapobject;
    }
    
	protected void putmapobj(TMAPOBJECT tmapobject){

        if (cmapobj == mmapobj){	//pool is full, double its capacity
        	TMAPOBJECT[] tmapobjectstmp = new TMAPOBJECT[mmapobj*2];
          	System.arraycopy(mapobjects, 0, tmapobjectstmp, 0, cmapobj);
          	mmapobj*=2;
          	mapobjects = tmapobjectstmp;	
        }
        mapobjects[cmapobj++]=tmapobject;
    }

    
	public int LoadMap(String filename){ //loads a map and waits for it, returns its index
		return LoadMap(filename, 0);
	}

	/**
	 * With a nonzero tileCount the map is read in mode 1 after LoadPriority and the call returns
	 * at once; the returned index is valid even before loading finishes.
	 */
	public int LoadMap(String filename, int tileCount){ //loads a map, returns its index; waits for it only when tileCount is 0
        TMAPDEF tmap = new TMAPDEF(this);

        if(maps==null) maps = new Vector();
        maps.addElement(tmap);
        if (tileCount!=0){
        	tmap.LoadPriority(tileCount);
            tmap.readMap(filename, 1);
        }else{
        	tmap.readMap(filename, 0);
	        // Busy-waits until the map reports loaded; it also stops on -1, but tmap is never null
	        // here, so in practice only loading ends the loop.
	        while (true){
	        	int retval = isMapLoaded(tmap);        
	        	if (retval==1 || retval==-1){
	        		break;
	        	}
	        }
        }
        
        // The index is the map's position in maps; DeleteMap removes elements, which shifts every
        // later index and also any N/S/E/W links that hold indices.
        return maps.size()-1;
    }

public TTILESET MakeTileset(String name, int type){
	TTILESET ctileset = null;
    //check if tileset already loaded. If so, return handle
    ctileset = UseTileset(name);
    if (ctileset!=null){
        return ctileset;
    }else{
        ctileset = new TTILESET(wt,name,type);
        //build and attach
        tilesets.addElement(ctileset);
        // A new tileset starts at a count of 1 for its first user.
        ctileset.refCount++;
        return ctileset;
    }
}


public int ReleaseTileset(TTILESET ttileset){
    if (ttileset==null){
        return 0;
    }
    int imax = tilesets.size();
   
    ttileset.refCount--;
    // The tileset is removed from the list and deleted at zero, so later callers of MakeTileset
    // with that name get a new one.
    if (ttileset.refCount<=0){
        tilesets.removeElementAt(tilesets.indexOf(ttileset));
        ttileset.delete();
        return 0;
    }else return ttileset.refCount;
}
 
	public TMAPDEF GetMap(int imn) {
		if (maps==null) return null;
		if (imn>=maps.size()) return null;
		TMAPDEF tmapdef = (TMAPDEF) maps.elementAt(imn);
		return tmapdef;
	}

	float DotProduct(final XYZ_Vector v1,final XYZ_Vector v2) {
		return v1.x * v2.x + v1.y * v2.y + v1.z * v2.z;
	}	
	
	
	public final void CleanGroup(final WTGroup tgroup){
		WTObject currentChild;
		WTObject unusedChild;

	   if (tgroup==null) return;
	   ((WTObject)tgroup).setUserData("");
	   ((WTContainer)tgroup).detach();			
	   // Always removes child 0 until none remain, so removal while iterating never skips
	   // children.
	   while (tgroup.getChildCount() > 0) {
	     currentChild=  tgroup.getChildByIndex(0);
	     currentChild.setUserData("");

	       switch(currentChild.getObjectType()) { 
	         case 54: { //group
	           // Subgroups are emptied recursively before being detached from their parent.
	           CleanGroup((WTGroup)currentChild);
	           tgroup.removeObject((WTGroup)currentChild);
	           break;
	         }
	         case 86: { //camera
	        	 tgroup.removeObject((WTCamera)currentChild);
	        	 unusedChild=null;
	        	 break;
	         }
	         case 150: { //light
	        	 tgroup.removeObject((WTLight)currentChild);
	        	 unusedChild=null;
	        	 break;
	         }
	         case 262198: { //actor
	        	 tgroup.removeObject((WTActor)currentChild);
	        	 unusedChild=null;
	        	 break;
	         }
	         default: {
	        	 tgroup.removeObject((WTContainer)currentChild);
	        	 unusedChild=null;
	        	 break;
	         }
	       }
	   }
	}   
}
