/*
 * Starts a game from the menu at difficulty 2 and checks level 1's starting state: the equipment
 * ids, the start at 128,128 and the page call. Held keys then fly the ship: W thrusts along z, D
 * turns, Q strafes, and key 16 together with W runs the afterburner.
 */
package dark;

import org.junit.Test;

import static org.junit.Assert.*;

/** A new game reaches play on level 1, and the ship flies on the bound keys. */
public class FlyTest
{
	@Test
	public void newGameReachesPlayAndTheShipFliesWithinTheMap() throws Exception
	{
		GameRun g = GameRun.toMenu();
		g.newGame(2);
		game p = statics.parent;
		player ship = p.Ship;
		assertEquals(1, p.currentLevel);
		assertEquals(2, p.iDifficulty);
		assertTrue(p.playerControl);
		assertTrue(g.printed().contains("page: start_product()"));
		assertEquals(101, ship.primaryWeapon[0].itemId.id);
		assertEquals(201, ship.secondaryWeapons[0].itemId.id);
		assertEquals(601, ship.hull.itemId.id);
		assertEquals(128, ship.position.x, 1);
		assertEquals(128, ship.position.z, 1);
		assertEquals("", g.errors());

		float z = ship.position.z;
		g.hold('W', 50);
		assertTrue("thrust moves the ship", ship.position.z - z > 5);
		float heading = ship.heading;
		g.hold('D', 10);
		assertTrue("turning changes the heading", ship.heading > heading);
		g.hold('S', 100);
		float x = ship.position.x;
		g.hold('Q', 25);
		assertTrue("strafing moves the ship sideways", Math.abs(ship.position.x - x) > 1);
		float mana = ship.engine.e_mana;
		g.wt.queueKeyEvent('W', 1);
		g.wt.queueKeyEvent(16, 1);
		g.frames(30);
		// The afterburner is judged by the requested speed setVel, not by how far the ship moved.
		assertTrue("thrust with the afterburner runs well past the engine's top speed", ship.setVel > ship.engine.e_maxVel * 1.5f);
		assertTrue("and burns energy", ship.engine.e_mana < mana);
		g.wt.queueKeyEvent('W', 0);
		g.wt.queueKeyEvent(16, 0);

		// Placed near the east edge with heading 90, which moves it along +x, 100 frames of thrust
		// must leave it no further than the map's far edge, mapWidth times tileSize.
		ship.teleportTo(250, 10, 128);
		ship.heading = ship.desiredHeading = 90;
		g.hold('W', 100);
		assertTrue(ship.position.x > 240);
		assertTrue(ship.position.x <= statics.amap.mapWidth * statics.amap.tileSize);

		g.key(27);
		// The menu gets three frames before the second New is clicked.
		g.frames(3);
		g.newGame(2);		// a second new game, from the menu in the level
		g.frames(25);
		assertEquals("the level's facing is kept", 0, ship.heading, 0);
		assertEquals("", g.errors());
	}
}
