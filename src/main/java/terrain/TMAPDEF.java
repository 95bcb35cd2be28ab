/*
 * Loads a binary terrain map into height, tile and color grids. It then streams renderable terrain
 * patches around a viewer and answers height, normal and ray queries against those grids. Loading
 * is a state machine in run(), advanced one step per call (isLoaded() calls it), which parses the
 * header and object lists, reads patch records, loads brush bitmaps and finally composes tile
 * bitmaps, possibly on worker threads. After bLoaded is set, UpdateVisList creates and destroys
 * patches near a position, preferring meshes parked in an id-keyed cache by PutMesh over building
 * new ones. GetHeight, GetFaceNormal and RayCollision share the h_ and scratch fields, so their
 * calls must not overlap across threads.
 */
package terrain;

import dark.statics;

import java.util.Vector;

import util.VEC3D;
import util.XYZ_Vector;

import wildtangent.webdriver.WTActor;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTCamera;
import wildtangent.webdriver.WTConstants;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTFile;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTLight;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTObject;

public class TMAPDEF implements WTConstants
{

  private VEC3D terrain_point;
  private VEC3D terrain_point_a;
  private VEC3D terrain_point_b;
  private VEC3D avg_normal;
  private VEC3D terrain_normal;

  /**
   * Human-readable loading progress text, rewritten by run(), LoadBrushes and GenerateTileBitmaps
   * as stages advance; callers can poll it while bLoaded is still false.
   */
  public String s_maploadstatus;

  /**
   * Set by readMap; run() state 0 waits until it reports loaded, reads it whole into a FileIO, and
   * state 8 drops the reference.
   */
  public WTFile file;    // scape file structure

  /**
   * One bitmap per textureList entry, requested from resPath plus the name while the header is
   * parsed.
   */
  public WTBitmap a_Textures[]; // map textures

  public WTGroup gObjects; // Root group for all local scene objects.
  /**
   * GetMesh attaches a patch's mesh frame here only for patches not marked Hidden; the constructor
   * clears this group's collision mask.
   */
  public WTGroup gLandscape; // root group for all local landscape pieces.

  public scape Parent;

  public boolean doMsg;
  public boolean blendFlag[];
  /**
   * Set once patch record 0 has been read; it ends the patch loop in run() state 2.
   */
  public boolean doneReading;

  /**
   * Zero makes loading synchronous: blend jobs run inline and the patch and tile loops never stop
   * early. Any other value lets run() stop after loadPriority patches per call and starts blend
   * jobs as threads.
   */
  public int asyncLoad;
  /**
   * Resumable cursor shared by several stages: the brush index during LoadBrushes, the patch index
   * during GenerateTileBitmaps; UpdateVisList also resets it to zero.
   */
  public int saveState;
  public int loadPriority;
  public String mFile;
  public String mapVer;
  public boolean bLoaded;               //Flag denoting successful loading of map data
  public boolean bLoading;
  public int mapWidth, mapHeight;    //Map width/height in patches
  public int patchSize;              //Root patch size (number of faces)
  public int mapkey;
  /**
   * Current step of run(): 0 wait for file, 1 header, 2 patch records, 3 pass-through, 4 tileset
   * and first brush, 5 remaining brushes, 6 wait for brush bitmaps, 7 tile composition, 8 finish.
   */
  public int loadState;
  /**
   * Weight-map dimensions, one more than the maximum coordinates stored in a DAT101 file; left at
   * zero when the file has no weight map.
   */
  public int wmWidth, wmHeight;
  /**
   * Offset into meshNormals where each tile's second-triangle normal is kept, so both triangles of
   * one tile have separate cache slots.
   */
  public int oddtri;

  /**
   * Per the code, patches are placed tileSize apart and worldWidth is mapWidth * tileSize, so
   * tileSize is the world length of one patch; faceWidth, tileSize / patchSize, is one tile.
   * hscale is 255 / (maxHeight - minHeight).
   */
  public float tileSize,        //Size of one square of land in world units
               worldWidth,      //Width of the World in world units
               worldHeight,     //Height of the World in world units
               VisDist, faceWidth,
               hscale,
               maxHeight,
               minHeight,
               playHeight;      // level to start players at.

  /**
   * Derived in run() state 1. Vertex indexes are x + z * vertsWide, and patch vertices start at
   * column patchX * patchSize, so neighbouring patches write the same edge column; mapArea is the
   * patch count.
   */
  public int tilesWide, tilesHigh,
             vertsWide, vertsHigh,
             mapArea;

  public int N, S, E, W;

  public int offsetX, offsetZ;

  public String mapName;
  public String tileSet;
  public String resPath;
  public String[] brushList;
  public String[] alphaList;
  public String[] textureList;
  public int brushCount;
  public int textureCount;

  public String[] partList;
  public String[] dataList;

  public String[] meshList;
  public int dataCount;
  public int meshCount;
  public int globalObjectCount;
  public int MaxObjCount;
  public int partCount;
  /**
   * One brush id per tile, indexed x + z * tilesWide; 0xFFFF marks tiles of hidden patches, which
   * the height, normal and tile-bitmap code skip.
   */
  public char[] tileList;
  /**
   * Brush id treated as "no tile" alongside 0xFFFF by GetHeight, GetFaceNormal and
   * GenerateTileBitmaps; the constructor gives it the same value.
   */
  public char invBrush;
  /**
   * Filled from a DAT101 file only when its flag byte is positive, one unsigned byte per cell.
   */
  public char[] weightMap;
  /**
   * Unsigned 0..255 samples per vertex; world height is sample / hscale + minHeight, so with min 0
   * and max 510 (hscale 0.5) a sample of 100 becomes 200.
   */
  public int[] heightMap;
  /**
   * Packed color per vertex, read as a 4-byte int from DAT101A maps and set to a constant default
   * otherwise; formPatch unpacks its three low bytes.
   */
  public int[] vertexColors;
  /**
   * Objects not tied to a patch; the first globalObjectCount slots are filled and kept compact,
   * and each object records its slot in iListIndex.
   */
  public TMAPOBJECT[] GlobalObjects;
  /**
   * Indexed by patch id, patchX + patchZ * mapWidth; filled while run() is in state 2.
   */
  public TMAPPATCH[] patchList;
  public TMAPPATCH lastPatch;

  private XYZ_Vector checkPos;
  private XYZ_Vector distance;
  /**
   * Reusable vectors, so per-frame queries allocate nothing: D carries GetPatchId's float
   * arguments, E/F/G/I/J hold triangle corners and edges for normals, and K/L carry the float
   * RayCollision overload's endpoints.
   */
  private XYZ_Vector scratchD;
  private XYZ_Vector scratchE;
  private XYZ_Vector scratchF;
  private XYZ_Vector scratchG;
  private XYZ_Vector scratchI;
  private XYZ_Vector scratchJ;
  private XYZ_Vector scratchK;
  private XYZ_Vector scratchL;

  /**
   * Lazily computed unit normal per triangle: slot tile for the first triangle, tile + oddtri for
   * the second; a slot stays null until GetHeight or GetFaceNormal first lands on it.
   */
  public XYZ_Vector[] meshNormals;
  /**
   * Output slot: GetHeight and GetFaceNormal copy the normal of the last triangle they resolved
   * here; GetFaceNormal leaves it unchanged when it returns early.
   */
  public XYZ_Vector faceNormal;
  /**
   * Receives the hit or end point of the float RayCollision overload, for callers to read after
   * the call.
   */
  public XYZ_Vector facePosition;
  private XYZ_Vector p[];

  private FileIO fIO;

  /**
   * Mirrors each patch's Visible flag by patch id; CreatePatch and DestroyPatch always update both
   * together.
   */
  public boolean[] VisiblePatches;
  /**
   * Brush compositor used only while loading; run() state 8 deletes it.
   */
  public TileTree tileManager;
  public TTILESET tSetRef;

  /**
   * Compact list of visible patches: entries 0..cPointer-1 are live, each patch's index field
   * holds its slot, and mPointer is the capacity, grown in steps of 300.
   */
  public TMAPPATCH[] a_VisList;
  /**
   * blendingThreads counts blend jobs started but not yet finished; GenerateTileBitmaps increments
   * it and each blendMaker decrements it when it ends.
   */
  public int cPointer, mPointer, blendingThreads;

  /**
   * Scratch for GetHeight, GetFaceNormal and RayCollision. RayCollision copies h_faceX and h_faceZ
   * into corner points before calling GetHeight, which overwrites them.
   */
  private float h_testHeight1, h_testHeight2, h_returnHeight,
                h_faceX, h_faceZ;

  private int h_tidx, h_vidx, nextObjId;

  private char h_tileId;

  private float h_offsetX,
                h_offsetZ,
                h_topLeft,
                h_topRight,
                h_bottomLeft,
                h_bottomRight;

  private XYZ_Vector scratch;

  /**
   * RayCollision state: Cstart is the current point on the ray, Vline its unit direction, testP
   * the next edge crossing, and pointa..pointd the corners of the current tile square.
   */
  private XYZ_Vector Cstart;
  private XYZ_Vector Vline;
  private XYZ_Vector testP;
  private XYZ_Vector pointa, pointb, pointc, pointd;

  /**
   * Turns FileIO's signed byte into 0..255: a stored 0xFF arrives as -1 and comes back as 255.
   */
  private int byteReader(FileIO file)
  {
    int returnVal = file.ReadByte();
    if(returnVal < 0)
      return returnVal + 256;
    return returnVal;
  }

  /**
   * Holds the meshes and groups of patches that left view, keyed by patch id, for reuse by
   * GetMesh.
   */
  private CCache pcache;

  /**
   * Validates a neighbour id from the file: anything outside 0..mapArea-1 becomes -1, the "no
   * neighbour" value UpdateVisList tests; with mapArea 16, id 15 stays and id 16 becomes -1.
   */
  private int patchRef(int id)
  {
    return (id >= 0 && id < this.mapArea) ? id : -1;
  }

  /**
   * Hides a visible patch: takes it out of a_VisList, hands its mesh and groups to the cache and
   * clears both visibility flags. A patch that is not visible is left alone, so repeated calls do
   * nothing.
   */
  public void DestroyPatch(int id)
  {

    TMAPPATCH patch = this.patchList[id];

    if (!patch.Visible) return;

    //remove the patch immediately
    this.RemovePatch(patch);

    this.PutMesh(patch);

    this.VisiblePatches[id] = false;
    patch.Visible = false;

  }

  /**
   * Swap-remove: the last visible entry takes the freed slot and gets its index updated. If the
   * patch is itself last, it is moved onto itself, then its index is set to -1 and the slot
   * nulled. Order within a_VisList is not kept.
   */
  public void RemovePatch(TMAPPATCH patch)
  {
    //move the last visible patch into the freed slot to keep the list compact
    this.a_VisList[patch.index] = this.a_VisList[--this.cPointer];
    this.a_VisList[patch.index].index = patch.index;

    patch.index = -1;
    this.a_VisList[this.cPointer] = null;

  }

  /**
   * Creates the object and landscape groups and adds them to the parent's world group at once, so
   * patches can be attached as soon as loading finishes. The remaining lines allocate every
   * scratch vector once for reuse by the queries.
   */
  public TMAPDEF( scape thisscape )
  {
    Parent = thisscape;
    gObjects = this.Parent.wt.createGroup();
    gLandscape = this.Parent.wt.createGroup();
    ((WTContainer)this.gLandscape).setCollisionMask(0);
    this.Parent.gWorld.addObject(gLandscape);
    this.Parent.gWorld.addObject(gObjects);

    ((WTObject)this.gObjects).setName("gObjects");
    ((WTObject)this.gLandscape).setName("gLandscape");

    loadState = 0;
    asyncLoad = 0;

    // -1 is the same "none" value patchRef uses for neighbour ids.
    N = W = S = E = -1;

    VisDist = 50000;

    h_bottomRight = 0;
    h_bottomLeft = 0;
    h_topRight = 0;
    h_topLeft = 0;
    h_offsetZ = 0;
    h_offsetX = 0;
    h_faceZ = h_faceX = h_returnHeight = h_testHeight2 = h_testHeight1 = 0;
    h_vidx = h_tidx = nextObjId = 0;
    h_tileId = 0;
    this.terrain_point = new VEC3D();
    this.terrain_point_a = new VEC3D();
    this.terrain_point_b = new VEC3D();
    this.avg_normal = new VEC3D();
    this.terrain_normal = new VEC3D();
    this.checkPos = new XYZ_Vector();
    this.distance = new XYZ_Vector();

    bLoading = false;

    this.scratchD = new XYZ_Vector();
    this.scratchE = new XYZ_Vector();
    this.scratchF = new XYZ_Vector();
    this.scratchG = new XYZ_Vector();
    this.scratchI = new XYZ_Vector();
    this.scratchJ = new XYZ_Vector();
    this.scratchK = new XYZ_Vector();
    this.scratchL = new XYZ_Vector();
    this.scratch = new XYZ_Vector();
    this.Cstart = new XYZ_Vector();
    this.Vline = new XYZ_Vector();
    this.testP = new XYZ_Vector();
    this.pointa = new XYZ_Vector();
    this.pointb = new XYZ_Vector();
    this.pointc = new XYZ_Vector();
    this.pointd = new XYZ_Vector();
    this.faceNormal = new XYZ_Vector();
    this.facePosition = new XYZ_Vector();
    doMsg = true;
    // Gives invBrush the same value used to mark hidden tiles, so both tests reject the same ids
    // until invBrush is changed.
    invBrush = 0xFFFF;

    p = new XYZ_Vector[4];
    p[0] = new XYZ_Vector();
    p[1] = new XYZ_Vector();
    p[2] = new XYZ_Vector();
    p[3] = new XYZ_Vector();

    // The visible list starts with room for 300 patches; AddPatch grows it by 300 whenever it is
    // full.
    this.a_VisList = new TMAPPATCH[300];
    this.cPointer = 0;
    this.mPointer = 300;
    this.blendingThreads = 0;

    pcache = new CCache();
  }

  /* garbage collection **************************************/

  public void Destroy()
  {
    // Tears down in dependency order. ClearVisList runs first, while patchList and pcache still
    // exist, so every visible patch's mesh goes through PutMesh. Then objects and patches are
    // deleted, patches return to the parent's pool, the cache is flushed, the groups are emptied
    // and detached, and Parent is dropped last because the earlier steps use it.
    int lp1;

    ClearVisList();

    this.Parent.ReleaseTileset(tSetRef);
    tSetRef = null;

    // Each global object's frame is taken out of gObjects before the frame is emptied and the
    // object deleted.
    for (lp1 = 0; lp1 < this.GlobalObjects.length - 1; lp1++)
    {
      if (this.GlobalObjects[lp1] != null)
      {
        if (this.GlobalObjects[lp1].Frame != null)
          this.gObjects.removeObject(this.GlobalObjects[lp1].Frame);

        this.CleanGroup(this.GlobalObjects[lp1].Frame);

        this.GlobalObjects[lp1].delete();
        this.GlobalObjects[lp1] = null;
      }
    }
    this.GlobalObjects = null;

    // A patch's objects are emptied and deleted before the patch itself goes back to the parent
    // through putmappatch.
    for (lp1 = 0; lp1 < this.mapArea; lp1++)
    {
      TMAPPATCH patch = this.patchList[lp1];
      this.patchList[lp1] = null;

      for (int lp2 = 0; lp2 < patch.ObjCount; lp2++)
      {
        this.CleanGroup(patch.ObjectList[lp2].Frame);

        patch.ObjectList[lp2].delete();
        patch.ObjectList[lp2] = null;
      }
      patch.delete();
      this.Parent.putmappatch( patch );
    }

    this.pcache.flush();
    this.patchList = null;
    this.tileList = null;
    this.heightMap = null;

    this.CleanGroup(this.gObjects);
    this.CleanGroup(this.gLandscape);

    this.Parent.gWorld.removeObject( this.gObjects );
    this.Parent.gWorld.removeObject( this.gLandscape );

    this.gObjects = null;
    this.gLandscape = null;

    System.out.println("mapobjs:  " + this.Parent.cmapobj);
    this.Parent = null;
    this.pointd = null;
    this.pointc = null;
    this.pointb = null;
    this.pointa = null;
    this.testP = null;
    this.Vline = null;
    this.Cstart = null;
    this.scratch = null;
    this.meshNormals = null;

    System.gc();
    System.runFinalization();

  }

  /* garbage collection ***************************************/

  public final int GetPatchId(XYZ_Vector Position)
  {
    //World Range detection...

    if (Position.x < 0 || Position.x >= (this.tileSize * this.mapWidth))
      return -1;
    else if (Position.z < 0 || Position.z >= (this.tileSize * this.mapHeight))
      return -1;

    // Rounds down to the patch grid. With tileSize 1000 and mapWidth 4, position (2500, _, 1200)
    // gives 2 + 1 * 4 = 6; coordinates outside [0, tileSize * mapWidth) or [0, tileSize *
    // mapHeight) give -1.
    return (int) (Position.x / this.tileSize) +
                   (int) (Position.z / this.tileSize) * this.mapWidth;
  }

  public int GetPatchId( float x, float z )
  {
    // Packs the coordinates into scratchD so the vector overload does the range check; y plays no
    // part.
    this.scratchD.x = x;
    this.scratchD.y = 0;
    this.scratchD.z = z;

    return this.GetPatchId( this.scratchD );
  }

  /**
   * Loads one brush per call, the one at index saveState, then advances saveState, and after the
   * last brush bumps loadState. Plain brushes become bitmaps in the tileset's image array, reusing
   * an earlier brush's bitmap when its list entry is the same String reference; blend brushes are
   * handed to tileManager together with their alpha file.
   */
  public void LoadBrushes()
  {
    if (!this.blendFlag[this.saveState])
    {
      for (int lp1 = 0; lp1 < this.saveState; lp1++)
      {
        if (this.brushList[lp1] == this.brushList[this.saveState])
        {
          this.tSetRef.a_Images[this.saveState] = this.tSetRef.a_Images[lp1];
          break;
        }
      }
      // Ids absent from the file leave null entries in brushList, so no bitmap is requested for
      // them.
      if (this.tSetRef.a_Images[saveState] == null)
      {
        if (this.brushList[saveState] != null)
        {
          this.tSetRef.a_Images[saveState] = this.Parent.wt.createBitmap(resPath +
              this.brushList[saveState], statics.READ_TYPE);
          ((WTObject)this.tSetRef.a_Images[saveState]).setName(resPath +
                  this.brushList[this.saveState]);
        }
      }
    }
    else
    {
      Parent.wt.outDebugString("adding brush:  " + resPath +
                               brushList[saveState]);

      s_maploadstatus = "Imaging Scanners acquiring  " + resPath +
          brushList[saveState];
      tileManager.addBrush( Parent.wt, resPath + brushList[saveState],
                            resPath + alphaList[saveState], saveState );
    }

    saveState++;
    if (saveState >= brushCount)
    {
      this.loadState++;
    }
  }

  /**
   * Delegates to the two-argument form.
   */
  public final float GetHeight( float x, float z, boolean create )
  {
    return this.GetHeight( x, z );
  }

  /**
   * Finds the tile under (x, z), chooses one of its two triangles, and interpolates the raw corner
   * samples. It also leaves that triangle's normal in faceNormal. Returns -9999 outside the world,
   * past tileList, or on a hidden or invBrush tile; callers such as RayCollision see that as
   * ground far below.
   */
  public final float GetHeight( float x, float z )
  {

    if( x < 0 || x > this.worldWidth || z < 0 || z > this.worldHeight )
      return -9999; //World Range detection...

    // Example: faceWidth 32 and (x, z) = (80, 40) give tile (2, 1), h_offsetX 0.5 and h_offsetZ 1
    // - 0.25 = 0.75. The flip makes h_offsetZ 1 at the tile's low-z edge and 0 at its high-z edge.
    this.h_faceX = (float) Math.floor( x / this.faceWidth );
    this.h_faceZ = (float) Math.floor( z / this.faceWidth );
    this.h_tidx = (int) this.h_faceX + (int) this.h_faceZ * this.tilesWide;

    // tile index bounds check
    if( this.h_tidx >= this.tileList.length )
      return -9999; //Tile index out of bounds

    // Vertex index of the tile's low-x, low-z corner; the other corners are +1, +vertsWide and
    // +vertsWide + 1.
    this.h_vidx = (int) ( this.h_faceX + this.h_faceZ * this.vertsWide );
    this.h_tileId = this.tileList[this.h_tidx];

    if( this.h_tileId == (char)0xFFFF || this.h_tileId == this.invBrush)
      return -9999;

    this.h_offsetX = (x / this.faceWidth) - this.h_faceX;
    this.h_offsetZ = 1 - ( ( z / this.faceWidth ) - this.h_faceZ );

    // "Top" samples come from the z + 1 vertex row, "bottom" samples from the tile's own row.
    this.h_topLeft = this.heightMap[this.h_vidx + this.vertsWide];
    this.h_topRight = this.heightMap[this.h_vidx + 1 + this.vertsWide];

    this.h_bottomLeft = this.heightMap[this.h_vidx];
    this.h_bottomRight = this.heightMap[this.h_vidx + 1];

    // h_offsetX < h_offsetZ means frac(x) + frac(z) < 1, the triangle holding the low-x, low-z
    // corner; in the example 0.5 < 0.75, so this branch runs.
    if( this.h_offsetX < this.h_offsetZ )
    {
      // Built once from corners E (x, z), F (x, z+1) and G (x+1, z) in world units as the cross
      // product of the two edges from E, normalised and cached at h_tidx.
      if( this.meshNormals[this.h_tidx] == null )
      {
        this.scratchE.x = ( this.h_faceX ) * this.faceWidth;
        this.scratchE.y = ( this.h_bottomLeft / this.hscale ) + this.minHeight;
        this.scratchE.z = ( this.h_faceZ ) * this.faceWidth;
        this.scratchF.x = scratchE.x;
        this.scratchF.y = ( this.h_topLeft / this.hscale ) + this.minHeight;
        this.scratchF.z = ( this.h_faceZ + 1 ) * this.faceWidth;
        this.scratchG.x = ( this.h_faceX + 1 ) * this.faceWidth;
        this.scratchG.y = ( this.h_bottomRight / this.hscale ) + this.minHeight;
        this.scratchG.z = this.scratchE.z;
        this.Parent.VectorDifference( this.scratchE, this.scratchF, this.scratchI );
        this.Parent.VectorDifference( this.scratchE, this.scratchG, this.scratchJ );
        this.meshNormals[this.h_tidx] = new XYZ_Vector();
        this.Parent.CrossProduct( this.scratchI, this.scratchJ, this.meshNormals[this.h_tidx] );
        this.meshNormals[this.h_tidx].Normalize();
      }

      this.faceNormal.Copy( this.meshNormals[this.h_tidx] );

      this.h_testHeight1 = this.h_topLeft + ( ( this.h_bottomLeft - this.h_topLeft ) * this.h_offsetZ );
      this.h_testHeight2 = this.h_bottomRight - ( ( this.h_bottomLeft - this.h_topLeft ) - ( ( this.h_bottomLeft - this.h_topLeft ) * this.h_offsetZ ) );

      this.h_returnHeight = this.h_testHeight1 + ( ( this.h_testHeight2 - this.h_testHeight1 ) * this.h_offsetX );

    }
    else
    {

      // The second triangle's normal is cached oddtri slots further on.
      this.h_tidx += this.oddtri;

      // Built from E (x+1, z+1), F (x, z+1) and G (x+1, z). Both of its edge vectors point the
      // opposite way to the first triangle's, so the cross product flips; the negation puts both
      // normals on the same side of the surface.
      if( this.meshNormals[this.h_tidx] == null )
      {
        this.scratchE.x = ( this.h_faceX + 1 ) * this.faceWidth;
        this.scratchE.y = ( this.h_topRight / this.hscale ) + this.minHeight;
        this.scratchE.z = ( this.h_faceZ + 1 ) * this.faceWidth;
        this.scratchF.x = ( this.h_faceX * this.faceWidth );
        this.scratchF.y = ( this.h_topLeft / this.hscale ) + this.minHeight;
        this.scratchF.z = this.scratchE.z;
        this.scratchG.x = this.scratchE.x;
        this.scratchG.y = ( this.h_bottomRight / this.hscale ) + this.minHeight;
        this.scratchG.z = ( this.h_faceZ * this.faceWidth );
        this.Parent.VectorDifference( this.scratchE, this.scratchF, this.scratchI );
        this.Parent.VectorDifference( this.scratchE, this.scratchG, this.scratchJ );
        this.meshNormals[this.h_tidx] = new XYZ_Vector();
        this.Parent.CrossProduct( this.scratchI, this.scratchJ, this.meshNormals[this.h_tidx] );
        this.meshNormals[this.h_tidx].Normalize();
        this.meshNormals[this.h_tidx].x *= -1;
        this.meshNormals[this.h_tidx].y *= -1;
        this.meshNormals[this.h_tidx].z *= -1;
      }

      this.faceNormal.Copy( this.meshNormals[this.h_tidx] );

      this.h_testHeight2 = ( this.h_topRight + ( ( this.h_bottomRight - this.h_topRight )
                                                 * this.h_offsetZ ) );
      this.h_testHeight1 = ( this.h_topLeft + ( ( this.h_bottomRight - this.h_topRight )
                                                * this.h_offsetZ ) );

      this.h_returnHeight = this.h_testHeight1 + ( ( this.h_testHeight2 - this.h_testHeight1 )
                                                   * this.h_offsetX );
    }

    // Interpolation works on raw samples; the conversion to world height happens once, here.
    return ( this.h_returnHeight / this.hscale ) + this.minHeight;

  }

  /**************************************************************************/

  public final boolean RayCollision(float sx, float sy, float sz,
                                    float vx, float vy, float vz)
  {
    // Packs the arguments into scratchK and scratchL; the result point is written into
    // facePosition.
    this.scratchK.x = sx;
    this.scratchK.y = sy;
    this.scratchK.z = sz;

    this.scratchL.x = vx;
    this.scratchL.y = vy;
    this.scratchL.z = vz;

    return RayCollision(this.scratchK, this.scratchL, this.facePosition);
  }

  /**
   * Walks the segment from Position to endPos across the tile grid one tile edge at a time,
   * checking after each crossing whether the segment is at or below the ground. Returns true with
   * collidePos on the hit. Returns false with collidePos at endPos, the last crossing, or a ground
   * point, depending on which exit is taken.
   */
  public final boolean RayCollision(XYZ_Vector Position, XYZ_Vector endPos, XYZ_Vector collidePos)
  {
    int newXZ = 0, lastPoly = 0;
    int lastFace = 0;
    int EOL = 0;           //loop breaker

    int ptUID = 0;         //0 == invalid... so this is the initialized value!

    float testHeight, edgeDist = 0;

    //Boundary checking....
    testHeight = GetHeight( endPos.x, endPos.z );

    // When both ends lie below the surface, the segment is reported as not colliding, with
    // collidePos at endPos.
    if( testHeight > endPos.y )
    {
      testHeight = GetHeight( Position.x, Position.z );
      if( testHeight > Position.y )
      {
        collidePos.setTo( endPos );
        return false;
      }
    }

    //Set our line vector for intersection testing...
    this.Parent.VectorDifference( endPos, Position, this.Vline );
    this.Vline.Normalize();

    //Near-vertical line: only the end point's height needs testing.
    if( Math.abs( this.Vline.x ) < 1e-5f && Math.abs( this.Vline.z ) < 1e-5f )
    {
      // With no horizontal movement no edge bit would be set below and the walk could not advance,
      // so only the end point is compared with the ground and lifted onto it on a hit.
      collidePos.setTo( endPos );

      testHeight = GetHeight( collidePos.x, collidePos.z );

      if( testHeight > endPos.y )
      {
        collidePos.y = testHeight;
        return true;
      }

      return false;
    }

    //Set world test point...
    this.pointb.setTo( Position );

    //Utility World Boundary Checking !
    if( this.pointb.x < 0 || this.pointb.x > this.worldWidth ||
        this.pointb.z < 0 || this.pointb.z > this.worldHeight )
    {
      // A start outside the world skips the walk entirely.
      collidePos.setTo( endPos );
      return false;
    }

    //Set the current collidePos to the starting point...
    this.Cstart.Copy( this.pointb );

    //1 West, 2 north 3 east 4 south...

    //Lets depth test normals...
    //West Normal...
    this.scratch.setTo( 1, 0, 0 );
    // Each bit records an edge the line moves toward: 1 when x decreases, 2 when z decreases, 4
    // when x increases, 8 when z increases. Components within 0.0001 of zero set nothing, so at
    // most two bits are set.
    if( this.Parent.DotProduct( this.scratch, this.Vline ) < -.0001f )
      lastFace |= 1;
    //North normal...
    this.scratch.setTo( 0, 0, 1 );
    if( this.Parent.DotProduct( this.scratch, this.Vline ) < -.0001f )
      lastFace |= 2;
    //East normal...
    this.scratch.setTo( -1, 0, 0 );
    if( this.Parent.DotProduct( this.scratch, this.Vline ) < -.0001f )
      lastFace |= 4;
    //South Normal...
    this.scratch.setTo( 0, 0, -1 );
    if( this.Parent.DotProduct( this.scratch, this.Vline ) < -.0001f )
      lastFace |= 8;

    //Find the four corners of the tile square containing the start point.
    this.h_faceX = (float) Math.floor( this.pointb.x / this.faceWidth );
    this.h_faceZ = (float) Math.floor( this.pointb.z / this.faceWidth );

    // pointb held the start only for the checks above. The corners are now pointd (x, z), pointa
    // (x, z+w), pointb (x+w, z+w) and pointc (x+w, z), each with its ground height. With faceWidth
    // 32 and start x 80, the low corner is at 64.
    this.h_faceX *= this.faceWidth;
    this.h_faceZ *= this.faceWidth;
    this.pointd.x = this.h_faceX;
    this.pointd.z = this.h_faceZ;
    this.pointd.y = this.GetHeight( this.pointd.x, this.pointd.z );
    this.pointa.x = this.pointd.x;
    this.pointa.z = this.pointd.z + this.faceWidth;
    this.pointa.y = this.GetHeight( this.pointa.x, this.pointa.z );
    this.pointb.x = this.pointd.x + this.faceWidth;
    this.pointb.z = this.pointa.z;
    this.pointb.y = this.GetHeight( this.pointb.x, this.pointb.z );
    this.pointc.x = this.pointb.x;
    this.pointc.z = this.pointd.z;
    this.pointc.y = this.GetHeight( this.pointc.x, this.pointc.z );

    // Each pass finds where the line leaves the current tile, moves Cstart to that crossing and
    // shifts the tile square one tile that way; only EOL or a return ends it.
    while( EOL == 0 )
    {

      newXZ++;      //iteration counter

      //Squared distance from the current point to the end of the line.
      this.Parent.VectorDifference( endPos, this.Cstart, this.scratch );

      // Squared distance still to go, compared with the step length to detect the final step.
      float tempt = this.scratch.LengthSquared();

      //Step edge by edge through the tile squares along the line.

      if( ( lastFace & 1 ) == 1 )
      {
        //West edge test (pointa/pointd).
        this.scratch.setTo( 1, 0, 0 );

        // edgeDist = (pointd - Cstart)·n / (Vline·n) is the distance along the unit line to the
        // plane x = pointd.x; it counts only if the crossing lies within the edge's z span.
        // Cstart.x 80, edge x 64 and Vline.x -0.5 give 32.
        this.Parent.VectorDifference( this.pointd, this.Cstart, this.testP );

        //distance along the line to the edge plane
        edgeDist = this.Parent.DotProduct( this.scratch, this.testP );
        edgeDist = edgeDist / this.Parent.DotProduct( this.scratch, this.Vline );

        this.Parent.AddScaled( this.Cstart, this.Vline, edgeDist, this.testP );

        if( this.testP.z >= this.pointd.z && this.testP.z <= this.pointa.z )
        {
          ptUID = 1;
          lastPoly = 1;
        }
      }
      // Later edges are tried only while no earlier one matched, so a corner crossing resolves to
      // the first edge in the order west, north, east, south.
      if( lastPoly == 0 && ( lastFace & 2 ) == 2 )
      {
        //North edge test.
        this.scratch.setTo( 0, 0, 1 );

        this.Parent.VectorDifference( this.pointd, this.Cstart, this.testP );

        edgeDist = this.Parent.DotProduct( this.scratch, this.testP );
        edgeDist = edgeDist / this.Parent.DotProduct( this.scratch, this.Vline );

        this.Parent.AddScaled( this.Cstart, this.Vline, edgeDist, this.testP );

        if( this.testP.x >= this.pointa.x && this.testP.x <= this.pointb.x )
        {
          ptUID = 2;
          lastPoly = 1;
        }
      }
      if( lastPoly == 0 && ( lastFace & 4 ) == 4 )
      {
        //East edge test (pointb/pointc).
        this.scratch.setTo( -1, 0, 0 );

        // East and south planes are taken through pointb, which lies on both the high-x and the
        // high-z edge.
        this.Parent.VectorDifference( this.pointb, this.Cstart, this.testP );

        edgeDist = this.Parent.DotProduct( this.scratch, this.testP );
        edgeDist = edgeDist / this.Parent.DotProduct( this.scratch, this.Vline );

        this.Parent.AddScaled( this.Cstart, this.Vline, edgeDist, this.testP );

        if( this.testP.z >= this.pointd.z && this.testP.z <= this.pointa.z )
        {
          ptUID = 3;
          lastPoly = 1;
        }
      }
      if( lastPoly == 0 && ( lastFace & 8 ) == 8 )
      {
        //South edge test.
        this.scratch.setTo( 0, 0, -1 );

        this.Parent.VectorDifference( this.pointb, this.Cstart, this.testP );

        edgeDist = this.Parent.DotProduct( this.scratch, this.testP );
        edgeDist = edgeDist / this.Parent.DotProduct( this.scratch, this.Vline );

        this.Parent.AddScaled( this.Cstart, this.Vline, edgeDist, this.testP );

        if( this.testP.x >= this.pointa.x && this.testP.x <= this.pointb.x )
        {
          ptUID = 4;
          lastPoly = 1;
        }
      }
      // No edge matched, so the walk ends at the current point without a hit.
      if( lastPoly == 0 )
      {
        //no collision event occured...
        collidePos.Copy( this.Cstart );
        return false;
      }

      //Check for endPos of Line
      if( ( edgeDist * edgeDist ) >= tempt )
      {
        // The crossing lies at or beyond endPos, so the end point itself is tested and the loop
        // stops after this pass.
        this.testP.setTo( endPos );
        Parent.wt.outDebugString( "EOL == true" );
        EOL = 1;
      }

      // Ground under the crossing; hidden tiles and off-world points give -9999, so the ray passes
      // through them.
      testHeight = GetHeight( this.testP.x, this.testP.z );

      //Y collision event?
      if( this.testP.y <= testHeight )
      {
        // On a hit the exact point is found on a triangle plane: the plane with faceNormal through
        // pointd, hit at Cstart + Vline * t with t = n·(pointd - Cstart) / n·Vline.
        byte iMaxFlag2 = 0;

        float px, py, pa, pb, ax, ay, bx, by, cx, cy, x, y, v, u, vt1, vt2, vt3, vt4;

        px = py = pa = pb = ax = ay = bx = by = cx = cy = x = y = v = u = vt1 = vt2 = vt3 = vt4 = 0;

        this.faceNormal.Reset();

        GetFaceNormal( this.Cstart.x, this.Cstart.z );

        // project out greatest normal component
        iMaxFlag2 = 0;

        // iMaxFlag2 marks the largest normal component (0 x, 1 y, 2 z); the hit and the triangle
        // are projected by dropping that axis, which keeps the projected triangle's area largest.
        float fFloat1 = Math.abs( this.faceNormal.x );
        float fFloat2 = Math.abs( this.faceNormal.y );

        if( fFloat2 > fFloat1 )
        {
          fFloat1 = fFloat2;
          iMaxFlag2 = 1;
        }

        fFloat2 = Math.abs( this.faceNormal.z );

        if( fFloat2 > fFloat1 )
          iMaxFlag2 = 2;

        // set up a plane (triangle) from this tile square.
        this.Parent.VectorDifference( this.pointd, this.Cstart, this.scratch );

        fFloat1 = this.Parent.DotProduct( this.faceNormal, this.Vline );

        if( fFloat1 != 0 )
        {
          fFloat2 = this.Parent.DotProduct( this.faceNormal, this.scratch );
          fFloat2 = fFloat2 / fFloat1;

          this.Parent.AddScaled( this.Cstart, this.Vline, fFloat2, this.scratch );

          // Picks triangle (pointd, pointa, pointb) or (pointd, pointc, pointb) by comparing the
          // start's x and z offsets from pointd.
          if( ( this.pointd.x - this.Cstart.x ) > ( this.pointd.z - this.Cstart.z ) )
          {
            switch( iMaxFlag2 )
            {
              case 0:
                pa = this.pointd.y;
                pb = this.pointd.z;
                ax = this.pointa.y;
                ay = this.pointa.z;
                bx = this.pointb.y;
                by = this.pointb.z;
                px = this.scratch.y;
                py = this.scratch.z;
                break;
              case 1:
                pa = this.pointd.x;
                pb = this.pointd.z;
                ax = this.pointa.x;
                ay = this.pointa.z;
                bx = this.pointb.x;
                by = this.pointb.z;
                px = this.scratch.x;
                py = this.scratch.z;
                break;
              case 2:
                pa = this.pointd.x;
                pb = this.pointd.y;
                ax = this.pointa.x;
                ay = this.pointa.y;
                bx = this.pointb.x;
                by = this.pointb.y;
                px = this.scratch.x;
                py = this.scratch.y;
                break;
            }
          }
          else
          {
            switch( iMaxFlag2 )
            {
              case 0:
                pa = this.pointd.y;
                pb = this.pointd.z;
                ax = this.pointc.y;
                ay = this.pointc.z;
                bx = this.pointb.y;
                by = this.pointb.z;
                px = this.scratch.y;
                py = this.scratch.z;
                break;
              case 1:
                pa = this.pointd.x;
                pb = this.pointd.z;
                ax = this.pointc.x;
                ay = this.pointc.z;
                bx = this.pointb.x;
                by = this.pointb.z;
                px = this.scratch.x;
                py = this.scratch.z;
                break;
              case 2:
                pa = this.pointd.x;
                pb = this.pointd.y;
                ax = this.pointc.x;
                ay = this.pointc.y;
                bx = this.pointb.x;
                by = this.pointb.y;
                px = this.scratch.x;
                py = this.scratch.y;
                break;
            }

          }

          // barycentric test of the projected point against the triangle
          fFloat1 = ( pa - bx ) * ( ay - by ) - ( ax - bx ) * ( pb - by );
          // vt1 and vt2 are barycentric weights of two corners taken relative to pointb; the point
          // is inside when both lie in (0, 1) and their sum is under 1, with the edges excluded.
          vt1 = ( px - bx ) * ( ay - by ) - ( ax - bx ) * ( py - by );
          vt1 /= fFloat1;
          vt2 = ( pa - bx ) * ( py - by ) - ( px - bx ) * ( pb - by );
          vt2 /= fFloat1;
          vt3 = vt1 + vt2;
          if( vt3 < 1 && vt1 > 0 && vt1 < 1 && vt2 > 0 && vt2 < 1 )
          {
            collidePos.setTo( this.scratch );
            return true;
          }
          else
          {
            // Outside the chosen triangle, the plane of the triangle under testP is intersected
            // instead and that point is returned as the hit, or testP itself when the line is
            // parallel to that plane.
            GetFaceNormal( this.testP.x, this.testP.z );

            this.Parent.VectorDifference( this.pointd, this.Cstart, this.scratch );
            fFloat1 = this.Parent.DotProduct( this.faceNormal, this.Vline );

            if( fFloat1 != 0 )
            {
              fFloat2 = this.Parent.DotProduct( this.faceNormal, this.scratch );
              fFloat2 = fFloat2 / fFloat1;

              this.Parent.AddScaled( this.Cstart, this.Vline, fFloat2, scratch );

              collidePos.setTo( scratch );
              return true;
            }
            else
            {
              collidePos.setTo( this.testP );
              return true;
            }
          }
        }
        else
        {
          // A line parallel to the face reports no hit but leaves collidePos on the ground under
          // testP.
          collidePos.setTo( this.testP );
          collidePos.y = this.GetHeight( collidePos.x, collidePos.z );
          return false;
        }
      }

      //Stage BoundaryTest~
      if( this.testP.x <= 0 && ( lastFace & 1 ) == 1 )
      {
        // A crossing at the world border while moving outward ends the walk without a hit.
        collidePos.setTo( endPos );
        return false;
      }
      else if( this.testP.x >= this.worldWidth && ( lastFace & 4 ) == 4 )
      {
        collidePos.setTo( endPos );
        return false;
      }
      else if( this.testP.z <= 0 && ( lastFace & 2 ) == 2 )
      {
        collidePos.setTo( endPos );
        return false;
      }
      else if( this.testP.z >= this.worldHeight && ( lastFace & 8 ) == 8 )
      {
        collidePos.setTo( endPos );
        return false;
      }

      // Moves the four corners one tile toward the crossed edge and refreshes their heights for
      // the next pass.
      switch( ptUID )
      {
        case 1:
          //West Cross-shift
          this.pointa.x -= this.faceWidth;
          this.pointa.y = GetHeight( this.pointa.x, this.pointa.z );
          this.pointb.x -= this.faceWidth;
          this.pointb.y = this.GetHeight( this.pointb.x, this.pointb.z );
          this.pointc.x -= this.faceWidth;
          this.pointc.y = this.GetHeight( this.pointc.x, this.pointc.z );
          this.pointd.x -= this.faceWidth;
          this.pointd.y = this.GetHeight( this.pointd.x, this.pointd.z );
          break;
        case 2:
          //North Cross-shift
          this.pointa.z -= this.faceWidth;
          this.pointa.y = this.GetHeight( this.pointa.x, this.pointa.z );
          this.pointb.z -= this.faceWidth;
          this.pointb.y = this.GetHeight( this.pointb.x, this.pointb.z );
          this.pointc.z -= this.faceWidth;
          this.pointc.y = this.GetHeight( this.pointc.x, this.pointc.z );
          this.pointd.z -= this.faceWidth;
          this.pointd.y = this.GetHeight( this.pointd.x, this.pointd.z );
          break;
        case 3:
          //East Cross-shift
          this.pointa.x += this.faceWidth;
          this.pointa.y = this.GetHeight( this.pointa.x, this.pointa.z );
          this.pointb.x += this.faceWidth;
          this.pointb.y = this.GetHeight( this.pointb.x, this.pointb.z );
          this.pointc.x += this.faceWidth;
          this.pointc.y = this.GetHeight( this.pointc.x, this.pointc.z );
          this.pointd.x += this.faceWidth;
          this.pointd.y = this.GetHeight( this.pointd.x, this.pointd.z );
          break;
        case 4:
          //South Cross-shift
          this.pointa.z += this.faceWidth;
          this.pointa.y = this.GetHeight( this.pointa.x, this.pointa.z );
          this.pointb.z += this.faceWidth;
          this.pointb.y = this.GetHeight( this.pointb.x, this.pointb.z );
          this.pointc.z += this.faceWidth;
          this.pointc.y = this.GetHeight( this.pointc.x, this.pointc.z );
          this.pointd.z += this.faceWidth;
          this.pointd.y = this.GetHeight( this.pointd.x, this.pointd.z );
          break;
      }

      //reset the crossed edge
      ptUID = 0;
      //Set the new current position to the edge crossing
      this.Cstart.setTo( testP );

      //clear the edge hit flag for the next square
      lastPoly = 0;
    }
    // Reached only after EOL was set on a step without a hit.
    collidePos.setTo( endPos );
    return false;
  }
  /**************************************************************************/

  public int CreatePatch(int id)
  {
    // Returns 1 only when a mesh had to be textured and shaped. It returns 0 when the patch was
    // already visible, or when GetMesh got this patch's own cached mesh or the patch is Hidden.
    // UpdateVisList counts the 1s to limit fresh builds.
    TMAPPATCH patch = this.patchList[id];

    if (patch.Visible)
      return 0;

    patch.Visible = true;
    this.VisiblePatches[id] = true;

    AddPatch(patch);

    if (GetMesh(patch) == 1) // which is to say that we grabbed the patch
    {
      return 0;        //it had a cache hit...
    }

    // Texturing and shaping both write into the mesh GetMesh has just attached.
    this.texturePatch(0, patch);
    formPatch(patch);

    return 1;
  }

  public void texturePatch(int lod, TMAPPATCH pPatchRef)
  {

    // Gives each tile its tileset sheet and UV rectangle. Mesh rows are flipped relative to
    // tilerefs: with patchSize 8, tilerefs row 0 goes to mesh row 7, matching formPatch, which
    // writes its highest-z row first. Tiles without a node get the tileset's hidden texture over
    // full 0..1 UVs.
    int size = this.patchSize - 1;
    TTILENODE tNode = null;

    for (int y1 = size; y1 >= 0; y1--)
    {
      for (int x1 = size; x1 >= 0; x1--)
      {
        tNode = pPatchRef.tilerefs[x1 + y1 * this.patchSize];
        if (tNode == null)
        {
          pPatchRef.mesh.setPatchTileTexture(x1, size - y1, this.tSetRef.hiddenTexture);
          pPatchRef.mesh.setPatchAreaUV(x1, size - y1, x1 + 1, size - y1 + 1,
                                        0, 0, 1, 1);
        }
        else
        {
          pPatchRef.mesh.setPatchTileTexture(x1, size - y1, this.tSetRef.sheets[tNode.tileRef.sheetIdx]);
          pPatchRef.mesh.setPatchAreaUV(x1, size - y1, x1 + 1, size - y1 + 1,
                                        tNode.tileRef.u0, tNode.tileRef.v0,
                                        tNode.tileRef.u1, tNode.tileRef.v1);
        }
      }
    }

  }

  /**
   * Keeps patches whose centres lie within ViewDepth of Position on both x and z (a square, not a
   * circle) visible. The first call after a reset scans every patch. Later calls revisit only
   * visible patches, drop those out of range and open neighbours until a fresh build has happened.
   */
  public void UpdateVisList(XYZ_Vector Position, XYZ_Vector Direction, float ViewDepth)
  {
    TMAPPATCH patch;
    TMAPPATCH neighbor;
    int tc = 0, near = 0;
    int lp1;

    // Patches are tileSize wide, so adding half of it gives the centre: a patch at x 2000 with
    // tileSize 1000 has centre 2500, and a viewer at 2300 gives facePlotX 200.
    float halfFaceSize = this.tileSize / 2;
    float facePlotX, facePlotZ;
    int testPatch;

    testPatch = this.GetPatchId(Position);

    this.saveState = 0;

    if (this.cPointer == 0)   //will happen on first run, or if a map and position are reset.
    {
      for (lp1 = this.mapArea - 1; lp1 >= 0; lp1--)
      {
        patch = this.patchList[lp1];
        // The patch under Position is always created, whatever ViewDepth is.
        if (testPatch == patch.id)
          this.CreatePatch(patch.id);
        else
        {
          // Screen plot calcs...
          facePlotX = ((patch.Position.x + halfFaceSize) - Position.x);
          facePlotZ = ((patch.Position.z + halfFaceSize) - Position.z);
          if (Math.abs(facePlotZ) < ViewDepth && Math.abs(facePlotX) < ViewDepth)
            tc += this.CreatePatch(patch.id);
        }
      }
    }
    else
    {
      near = this.cPointer;
      // Walked backwards because DestroyPatch swaps the last entry into the freed slot, and
      // entries above lp1 have already been handled.
      for (lp1 = this.cPointer - 1; lp1 >= 0; lp1--)
      {
        patch = this.a_VisList[lp1];
        if (testPatch != patch.id)
        {
          // Screen Plot calcs...
          facePlotX = ((patch.Position.x + halfFaceSize) - Position.x);
          facePlotZ = ((patch.Position.z + halfFaceSize) - Position.z);

          if (Math.abs(facePlotZ) >= ViewDepth || Math.abs(facePlotX) >= ViewDepth)
            this.DestroyPatch(patch.id); // Patch was culled.
        }
        // tc counts fresh builds only; cache hits return 0. Once any build has happened, later
        // entries skip the neighbour checks, though all four neighbours of one entry may still be
        // built in the same pass.
        if (tc < 1) // build at most one new patch per update
        {
          //Patch NORTH of current clipping space
          if (patch.North != -1)
          {
            // patchRef already turned bad ids into -1, so -1 is the only value to exclude.
            if (!this.patchList[patch.North].Visible)
            { //If its not current visible calculate distance and cache.
              neighbor = this.patchList[patch.North];
              facePlotX = ((neighbor.Position.x + halfFaceSize) - Position.x);
              facePlotZ = ((neighbor.Position.z + halfFaceSize) - Position.z);
              if (Math.abs(facePlotZ) < ViewDepth && Math.abs(facePlotX) < ViewDepth)
                tc += this.CreatePatch(neighbor.id); // patch was close enough to load...
            }
          }
          //Patch SOUTH of current clipping space
          if (patch.South != -1)
          {
            if (!this.patchList[patch.South].Visible)
            {
              neighbor = this.patchList[patch.South];
              facePlotX = ((neighbor.Position.x + halfFaceSize) - Position.x);
              facePlotZ = ((neighbor.Position.z + halfFaceSize) - Position.z);
              if (Math.abs(facePlotZ) < ViewDepth && Math.abs(facePlotX) < ViewDepth)
                tc += this.CreatePatch(neighbor.id); // patch was close enough to load...
            }
          }
          //Patch EAST of current clipping space
          if (patch.East != -1)
          {
            if (!this.patchList[patch.East].Visible)
            {
              neighbor = this.patchList[patch.East];
              facePlotX = ((neighbor.Position.x + halfFaceSize) - Position.x);
              facePlotZ = ((neighbor.Position.z + halfFaceSize) - Position.z);
              if (Math.abs(facePlotZ) < ViewDepth && Math.abs(facePlotX) < ViewDepth)
                tc += this.CreatePatch(neighbor.id); // patch was close enough to load...
            }
          }
          //Patch WEST of current clipping space
          if (patch.West != -1)
          {
            if (!this.patchList[patch.West].Visible)
            {
              neighbor = this.patchList[patch.West];
              facePlotX = ((neighbor.Position.x + halfFaceSize) - Position.x);
              facePlotZ = ((neighbor.Position.z + halfFaceSize) - Position.z);
              if (Math.abs(facePlotZ) < ViewDepth && Math.abs(facePlotX) < ViewDepth)
                tc += this.CreatePatch(neighbor.id); // patch was close enough to load...
            }
          }
        }
      }
    }
  }

  /**
   * Polling drives loading: each call before completion runs one step of run(), so callers keep
   * calling until it returns true.
   */
  public boolean isLoaded()
  {
    if (bLoaded)
      return bLoaded;
    this.run();
    return bLoaded;
  }

  /**
   * Same tile and triangle choice as GetHeight, but it only writes faceNormal. Outside the world
   * or on hidden and invBrush tiles it returns early, and faceNormal keeps its previous value.
   */
  public final void GetFaceNormal(float Vx, float Vz)
  {
    if( Vx < 0 || Vx > this.worldWidth || Vz < 0 || Vz > this.worldHeight )
      return; //World Range detection...

    this.h_faceX = (float) Math.floor( Vx / this.faceWidth );
    this.h_faceZ = (float) Math.floor( Vz / this.faceWidth );

    this.h_tidx = (int) this.h_faceX + (int) this.h_faceZ * this.tilesWide;
    this.h_vidx = (int) ( this.h_faceX + this.h_faceZ * this.vertsWide );

    this.h_tileId = this.tileList[this.h_tidx];

    if((this.h_tileId == 0xFFFF) || (this.h_tileId == this.invBrush) )
      return; //invisible triangle or invalid triangle

    this.h_offsetX = ( Vx / this.faceWidth ) - this.h_faceX;
    this.h_offsetZ = 1 - ( ( Vz / this.faceWidth ) - this.h_faceZ );

    this.h_topLeft = this.heightMap[this.h_vidx + this.vertsWide];
    this.h_topRight = this.heightMap[this.h_vidx + 1 + this.vertsWide];
    this.h_bottomLeft = this.heightMap[this.h_vidx];
    this.h_bottomRight = this.heightMap[this.h_vidx + 1];

    if( this.h_offsetX < this.h_offsetZ )
    {
      if( this.meshNormals[this.h_tidx] == null )
      {
        this.scratchE.x = ( this.h_faceX ) * this.faceWidth;
        this.scratchE.y = ( this.h_bottomLeft / this.hscale ) + this.minHeight;
        this.scratchE.z = ( this.h_faceZ ) * this.faceWidth;
        this.scratchF.x = this.scratchE.x;
        this.scratchF.y = ( this.h_topLeft / this.hscale ) + this.minHeight;
        this.scratchF.z = ( this.h_faceZ + 1 ) * this.faceWidth;
        this.scratchG.x = ( this.h_faceX + 1 ) * this.faceWidth;
        this.scratchG.y = ( this.h_bottomRight / this.hscale ) + this.minHeight;
        this.scratchG.z = this.scratchE.z;
        this.Parent.VectorDifference( this.scratchE, this.scratchF, this.scratchI );
        this.Parent.VectorDifference( this.scratchE, this.scratchG, this.scratchJ );
        this.meshNormals[this.h_tidx] = new XYZ_Vector();
        this.Parent.CrossProduct( this.scratchI, this.scratchJ, this.meshNormals[this.h_tidx] );
        this.meshNormals[this.h_tidx].Normalize();
      }

      this.faceNormal.Copy( this.meshNormals[this.h_tidx] );
    }
    else
    {
      this.h_tidx += this.oddtri;   //oddtri = tilesWide * tilesHigh

      if( this.meshNormals[this.h_tidx] == null )
      {
        this.scratchE.x = ( this.h_faceX + 1 ) * this.faceWidth;
        this.scratchE.y = ( this.h_topRight / this.hscale ) + this.minHeight;
        this.scratchE.z = ( this.h_faceZ + 1 ) * this.faceWidth;
        this.scratchF.x = ( this.h_faceX * this.faceWidth );
        this.scratchF.y = ( this.h_topLeft / this.hscale ) + this.minHeight;
        this.scratchF.z = this.scratchE.z;
        this.scratchG.x = this.scratchE.x;
        this.scratchG.y = ( this.h_bottomRight / this.hscale ) + this.minHeight;
        this.scratchG.z = ( this.h_faceZ * this.faceWidth );
        this.Parent.VectorDifference( this.scratchE, this.scratchF, this.scratchI );
        this.Parent.VectorDifference( this.scratchE, this.scratchG, this.scratchJ );
        this.meshNormals[this.h_tidx] = new XYZ_Vector();
        this.Parent.CrossProduct( this.scratchI, this.scratchJ, this.meshNormals[this.h_tidx] );
        this.meshNormals[this.h_tidx].Normalize();
        this.meshNormals[this.h_tidx].x *= -1;
        this.meshNormals[this.h_tidx].y *= -1;
        this.meshNormals[this.h_tidx].z *= -1;
      }

      this.faceNormal.Copy( this.meshNormals[this.h_tidx] );
    }
  }

  /**
   * Cursor over the whole map file held as unsigned chars (0..255); multi-byte values are
   * little-endian. Only ReadBytes and ReadSignedBytes set eof; ReadChar, ReadByte and ReadString
   * rely on callers staying within the data.
   */
  private class FileIO
  {
    int pngIndex;
    char[] pngData;
    boolean eof;

    public char ReadChar()
    {
      pngIndex++;
      return pngData[pngIndex - 1];
    }

    public boolean Eof()
    {
      return this.eof;
    }

    public FileIO()
    {
    }

    /**
     * Converts once, so later reads need no sign fixing.
     */
    public FileIO( byte[] png )
    {
      this.pngData = ByteArrayToCharArray( png );
    }

    public int ReadInt()
    {
      /*  read a little-endian 32 bit integer */

      char[] str = ReadBytes( 4 );

      if( this.eof )
        return 0;

      // Example: bytes 0x10, 0x27, 0x00, 0x00 give 0x2710 = 10000; at eof the value is 0.
      return ( str[3] << 24 ) | ( str[2] << 16 ) | ( str[1] << 8 ) | str[0];
    }

    public String ReadString()
    {
      // Collects characters up to a zero byte and then steps past that terminator.
      String psRet = "";
      // Read until a NULL byte

      for( ; !Eof(); )
      {
        if( this.pngData[this.pngIndex] == 0 )
          break;
        psRet = psRet + "" + this.pngData[this.pngIndex];
        this.pngIndex++;
      }

      this.pngIndex++;

      return psRet;
    }

    public byte ReadByte()
    {
      this.pngIndex++;

      // Narrowing the char back to a byte makes 200 come out as -56, which byteReader restores to
      // 200.
      return (byte) this.pngData[this.pngIndex - 1];
    }

    public float ReadFloat()
    {
      float retF;
      int test = ReadInt();

      if( this.eof )
        return 0.0f;

      // Reinterprets the four bytes as an IEEE 754 float.
      retF = Float.intBitsToFloat( test );

      return retF;
    }

    /**
     * Layout as read: a skipped 2-byte value, a 2-byte length that counts 2 bytes beyond the text,
     * the text, and a trailing 2-byte value; a length of 7 yields a 5-character string.
     */
    public String ReadBStr()
    {
      /*
      //  Read in a Binary String
      */
      ReadShort();
      String dststr = new String(ReadBytes( ReadShort() - 2));
      ReadShort();

      return dststr;
    }

    public void AdvanceBytes( int nBytes )
    {
      this.pngIndex += nBytes;
    }

    public byte[] ReadSignedBytes( int nBytes )
    {
      byte[] retByte = new byte[nBytes];

      for( int x = 0; x < nBytes && this.pngIndex < this.pngData.length; x++ )
      {
        retByte[x] = (byte) this.pngData[this.pngIndex];
        this.pngIndex++;
      }

      // eof turns true once the index reaches the end, and the caller then gets null instead of
      // the bytes.
      this.eof = this.pngData.length <= this.pngIndex;

      if( this.eof )
        return null;

      return retByte;
    }

    public char[] ReadBytes( int nBytes )
    {
      char[] retChar = new char[nBytes];
      int x;

      for( x = 0; x < nBytes && this.pngIndex < this.pngData.length; x++ )
      {
        retChar[x] = this.pngData[this.pngIndex];
        this.pngIndex++;
      }

      this.eof = this.pngData.length <= this.pngIndex;

      if( this.eof )
      {
        return null;
      }

      return retChar;
    }

    char[] ByteArrayToCharArray( byte[] src )
    {
      char[] dst = new char[src.length];

      for( int x = 0; x < src.length; x++ )
      {
        // Same mapping as byteReader: -1 becomes 255.
        dst[x] = (src[x] < 0) ? (char) (src[x] + 256) : (char) src[x];
      }

      return dst;
    }

    public int ReadShort()
    {

      char str[] = ReadBytes( 2 );

      if( this.eof )
        return 0;

      // Bytes 0x0F, 0x27 give 0x270F = 9999, the first-short value run() treats as a version
      // marker.
      return ( str[1] << 8 ) | str[0];
    }

  }

  /**
   * Appends to GlobalObjects, doubling the capacity when full (10 becomes 20), and records the
   * slot in iListIndex. It shows the object through its visCallback with state 3, or otherwise by
   * adding its Frame to gObjects. Returns the new count; with no capacity yet, 10 slots are
   * allocated first.
   */
  public int AddObject( TMAPOBJECT object )
  {
    if (this.MaxObjCount > 0)
    {
      if (this.globalObjectCount >= this.MaxObjCount)
      {
        this.MaxObjCount *= 2;
        TMAPOBJECT[] TempList = new TMAPOBJECT[this.MaxObjCount];
        System.arraycopy(this.GlobalObjects, 0, TempList, 0, this.globalObjectCount);
        this.GlobalObjects = TempList;
        TempList = null;
      }
      object.iListIndex = this.globalObjectCount;
      this.GlobalObjects[this.globalObjectCount++] = object;

      // After Destroy gObjects is null, and the object is then only stored.
      if( this.gObjects != null )
      {
        if( object.visCallback != null )
          object.visCallback.ChangeVisibleState(null, object, 3);
        else
          this.gObjects.addObject( object.Frame );
      }

      return this.globalObjectCount;
    }
    else
    {
      this.MaxObjCount = 10;
      this.GlobalObjects = new TMAPOBJECT[10];
      object.iListIndex = 0;
      this.GlobalObjects[0] = object;
      if( this.gObjects != null )
      {
          if( object.visCallback != null )
            object.visCallback.ChangeVisibleState(null, object, 3);
          else
            this.gObjects.addObject( object.Frame );
      }
      this.globalObjectCount = 1;
      return this.globalObjectCount;
    }

  }
  /**
   * Swap-remove from GlobalObjects; an index at or past the count gives null.
   */
  public TMAPOBJECT RemoveObject(int listIndex)
  {
    if (listIndex >= this.globalObjectCount)
      return null;

    TMAPOBJECT obj = this.GlobalObjects[listIndex];

    if( this.gObjects != null )
    {
      // Hidden through visCallback with state 2, or by removing its Frame.
      if( obj.visCallback != null )
         obj.visCallback.ChangeVisibleState(null, obj, 2);
      else if( obj.Frame != null )
        this.gObjects.removeObject( obj.Frame );
    }

    obj.iListIndex = -1;

    this.GlobalObjects[listIndex] = this.GlobalObjects[--this.globalObjectCount];
    this.GlobalObjects[listIndex].iListIndex = listIndex;
    // Set again because, when the object was the last entry, it was just moved onto itself and
    // given listIndex.
    obj.iListIndex = -1;
    this.GlobalObjects[this.globalObjectCount] = null;
    return obj;
  }

  /**
   * Hides every visible patch, last entry first, so DestroyPatch's swap always moves an entry onto
   * itself and the walk stays aligned. Leaving cPointer at 0 makes the next UpdateVisList do a
   * full scan.
   */
  public void ClearVisList()
  {
    if (this.cPointer == 0)
      return;

    for (int lp1 = this.cPointer - 1; lp1 >= 0; lp1--)
    {
      if (this.a_VisList[lp1] != null)
      {
        this.DestroyPatch(this.a_VisList[lp1].id);
        this.a_VisList[lp1] = null;
      }
    }
    this.cPointer = 0;
  }

  /**
   * Writes the (patchSize+1)² vertices of a patch mesh in patch-local coordinates (GetMesh places
   * the frame at Position) and recomputes its normals. It then overwrites the border normals with
   * sums of face normals sampled across the patch edge, so neighbouring patches shade alike.
   */
  public void formPatch(TMAPPATCH pPatchRef)
  {
    int patchX = pPatchRef.id % this.mapWidth; //get the patch X index
    int patchZ = pPatchRef.id / this.mapWidth; //get the patch Z index
    int spx = patchX * this.patchSize;  //get the starting X point in vertexmap
    int spz = patchZ * this.patchSize;  //get the starting Y point in vertexmap
    int colors = 0;
    int y3 = 0;
    float heightSample;
    // scaler is one tile's world width: tileSize 256 and patchSize 8 give 32, and zpos starts at
    // the far edge, 256.
    float xpos = 0, scaler = this.tileSize / this.patchSize, zpos = scaler * this.patchSize;
    int xReflect = 0, zReflect = 0;

    /* heightmap ************************************************************/

      for (int y1 = 0; y1 <= this.patchSize; y1++)
      {
        for (int x1 = 0; x1 <= this.patchSize; x1++)
        {
          // Mesh row 0 takes heightmap row spz + patchSize, the highest z, because zpos counts
          // down from the far edge. The sample / 255 mapping onto minHeight..maxHeight equals
          // GetHeight's sample / hscale + minHeight.
          heightSample = ((float) this.heightMap[spx + x1 +
                                                 (spz + this.patchSize -
                                                  y1) *
                                                 this.vertsWide] / 255.0f) *
              (this.maxHeight - this.minHeight) + this.minHeight;
          pPatchRef.mesh.setPatchPtPos(xReflect, zReflect, xpos, heightSample, zpos);

          // The three low bytes go in as the three colour components in order, with alpha fixed at
          // 255.
          colors = this.vertexColors[spx + x1 + (spz + this.patchSize - y1) *
                 this.vertsWide];
          pPatchRef.mesh.setPatchPtColor(xReflect, zReflect,
                                        colors & 0xFF,
                                        (colors >> 8) & 0xFF,
                                        (colors >> 16) & 0xFF,
                                        255, "top");

          xReflect++;
          xpos += scaler;
        }
        xReflect = 0;
        xpos = 0;
        zReflect++;
        zpos -= scaler;
      }

      // The mesh computes interior normals first; the loops below replace only the border ones.
      pPatchRef.mesh.updateNormals(1);

      // smooth the normals along the top and bottom edges with the neighbouring faces
      float offset = 0;
      // For each point on the far (z + tileSize) and near (z) edges, six face normals sampled 0.25
      // and 0.5 world units around the vertex are summed, not averaged, and written with z negated
      // to match the flipped mesh rows. Samples off the world or on hidden tiles repeat whatever
      // faceNormal held.
      for( y3 = 0; y3 < this.patchSize + 1; y3++ )
      {

        this.avg_normal.z = this.avg_normal.y = this.avg_normal.x = 0;

        xpos = pPatchRef.Position.x + offset;
        zpos = pPatchRef.Position.z + scaler * this.patchSize;
        this.GetFaceNormal(xpos - .5f, zpos - .25f);
        this.avg_normal.x += (this.faceNormal.x);
        this.avg_normal.y += (this.faceNormal.y);
        this.avg_normal.z += (this.faceNormal.z);
        this.GetFaceNormal(xpos - .5f, zpos + .25f);
        this.avg_normal.x += (this.faceNormal.x);
        this.avg_normal.y += (this.faceNormal.y);
        this.avg_normal.z += (this.faceNormal.z);
        this.GetFaceNormal(xpos - .25f, zpos + .5f);
        this.avg_normal.x += (this.faceNormal.x);
        this.avg_normal.y += (this.faceNormal.y);
        this.avg_normal.z += (this.faceNormal.z);
        this.GetFaceNormal(xpos + .5f, zpos + .25f);
        this.avg_normal.x += (this.faceNormal.x);
        this.avg_normal.y += (this.faceNormal.y);
        this.avg_normal.z += (this.faceNormal.z);
        this.GetFaceNormal(xpos + .5f, zpos - .25f);
        this.avg_normal.x += (this.faceNormal.x);
        this.avg_normal.y += (this.faceNormal.y);
        this.avg_normal.z += (this.faceNormal.z);
        this.GetFaceNormal(xpos + .25f, zpos - .5f);
        this.avg_normal.x += (this.faceNormal.x);
        this.avg_normal.y += (this.faceNormal.y);
        this.avg_normal.z += (this.faceNormal.z);

        // Mesh point (y3, 0) is on the far-z edge, since row 0 was written at zpos = tileSize.
        pPatchRef.mesh.setPatchPtNormal( y3, 0,
                                         this.avg_normal.x,
                                         this.avg_normal.y,
                                        -this.avg_normal.z );

        this.avg_normal.z = this.avg_normal.y = this.avg_normal.x = 0;

        zpos = pPatchRef.Position.z;
        this.GetFaceNormal(xpos - .5f, zpos - .25f);
        this.avg_normal.x += (this.faceNormal.x);
        this.avg_normal.y += (this.faceNormal.y);
        this.avg_normal.z += (this.faceNormal.z);
        this.GetFaceNormal(xpos - .5f, zpos + .25f);
        this.avg_normal.x += (this.faceNormal.x);
        this.avg_normal.y += (this.faceNormal.y);
        this.avg_normal.z += (this.faceNormal.z);
        this.GetFaceNormal(xpos - .25f, zpos + .5f);
        this.avg_normal.x += (this.faceNormal.x);
        this.avg_normal.y += (this.faceNormal.y);
        this.avg_normal.z += (this.faceNormal.z);
        this.GetFaceNormal(xpos + .5f, zpos + .25f);
        this.avg_normal.x += (this.faceNormal.x);
        this.avg_normal.y += (this.faceNormal.y);
        this.avg_normal.z += (this.faceNormal.z);
        this.GetFaceNormal(xpos + .5f, zpos - .25f);
        this.avg_normal.x += (this.faceNormal.x);
        this.avg_normal.y += (this.faceNormal.y);
        this.avg_normal.z += (this.faceNormal.z);
        this.GetFaceNormal(xpos + .25f, zpos - .5f);
        this.avg_normal.x += (this.faceNormal.x);
        this.avg_normal.y += (this.faceNormal.y);
        this.avg_normal.z += (this.faceNormal.z);

        pPatchRef.mesh.setPatchPtNormal( y3, this.patchSize,
                                        this.avg_normal.x,
                                        this.avg_normal.y,
                                       -this.avg_normal.z );

        offset += scaler;
      }

      // smooth the normals along the left and right edges with the neighbouring faces
      offset = scaler * this.patchSize;
      for( y3 = 0; y3 < this.patchSize + 1; y3++ )
      {

        this.avg_normal.z = this.avg_normal.y = this.avg_normal.x = 0;

        xpos = pPatchRef.Position.x;
        zpos = pPatchRef.Position.z + offset;
        this.GetFaceNormal(xpos - .5f, zpos - .25f);
        this.avg_normal.x += (this.faceNormal.x);
        this.avg_normal.y += (this.faceNormal.y);
        this.avg_normal.z += (this.faceNormal.z);
        this.GetFaceNormal(xpos - .5f, zpos + .25f);
        this.avg_normal.x += (this.faceNormal.x);
        this.avg_normal.y += (this.faceNormal.y);
        this.avg_normal.z += (this.faceNormal.z);
        this.GetFaceNormal(xpos - .25f, zpos + .5f);
        this.avg_normal.x += (this.faceNormal.x);
        this.avg_normal.y += (this.faceNormal.y);
        this.avg_normal.z += (this.faceNormal.z);
        this.GetFaceNormal(xpos + .5f, zpos + .25f);
        this.avg_normal.x += (this.faceNormal.x);
        this.avg_normal.y += (this.faceNormal.y);
        this.avg_normal.z += (this.faceNormal.z);
        this.GetFaceNormal(xpos + .5f, zpos - .25f);
        this.avg_normal.x += (this.faceNormal.x);
        this.avg_normal.y += (this.faceNormal.y);
        this.avg_normal.z += (this.faceNormal.z);
        this.GetFaceNormal(xpos + .25f, zpos - .5f);
        this.avg_normal.x += (this.faceNormal.x);
        this.avg_normal.y += (this.faceNormal.y);
        this.avg_normal.z += (this.faceNormal.z);

        pPatchRef.mesh.setPatchPtNormal( 0, y3,
                                         this.avg_normal.x,
                                         this.avg_normal.y,
                                        -this.avg_normal.z );

        this.avg_normal.z = this.avg_normal.y = this.avg_normal.x = 0;

        xpos = pPatchRef.Position.x + scaler * this.patchSize;
        this.GetFaceNormal(xpos - .5f, zpos - .25f);
        this.avg_normal.x += (this.faceNormal.x);
        this.avg_normal.y += (this.faceNormal.y);
        this.avg_normal.z += (this.faceNormal.z);
        this.GetFaceNormal(xpos - .5f, zpos + .25f);
        this.avg_normal.x += (this.faceNormal.x);
        this.avg_normal.y += (this.faceNormal.y);
        this.avg_normal.z += (this.faceNormal.z);
        this.GetFaceNormal(xpos - .25f, zpos + .5f);
        this.avg_normal.x += (this.faceNormal.x);
        this.avg_normal.y += (this.faceNormal.y);
        this.avg_normal.z += (this.faceNormal.z);
        this.GetFaceNormal(xpos + .5f, zpos + .25f);
        this.avg_normal.x += (this.faceNormal.x);
        this.avg_normal.y += (this.faceNormal.y);
        this.avg_normal.z += (this.faceNormal.z);
        this.GetFaceNormal(xpos + .5f, zpos - .25f);
        this.avg_normal.x += (this.faceNormal.x);
        this.avg_normal.y += (this.faceNormal.y);
        this.avg_normal.z += (this.faceNormal.z);
        this.GetFaceNormal(xpos + .25f, zpos - .5f);
        this.avg_normal.x += (this.faceNormal.x);
        this.avg_normal.y += (this.faceNormal.y);
        this.avg_normal.z += (this.faceNormal.z);

        pPatchRef.mesh.setPatchPtNormal( this.patchSize, y3,
                                        this.avg_normal.x,
                                        this.avg_normal.y,
                                       -this.avg_normal.z );

        offset -= scaler;
      }

      return;
  }

  /**
   * Appends to a_VisList and records the slot in the patch's index field; the capacity grows 300,
   * 600, 900 and so on.
   */
  public void AddPatch( TMAPPATCH aPatchRef )
  {

    if( this.cPointer == this.mPointer )
    {
      TMAPPATCH[] vTemp = new TMAPPATCH[this.mPointer + 300];
      System.arraycopy( this.a_VisList, 0, vTemp, 0, this.cPointer );
      this.a_VisList = vTemp;
      this.mPointer += 300;
    }

    this.a_VisList[this.cPointer] = aPatchRef;
    aPatchRef.index = this.cPointer;
    this.cPointer++;
  }

  /**
   * Number of patches run() reads, or GenerateTileBitmaps processes, per call when asyncLoad is
   * non-zero.
   */
  public void LoadPriority( int iPriority )
  {
    this.loadPriority = iPriority;
  }

  /**
   * Performs one loading step per call, resuming from loadState; several steps return early and
   * need further calls until bLoaded is set.
   */
  public void run()
  {

    switch( this.loadState )
    {
      //------------------------------------------------------------------
      //File loading
      //------------------------------------------------------------------
      case 0:

        // Nothing to parse until the file has arrived.
        if( !( (WTObject)this.file ).isLoaded() )
        {
          return;
        }

        this.loadState++;

        // No break follows, so the same call goes straight on to header parsing.
        this.fIO = new FileIO( file.readAll() );

      case 1:

        Vector brushFlags = new Vector( this.brushCount + 1 );
        Vector brushIds = new Vector( this.brushCount + 1 );
        Vector brushFiles = new Vector( this.brushCount + 1 );
        Vector alphaFiles = new Vector( this.brushCount + 1 );
        Vector unusedList = new Vector( this.brushCount + 1 );

        int test;

        int maxBrush = -1;
        int counter = 0;

        // A first short of 9999 marks a versioned file: 7 bytes of version text, then the real
        // width; otherwise mapVer is DAT0000. DAT101 adds weight-map and hidden flags, and DAT101A
        // also vertex colours.
        this.mapWidth = this.fIO.ReadShort();

        if (this.mapWidth == 9999)
        {
          this.mapVer = new String(this.fIO.ReadBytes(7));
          this.mapWidth = this.fIO.ReadShort();
        }
        else
        {
          this.mapVer = new String("DAT0000");
        }

        this.mapHeight = this.fIO.ReadShort();
        // The patch size byte is made unsigned.
        this.patchSize = this.fIO.ReadByte();
        if (this.patchSize < 0)
          this.patchSize += 256;
        this.tileSize = (float) this.fIO.ReadShort();

        // Example: mapWidth 4, patchSize 8 and tileSize 256 give tilesWide 32, vertsWide 36,
        // worldWidth 1024 and faceWidth 32.
        this.tilesWide = this.mapWidth * this.patchSize;
        this.tilesHigh = this.mapHeight * this.patchSize;

        this.vertsWide = this.mapWidth * (this.patchSize + 1);
        this.vertsHigh = this.mapHeight * (this.patchSize + 1);
        this.mapArea = this.mapWidth * this.mapHeight;
        this.worldWidth = this.mapWidth * this.tileSize;
        this.worldHeight = this.mapHeight * this.tileSize;
        this.faceWidth = this.tileSize / this.patchSize;

        this.maxHeight = this.fIO.ReadFloat();
        this.minHeight = this.fIO.ReadFloat();
        // maxHeight 510 and minHeight 0 give hscale 0.5.
        this.hscale = 255 / (this.maxHeight - this.minHeight);
        this.playHeight = this.fIO.ReadFloat();

        this.mapName = this.fIO.ReadBStr();
        this.tileSet = this.fIO.ReadBStr();
        this.fIO.ReadBStr();
        this.resPath = this.fIO.ReadBStr();

        // In low-bandwidth mode every resource is looked up under a low/ prefix.
        if (statics.bLowBandwidth)
        {
          this.resPath = "low/" + this.resPath;
        }

        System.out.println("resPath: " + this.resPath);

        this.brushCount = this.fIO.ReadShort();

        // Each brush record holds an id, a name, an alpha name and a type byte: 0 is a blend brush
        // with a .png file, 1 and 2 are plain brushes with .wpg and .wjp files.
        for (int lp1 = 0; lp1 < this.brushCount; lp1++)
        {

          test = this.fIO.ReadShort();

          if (test > maxBrush)
            maxBrush = test;

          brushIds.addElement(new Integer(test));

          String tString = this.fIO.ReadBStr();

          alphaFiles.addElement( this.fIO.ReadBStr() );

          switch (this.fIO.ReadByte())
          {
            case 0:
              brushFlags.addElement( new Boolean( true ) );  //blend brush
              brushFiles.addElement( tString + ".png" );
              break;
            case 1:
              brushFlags.addElement( new Boolean( false ) );
              brushFiles.addElement( tString + ".wpg" );
              break;
            case 2:
              brushFlags.addElement( new Boolean( false ) );
              brushFiles.addElement( tString + ".wjp" );
              break;
          }
        }

        // The arrays are indexed by brush id and sized by the largest id; ids missing from the
        // file stay null or false, and with no brushes the arrays are empty.
        this.brushList = new String[maxBrush + 1];
        this.alphaList = new String[maxBrush + 1];
        this.blendFlag = new boolean[maxBrush + 1];

        for (int lp1 = 0; lp1 < this.brushCount; lp1++)
        {
          int assignIndex = ( (Integer) brushIds.elementAt( lp1 ) ).intValue();

          this.brushList[ assignIndex ] = (String) brushFiles.elementAt(lp1);
          this.alphaList[ assignIndex ] = (String) alphaFiles.elementAt(lp1);
          this.blendFlag[ assignIndex ] = ( (Boolean) brushFlags.elementAt(lp1) ).booleanValue();
        }

        brushIds.removeAllElements();
        brushIds = null;

        brushFiles.removeAllElements();
        brushFiles = null;

        alphaFiles.removeAllElements();
        alphaFiles = null;

        brushFlags.removeAllElements();
        brushFlags = null;

        unusedList.removeAllElements();
        unusedList = null;

        if( this.mapVer.startsWith( "DAT101" ) )
        {

          // The weight map is present only when the flag byte is positive; its size is stored as
          // maximum coordinates, so the counts are one more.
          if( this.fIO.ReadByte() > 0 )
          {

            int maxX = this.fIO.ReadShort();
            int maxY = this.fIO.ReadShort();

            this.wmWidth = maxX + 1;
            this.wmHeight = maxY + 1;

            this.weightMap = new char[(this.wmWidth + 1) * (this.wmHeight + 1)];

            for( int lp3 = 0; lp3 <= maxY; lp3++ )
            {
              for( int lp2 = 0; lp2 <= maxX; lp2++ )
              {
                this.weightMap[lp2 + lp3 * this.wmWidth] = (char) byteReader(this.fIO);
              }
            }
          }
        }

        this.textureCount = this.fIO.ReadShort();
        this.textureList = new String[this.textureCount];
        this.a_Textures = new WTBitmap[this.textureCount];

        for( int lp1 = 0; lp1 < this.textureCount; lp1++ )
        {
          this.textureList[lp1] = this.fIO.ReadBStr();
          // Bitmap requests start here and load in the background.
          this.a_Textures[lp1] = this.Parent.wt.createBitmap(this.resPath + this.textureList[lp1], statics.READ_TYPE);
          ((WTObject)this.a_Textures[lp1]).setName(this.resPath + this.textureList[lp1]);
        }

        this.partCount = this.fIO.ReadShort();

        this.partList = new String[this.partCount];

        for( int lp1 = 0; lp1 < this.partCount; lp1++ )
        {
          this.partList[lp1] = this.fIO.ReadBStr();
        }

        this.dataCount = this.fIO.ReadShort();

        this.dataList = new String[this.dataCount];

        for( int lp1 = 0; lp1 < this.dataCount; lp1++ )
        {
          this.dataList[lp1] = this.fIO.ReadBStr();
        }

        this.meshCount = this.fIO.ReadShort();

        this.meshList = new String[this.meshCount];

        for( int lp1 = 0; lp1 < this.meshCount; lp1++ )
        {
          this.meshList[lp1] = this.fIO.ReadBStr();
        }

        this.globalObjectCount = this.fIO.ReadShort();

        // Capacity is twice the count, so AddObject need not regrow right away.
        GlobalObjects = new TMAPOBJECT[ this.globalObjectCount * 2 ];
        MaxObjCount = this.globalObjectCount * 2;

        for( int lp1 = 0; lp1 < this.globalObjectCount; lp1++ )
        {
          // Each global object comes from the parent's pool, is initialised against this map,
          // read, and then reported to any LoaderCallback with patch -1.
          GlobalObjects[lp1] = this.Parent.getmapobj();
          GlobalObjects[lp1].init( this );
          GlobalObjects[lp1].iListIndex = lp1;

          this.readObject( fIO, this.GlobalObjects[lp1], -1 );

          if( this.Parent.LoaderCallback != null )
            this.Parent.LoaderCallback.ObjectLoadEvent( this, this.GlobalObjects[lp1], -1 );
        }

        this.tileList = new char[this.tilesWide * this.tilesHigh];
        // One normal slot per triangle, two per tile, plus one more.
        this.meshNormals = new XYZ_Vector[this.tilesWide * this.tilesHigh * 2 + 1];
        this.oddtri = this.tilesWide * this.tilesHigh;
        this.heightMap = new int[this.vertsWide * this.vertsHigh];
        this.vertexColors = new int[this.vertsWide * this.vertsHigh];
        this.patchList = new TMAPPATCH[this.mapWidth * this.mapHeight];
        this.VisiblePatches = new boolean[this.mapWidth * this.mapHeight];

        this.doneReading = false;

        this.loadState++;

        Parent.wt.outDebugString("Loading Patches...");
        this.s_maploadstatus = "Running area scan...";
        // Returns so that patch reading starts on the next call.
        return;

      case 2:       // reading map patches, loadPriority per step when loading asynchronously
        // Each patch record holds an id, four neighbour ids stored as floats, a hidden byte
        // (DAT101), tile and height bytes (plus 4-byte colours for DAT101A) unless hidden, then
        // its objects. The loop ends at eof, at an out-of-range id, or after patch 0, so patch 0
        // comes last.
        int patchIndex, objCount, lpcnt = 0;

        patchIndex = this.fIO.ReadShort();

        while (!this.fIO.eof && patchIndex >= 0 && patchIndex < this.mapArea && !this.doneReading)
        {
          int patchX = patchIndex % this.mapWidth;
          int patchZ = patchIndex / this.mapWidth;

          this.VisiblePatches[patchIndex] = false;
          // Patch objects come from the parent's pool when it has one, otherwise they are created
          // here.
          this.patchList[patchIndex] = this.Parent.getmappatch();
          if(this.patchList[patchIndex] == null)
            this.patchList[patchIndex] = new TMAPPATCH();

          this.patchList[patchIndex].init(patchIndex, patchX, patchZ, this);
          this.patchList[patchIndex].Position.x = patchX * this.tileSize;
          this.patchList[patchIndex].Position.z = patchZ * this.tileSize;
          if (patchIndex == 0)
          {
            this.doneReading = true;
          }

          this.patchList[patchIndex].North = this.patchRef((int) this.fIO.ReadFloat());
          this.patchList[patchIndex].East = this.patchRef((int) this.fIO.ReadFloat());
          this.patchList[patchIndex].South = this.patchRef((int) this.fIO.ReadFloat());
          this.patchList[patchIndex].West = this.patchRef((int) this.fIO.ReadFloat());

          if (this.mapVer.startsWith("DAT101") && this.fIO.ReadByte() == 0)
            this.patchList[patchIndex].Hidden = true;

          int spx = patchX * this.patchSize; //get the starting X point in vertexmap
          int spy = patchZ * this.patchSize; //get the starting Y point in vertexmap

          if (this.patchList[patchIndex].Hidden)
          {
            for (int y1 = 0; y1 < this.patchSize; y1++)
            {
              for (int x1 = 0; x1 < this.patchSize; x1++)
              {
                // Hidden patches carry no tile or height data; their tiles are marked 0xFFFF so
                // the queries skip them.
                this.tileList[spx + x1 + (spy + y1) * this.tilesWide] =
                    0xFFFF; //clear the tileId
              }
            }
          }
          else
          {

            try
            {
              for (int y1 = 0; y1 < this.patchSize; y1++)
              {
                for (int x1 = 0; x1 < this.patchSize; x1++)
                {
                  this.tileList[spx + x1 + (spy + y1) * this.tilesWide] = (char) this.fIO.ReadByte();
                }
              }
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }

            boolean versionTest = this.mapVer.startsWith("DAT101A");
            try
            {
              for (int y1 = 0; y1 <= this.patchSize; y1++)
              {
                for (int x1 = 0; x1 <= this.patchSize; x1++)
                {
                  // Height bytes are made unsigned.
                  this.heightMap[spx + x1 + (spy + y1) * this.vertsWide] =
                      this.fIO.ReadByte();

                  if (this.heightMap[spx + x1 + (spy + y1) * this.vertsWide] < 0)
                    this.heightMap[spx + x1 + (spy + y1) * this.vertsWide] += 256;
                  if (versionTest)
                    this.vertexColors[spx + x1 + (spy + y1) * this.vertsWide] = this.fIO.ReadInt();
                  else
                    this.vertexColors[spx + x1 + (spy + y1) * this.vertsWide] = 0xFEFFFFFF; // default vertex coloration
                }
              }
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }

          // Each object is read, reported to any LoaderCallback with its patch id, and added to
          // the patch; a failure is printed and the loop moves to the next object.
          objCount = this.fIO.ReadShort();
          if (objCount > 0)
          {
            for (int lp1 = 0; lp1 < objCount; lp1++)
            {
              try
              {
                TMAPOBJECT object = this.Parent.getmapobj();
                object.iListIndex = lp1;
                object.ParentPatch = this.patchList[patchIndex];
                object.init(this);

                this.readObject(this.fIO, object, patchIndex);

                // system callback for objects getting loaded to map.
                if (this.Parent.LoaderCallback != null)
                  this.Parent.LoaderCallback.ObjectLoadEvent(this, object,
                      patchIndex);

                this.patchList[patchIndex].AddObject(object);

              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
            }
          }

          lpcnt++;

          // In asynchronous mode the step stops after loadPriority patches; the next patch id is
          // read fresh at the top of the next call.
          if( this.asyncLoad != 0 && lpcnt >= this.loadPriority )
            return;

          patchIndex = this.fIO.ReadShort();
        }

        // All patches read; saveState is reset for the brush stage.
        this.saveState = 0;
        this.loadState++;
        return;

      case 3:
        this.loadState++;
        return;

      //------------------------------------------------------------------
      //Create the tileset and load the base brushes
      //------------------------------------------------------------------
      case 4:
        Parent.wt.outDebugString("Loading Base Textures...");
        this.s_maploadstatus = "Analyzing ground patterns...";

        // Tilesets are shared through the parent by name; one is made from the brush count when
        // none exists.
        this.tSetRef = this.Parent.UseTileset(this.tileSet);

        if (this.tSetRef == null)
        {
          // logic to create tileset from map data.
          this.tSetRef = this.Parent.MakeTileset(this.tileSet, this.brushCount);
        }

        this.saveState = 0;  //use save state as the brush index

        // Compositor sized to the tileset's tile size, used for blend brushes.
        this.tileManager = new TileTree(this.tSetRef.iTileSize, this.tSetRef.iTileSize, 32);

        LoadBrushes();

        // No break follows, so the same call continues into state 5's check.
        this.loadState++;

      //------------------------------------------------------------------
      //Load the remaining brushes, one per step
      //------------------------------------------------------------------
      case 5:
        // The next brush is loaded only after every earlier bitmap has loaded, or immediately for
        // the first one; LoadBrushes moves loadState past this state after the last brush.
        if (this.saveState == 0 || brushesLoaded())
          LoadBrushes();
        return;

      case 6:
        // Waits until the final brush bitmaps have loaded before composing tiles.
        if (brushesLoaded())
        {
          this.saveState = 0;
          this.loadState++;
          Parent.wt.outDebugString("Generating Blending Textures...");
          this.s_maploadstatus = "Fractalizing Scanned Landscape...";
        }
        return;

      //------------------------------------------------------------------
      //Generate the blended tile bitmaps
      //------------------------------------------------------------------
      case 7:
        // A new composition pass starts only when no blend jobs are running; GenerateTileBitmaps
        // returns whenever it starts one and is called again later.
        if (this.blendingThreads == 0)
          this.GenerateTileBitmaps();
        return;

      case 8:
        // Finishing waits for the last blend jobs; then loader-only state is released and bLoaded
        // is set.
        if (this.blendingThreads == 0)
        {
          this.tileManager.delete();
          this.tileManager = null;
          this.file = null;
          this.fIO = null;

          this.bLoaded = true;

          System.gc();

          Parent.wt.outDebugString("Map Loading Complete.");
          this.s_maploadstatus = "Area Scan Complete.";

        }
        else
          break;
    }
  }

  /**
   * True when the compositor reports its brushes loaded and every non-null brush image below
   * brushCount is loaded.
   */
  public boolean brushesLoaded( )
  {
          if( !this.tileManager.isBrushLoaded( this.Parent.wt ) )
            return false;

          for( int lp1 = 0; lp1 < this.brushCount; lp1++ )
          {
            if( this.tSetRef.a_Images[lp1] != null )
              if( !( (WTObject) this.tSetRef.a_Images[lp1] ).isLoaded() )
                return false;
          }

          return true;
        }

/*****************************************************************************/
        // renders one blended tile and adds it to the tileset
        private class blendMaker extends Thread
        {
          /**
           * Set by GenerateTileBitmaps before run or start; the four bytes are the brush ids of
           * the tile and of its below, below-right and right neighbours.
           */
          TTILESET tsetref;
          TileTree ttree;
          WTBitmap destbmp;
          TTILENODE tnode;
          byte below, belowRight, current, right;
          TMAPDEF parent;

          /**
           * Fills the bitmap with a flat colour, composes the four brushes into it, and adds it to
           * the tileset under the tileset's lock, since several jobs may add at once. Then it
           * drops its references and decrements the parent's job count.
           */
          public void run()
          {
            destbmp.setColor(100, 50, 75);
            ttree.getTile( destbmp, this.below, this.belowRight, this.current, this.right, 0 );
            synchronized( tsetref )
            {
              this.tsetref.AddTile( this.tnode, this.destbmp );
            }
            this.destbmp.destroy();
            this.destbmp = null;
            this.ttree = null;
            this.tsetref = null;
            this.tnode = null;
            this.parent.blendingThreads--;
            this.parent = null;
          }
        }


  /**
   * Parks a patch's mesh, object frame and mesh frame in the cache under its id and detaches them
   * from the scene. Its objects are hidden through visCallback state 0 or by removing their
   * frames, and the patch's references are cleared with patchState -1.
   */
  public void PutMesh(TMAPPATCH patch)
  {
    int lp1;
    TMAPOBJECT obj;

    CCacheNode temp = pcache.GetFromPool();

    temp.mesh = patch.mesh;
    temp.objectgroup = patch.frame;
    temp.meshgroup = patch.meshFrame;

    this.gLandscape.removeObject(patch.meshFrame);
    this.gObjects.removeObject(patch.frame);

    for (lp1 = patch.ObjCount - 1; lp1 >= 0; lp1--)
    {
      obj = patch.ObjectList[lp1];

      if( obj.visCallback != null )
        obj.visCallback.ChangeVisibleState(patch, obj, 0);
      else if( obj.Frame != null )
        patch.frame.removeObject( obj.Frame );
    }

    temp.id = patch.id;

    // Pushed at the head, so the tail is always the longest-parked mesh.
    pcache.push(temp);

    patch.patchState = -1;
    patch.mesh = null;
    patch.meshFrame = null;
    patch.frame = null;

  }

  /**
   * Assigns a tileset node to every tile, patch by patch from saveState. Blend tiles use a node
   * keyed by four brush ids and start a blend job when that node is new. Plain tiles use a node
   * keyed by their single brush.
   */
  public void GenerateTileBitmaps()
  {
    TTILENODE tNode = null;

    int spx = 0, spy = 0, patchX = 0, patchY = 0;
    char brush = 0;
    char below = 0, belowRight = 0, right = 0;
    int lpcnt = 0;

    while( this.saveState < this.mapArea )
    {

      patchX = this.saveState % this.mapWidth;
      patchY = this.saveState / this.mapWidth;
      spx = patchX * this.patchSize;
      spy = patchY * this.patchSize;

      for (int y1 = 0; y1 < this.patchSize; y1++)
      {
        for (int x1 = 0; x1 < this.patchSize; x1++)
        {
          tNode = null;
          brush = this.tileList[spx + x1 + (spy + y1) * this.tilesWide];
          // The blend case needs a real brush id inside blendFlag whose flag is set.
          if( brush != 0xFFFF && brush < this.blendFlag.length && this.blendFlag[brush] )
          {
            // Neighbours lie one tile toward +x and +z. At the map's far edges xadd or yadd
            // becomes 0 so the tile stands in for itself, and non-blend or hidden neighbours are
            // replaced by the current brush; brush 2 with a hidden right neighbour uses 2 for
            // right.
            int xadd = 1, yadd = 1;
            if ((spx + x1 + xadd) >= this.tilesWide)
              xadd = 0;

            if ((spy + y1 + yadd) >= this.tilesHigh)
              yadd = 0;

            below = this.tileList[spx + x1 + (spy + y1 + yadd) * this.tilesWide];
            if( below == 0xFFFF || below >= this.blendFlag.length || !this.blendFlag[below] )
              below = brush;

            belowRight = this.tileList[spx + x1 + xadd + (spy + y1 + yadd) * this.tilesWide];
            if( belowRight == 0xFFFF || belowRight >= this.blendFlag.length || !this.blendFlag[belowRight] )
              belowRight = brush;

            right = this.tileList[spx + x1 + xadd + (spy + y1) * this.tilesWide];
            if( right == 0xFFFF || right >= this.blendFlag.length || !this.blendFlag[right] )
              right = brush;

            try
            {
              // Lookup order is below, belowRight, current, right; a missing level throws and is
              // treated as absent.
              tNode = this.tSetRef.tileData.children[below].children[belowRight]
                    .children[brush].children[right];
            }
            catch (Exception loc0)
            {
              tNode = null;
            }
            if (tNode == null)
            {
              // getChild creates the missing path, so later tiles with the same four brushes find
              // this node.
              tNode = this.tSetRef.tileData.getChild(below).getChild(
                 belowRight).getChild(brush).getChild(right); //create the node

              WTBitmap aImage = Parent.wt.createBlankBitmap( this.tSetRef.iTileSize,
                                                   this.tSetRef.iTileSize );//create the image

              blendMaker thread = new blendMaker();

              thread.parent = this;
              thread.tsetref = this.tSetRef;
              thread.below = (byte) below;
              thread.belowRight = (byte) belowRight;
              thread.current = (byte) brush;
              thread.right = (byte) right;
              thread.destbmp = aImage;
              thread.tnode = tNode;
              thread.ttree = this.tileManager;

              this.blendingThreads++;

              this.s_maploadstatus = this.tSetRef.CheckSheets();

              // Run inline in synchronous mode, which brings blendingThreads back to zero before
              // the check below.
              if( this.asyncLoad == 0 )
                thread.run();
              else
                thread.start();

            }

            this.patchList[this.saveState].tilerefs[x1 + y1 * this.patchSize] =
                tNode;
          }
          else if( brush != 0xFFFF &&
                   brush != this.invBrush &&
                   brush < this.brushList.length )
          {
            // Plain brushes use a single-level node under their own id.
            tNode = this.tSetRef.tileData.getChild( brush );

            if( tNode.tileRef == null )
            {
              // Shares the tile of an earlier brush whose list entry is the same reference;
              // otherwise the brush's own image is added.
              for (int lp1 = 0; lp1 < brush; lp1++)
              {
                if( this.brushList[lp1] == this.brushList[brush] )
                {
                  tNode.tileRef = this.tSetRef.tileData.getChild( lp1 ).tileRef;
                  break;
                }
              }

              if( tNode.tileRef == null )
              {
                this.s_maploadstatus = this.tSetRef.CheckSheets();
                this.tSetRef.AddTile( tNode, this.tSetRef.a_Images[brush] );
              }
            }
            this.patchList[this.saveState].tilerefs[x1 + y1 * this.patchSize] =
                tNode;
          }
          // Once a job is running the method returns mid-patch with saveState unchanged; the next
          // call rescans this patch and finds the nodes already created.
          if( this.blendingThreads > 0 )
            return;
        }
      }
      this.saveState++;
      lpcnt++;
      // In asynchronous mode at most loadPriority patches are processed per call.
      if( this.asyncLoad != 0 && lpcnt >= this.loadPriority )
        return;

    }
    // Every patch done: run() moves on to its final state.
    this.loadState++;
  }

  /***************************************************************************/


  public int GetMesh(TMAPPATCH patch)
  {

    // Supplies the patch's mesh and groups, from the cache when possible, attaches them and shows
    // its objects. Returns 1 when the cached mesh belonged to this same patch or the patch is
    // Hidden (no rebuild needed), otherwise 0.
    patch.patchState = 0;

    // pop gives this id's node, or, once 10 nodes are cached, the oldest node of another patch, or
    // null.
    CCacheNode temp = pcache.pop(patch.id);  // retry to pull from cache

    if (temp == null)          // if not, fabricate a patch....
    {
      // New mesh grid of (patchSize+1) by (patchSize+1) points inside a fresh mesh frame.
      WTModel mesh = Parent.wt.createPatch(this.patchSize + 1, this.patchSize + 1, 1, 1, 0, 0);

      ((WTObject)mesh).setName("terrain patch");

      patch.frame = Parent.wt.createGroup();
      ((WTObject)patch.frame).setName("terrain objects");
      patch.meshFrame = Parent.wt.createGroup();
      ((WTObject)patch.meshFrame).setName("terrain piece");

      ((WTContainer)patch.meshFrame).attach(mesh);
      patch.mesh = mesh;
      mesh = null;
    }
    else
    {
      if (temp.id == patch.id)
      {
        patch.patchState = 1;
      }
      patch.frame = temp.objectgroup;
      patch.meshFrame = temp.meshgroup;
      patch.mesh = temp.mesh;

      temp.objectgroup = null;
      temp.meshgroup = null;
      temp.mesh = null;
      temp.id = -1;

      // The emptied node goes back to the pool for the next PutMesh.
      this.pcache.AddToPool(temp);          // cart it away
    }

    gObjects.addObject(patch.frame);

    ((WTContainer)patch.frame).setPosition(patch.Position.x, 0, patch.Position.z);

    // Objects are shown through visCallback state 1, or by adding their frames.
    for (int lp1 = patch.ObjCount - 1; lp1 >= 0; lp1--)
    {
      TMAPOBJECT object = patch.ObjectList[lp1];


      if( object.visCallback != null )
      {
        object.visCallback.ChangeVisibleState(patch, object, 1);
      }
      else if(object.Frame != null)
        patch.frame.addObject(object.Frame);
    }

    // Hidden patches keep their objects, but their mesh frame is not attached.
    if (!patch.Hidden)
    {
      this.gLandscape.addObject(patch.meshFrame);
      ((WTContainer)patch.meshFrame).setPosition(patch.Position.x, 0, patch.Position.z);
    }
    else
    {
      patch.patchState = 1; //hidden patches need no mesh, so report success
    }

    return patch.patchState; // if it wasn't a cache hit, return 0.
  }

  /**
   * Starts the file read and records the load mode; parsing happens later in run().
   */
  public boolean readMap(String mapFileName, int async)
  {
    this.mFile = mapFileName;
    this.file = Parent.wt.readFile(mFile, statics.READ_TYPE);
    ((WTObject)this.file).setName( "MAP FILE:  " + mFile );
    this.asyncLoad = async;
    this.bLoading = false;
    this.bLoaded = false;
    return true;
  }

/* stream in ***************************************************************************/

  private void readObject(FileIO pIn, TMAPOBJECT pObjectRef, int result)
  {
    // Reads one object record in file order: id, name, type, subtype, nine floats for position,
    // rotation and scale, six for the bounding box, collision mask, optional colour and material
    // blocks, mesh id, part/texture pairs and typed data entries.
    pObjectRef.Id = pIn.ReadShort();
    // The stored id is consumed, and the object instead gets the next value of a per-map counter,
    // so ids follow load order across global and patch objects.
    pObjectRef.Id = this.nextObjId++;
    pObjectRef.name = pIn.ReadBStr();
    pObjectRef.Type = pIn.ReadShort();
    pObjectRef.SubType = pIn.ReadShort();
    pObjectRef.Position.x = pIn.ReadFloat();
    pObjectRef.Position.y = pIn.ReadFloat();
    pObjectRef.Position.z = pIn.ReadFloat();
    pObjectRef.Rotation.x = pIn.ReadFloat();
    pObjectRef.Rotation.y = pIn.ReadFloat();
    pObjectRef.Rotation.z = pIn.ReadFloat();
    pObjectRef.Scaling.x = pIn.ReadFloat();
    pObjectRef.Scaling.y = pIn.ReadFloat();
    pObjectRef.Scaling.z = pIn.ReadFloat();
    pObjectRef.BBoxMin.x = pIn.ReadFloat();
    pObjectRef.BBoxMin.y = pIn.ReadFloat();
    pObjectRef.BBoxMin.z = pIn.ReadFloat();
    pObjectRef.BBoxMax.x = pIn.ReadFloat();
    pObjectRef.BBoxMax.y = pIn.ReadFloat();
    pObjectRef.BBoxMax.z = pIn.ReadFloat();
    pObjectRef.CollisionMask = pIn.ReadInt();

    // A colour block holds four unsigned bytes; without it all four channels default to 255.
    if( pIn.ReadByte() == 1 )
    {
      pObjectRef.colorOverride = true;
      pObjectRef.rColor = this.byteReader(pIn);
      pObjectRef.gColor = this.byteReader(pIn);
      pObjectRef.bColor = this.byteReader(pIn);
      pObjectRef.aColor = this.byteReader(pIn);
    }
    else
    {
      pObjectRef.rColor = 0xFF;
      pObjectRef.gColor = 0xFF;
      pObjectRef.bColor = 0xFF;
      pObjectRef.aColor = 0xFF;
    }

    if( pIn.ReadByte() == 1 )
    {
      pObjectRef.materialOverride = true;

      pObjectRef.rAmb = this.byteReader(pIn);
      pObjectRef.gAmb = this.byteReader(pIn);
      pObjectRef.bAmb = this.byteReader(pIn);
      pObjectRef.sPower = pIn.ReadFloat();
      pObjectRef.rSpec = this.byteReader(pIn);
      pObjectRef.gSpec = this.byteReader(pIn);
      pObjectRef.bSpec = this.byteReader(pIn);
    }

    pObjectRef.meshId = pIn.ReadShort();

    pObjectRef.tCount = pIn.ReadByte();

    pObjectRef.parts = new int[pObjectRef.tCount];
    pObjectRef.textures = new int[pObjectRef.tCount];

    for( int lp1 = 0; lp1 < pObjectRef.tCount; lp1++ )
    {
      pObjectRef.parts[lp1] = pIn.ReadShort();
      pObjectRef.textures[lp1] = pIn.ReadShort();
    }

    pObjectRef.dCount = pIn.ReadByte();

    pObjectRef.datanames = new int[pObjectRef.dCount];
    pObjectRef.datatypes = new int[pObjectRef.dCount];
    pObjectRef.datavalues = new String[pObjectRef.dCount];

    for( int lp1 = 0; lp1 < pObjectRef.dCount; lp1++ )
    {
      pObjectRef.datanames[lp1] = pIn.ReadShort();
      pObjectRef.datatypes[lp1] = pIn.ReadByte();

      // Each value is kept as text: type 0 a string, 1 a signed byte, 2 a 16-bit value, 3 a float,
      // 4 an int; any other type leaves null.
      switch( pObjectRef.datatypes[lp1] )
      {
        case 0:
          pObjectRef.datavalues[lp1] = pIn.ReadBStr();
          break;
        case 1:
          pObjectRef.datavalues[lp1] = new String( "" + pIn.ReadByte() );
          break;
        case 2:
          pObjectRef.datavalues[lp1] = new String( "" + pIn.ReadShort() );
          break;
        case 3:
          pObjectRef.datavalues[lp1] = new String( "" + pIn.ReadFloat() );
          break;
        case 4:
          pObjectRef.datavalues[lp1] = new String( "" + pIn.ReadInt() );
          break;
      }
    }
  }

  /* cleanup *****************************************************************************/

  // recursively remove all member objects
  public final void CleanGroup( WTGroup kid )
  {
    // Empties a group recursively: clears its user data, detaches it, then removes child 0 until
    // no child remains. Children with the type code cast to WTGroup are emptied first; every other
    // code only chooses the cast used for removal. A null group is ignored.
    WTObject obj;

    if( kid == null )
    {
      return;
    }

    ( (WTObject) kid ).setUserData( "" );

    ( (WTContainer) kid ).detach();

    for( ; kid.getChildCount() > 0; )
    {
      obj = kid.getChildByIndex( 0 );

      obj.getName();
      obj.setUserData( "" );

      switch( obj.getObjectType() )
      {
        case 54:
          this.CleanGroup( (WTGroup) obj );
          kid.removeObject( (WTGroup) obj );
          break;
        case 150:
          kid.removeObject( (WTLight) obj );
          obj = null;
          break;
        case 86:
          kid.removeObject( (WTCamera) obj );
          obj = null;
          break;
        case 262198:
          kid.removeObject( (WTActor) obj );
          obj = null;
          break;
        default:
          kid.removeObject( (WTContainer) obj );
          obj = null;
      }

    }
  }

  private class CCache
  {
        /**
         * items maps patch id to node; head..tail is a doubly linked list with the newest first;
         * count is its length and cachelimit the size at which eviction starts. pool is a stack of
         * free nodes with cptr as its size and mptr as its capacity.
         */
        CCacheNode items[];
        int cptr;
        int mptr;
        int cachelimit;
        CCacheNode pool[];
        int count;
        CCacheNode head;
        CCacheNode tail;

        CCache()
        {
            count = 0;
            head = null;
            tail = null;
            cachelimit = 10;
            items = new CCacheNode[500];
            tail = null;
            head = null;
            count = 0;
            cptr = 0;
            mptr = 100;
            pool = new CCacheNode[100];
        }

    /**
     * Unlinks and returns the node for id when it is cached. Otherwise, once count has reached
     * cachelimit, evicts the oldest node (tail) of whatever id for reuse; below the limit it
     * returns null, so a new mesh is made and the cache keeps filling.
     */
    CCacheNode pop(int id)
    {
      CCacheNode ret;

      if (count == 0)
      {
        return null;
      }

      int offset = items.length;

      if (id < offset && items[id] != null)
      {
        ret = items[id];
        items[id] = null;
        if (ret.previous != null)
          ret.previous.next = ret.next;
        else
          head = ret.next;
        if (ret.next != null)
          ret.next.previous = ret.previous;
        else
          tail = ret.previous;
        count--;
        ret.previous = null;
        ret.next = null;
        if (tail == null)
          head = null;
      }
      else
      {
        if (count < cachelimit)
          return null;
        if (tail.id < offset)
          items[tail.id] = null;
        if (tail.previous != null)
          tail.previous.next = null;
        ret = tail;
        tail = tail.previous;
        count--;
        ret.previous = null;
        ret.next = null;
        if (tail == null)
          head = null;
      }
      return ret;
    }

    void push(CCacheNode node)
    {
      if (head == null)
        tail = head = node;
      else
      {
        head.previous = node;
        node.next = head;
        head = node;
      }
      // The lookup table grows to twice the id: id 600 with 500 slots gives 1200.
      if (node.id >= items.length)
      {
        int offset = items.length;      // grow the lookup table to fit the id
        CCacheNode ntemp[] = new CCacheNode[node.id * 2];
        System.arraycopy(items, 0, ntemp, 0, offset);
        items = ntemp;
        ntemp = null;
      }
      items[node.id] = node;
      count++;
    }

    /**
     * Reuses a pooled node when one exists, else allocates one.
     */
    CCacheNode GetFromPool()
    {
      CCacheNode temp;

      if( cptr == 0 )
        temp = new CCacheNode();
      else
      {
        temp = pool[--cptr];
        pool[cptr] = null;
      }
      return temp;
    }

    /**
     * The pool grows by 100 slots when full.
     */
    void AddToPool(CCacheNode temp)
    {
      if (cptr == mptr)
      {
        CCacheNode ptemp[] = new CCacheNode[mptr + 100];
        System.arraycopy(pool, 0, ptemp, 0, cptr);
        pool = ptemp;
        ptemp = null;
        mptr += 100;
      }
      pool[cptr] = temp;
      cptr++;
    }

    /**
     * Unlinks every cached node, clearing its references and lookup entry, and drops the pooled
     * node references.
     */
    void flush()
    {
      CCacheNode temp = head;
      int offset = items.length;

      while (temp != null)
      {
        if (temp.id < offset)
          items[temp.id] = null;
        temp.objectgroup = null;
        temp.meshgroup = null;
        temp.mesh = null;
        temp.id = -1;
        temp.previous = null;
        CCacheNode kill = temp;
        temp = temp.next;
        kill.next = null;
      }

      for (int lp1 = cptr - 1; lp1 >= 0; lp1--)
        pool[lp1] = null;

      tail = null;
      head = null;
      count = 0;
    }
  }

  /**
   * id -1 marks a node that holds no patch.
   */
  private class CCacheNode
  {
        int id;
        CCacheNode previous;
        CCacheNode next;
        WTGroup objectgroup;
        WTGroup meshgroup;
        WTModel mesh;

    CCacheNode()
    {
      id = -1;
      previous = null;
      next = null;
      objectgroup = null;
      meshgroup = null;
      mesh = null;
    }
  }

}
