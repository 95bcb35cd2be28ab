/*
 * Checks that weapon item kinds hurt a turret enemy whose gun is removed and whose hull is raised
 * to 10000 hit points, so it neither fires back nor dies across all kinds. The primary test first
 * drives the ship through a row of unlocking triggers. Then, for each kind, it takes the item from
 * its trigger, swaps it into the first primary slot and fires with key 32. The secondary test fits
 * each kind straight into the first secondary slot with 5 ammo and fires once with key 17, then
 * checks a repair item and the switch to the next slot.
 */
package dark;

import org.junit.Test;

import static org.junit.Assert.*;

/** Every primary kind the map hands out hurts an enemy; every secondary kind does its job. */
public class WeaponTest
{
	@Test
	public void eachPrimaryKindFromTheMapDamagesAnEnemy() throws Exception
	{
		GameRun g = GameRun.playing();
		player ship = statics.parent.Ship;
		nmeTurret t = Combat.find(nmeTurret.class);
		t.primaryWeapon = null;	// a target that does not shoot back
		t.hull.h_hp = t.hull.h_maxHp = 10000;
		ship.teleportTo(136, 10, 164);	// along the row of triggers that unlock items for the bay
		ship.heading = ship.desiredHeading = 90;
		g.wt.queueKeyEvent('W', 1);
		g.until(() -> ship.position.x > 164, 100);
		g.wt.queueKeyEvent('W', 0);
		for (int id : new int[] { 203, 206, 207, 208, 403, 503 })
			assertTrue(id + " unlocked", ship.isUnlocked(id));

		int[] kinds = { 101, 102, 103, 104, 106, 107, 108 };
		for (int id : kinds)
		{
			// Kind 101 is not fetched: the loop fires whatever already sits in the first primary
			// slot.
			if (id != 101)
			{
				// Triggers stand 4 apart from x 140, with none for 105: 102 gives 140, 104 gives
				// 148, 106 gives 140 + 16 - 4 = 152 and 108 gives 160.
				ship.teleportTo(140 + 4 * (id - 102) - (id > 105 ? 4 : 0), 10, 156);	// its trigger
				g.until(() -> ship.invList.getNumOfId(id) == 1, 3);
				// The current weapon goes back into the inventory before the new one is taken from
				// it.
				ship.invList.add(ship.primaryWeapon[0]);	// swapped as the bay does
				ship.primaryWeapon[0] = (I_Weapon) ship.invList.getItemById(id, true);
				ship.setVisibleEquipment();
			}
			ship.engine.e_mana = ship.engine.e_maxMana;
			Combat.face(ship, 40, 65, t);
			g.frames(1);
			float hp = t.hull.h_hp;
			g.wt.queueKeyEvent(32, 1);
			if (id == 107)
			{
				statics.parent.sounds.setEnabled(false);	// sound off, as in Options
				g.hold('W', 40);	// the charged field hurts what the ship rams
			}
			g.frames(25);
			if (id == 106)
				assertEquals("charging", hp, t.hull.h_hp, 0);
			g.wt.queueKeyEvent(32, 0);
			g.frames(1);
			if (id == 106)
			{
				float charged = ((object) GameRun.field(statics.parent.gameWeaponsList, "p_root")).radius;
				g.hold(32, 3);		// a weak charge
				float weak = ((object) GameRun.field(statics.parent.gameWeaponsList, "p_root")).radius;
				assertTrue("the hit sphere follows the charge", weak < charged);
			}
			// The shot gets 20 frames after release (1 + 19) to reach the turret before the hit
			// points are compared.
			g.frames(19);
			assertTrue(id + " damages", t.hull.h_hp < hp);
			assertEquals(id + " stops when let go", 0, ship.damageOutput);
		}
		assertEquals("", g.errors());
	}

	@Test
	public void eachSecondaryKindDoesItsJob() throws Exception
	{
		GameRun g = GameRun.playing();
		game p = statics.parent;
		player ship = p.Ship;
		nmeTurret t = Combat.find(nmeTurret.class);
		t.primaryWeapon = null;
		t.hull.h_hp = t.hull.h_maxHp = 10000;
		int[] kinds = { 201, 202, 203, 206, 207, 208 };
		for (int id : kinds)
		{
			// Waiting for an empty weapons list keeps the missile count and the root entry read
			// below to this kind's shots.
			g.until(() -> Combat.count(p.gameWeaponsList, object.class) == 0, 300);	// the shots before are gone
			ship.secondaryWeapons[0] = (I_Weapon) statics.newItem(id, true);	// as the bay fits it
			ship.secondaryWeapons[0].itemId.ammo = 5;
			Combat.face(ship, 40, id == 207 ? 48 : 70, t);
			if (id == 202)
				ship.heading = ship.desiredHeading = 90;	// looking away: the missile finds the target
			g.frames(1);
			Combat.point(g, id == 206 ? new util.XYZ_Vector(48, 10, 40) : t.position);
			float hp = t.hull.h_hp;
			int missiles = Combat.count(p.gameWeaponsList, WSP_Missile.class);
			g.key(17);
			assertEquals(4, ship.secondaryWeapons[0].itemId.ammo);
			object shot = (object) GameRun.field(p.gameWeaponsList, "p_root");
			if (id == 202)
				assertSame(t, GameRun.field(shot, "target"));
			if (id == 203)
				assertEquals("a spread of four", missiles + 4, Combat.count(p.gameWeaponsList, WSP_Missile.class));
			if (id == 206)
			{
				g.until(() -> shot.killme, 100);
				// A squared distance within 9 means the shot ends within 3 units of the mouse
				// point.
				assertEquals("it lands at the mouse point", 0, MathMethods.SquaredDistanceBetweenXZ(statics.mouseWorldPos, shot.position), 9);
			}
			g.until(() -> t.hull.h_hp < hp, 100);
			if (id >= 206)	// a blast near its centre
				assertTrue(id + " blasts", hp - t.hull.h_hp > 70);
		}

		// From 20 hit points the repair item 210 must bring the hull to 70, and its single ammo
		// empties the slot, so the auto-switch moves to slot 1.
		ship.hull.h_hp = 20;
		ship.secondaryWeapons[0] = (I_Weapon) statics.newItem(210, true);
		ship.secondaryWeapons[0].itemId.ammo = 1;
		ship.secondaryWeapons[1] = (I_Weapon) statics.newItem(201, true);
		statics.bAutoSwitchSec = true;
		g.key(17);
		assertEquals("repaired", 70, ship.hull.h_hp, 0.01f);
		assertNull("the empty slot is cleared", ship.secondaryWeapons[0]);
		assertEquals("a warning", statics.currentTime, Combat.played(ship.s_ammoWarning));
		assertEquals("and the next is taken", 1, ship.currentSWeap);
		assertEquals("", g.errors());
	}
}
