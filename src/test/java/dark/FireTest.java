/*
 * Plays level 1 and drives the fire keys: holding Space puts projectiles at the head of the
 * weapons list, key 17 launches a missile and spends one round, and key 9 steps the secondary
 * selection.
 */
package dark;

import org.junit.Test;

import static org.junit.Assert.*;

/** The fire keys: primary shots travel, a missile spends ammo, the next secondary is selected. */
public class FireTest
{
	@Test
	public void primaryShotsTravelAndMissilesSpendAmmo() throws Exception
	{
		GameRun g = GameRun.playing();
		game p = statics.parent;
		player ship = p.Ship;
		assertNull("Space left the load screen and fired nothing", GameRun.field(p.gameWeaponsList, "p_root"));
		g.wt.queueKeyEvent(32, 1);
		g.frames(2);
		object shot = (object) GameRun.field(p.gameWeaponsList, "p_root");
		assertTrue(shot instanceof WP_Projectile);
		float z = shot.position.z;
		g.frames(5);
		assertTrue("the shot travels", shot.position.z - z > 5);
		g.frames(20);
		g.wt.queueKeyEvent(32, 0);
		assertTrue("holding fire repeats", (Integer) GameRun.field(p.gameWeaponsList, "iNumElements") > 2);

		g.frames(50);
		assertEquals(10, ship.secondaryWeapons[0].itemId.ammo);
		g.key(17);
		assertEquals(9, ship.secondaryWeapons[0].itemId.ammo);
		assertTrue(GameRun.field(p.gameWeaponsList, "p_root") instanceof WSP_Missile);

		// Only slots 0 and 2 are filled, so the selection jumps from 0 to 2 and then wraps back to
		// 0.
		ship.secondaryWeapons[2] = (I_Weapon) statics.newItem(202);
		g.key(9);
		assertEquals(2, ship.currentSWeap);
		g.key(9);
		assertEquals(0, ship.currentSWeap);
	}
}
