package dark;

import org.junit.Test;

import terrain.TMAPDEF;
import util.XYZ_Vector;

import static org.junit.Assert.*;

/** The level-1 triggers act when the ship comes within their range, by their range and flag rules. */
public class TriggerTest
{
	/** Puts the ship at x,z of the flight plane as a teleport does, and lets the triggers see it. */
	static void place(GameRun g, float x, float z)
	{
		statics.parent.telePos = new XYZ_Vector(x, 10, z);
		g.frames(3);
	}

	/** The level object of that name, null once it is gone. */
	static object obj(String name)
	{
		TMAPDEF m = statics.amap;
		// Global objects come first, then each map patch. The first object of that name wins, and
		// removed ones, with a null objRef, are passed over.
		for (int i = 0; i < m.globalObjectCount; i++)
			if (m.GlobalObjects[i].objRef != null && name.equals(m.GlobalObjects[i].objRef.name))
				return m.GlobalObjects[i].objRef;
		for (int i = 0; i < m.mapArea; i++)
			for (int k = 0; k < m.patchList[i].ObjCount; k++)
				if (m.patchList[i].ObjectList[k].objRef != null && name.equals(m.patchList[i].ObjectList[k].objRef.name))
					return m.patchList[i].ObjectList[k].objRef;
		return null;
	}

	@Test
	public void briefingShowsItsPagesOnceAndCheckpointBindsSpawn() throws Exception
	{
		GameRun g = GameRun.playing();
		hud h = statics.parent.Camera.shipHud;
		place(g, 128, 100);
		String page1 = (String) GameRun.field(h, "sText");
		// The hud shows a page, which is the start of the brief text.
		assertTrue(page1, statics.messageScript.getScriptSetting("/brief1").startsWith(page1));
		g.key(13);
		String page2 = (String) GameRun.field(h, "sText");
		assertTrue("the next page on the advance key", page2 != null && !page2.equals(page1));
		// Advances until the hud text clears, however many pages there are.
		while (GameRun.field(h, "sText") != null)
			g.key(13);
		assertNull("used once", obj("Abriefing"));
		// The ship goes out and back in, and a used briefing must not show again.
		place(g, 128, 130);
		place(g, 128, 100);
		assertNull(GameRun.field(h, "sText"));

		place(g, 180, 100);
		assertEquals(180, statics.parent.Ship.respawnPoint.x, 0);
		assertEquals(100, statics.parent.Ship.respawnPoint.z, 0);
		assertEquals("", g.errors());
	}

	@Test
	public void lightsFollowTheirTriggersAndUberTrigger() throws Exception
	{
		GameRun g = GameRun.playing();
		object lamp = obj("Lamp1");
		place(g, 128, 196);		// the uber trigger's target: range -1 never fires by itself
		// Forty frames show the lamp stays at full while only at the range -1 target.
		g.frames(40);
		assertEquals(255f, GameRun.field(lamp, "r"));
		// 108,196 is 20 from the target at 128,196.
		place(g, 108, 196);		// the uber trigger fires it: the lamp fades out
		g.frames(5);
		// After 5 frames the lamp has started down but has not reached 0.
		assertTrue((Float) GameRun.field(lamp, "r") < 255f);
		g.frames(40);
		assertEquals(0f, GameRun.field(lamp, "r"));
		place(g, 148, 196);		// on
		g.frames(40);
		assertEquals(255f, GameRun.field(lamp, "r"));
		place(g, 180, 164);		// toggle
		g.frames(40);
		assertEquals(0f, GameRun.field(lamp, "r"));

		fx_directionalLight sun = (fx_directionalLight) obj("Dirlight2");
		assertNotNull(sun.lightRadius.getOwner());
		place(g, 104, 60);		// destroy
		assertNull(obj("Dirlight2"));
		assertNull(sun.lightRadius);
		assertEquals("", g.errors());
	}

	@Test
	public void flagsAreRequiredGivenAndExcluded() throws Exception
	{
		GameRun g = GameRun.playing();
		game p = statics.parent;
		Object music = GameRun.field(p.sounds, "muzak");
		assertTrue("range 0: the music trigger fired anywhere", music != null && ((wildtangent.webdriver.WTAudioClip) music).isPlaying());
		Object beacon = GameRun.field(((java.util.Hashtable<?, ?>) GameRun.field(p.sounds, "soundsTable")).get("sounds/effects/beacon.wwv"), "p_root");
		Object unplayed = GameRun.field(beacon, "timeStarted");
		// Waits for the beacon's sound to load; a failing field read counts as not yet loaded.
		g.until(() -> { try { return GameRun.field(beacon, "sound") != null; } catch (Exception e) { return false; } }, 200);

		place(g, 60, 124);		// the sound needs flag 8
		assertEquals(0, p.Ship.inventoryFlags);
		// An unchanged start time means the sound has not played.
		assertEquals(unplayed, GameRun.field(beacon, "timeStarted"));
		place(g, 60, 104);		// gives 8
		assertEquals(8, p.Ship.inventoryFlags);
		assertNull("excluded by 8", obj("Bnoflag"));
		place(g, 60, 144);
		assertEquals(8, p.Ship.inventoryFlags);
		place(g, 60, 124);		// now the sound plays and gives 16
		// This is flag 8 and flag 16 together.
		assertEquals(24, p.Ship.inventoryFlags);
		assertTrue((Long) GameRun.field(beacon, "timeStarted") > (Long) unplayed);
		assertEquals("", g.errors());
	}

	@Test
	public void cameraExplosionsAnimationAndGroupTriggers() throws Exception
	{
		GameRun g = GameRun.playing();
		game p = statics.parent;
		XYZ_Vector cam = (XYZ_Vector) GameRun.field(p.Camera, "camOffset");
		place(g, 200, 120);		// within range 10 of the camera trigger
		g.frames(40);
		assertEquals(40, cam.y, 1);
		assertEquals(-20, cam.z, 1);
		// 196,140 is about 20.4 from 200,120, outside range 10.
		place(g, 196, 140);		// out of range: back to the level's offsets
		g.frames(40);
		assertEquals(70, cam.y, 1);

		place(g, 104, 76);		// explosion set-up: 3 explosions, 0.5 s apart
		Trigger pyro = (Trigger) GameRun.field(p.gameEffectsList, "p_root");
		assertEquals("CGT_Pyro", pyro.name);
		g.frames(60);
		// 60 frames are 2.4 s, past the 1 s that the blasts at 0, 0.5 and 1 s take.
		assertEquals(3, GameRun.field(pyro, "iMiscInt"));
		assertTrue(pyro.isdead || pyro.killme);

		// the statue plays its motion: flown into (a teleport renews the actors it arrives among)
		place(g, 150, 60);
		g.frames(5);
		// W is held until the ship has passed z 65 into the statue, then let go.
		g.wt.queueKeyEvent('W', 1);
		g.until(() -> p.Ship.position.z > 65, 100);
		g.wt.queueKeyEvent('W', 0);
		assertEquals("wave", GameRun.field(obj("Statue1").actor, "motion"));

		place(g, 176, 76);		// disables trigger group C
		assertFalse(p.getTriggerGroupStatus("C"));
		// Only group C is disabled; B stays on.
		assertTrue(p.getTriggerGroupStatus("B"));
		assertEquals("", g.errors());
	}
}
