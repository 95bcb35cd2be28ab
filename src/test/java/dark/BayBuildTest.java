/*
 * Builds and reclaims items through the repair bay's confirm box, then checks the money and the
 * inventory after each answer. Bay drives the mouse, cost reads an item's price from its stats
 * record, and message reads the expected question from messageScript, so each refused build is
 * recognised by the text it shows.
 */
package dark;

import org.junit.Test;
import pStats.cDarkItemStats;

import static org.junit.Assert.*;

/** Building and reclaiming in the repair bay through the confirm box, and the build limits. */
public class BayBuildTest
{
	static int cost(int id)
	{
		// The item's stats record in items.wdat, looked up by its id as a string.
		return ((cDarkItemStats) statics.parent.statistics.getStatsRef("pStats.cDarkItemStats", "items.wdat", "" + id)).i_cost;
	}

	static String message(String key)
	{
		return statics.messageScript.getScriptSetting("/bay/buysell/" + key);
	}

	@Test
	public void buildPaysReclaimRefundsHalfAndTheLimitsHold() throws Exception
	{
		GameRun g = GameRun.playing();
		player ship = statics.parent.Ship;
		ship.stashLevel = 10000;
		Bay b = new Bay(g);
		b.build(402, 0);
		assertEquals(10000 - cost(402), ship.stashLevel);
		assertEquals(1, ship.invList.getNumOfId(402));
		b.buySell(1);
		b.answer(0);
		// The refund is cost / 2 in integer division, so an odd cost such as 151 gives back 75.
		assertEquals(10000 - cost(402) + cost(402) / 2, ship.stashLevel);
		assertNull(ship.invList.getItemById(402, false));

		b.click(b.row(401));
		assertEquals("one shield: the fitted one", message("havemax"), b.buySell(0));
		b.answer(0);
		for (int i = 0; i < 3; i++)
			b.build(101, 0);
		assertEquals(message("havemax"), b.buySell(0));
		b.answer(0);
		assertEquals("four primaries with the fitted one", 3, ship.invList.getNumOfId(101));

		b.build(202, 0);			// 20
		b.build(202, 1);			// 10
		assertEquals("one stack", 1, ship.invList.getNumOfId(202));
		assertEquals(30, ship.invList.getItemById(202, false).itemId.ammo);

		ship.stashLevel = cost(402) - 1;
		b.click(b.row(402));
		assertEquals(message("insufficient"), b.buySell(0));
		b.answer(0);
		assertEquals(cost(402) - 1, ship.stashLevel);
		assertNull(ship.invList.getItemById(402, false));
		assertEquals("", g.errors());
	}
}
