package dark;

import util.VEC3D;

/** Test helper for the combat tests: finds map objects, counts effects, points the mouse. */
class Combat
{
	/** The first map object of the class (in patch order), or null. */
	static <T> T find(Class<T> c)
	{
		for (terrain.TMAPPATCH p : statics.amap.patchList)
			for (int i = 0; p != null && i < p.ObjCount; i++)
				if (c.isInstance(p.ObjectList[i].objRef))
					return c.cast(p.ObjectList[i].objRef);
		return null;
	}

	/** How many map objects have the name. */
	static int named(String name)
	{
		int n = 0;
		for (terrain.TMAPPATCH p : statics.amap.patchList)
			for (int i = 0; p != null && i < p.ObjCount; i++)
				if (p.ObjectList[i].objRef != null && name.equals(p.ObjectList[i].objRef.name))
					n++;
		return n;
	}

	/** How many objects of the class are in a list (gameEffectsList or gameWeaponsList). */
	static int count(linkList list, Class<?> c)
	{
		// A bound of -1 is passed to this overload.
		return count(list, c, -1);
	}

	/** How many of them have more than ttl seconds to live: the fresh ones. */
	static int count(linkList list, Class<?> c, float ttl)
	{
		int n = 0;
		object o;
		try { o = (object) GameRun.field(list, "p_root"); }
		catch (Exception e) { throw new RuntimeException(e); }
		for (; o != null; o = o.p_next)
			if (c.isInstance(o) && o.timeToLive > ttl)
				n++;
		return n;
	}

	/** Moves the mouse over a point of the world, as the player does to target it. */
	static void point(GameRun g, util.XYZ_Vector at)
	{
		VEC3D s = new VEC3D();
		g.until(() -> {	// while the camera still eases after the ship
			statics.parent.Camera.worldToScreen(at, s);
			g.wt.queueMouseEvent(2, (int) s.x, (int) s.y);
			g.frames(1);
			// A squared distance below 1 means within 1 unit in x and z.
			return MathMethods.SquaredDistanceBetweenXZ(statics.mouseWorldPos, at) < 1;
		}, 100);
	}

	/**
	 * Flies the ship with the keys toward a point for the next frame: holds the turn key until it
	 * points there, thrust while it is farther than the distance, the brake once within it.
	 * Whether it is there and still.
	 */
	static boolean steer(GameRun g, player ship, util.XYZ_Vector to, float within)
	{
		float turn = ship.turnTo(ship.desiredHeading, ship.headingTo(to));
		float speed = ship.velVector.Length(), stop = within + speed;	// it needs about its speed's worth to stop
		boolean far = MathMethods.SquaredDistanceBetweenXZ(ship.position, to) > stop * stop;
		// Turning takes priority over thrust, and thrust over braking. S is held only while the
		// ship still moves forward, and no key once it has stopped.
		int key = Math.abs(turn) > 4 ? (turn > 0 ? 'D' : 'A') : far ? 'W' : ship.setVel > 0 ? 'S' : 0;
		// Every other key is released each frame, so at most one key is held.
		for (int k : new int[] { 'A', 'D', 'W', 'S' })
			g.wt.queueKeyEvent(k, k == key ? 1 : 0);
		return !far && speed < 1;
	}

	/** Puts the ship at (x, z) facing the object, as a teleporter places it. */
	static void face(player ship, float x, float z, object o)
	{
		ship.teleportTo(x, statics.playHeight, z);
		ship.heading = ship.desiredHeading = ship.headingTo(o.position);
	}

	/** The time the sound file last started, 0 if never. */
	static long played(String file) throws Exception
	{
		Object list = ((java.util.Hashtable<?, ?>) GameRun.field(statics.parent.sounds, "soundsTable")).get(file);
		long t = 0;
		// This takes the latest start among the file's sound instances.
		for (Object n = list == null ? null : GameRun.field(list, "p_root"); n != null; n = GameRun.field(n, "p_next"))
			t = Math.max(t, (Long) GameRun.field(n, "timeStarted"));
		return t;
	}
}
