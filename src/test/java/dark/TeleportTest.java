package dark;

import org.junit.Test;

import static dark.TriggerTest.place;
import static org.junit.Assert.*;

/**
 * Teleporters and the town portal move the ship between their ends with a fade; the arrival autosaves.
 * They, and explosions, still work after minutes of play with the enemies about.
 */
public class TeleportTest
{
	static int statsWrites(GameRun g)
	{
		// The limit -1 keeps trailing empty pieces, so a write at the very end still counts:
		// "aXbX" gives three pieces, that is two writes.
		return g.printed().split("page: setCookie\\(darkstats", -1).length - 1;
	}

	/**
	 * Six minutes of game time with the enemies alive: the hider and the bonker wander the whole map,
	 * whose raised edge keeps them on it. The ship waits lost, which the enemies leave be, so chance
	 * neither pushes it through triggers nor wears it down; fire then launches it at the start, where
	 * an enemy that stands there may push it by its speed for the two frames (the bonker, the
	 * fastest, charges at 50 a second, 2 a frame).
	 */
	static void playLong(GameRun g)
	{
		player ship = statics.parent.Ship;
		ship.killme = true;
		// Six minutes at 25 frames a second make 9000 frames.
		g.frames(6 * 60 * 25);
		g.click(320, 200);
		g.frames(2);
		// Within 8 of the start leaves room for an enemy's push of 2 a frame over the two frames.
		assertEquals(128, ship.position.x, 8);
	}

	@Test
	public void teleporterTakesTheShipToItsEndWhichLeadsBackAndExplosionsRunAfterLongPlay() throws Exception
	{
		GameRun g = GameRun.playing();
		game p = statics.parent;
		player ship = p.Ship;
		playLong(g);
		int writes = statsWrites(g);
		place(g, 100, 136);		// 4 units from the start at 96,136
		assertFalse(p.playerControl);
		g.until(() -> ship.position.x < 98, 10);		// pulled in
		g.until(() -> ship.position.x == 200, 100);
		assertTrue("faded", p.screenFader.state >= 2);
		assertEquals(144, ship.position.z, 0);
		assertEquals(90, ship.heading, 0);
		assertTrue(p.playerControl);
		assertEquals("autosaved", writes + 1, statsWrites(g));

		place(g, 200, 120);		// leave the end and come back: it is the way back now
		// The ship stays 25 frames, one second, away from the end before coming back.
		g.frames(25);
		place(g, 203, 144);
		g.until(() -> ship.position.x == 96, 100);
		assertEquals(136, ship.position.z, 0);

		place(g, 104, 76);		// the explosion trigger: three blasts, 0.5 s apart, and it is done
		assertEquals(1, Combat.count(p.gameEffectsList, Trigger.class));
		g.until(() -> Combat.count(p.gameEffectsList, Trigger.class) == 0, 60);
		assertFalse(g.printed().contains("page: alert("));
		assertEquals("", g.errors());
	}

	@Test
	public void townPortalCarriesTheShipToItsRespawnPointAndBackAfterLongPlayThenTheGameEnds() throws Exception
	{
		GameRun g = GameRun.playing();
		game p = statics.parent;
		player ship = p.Ship;
		playLong(g);
		I_Weapon portal = (I_Weapon) statics.newItem(209, true);		// built in the bay: a new game has it unlocked
		// There are two rounds, so the refused first use must leave both and the second use leaves
		// one.
		portal.itemId.ammo = 2;
		ship.secondaryWeapons[1] = portal;
		g.key(9);		// next secondary
		g.key(17);		// fire it at the start, the respawn point
		// At the respawn point the portal refuses: the error text shows, no ammo is spent and no
		// portal opens.
		assertEquals(statics.messageScript.getScriptSetting("/tporterror"), GameRun.field(p.Camera.shipHud, "sText"));
		assertEquals(2, portal.itemId.ammo);
		assertNull(p.trgTownPortal);

		place(g, 200, 100);
		g.key(17);
		assertEquals(1, portal.itemId.ammo);
		assertEquals(128, p.trgTownPortal.position.x, 0);
		g.until(() -> ship.position.x == 128 && ship.position.z == 128, 100);
		Trigger outer = (Trigger) p.trgTownPortal.target;
		assertEquals(200, outer.position.x, 0);

		place(g, 128, 160);		// out of the portal's range 20, after its 1 s delay, then back in
		g.frames(25);
		// 128,140 is 12 from the portal at 128,128, inside its range 20; 128,160 was 32 away,
		// outside it.
		place(g, 128, 140);
		g.until(() -> ship.position.x == 200 && ship.position.z == 100, 100);
		assertTrue("one way: the far end closes", outer.killme);
		assertFalse(g.printed().contains("page: alert("));
		g.frames(5);
		g.main.end();		// the page closes: the game ends whole
		assertTrue(g.printed().endsWith("Done.\n"));
		assertEquals("", g.errors());
	}
}
