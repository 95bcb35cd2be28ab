package dark;

import org.junit.Test;

import menu.MenuMain;
import wildtangent.webdriver.WTGroup;

import static dark.TriggerTest.place;
import static org.junit.Assert.*;

/** Finishing: the demo's level exit and the ending record the finish, report it to the page and open the menu. */
public class LevelEndTest
{
	/** The statistics reported to the page, checked to be the ones saved in the cookie just before. */
	static String reported(GameRun g)
	{
		String s = g.printed();
		int i = s.lastIndexOf("page: saveStats(");
		assertTrue("reported to the page", i >= 0);
		// The text between the first ", " after the call and its ")".
		String stats = s.substring(s.indexOf(", ", i) + 2, s.indexOf(")", i));
		assertEquals("as saved", saved(s, i), stats);
		return stats;
	}

	/** The statistics of the last darkstats cookie written before the index of the printed text. */
	static String saved(String printed, int before)
	{
		// 27 is the length of "page: setCookie(darkstats, "; the statistics are a fixed 100
		// characters.
		int c = printed.lastIndexOf("page: setCookie(darkstats, ", before) + 27;
		return printed.substring(c, c + 100);
	}

	static void untilMenu(GameRun g, boolean pressKeys)
	{
		g.until(() -> {
			// Space every frame only when asked, for a sequence a key skips.
			if (pressKeys)
				g.key(32);
			try { return g.screen() instanceof MenuMain; } catch (Exception e) { return false; }
		}, 400);
	}

	@Test
	public void levelExitPlaysDemoEndRecordsAndReportsTheFinish() throws Exception
	{
		GameRun g = GameRun.playing();
		game p = statics.parent;
		place(g, 160, 120);		// mine the ore: over 64, the cash takes more than one digit
		g.until(() -> p.St_Cash > 64, 200);
		// The level exit at (128, 236) starts the end sequence and takes control.
		place(g, 128, 236);
		assertNotNull(p.scriptedAnim);
		assertFalse(p.playerControl);
		untilMenu(g, false);
		assertEquals("finished", 1, p.getStat(1));
		assertEquals("max cash, read back", (int) p.St_Cash, p.getStat(4));
		// Character 5 counts the finishes at difficulty 1: one reads 'b', two would read 'c'.
		assertEquals("one finish at difficulty 1", 'b', reported(g).charAt(5));
		assertEquals("", g.errors());

		g.main.end();		// the next session, with the same cookies: the stored statistics go on
		GameRun.keepCookies = true;
		try { g = GameRun.playing(); }
		finally { GameRun.keepCookies = false; }
		g.main.end();
		// MAX_VALUE takes the last darkstats written in the run.
		String stats = saved(g.printed(), Integer.MAX_VALUE);
		assertEquals("two games started at difficulty 1", 'c', stats.charAt(1));
		assertEquals("the finish is kept", 'b', stats.charAt(5));
	}

	@Test
	public void endingSequenceShowsTheCreditsAndStatisticsThenRecordsAndReportsTheFinish() throws Exception
	{
		GameRun g = GameRun.playing();
		game p = statics.parent;
		// The ending's trigger at (100, 216).
		place(g, 100, 216);
		assertNotNull(p.scriptedAnim);
		g.until(() -> {	// the statistics page, which scrolls
			try { return (Boolean) GameRun.field(p.scriptedAnim, "credscrolling"); } catch (Exception e) { return false; }
		}, 1500);
		// The credits print a literal backslash-n, then a real line end.
		assertTrue("a page for each job before it", g.printed().contains("Design: The level crew \\n \n"
			+ "Programming: The engine crew \\n The tools crew \\n \nTesting: Every pilot who flew it \\n \n"));
		WTGroup exhaust = p.scriptedAnim.Exhaust1;
		assertSame("the tunnel's exhaust on the ship", p.Ship.container, exhaust.getOwner());
		assertEquals("at its flare", p.Ship.grpFlare.getAbsolutePosition().getZ(), exhaust.getAbsolutePosition().getZ(), 0.01);
		untilMenu(g, true);		// a key during the credits
		assertEquals("in the ending's tunnel", 500, p.Ship.position.z, 50);
		assertEquals('b', reported(g).charAt(5));
		assertEquals("", g.errors());
	}
}
