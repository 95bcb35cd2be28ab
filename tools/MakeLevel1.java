import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the level-1 map, src/main/resources/maps/level1.map, in the binary layout that
 * terrain.TMAPDEF.run() and readObject() parse. Run from the project root:
 *     java tools/MakeLevel1.java
 *
 * Layout ("DAT0000", no version marker): little-endian; a BStr is u16 0, u16 (length+2), the
 * text, u16 0. Header, the brushes, the data-name dictionary, the global objects, then every
 * patch with its tiles, heights and objects, patch 0 last, and padding at the end (a read that
 * reaches the last byte of the file returns nothing).
 *
 * The terrain is flat, at y = MIN_HEIGHT (vertex height 0), but for the vertices on the map's
 * edge, which stand at MAX_HEIGHT (255): a wall, one face wide, that rises well above the flight
 * plane all round. The game keeps objects on the map only by the terrain (its heightmap collision,
 * CollisionFunctions.SphereHeightmap, stops an object where the ground is above it, and nothing
 * is tested outside the map), so without the wall enemies drift off the map. Every tile uses
 * brush 0. The flight plane is the player start's y (game.CreateObject2 sets statics.playHeight
 * from it); enemies and pickups move to that plane by themselves.
 */
public class MakeLevel1
{
	static final int PATCHES = 4;           // patches along X and along Z
	static final int PATCH_SIZE = 8;        // faces along a patch edge
	static final int TILE_SIZE = 64;        // world units along a patch edge: the world is 256 x 256
	/**
	 * PLAY_HEIGHT goes into the header and equals the PlayerStart's y of 10 in OBJECTS.
	 */
	static final float MIN_HEIGHT = 0, MAX_HEIGHT = 64, PLAY_HEIGHT = 10;
	/*
	 * Plain brushes (kind 1: loaded as name + ".wpg"); every tile uses brush 0. There must be at
	 * least two: with one, TMAPDEF.run() case 4 falls through into case 5 and, when the bitmap
	 * reports loaded at once, calls LoadBrushes() for a brush index that does not exist.
	 */
	static final String[] BRUSHES = { "art/terrain/ground", "art/terrain/ground" };
	static final String OUT = "src/main/resources/maps/level1.map";

	/**
	 * Values for the scope column of o(). GLOBAL objects go in the global list with world
	 * coordinates. PATCH objects go to the patch whose square holds their X and Z.
	 */
	static final boolean GLOBAL = true, PATCH = false;

	/*
	 * The level's objects, in world coordinates (the generator stores patch objects relative to
	 * their patch). The descriptor names the /Objects/<descriptor> entry of objects.wcfg, whose
	 * Type and Mask replace the type and mask written here. rotY is the heading in degrees (0
	 * faces +Z); the directional light uses all three rotations. Data is "name=value ...", each
	 * value stored with the type DATA_TYPES gives its name. A trigger's first name character is
	 * its trigger group, so trigger names do not start with 0.
	 */
	static final Obj[] OBJECTS =
	{
		//  scope   name            descriptor     type     x     y     z  rotX rotY rotZ  data
		o(GLOBAL, "PlayerStart",   "PlayerStart",    0,  128,   10,  128,   0,   0,  0, ""),
		o(GLOBAL, "Sunlight",      "DirLight",    1001,  128,   60,  128,  45,  30,  0, ""),
		// enemies, one at each corner, out of their detection and firing range of the start
		o(PATCH,  "Turret1",       "Turret",         2,   40,   10,   40,   0,  45,  0, ""),
		o(PATCH,  "Fighter1",      "Fighter",        8,  216,   10,   40,   0, 315,  0, ""),
		o(PATCH,  "Bonker1",       "Bonker",        14,  216,   10,  216,   0, 225,  0, ""),
		o(PATCH,  "Hider1",        "Hider",         13,   40,   10,  216,   0, 135,  0, ""),
		// economy and the repair bay (the bay is 5 below the flight plane: it docks the ship 5 above itself)
		o(PATCH,  "Pickup1",       "Pickup",         3,  120,    0,  160,   0,   0,  0, ""),
		o(PATCH,  "Ore1",          "Ore",           12,  160,    0,  120,   0,   0,  0, ""),
		o(PATCH,  "Bay1",          "Bay",            6,   92,    5,   92,   0, 200,  0, ""),
		// a door on link 1 that the switch toggles: it sinks 20 units in 2 seconds
		o(PATCH,  "Door1",         "Door",         998,   70,   10,  170,   0,  90,  0, "trigLink=1"),
		o(PATCH,  "Adoorswitch",   "DoorSwitch",   997,   90,   10,  170,   0,   0,  0, "action=8 trigLink=1 miscVecY=-20 msgTime=2 doorclosed=1"),
		// a point light on link 2 and a trigger that toggles it
		o(PATCH,  "Lamp1",         "PointLight",  1000,  180,   20,  180,   0,   0,  0, "enabled=1 trigLink=2 range=40"),
		o(PATCH,  "Alightswitch",  "Trigger",      999,  180,   10,  164,   0,   0,  0, "action=5 trigLink=2 range=6"),
		// triggers: briefing, checkpoint, a teleporter pair on link 3, and the level exit
		o(PATCH,  "Abriefing",     "Trigger",      999,  128,   10,  100,   0,   0,  0, "action=10 msgString=brief1 useOnce=1 range=10"),
		o(PATCH,  "Acheckpoint",   "Trigger",      999,  180,   10,  100,   0,   0,  0, "action=11 range=8"),
		o(PATCH,  "Aportin",       "Trigger",      999,   96,   10,  136,   0,   0,  0, "action=12 trigLink=3 range=6 miscVec2Y=90"),
		o(PATCH,  "Aportout",      "Trigger",      999,  200,   10,  144,   0,   0,  0, "action=13 trigLink=3 range=6"),
		o(PATCH,  "Aexit",         "Trigger",      999,  128,   10,  236,   0,   0,  0, "action=9 msgString=2 msgTime=0 range=8"),
		// more triggers (group B), one for each remaining action: a second directional light that
		// a trigger destroys (link 6); a statue actor that plays a motion (link 7); the door opened
		// and closed by triggers (link 1); the lamp turned on, and off through an uber trigger
		// (uberLink 5) whose target never fires by itself (range -1); flags given (8), required
		// (the sound, which also gives 16) and excluded (no 32 once 8 is held); camera offsets
		// within 10; explosions in a box; the ending sequence (4: the sequences that wait for a
		// key while ready, 1-3, never get one outside a level load); music from the start (range
		// 0); and a trigger that disables group C, whose briefing is then left out when the level
		// is set up again
		o(GLOBAL, "Dirlight2",     "DirLight",    1001,  128,   60,   60,  60,  90,  0, "trigLink=6"),
		o(PATCH,  "Bdestroy",      "Trigger",      999,  104,   10,   60,   0,   0,  0, "action=1 trigLink=6 range=6"),
		o(PATCH,  "Statue1",       "Statue",         1,  150,    5,   52,   0,   0,  0, "trigLink=7"),
		o(PATCH,  "Banimate",      "Trigger",      999,  150,   10,   70,   0,   0,  0, "action=14 trigLink=7 msgString=wave msgTime=1 range=6"),
		o(PATCH,  "Bdooropen",     "Trigger",      999,   70,   10,  192,   0,   0,  0, "action=6 trigLink=1 miscVecY=-20 msgTime=2 doorclosed=1 range=5"),
		o(PATCH,  "Bdoorclose",    "Trigger",      999,   50,   10,  170,   0,   0,  0, "action=7 trigLink=1 miscVecY=-20 msgTime=2 doorclosed=1 range=5"),
		o(PATCH,  "Blighton",      "Trigger",      999,  148,   10,  196,   0,   0,  0, "action=3 trigLink=2 range=6"),
		o(PATCH,  "Buber",         "Trigger",      999,  108,   10,  196,   0,   0,  0, "action=16 uberLink=5 range=6"),
		o(PATCH,  "Buberoff",      "Trigger",      999,  128,   10,  196,   0,   0,  0, "action=4 trigLink=2 uberLink=5 range=-1"),
		o(PATCH,  "Bflags",        "Trigger",      999,   60,   10,  104,   0,   0,  0, "action=17 miscInt=8 range=6"),
		o(PATCH,  "Bsound",        "Trigger",      999,   60,   10,  124,   0,   0,  0, "action=18 SoundHeader=/Sounds/Effects/beacon reqFlags=8 givenFlags=16 range=6"),
		o(PATCH,  "Bnoflag",       "Trigger",      999,   60,   10,  144,   0,   0,  0, "action=17 miscInt=32 excludedFlags=8 range=6"),
		o(PATCH,  "Bcamera",       "Trigger",      999,  196,   10,  124,   0,   0,  0, "action=20 miscVecX=0 miscVecY=40 miscVecZ=-20 range=10"),
		o(PATCH,  "Bexplode",      "Trigger",      999,  104,   10,   76,   0,   0,  0, "action=21 miscInt=3 miscVecX=12 miscVecY=4 miscVecZ=12 msgTime=0.5 miscFloat2=4 miscFloat3=0.5 doorclosed=1 useOnce=1 range=6"),
		o(PATCH,  "Bsequence",     "Trigger",      999,  100,   10,  216,   0,   0,  0, "action=24 miscInt=4 useOnce=1 range=6"),
		o(PATCH,  "Bmusic",        "Trigger",      999,  140,   10,  140,   0,   0,  0, "action=25 SoundHeader=/Sounds/Music/outpost range=0"),
		o(PATCH,  "Bdisable",      "Trigger",      999,  176,   10,   76,   0,   0,  0, "action=19 msgString=C range=6"),
		o(PATCH,  "Cbriefing",     "Trigger",      999,  216,   10,  128,   0,   0,  0, "action=10 msgString=brief2 useOnce=1 range=8"),
		// an invisible solid ball west of the start
		o(PATCH,  "Blocker1",      "Blocker",      996,   24,   10,  128,   0,   0,  0, "radius=8"),
		// the boss (it stays in place and notices the ship anywhere on the map)
		o(PATCH,  "Boss1",         "Boss",          11,  240,   10,   84,   0, 270,  0, ""),
		// group G, north-east of the start: triggers that give the other primaries once (action
		// 23) and that unlock items for the bay (action 15)
		o(PATCH,  "Gweapon102",    "Trigger",      999,  140,   10,  156,   0,   0,  0, "action=23 miscInt=102 useOnce=1 range=2"),
		o(PATCH,  "Gweapon103",    "Trigger",      999,  144,   10,  156,   0,   0,  0, "action=23 miscInt=103 useOnce=1 range=2"),
		o(PATCH,  "Gweapon104",    "Trigger",      999,  148,   10,  156,   0,   0,  0, "action=23 miscInt=104 useOnce=1 range=2"),
		o(PATCH,  "Gweapon106",    "Trigger",      999,  152,   10,  156,   0,   0,  0, "action=23 miscInt=106 useOnce=1 range=2"),
		o(PATCH,  "Gweapon107",    "Trigger",      999,  156,   10,  156,   0,   0,  0, "action=23 miscInt=107 useOnce=1 range=2"),
		o(PATCH,  "Gweapon108",    "Trigger",      999,  160,   10,  156,   0,   0,  0, "action=23 miscInt=108 useOnce=1 range=2"),
		o(PATCH,  "Gunlock203",    "Trigger",      999,  140,   10,  164,   0,   0,  0, "action=15 msgTime=203 range=2"),
		o(PATCH,  "Gunlock206",    "Trigger",      999,  144,   10,  164,   0,   0,  0, "action=15 msgTime=206 range=2"),
		o(PATCH,  "Gunlock207",    "Trigger",      999,  148,   10,  164,   0,   0,  0, "action=15 msgTime=207 range=2"),
		o(PATCH,  "Gunlock208",    "Trigger",      999,  152,   10,  164,   0,   0,  0, "action=15 msgTime=208 range=2"),
		o(PATCH,  "Gunlock403",    "Trigger",      999,  156,   10,  164,   0,   0,  0, "action=15 msgTime=403 range=2"),
		o(PATCH,  "Gunlock503",    "Trigger",      999,  160,   10,  164,   0,   0,  0, "action=15 msgTime=503 range=2"),
	};

	// Value type of each data name (readObject: 0 BStr, 1 byte, 2 u16, 3 float, 4 int).
	static final Map<String, Integer> DATA_TYPES = new HashMap<>();
	/**
	 * A data name must be in one of these lists, or main() rejects the object before anything is
	 * written. The type sets both the type byte and how the value is encoded.
	 */
	static
	{
		for (String n : new String[] { "itemDescriptor", "msgString", "SoundHeader" })
			DATA_TYPES.put(n, 0);
		for (String n : new String[] { "enabled", "doorclosed", "useOnce" })
			DATA_TYPES.put(n, 1);
		for (String n : new String[] { "trigLink", "inventoryFlags", "uberLink", "action", "reqFlags", "excludedFlags", "givenFlags", "miscInt", "bspLink" })
			DATA_TYPES.put(n, 2);
		for (String n : new String[] { "range", "msgTime", "miscVecX", "miscVecY", "miscVecZ", "miscFloat2", "miscFloat3", "miscVec2X", "miscVec2Y", "miscVec2Z", "hp", "radius",
				"Constant", "Linear", "Quadratic", "shipLeavingOffsetX", "shipLeavingOffsetZ", "shipBayPosOffsetX", "shipBayPosOffsetY", "shipBayPosOffsetZ",
				"shipBayRotation", "camBayPosOffsetX", "camBayPosOffsetY", "camBayPosOffsetZ" })
			DATA_TYPES.put(n, 3);
	}

	/**
	 * One level object. data holds name/value pairs, and itemDescriptor is always the first pair.
	 */
	static class Obj
	{
		boolean global;
		String name;
		int type;
		float[] pos, rot;
		List<String[]> data = new ArrayList<>();
	}

	/**
	 * An empty or blank data string leaves only the itemDescriptor pair. A pair is split at its
	 * first '=' only, so a value may itself contain '='. A pair without '=' gives one element, and
	 * main() rejects it.
	 */
	static Obj o(boolean global, String name, String desc, int type, float x, float y, float z, float rx, float ry, float rz, String data)
	{
		Obj ob = new Obj();
		ob.global = global;
		ob.name = name;
		ob.type = type;
		ob.pos = new float[] { x, y, z };
		ob.rot = new float[] { rx, ry, rz };
		ob.data.add(new String[] { "itemDescriptor", desc });
		for (String pair : data.trim().split("\\s+"))
			if (!pair.isEmpty())
				ob.data.add(pair.split("=", 2));
		return ob;
	}

	/**
	 * One buffer holds the whole file and is written out only at the end, so a failure part way
	 * leaves no partial map on disk.
	 */
	static ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * This must be complete before object() runs, since object() writes each name's index in it.
	 */
	static List<String> dictionary = new ArrayList<>();

	/**
	 * Keeps the low 8 bits, so -1 and 255 both give 0xFF.
	 */
	static void u8(int v)
	{
		out.write(v & 0xFF);
	}

	/**
	 * Low byte first: 0x0102 gives 02 01. An out-of-range value such as -1 stops the run rather
	 * than wrapping.
	 */
	static void u16(int v)
	{
		if (v < 0 || v > 0xFFFF)
			throw new IllegalArgumentException("u16 out of range: " + v);
		u8(v);
		u8(v >> 8);
	}

	/**
	 * Low byte first: 0x12345678 gives 78 56 34 12.
	 */
	static void i32(int v)
	{
		u8(v);
		u8(v >> 8);
		u8(v >> 16);
		u8(v >> 24);
	}

	/**
	 * IEEE 754 bits, low byte first. 1f gives 00 00 80 3F, and -1f (no neighbour) gives 00 00 80
	 * BF.
	 */
	static void f32(float v)
	{
		i32(Float.floatToIntBits(v));
	}

	/**
	 * Writes one byte per char, so a char above 0xFF keeps only its low byte. Example: "level1"
	 * takes 2 + 2 + 6 + 2 = 12 bytes, with 8 in the length field.
	 */
	static void bstr(String s)
	{
		u16(0);
		u16(s.length() + 2);
		for (char c : s.toCharArray())
			u8(c);
		u16(0);
	}

	/**
	 * For a patch object the caller passes the patch origin, so X and Z become patch-relative
	 * while Y stays absolute. Example: Fighter1 at (216, 10, 40) lies in patch 3, origin (192, 0),
	 * and is written as (24, 10, 40).
	 */
	static void object(Obj ob, int id, float originX, float originZ)
	{
		u16(id);                              // ignored: the reader numbers objects itself
		bstr(ob.name);
		u16(ob.type);
		u16(0);                               // subtype
		f32(ob.pos[0] - originX);
		f32(ob.pos[1]);
		f32(ob.pos[2] - originZ);
		for (float r : ob.rot)
			f32(r);
		for (int i = 0; i < 3; i++)
			f32(1);                           // scaling (objects.wcfg decides)
		for (int i = 0; i < 6; i++)
			f32(0);                           // bounding box min, max (unused by these types)
		i32(0);                               // collision mask (objects.wcfg /Mask replaces it)
		u8(0);                                // no colour override
		u8(0);                                // no material override
		u16(0);                               // mesh id
		u8(0);                                // no texture parts
		// The count is one byte, so an object holds at most 255 data pairs, itemDescriptor
		// included.
		u8(ob.data.size());
		for (String[] kv : ob.data)
		{
			// Index into the dictionary written in the header. main() has already added every
			// name, so the index is never -1.
			u16(dictionary.indexOf(kv[0]));
			int t = DATA_TYPES.get(kv[0]);
			u8(t);
			switch (t)
			{
				case 0: bstr(kv[1]); break;
				// Byte.parseByte takes -128 to 127, so a byte value of 128 or more fails here.
				case 1: u8(Byte.parseByte(kv[1])); break;
				// Must lie in 0 to 65535, or u16 throws.
				case 2: u16(Integer.parseInt(kv[1])); break;
				case 3: f32(Float.parseFloat(kv[1])); break;
				default: i32(Integer.parseInt(kv[1])); break;
			}
		}
	}

	/**
	 * Finds the patch holding an object from its world X and Z. Both must lie in [0, 256), so 256
	 * itself is outside. Example: Boss1 at x 240, z 84 gives px 3, pz 1, patch 7.
	 */
	static int patchOf(Obj ob)
	{
		int px = (int) Math.floor(ob.pos[0] / TILE_SIZE), pz = (int) Math.floor(ob.pos[2] / TILE_SIZE);
		if (px < 0 || px >= PATCHES || pz < 0 || pz >= PATCHES)
			throw new IllegalArgumentException(ob.name + " lies outside the map");
		return px + pz * PATCHES;
	}

	public static void main(String[] args) throws Exception
	{
		// Checks every pair and builds the dictionary, in order of first use, before any byte is
		// written. object() depends on both.
		for (Obj ob : OBJECTS)
			for (String[] kv : ob.data)
			{
				if (!DATA_TYPES.containsKey(kv[0]) || kv.length != 2)
					throw new IllegalArgumentException(ob.name + ": bad data " + String.join("=", kv));
				if (!dictionary.contains(kv[0]))
					dictionary.add(kv[0]);
			}

		u16(PATCHES);                         // map width (not 9999, so version "DAT0000")
		u16(PATCHES);                         // map height
		// One byte, so a PATCH_SIZE above 255 would be cut to its low byte.
		u8(PATCH_SIZE);
		u16(TILE_SIZE);
		f32(MAX_HEIGHT);
		f32(MIN_HEIGHT);
		f32(PLAY_HEIGHT);
		bstr("level1");                       // map name
		bstr("level1ground");                 // tileset cache key
		bstr("");                             // unused
		bstr("");                             // resource path, prefixed to the brush name
		u16(BRUSHES.length);
		for (int b = 0; b < BRUSHES.length; b++)
		{
			u16(b);                           // brush id
			bstr(BRUSHES[b]);
			bstr("");                         // alpha file (blend brushes only)
			u8(1);                            // kind 1: plain ".wpg"
		}
		u16(0);                               // textures
		u16(0);                               // texture parts
		u16(dictionary.size());
		for (String n : dictionary)
			bstr(n);
		u16(0);                               // meshes

		// Ids run on from the globals through the patches, and the final count is printed.
		int id = 0;
		List<Obj> globals = new ArrayList<>();
		for (Obj ob : OBJECTS)
			if (ob.global)
				globals.add(ob);
		// Globals keep world coordinates (origin 0, 0).
		u16(globals.size());
		for (Obj ob : globals)
			object(ob, id++, 0, 0);

		for (int n = 1; n <= PATCHES * PATCHES; n++)
		{
			int p = n % (PATCHES * PATCHES);  // 1, 2, ... and patch 0 last: reading stops after it
			// Example: p 6 gives px 2, pz 1, origin (128, 64).
			int px = p % PATCHES, pz = p / PATCHES;
			u16(p);
			// Neighbour numbers are written as floats, with -1 where the map ends. Example: patch
			// 5 (px 1, pz 1) gives north 1, east 6, south 9, west 4.
			f32(pz > 0 ? p - PATCHES : -1);              // north (z - 1)
			f32(px < PATCHES - 1 ? p + 1 : -1);          // east (x + 1)
			f32(pz < PATCHES - 1 ? p + PATCHES : -1);    // south (z + 1)
			f32(px > 0 ? p - 1 : -1);                    // west (x - 1)
			// PATCH_SIZE squared tile bytes, 64 per patch.
			for (int i = 0; i < PATCH_SIZE * PATCH_SIZE; i++)
				u8(0);                                   // tile: brush 0
			// (PATCH_SIZE + 1) squared, or 81, heights per patch. A patch's border vertices are
			// written again by its neighbour, and the world-index test below gives both the same
			// value.
			for (int y = 0; y <= PATCH_SIZE; y++)          // vertex heights, row by row (z)
				for (int x = 0; x <= PATCH_SIZE; x++)
				{
					// World vertex indices run from 0 to last (32). Example: in patch 3 the column
					// x = 8 gives vx 32, an edge vertex.
					int vx = px * PATCH_SIZE + x, vz = pz * PATCH_SIZE + y, last = PATCHES * PATCH_SIZE;
					u8(vx == 0 || vz == 0 || vx == last || vz == last ? 255 : 0);	// the edge wall, else flat ground
				}
			// patchOf() throws for an object outside the map, so a misplaced object stops the run.
			List<Obj> here = new ArrayList<>();
			for (Obj ob : OBJECTS)
				if (!ob.global && patchOf(ob) == p)
					here.add(ob);
			u16(here.size());
			for (Obj ob : here)
				object(ob, id++, px * TILE_SIZE, pz * TILE_SIZE);
		}
		u8(0xFF);                             // padding
		u8(0xFF);
		u8(0);
		u8(0);

		// OUT has a parent folder, so getParentFile() is not null. mkdirs() creates any folders
		// that are missing.
		File f = new File(OUT);
		f.getParentFile().mkdirs();
		try (FileOutputStream fo = new FileOutputStream(f))
		{
			out.writeTo(fo);
		}
		System.out.println("wrote " + OUT + ": " + out.size() + " bytes, " + id + " objects");
	}
}
