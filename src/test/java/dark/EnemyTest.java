package dark;

import org.junit.Test;

import static org.junit.Assert.*;

/** The enemies notice the ship, attack it, take scaled damage, die, count and drop; the boss. */
public class EnemyTest
{
	@Test
	public void eachEnemyAttacksTakesScaledDamageDiesCountsItsKillAndDrops() throws Exception
	{
		GameRun g = GameRun.toMenu();
		g.newGame(2);	// enemies take damage / 1.25
		game p = statics.parent;
		player ship = p.Ship;
		ship.secondaryWeapons[0] = (I_Weapon) statics.newItem(202, true);	// as the bay fits it
		// Enough mines for the kills of all four enemies.
		ship.secondaryWeapons[0].itemId.ammo = 20;
		Class<?>[] kinds = { nmeTurret.class, nmeFighter.class, nmeBonker.class, nmeHider.class };
		for (Class<?> kind : kinds)
		{
			nme e = (nme) Combat.find(kind);
			// Full hull and shield each time, so an attack shows as a drop in their sum.
			ship.hull.h_hp = ship.hull.h_maxHp;
			ship.shield.s_shieldHp = ship.shield.s_maxShieldHp;
			// 8 units off on both axes and facing it, within each enemy's reach.
			Combat.face(ship, e.position.x - 8, e.position.z + 8, e);
			float life = ship.hull.h_hp + ship.shield.s_shieldHp;
			g.until(() -> ship.hull.h_hp + ship.shield.s_shieldHp < life, 300);

			int kills = p.St_TurretKills + p.St_FighterKills + p.St_BonkerKills + p.St_HiderKills;
			float hp = e.hull.h_hp + e.shield.s_shieldHp;
			int drops = Combat.named("DroppedStuff");
			// The mine is laid from 14 units off on both axes.
			Combat.face(ship, e.position.x - 14, e.position.z + 14, e);
			Combat.point(g, e.position);
			g.key(17);
			g.until(() -> e.hull.h_hp + e.shield.s_shieldHp < hp, 150);
			// A 120 hit at difficulty 2 lands as 120 / 1.25 = 96.
			assertEquals(kind.getName(), 120 / 1.25f, hp - e.hull.h_hp - e.shield.s_shieldHp, 0.01f);
			// Re-aims every frame and fires only while the enemy lives; dying or removal ends the
			// wait.
			g.until(() -> {
				Combat.point(g, e.position);
				if (!e.dying && !e.killme && !e.isdead)
					g.key(17);
				return e.dying || e.killme;
			}, 200);
			g.until(() -> Combat.count(p.gameEffectsList, debris.class, 2.7f) > 0, 5);	// it explodes
			assertEquals(kills + 1, p.St_TurretKills + p.St_FighterKills + p.St_BonkerKills + p.St_HiderKills);
			assertEquals("it drops its pickup", drops + 1, Combat.named("DroppedStuff"));
			// Waits until this enemy leaves the list before the next kind is looked up.
			g.until(() -> Combat.find(kind) != e, 200);
		}
		// One kill of each kind, and no more.
		assertEquals(1, p.St_TurretKills);
		assertEquals(1, p.St_FighterKills);
		assertEquals(1, p.St_BonkerKills);
		assertEquals(1, p.St_HiderKills);
		assertEquals("", g.errors());
	}

	@Test
	public void theBossAttacksLosesItsPartsDiesAndGrantsItsFlags() throws Exception
	{
		GameRun g = GameRun.playing();
		game p = statics.parent;
		player ship = p.Ship;
		nmeBoss boss = Combat.find(nmeBoss.class);
		Combat.face(ship, boss.position.x - 36, boss.position.z, boss);	// in its gas's range 40, out of its claws' reach 30
		float life = ship.hull.h_hp + ship.shield.s_shieldHp;
		// its gas burns the ship and pushes it off within 2 s, after at most four spawns of 3.5 s each
		g.until(() -> ship.hull.h_hp + ship.shield.s_shieldHp < life && ship.velVector.x < -1, 450);

		ship.primaryWeapon[0] = (I_Weapon) statics.newItem(102, true);	// a beam, as the bay fits it
		ship.setVisibleEquipment();
		g.wt.queueKeyEvent(32, 1);
		int[] order = { 5, 3, 4, 1, 2 };	// the biggest part in the beam's way goes first
		for (int part : order)
		{
			// steer keeps the boss 42 units ahead; each part must come off while the boss lives.
			g.until(() -> { Combat.steer(g, ship, boss.position, 42); return boss.bodyParts[part].shotOff; }, 300);
			assertFalse(boss.isdead);
		}
		int drops = Combat.named("DroppedStuff");
		g.until(() -> { Combat.steer(g, ship, boss.position, 42); return boss.isdead; }, 300);	// the head was the last
		g.wt.queueKeyEvent(32, 0);
		g.frames(2);
		// The boss grants inventory flag 256.
		assertEquals(256, ship.inventoryFlags & 256);
		// The boss drops one pickup too.
		assertEquals(drops + 1, Combat.named("DroppedStuff"));
		assertEquals("", g.errors());
	}
}
