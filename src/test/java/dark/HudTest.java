/*
 * Damages the ship and drains its energy, then compares the HUD's stored percentages with the
 * ship's own values, and clicks the HUD's hot rectangles to switch a weapon off and to select a
 * missile slot.
 */
package dark;

import org.junit.Test;

import static org.junit.Assert.*;

/** The HUD: its bars follow the ship, a weapon icon's click turns it off, a missile slot's selects it. */
public class HudTest
{
	@Test
	public void barsFollowTheShipAndAnIconClickTurnsItsWeaponOff() throws Exception
	{
		GameRun g = GameRun.playing();
		game p = statics.parent;
		player ship = p.Ship;
		hud h = p.Camera.shipHud;
		// Takes the full shield plus half the hull, so the shield is emptied first.
		ship.hitFor(ship.shield.s_maxShieldHp + ship.hull.h_maxHp / 2);
		g.hold(16, 20);
		assertEquals(100 * ship.shield.s_shieldHp / ship.shield.s_maxShieldHp, (Float) GameRun.field(h, "oldSPercent"), 0.01f);
		assertTrue((Float) GameRun.field(h, "oldSPercent") < 50);
		assertEquals(100 * ship.hull.h_hp / ship.hull.h_maxHp, (Float) GameRun.field(h, "oldHPercent"), 0.01f);
		assertEquals(100 * ship.engine.e_mana / ship.engine.e_maxMana, (Float) GameRun.field(h, "oldEPercent"), 0.01f);
		assertTrue((Float) GameRun.field(h, "oldEPercent") < 100);

		itemInfo laser = ship.primaryWeapon[0].itemId;
		rect icon = ((rect[]) GameRun.field(h, "hotRects"))[3];
		// Hot rectangles are in HUD coordinates; the HUD fills the bottom 128 pixels of the
		// window, so y is shifted by the height minus 128, and 5 pixels inward lands inside the
		// rectangle.
		g.click((int) icon.x1 + 5, g.wt.getHeight() - 128 + (int) icon.y1 + 5);
		assertFalse("the weapon is off", laser.enable);
		g.frames(50);
		g.hold(32, 10);
		assertEquals("a weapon that is off does not fire", 0, GameRun.field(p.gameWeaponsList, "iNumElements"));

		rect slot = ((rect[]) GameRun.field(h, "hotRects"))[8];
		g.click((int) slot.x1 + 5, g.wt.getHeight() - 128 + (int) slot.y1 + 5);
		assertEquals("a missile slot's click selects it", 1, ship.currentSWeap);
	}
}
