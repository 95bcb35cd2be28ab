/*
 * Drives the repair bay through a Bay helper over a playing GameRun. It moves the ship's rockets
 * into the inventory and checks the class-grouped rows, tab scrolling, row selection, and dragging
 * an item out and dropping it back. Before the second selection the common fonts are swapped for
 * Spy wrappers, so the description texts can be compared with the item's stats record. Every step
 * works on the same ship and common assets reached through statics, so each check depends on the
 * steps before it.
 */
package dark;

import java.util.*;

import org.junit.Test;
import pStats.cDarkItemStats;
import wildtangent.webdriver.WTBitmap;

import static dark.GameRun.field;
import static org.junit.Assert.*;

/** The repair bay's inventory (classes, tabs, scrolling, selecting, dragging) and description panes. */
public class BayPanesTest
{
	/** Records the texts a font renders: the driver draws nothing. */
	static class Spy extends TFONT
	{
		/**
		 * Wrapped font that does the real rendering after each text is recorded.
		 */
		final TFONT f;
		final List<String> seen;

		Spy(TFONT f, List<String> seen)
		{
			// The wrapped font's data and sizes are copied over, so text measured through the spy,
			// as at the end of the test, gives the wrapped font's results.
			super(f.pWt, "medium");
			this.f = f;
			this.seen = seen;
			a_fontData = f.a_fontData;
			a_fontSize = f.a_fontSize;
			fontSize = f.fontSize;
		}

		public WTBitmap RenderText(String text, WTBitmap b, int w, int h)
		{
			seen.add(text);
			return f.RenderText(text, b, w, h);
		}
	}

	@Test
	public void theInventoryListsScrollsSelectsAndDragsAndTheDescriptionFollows() throws Exception
	{
		GameRun g = GameRun.playing();
		player ship = statics.parent.Ship;
		Bay b = new Bay(g);
		Object inv = b.pane(Bay.INV), sp = field(inv, "spInv");
		b.drag(b.slot(4), b.button(Bay.INV, 2));		// the ship's rockets into the inventory
		assertEquals(10, ship.invList.getItemById(201, false).itemId.ammo);
		List<Integer> want = new ArrayList<>(), rows = new ArrayList<>();
		int cls = 0;
		// The TreeSet sorts the ids, and the class is id / 100, so 201 is class 2; a -1 header is
		// expected each time the class changes, including before the first id.
		for (Object id : new TreeSet<Object>(ship.unlockedItems))
		{
			if ((Integer) id / 100 != cls)
				want.add(-1);
			cls = (Integer) id / 100;
			want.add((Integer) id);
		}
		for (int id : (int[]) field(inv, "rowItemIds"))
			rows.add(id);
		assertEquals("a header row before each class", want, rows.subList(0, want.size()));

		b.click(b.button(Bay.INV, 7));			// the hulls tab
		g.frames(30);
		// The hulls tab should scroll the header row above item 601 to the top at 34 pixels a row,
		// clamped to maxY; if 601 sits at row 10, y is 9 * 34 = 306 unless maxY is smaller.
		int y = Math.min((rows.indexOf(601) - 1) * 34, (Integer) field(sp, "maxY"));
		assertEquals(y, field(sp, "y"));
		b.click(b.button(Bay.INV, 0));			// up
		assertEquals(y - 5, field(sp, "y"));

		b.click(b.row(402));
		assertEquals(402, field(b.bay, "selectedID"));
		List<String> seen = new ArrayList<>();
		commonAssets c = statics.parent.common;
		// The spies go in only after 402 is selected, so seen holds just the texts drawn from the
		// selection of 201 on.
		c.fntBlues[0] = new Spy(c.fntBlues[0], seen);
		c.fntSmall = new Spy(c.fntSmall, seen);
		c.fntMedium = new Spy(c.fntMedium, seen);
		b.click(b.row(201));
		assertEquals(201, field(b.bay, "selectedID"));
		assertEquals(10, field(b.bay, "selectedQuant"));
		cDarkItemStats s = (cDarkItemStats) statics.parent.statistics.getStatsRef("pStats.cDarkItemStats", "items.wdat", "201");
		// Reclaim is half the cost in integer division, and the delay is shown as f_del / 1000.
		assertTrue(seen.containsAll(Arrays.asList(s.s_name, "Build: " + s.i_cost + " each  Reclaim: " + s.i_cost / 2 + " each",
				"Damage: " + s.i_dmg, "Delay: " + s.f_del / 1000, "Quantity: 10", s.s_desc)));

		b.drag(b.row(201), b.button(Bay.DESC, 2));
		Item held = (Item) field(b.bay, "cursorItem");
		assertEquals(201, held.itemId.id);
		// While an item is held on the cursor it is missing from the ship's inventory.
		assertNull(ship.invList.getItemById(201, false));
		b.click(b.button(Bay.INV, 2));			// dropped back on the list
		assertNull(field(b.bay, "cursorItem"));
		assertSame(held, ship.invList.getItemById(201, false));
		TFONT f = c.fntSmall;
		// The wrap width fits "bbbbb", so "bbbb cccc" breaks in two after the escaped line break,
		// and "a" takes the first of the three lines.
		assertEquals("the text after \\n opens the next line", 3, f.getTextHeight("a\\nbbbb cccc", f.getStringPixelWidth("bbbbb")));
		assertEquals("", g.errors());
	}
}
