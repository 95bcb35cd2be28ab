/*
 * Plays level 1, fills the hold at an ore field, lets the turret destroy the ship, then checks the
 * death count, the emptied hold, the cargo dropped near the wreck, its fall and explosion, the
 * HUD's respawn message and the respawn a click brings. Each check sees the state after a fixed
 * number of frames or once an until condition holds.
 */
package dark;

import org.junit.Test;

import wildtangent.webdriver.WTBitmap;

import static org.junit.Assert.*;

/** A destroyed ship falls and explodes, drops most of its cargo, and fire launches a new one. */
public class DeathTest
{
	@Test
	public void theWreckFallsExplodesDropsItsCargoAndFirePrimaryRespawnsTheShip() throws Exception
	{
		GameRun g = GameRun.playing();
		game p = statics.parent;
		player ship = p.Ship;
		groundResource ore = Combat.find(groundResource.class);
		ship.teleportTo(ore.position.x, 10, ore.position.z);
		// The hold may pass 40 before the condition stops the frames, so the actual amount is kept
		// for the drop check.
		g.until(() -> ship.hull.h_resources >= 40, 100);
		float cargo = ship.hull.h_resources;

		Combat.face(ship, 40, 80, Combat.find(nmeTurret.class));	// shot down by the turret
		g.until(() -> ship.isdead, 500);
		assertEquals(1, p.St_Deaths);
		assertEquals("the cargo is gone", 0, ship.hull.h_resources, 0);
		groundResource dropped = null;
		// Only the terrain patch under the wreck is searched, and the last matching object in its
		// list is the one used.
		for (terrain.TMAPOBJECT o : statics.amap.patchList[statics.amap.GetPatchId(ship.position)].ObjectList)
			if (o != null && o.objRef != null && o.objRef.name.startsWith("DroppedStuff"))
				dropped = (groundResource) o.objRef;
		// The expected drop is truncated to an int: 41 cargo gives 30.75, so 30 is expected.
		assertEquals("three quarters of it are dropped", (int) (cargo * 0.75f), dropped.h_resources, 0);

		float y = ship.position.y;
		g.frames(2);
		assertTrue("the wreck falls", ship.position.y < y);
		hud h = p.Camera.shipHud;
		// The reflective read is wrapped so that an exception counts as not yet; the wait ends
		// once the HUD holds a drop message.
		g.until(() -> { try { return GameRun.field(h, "drpMssg") != null; } catch (Exception e) { return false; } }, 100);
		assertTrue("it explodes on the ground", ship.position.y <= 1 && Combat.count(p.gameEffectsList, debris.class, 2.9f) > 0);
		String text = GameRun.field(h, "s_destroyed1") + "mouse1" + GameRun.field(h, "s_destroyed2");
		// The fire binding's name stands between the two message halves, and the bitmap must be 2
		// pixels wider than that whole text.
		assertEquals("the message names the fire key", ((TFONT) GameRun.field(h, "tfMessageText")).getStringPixelWidth(text) + 2,
			((WTBitmap) GameRun.field(h, "bmpMssg")).getWidth());
		assertEquals(true, GameRun.field(GameRun.field(h, "drpMssg"), "visible"));

		g.frames(25);
		g.click(320, 200);
		g.frames(2);
		assertFalse(ship.isdead);
		assertEquals(128, ship.position.x, 0.5f);
		assertEquals(128, ship.position.z, 0.5f);
		assertEquals(ship.hull.h_maxHp, ship.hull.h_hp, 0);
		assertEquals(ship.shield.s_maxShieldHp, ship.shield.s_shieldHp, 0.5f);
		assertEquals(ship.engine.e_maxMana, ship.engine.e_mana, 2);
		assertEquals(false, GameRun.field(GameRun.field(h, "drpMssg"), "visible"));
		g.frames(25);
		assertEquals("the start's facing is kept", 0, ship.heading, 0);
		assertEquals("", g.errors());
	}
}
