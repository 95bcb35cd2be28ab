/*
 * Fits items into the ship's slots by dragging them from inventory rows onto the equipped pane.
 * After each move it checks the ship's item, its model and the HUD. A drop the slot refuses leaves
 * the item on the cursor, and a click on the inventory list puts the cursor's item back into the
 * list, which the later drag from row(601) relies on.
 */
package dark;

import org.junit.Test;

import wildtangent.webdriver.WTObject;

import static dark.GameRun.field;
import static org.junit.Assert.*;

/** Equipping the ship in the repair bay by dragging items onto its slots. */
public class BayEquipTest
{
	@Test
	public void itemsFitOnlyTheirSlotsSecondariesMergeAndAHullSwapReturnsSurplusPrimaries() throws Exception
	{
		GameRun g = GameRun.playing();
		player ship = statics.parent.Ship;
		ship.unLockItem(602);			// as an unlock trigger would
		ship.stashLevel = 10000;
		Bay b = new Bay(g);
		hud h = statics.parent.Camera.shipHud;

		b.build(502, 0);
		b.drag(b.row(502), b.slot(11));
		assertEquals(502, ship.engine.itemId.id);
		assertEquals("its model", ship.engine.stats.s_model, ((WTObject) field(ship.h_engineGroup, "model")).getName());
		b.click(b.button(Bay.INV, 2));

		// Slot 12 is the shield and slot 4 a launcher. The shield comes off and leaves the empty
		// mount 400, and the launcher refuses it.
		b.drag(b.slot(12), b.slot(4));		// the shield onto a launcher
		assertEquals(401, ((Item) field(b.bay, "cursorItem")).itemId.id);
		assertEquals("the empty mount", 400, ship.shield.itemId.id);
		assertEquals(201, ship.secondaryWeapons[0].itemId.id);
		b.click(b.button(Bay.INV, 2));
		b.build(402, 0);
		b.drag(b.row(402), b.slot(12));
		assertEquals(402, ship.shield.itemId.id);
		assertEquals("its model", ship.shield.stats.s_model, ((WTObject) field(ship, "shieldActor")).getName());
		assertNull("the empty mount is not handed over", field(b.bay, "cursorItem"));
		assertEquals(2, field(h, "shieldID"));

		// The built 20 go onto the fitted 10: the slot takes them up to 20, and the other 10 stay
		// on the cursor for slot 5.
		b.build(201, 0);			// 20 more rockets onto the 10 fitted
		b.drag(b.row(201), b.slot(4));
		assertEquals(20, ship.secondaryWeapons[0].itemId.ammo);
		assertEquals(10, ((Item) field(b.bay, "cursorItem")).itemId.ammo);
		assertEquals(20, ((int[]) field(h, "sWeaponCount"))[0]);
		b.click(b.slot(5));
		assertEquals(10, ship.secondaryWeapons[1].itemId.ammo);

		b.build(602, 0);
		b.drag(b.row(602), b.slot(13));
		assertEquals(602, ship.hull.itemId.id);
		assertEquals(601, ((Item) field(b.bay, "cursorItem")).itemId.id);
		b.click(b.button(Bay.INV, 2));
		b.build(101, 0);
		b.drag(b.row(101), b.slot(1));
		assertEquals(101, ship.primaryWeapon[1].itemId.id);
		assertEquals(101, ((int[]) field(h, "iCurrentPriIcons"))[1]);
		// Going back to hull 601 clears primary slot 1. The weapon returns to the inventory and
		// its HUD icon goes to 0.
		b.drag(b.row(601), b.slot(13));
		assertEquals(601, ship.hull.itemId.id);
		assertNull(ship.primaryWeapon[1]);
		assertEquals(1, ship.invList.getNumOfId(101));
		assertEquals(0, ((int[]) field(h, "iCurrentPriIcons"))[1]);
		assertEquals("", g.errors());
	}
}
