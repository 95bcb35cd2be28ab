/*
 * Teleports the ship beside a collectible and then beside an ore field, and checks the hull,
 * cargo, sound, ore and cash that follow.
 */
package dark;

import org.junit.Test;

import static org.junit.Assert.*;

/** A collectible hands over its load near the ship; mining fills the hold and counts the cash. */
public class PickupTest
{
	@Test
	public void aCollectibleHandsOverItsLoadAndMiningFillsTheHoldUpToItsCapacity() throws Exception
	{
		GameRun g = GameRun.playing();
		game p = statics.parent;
		player ship = p.Ship;
		collectible pickup = Combat.find(collectible.class);	// 25 hull and 20 cargo
		ship.hull.h_hp = 50;	// a damaged ship
		ship.teleportTo(pickup.position.x + 4, 10, pickup.position.z);
		g.until(() -> pickup.isdead, 100);
		// 50 plus the pickup's 25 hull.
		assertEquals(75, ship.hull.h_hp, 0);
		assertEquals(20, ship.hull.h_resources, 0);
		assertEquals(statics.currentTime, Combat.played(statics.darkScript.getScriptSetting("/Sounds/Player/powerup")));

		groundResource ore = Combat.find(groundResource.class);
		float left = ore.h_resources;
		ship.teleportTo(ore.position.x + 10, 10, ore.position.z);
		int hold = ship.getHullCapacity();
		g.until(() -> ship.hull.h_resources == hold, 200);
		g.frames(10);
		assertEquals("no more than the hold takes", hold, ship.hull.h_resources, 0);
		// The pickup's 20 cargo was already in the hold, so mining added only the hold minus 20: a
		// hold of 100 takes 80 from the ore and counts 80 cash.
		assertEquals(left - (hold - 20), ore.h_resources, 0.01f);
		assertEquals("the cash counts what was mined", hold - 20, p.St_Cash, 0.01f);
		assertEquals("", g.errors());
	}
}
