package dark;

import org.junit.Test;

import static org.junit.Assert.*;

/** A hit takes the shield first and then the hull; the shield and the energy recharge. */
public class ShipDamageTest
{
	@Test
	public void theShieldTakesHitsBeforeTheHullAndBothShieldAndEnergyRecharge() throws Exception
	{
		GameRun g = GameRun.playing();
		player ship = statics.parent.Ship;
		I_Shield shield = ship.shield;
		Combat.face(ship, 40, 80, Combat.find(nmeTurret.class));
		g.until(() -> shield.s_shieldHp < shield.s_maxShieldHp, 100);
		assertEquals("the shield takes the first hits", ship.hull.h_maxHp, ship.hull.h_hp, 0);
		g.until(() -> ship.hull.h_hp < ship.hull.h_maxHp, 200);
		assertEquals("the hull only once the shield is down", 0, shield.s_shieldHp, 0);

		ship.teleportTo(128, 10, 128);	// out of reach
		g.hold(16, 40);	// the afterburner drains energy
		float energy = ship.engine.e_mana, hp = shield.s_shieldHp;
		// Drained well below the maximum, so the two seconds of recharge measured next are not cut
		// off by it.
		assertTrue(energy < ship.engine.e_maxMana - 50);
		g.frames(50);
		// 50 frames of 0.04 s at 25 a second are 2 s of recharge at the per-second rate.
		assertEquals("the shield recharges", hp + 50 * 0.04f * shield.s_shieldRecharge, shield.s_shieldHp, 0.5f);
		assertEquals("the energy recharges", energy + 50 * 0.04f * ship.engine.e_manaRecharge, ship.engine.e_mana, 0.5f);
		assertEquals("", g.errors());
	}
}
