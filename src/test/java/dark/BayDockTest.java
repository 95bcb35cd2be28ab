/*
 * Damages the ship and drains its tanks, then flies it into the repair bay on a held key and
 * checks the repairs, the unloading and the bay-visit counter. It then tries to leave with an item
 * on the cursor, leaves properly, and checks that control comes back with no key stuck.
 */
package dark;

import org.junit.Test;

import static dark.GameRun.field;
import static org.junit.Assert.*;

/** Docking at the repair bay repairs and unloads the ship; leaving needs an empty cursor. */
public class BayDockTest
{
	@Test
	public void dockingRepairsAndUnloadsThenLeavingGivesControlBack() throws Exception
	{
		GameRun g = GameRun.playing();
		player ship = statics.parent.Ship;
		int[] stats = (int[]) field(statics.parent, "GAMESTATS");
		// The counter sits at ST_NUMSTATS + ST_BAY_VISITS in GAMESTATS, read by reflection, and
		// each dock must raise it by one.
		int visits = stats[game.ST_NUMSTATS + game.ST_BAY_VISITS];
		ship.hull.h_hp = 10;
		ship.shield.s_shieldHp = 0;
		ship.engine.e_mana = 0;
		ship.hull.h_resources = 30;
		ship.teleportTo(100, ship.position.y, 115);
		ship.heading = ship.desiredHeading = 180;	// towards the bay at 92,92
		g.wt.queueKeyEvent('W', 1);
		g.until(() -> statics.parent.upgrading, 100);
		// This release comes while the bay holds the callbacks. The key is let go only because
		// TWTIO unpresses every control before it opens the bay, which the later setVel check
		// confirms.
		g.wt.queueKeyEvent('W', 0);			// let go while docking
		Bay b = new Bay(g);
		assertEquals(92, ship.position.x, 0.5);
		assertEquals(92, ship.position.z, 0.5);
		assertFalse(statics.parent.playerControl);
		assertEquals(ship.hull.h_maxHp, ship.hull.h_hp, 0);
		assertEquals(ship.shield.s_maxShieldHp, ship.shield.s_shieldHp, 0);
		assertEquals(ship.engine.e_maxMana, ship.engine.e_mana, 0);
		assertEquals(0, ship.hull.h_resources, 0);
		assertEquals(30, ship.stashLevel);
		assertEquals(visits + 1, stats[game.ST_NUMSTATS + game.ST_BAY_VISITS]);
		for (int i = Bay.INV; i <= Bay.EXIT; i++)
			assertNotNull(b.pane(i));

		b.drag(b.slot(4), b.exitButton());		// the rockets on the cursor, over the exit
		b.down();
		b.up();
		assertSame("no leaving with an item on the cursor", b.bay, g.screen());
		b.click(b.slot(4));
		b.click(b.exitButton());
		assertTrue(g.screen() instanceof TWTIO);
		assertFalse(statics.parent.upgrading);
		assertEquals(201, ship.secondaryWeapons[0].itemId.id);
		g.until(() -> statics.parent.playerControl, 200);
		assertEquals(102, ship.position.x, 1);
		assertEquals(102, ship.position.z, 1);
		g.frames(20);
		assertEquals("no key stays held", 0, ship.setVel, 0);
		g.hold('W', 40);
		assertTrue("the ship flies again", Math.hypot(ship.position.x - 102, ship.position.z - 102) > 2);
		assertEquals("", g.errors());
	}
}
