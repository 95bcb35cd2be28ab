package dark;

import org.junit.Test;

import static org.junit.Assert.*;

/** A new game reaches play on level 1, and the ship flies on the bound keys. */
public class FlyTest
{
	@Test
	public void newGameReachesPlayAndTheShipFlies() throws Exception
	{
		GameRun g = GameRun.playing();
		game p = statics.parent;
		player ship = p.Ship;
		assertEquals(1, p.currentLevel);
		assertTrue(p.playerControl);
		assertTrue(g.printed().contains("page: start_product()"));
		assertEquals(101, ship.primaryWeapon[0].itemId.id);
		assertEquals(601, ship.hull.itemId.id);
		assertEquals(128, ship.position.x, 1);
		assertEquals(128, ship.position.z, 1);
		assertEquals("", g.errors());

		float z = ship.position.z;
		g.hold('W', 50);
		assertTrue("thrust moves the ship", ship.position.z - z > 5);
		float heading = ship.heading;
		g.hold('D', 10);
		assertTrue("turning changes the heading", ship.heading != heading);
	}
}
