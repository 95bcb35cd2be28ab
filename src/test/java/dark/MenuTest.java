package dark;

import menu.MenuMain;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The main menu's buttons in the demo: Quit, Help, Buy now (and the Buy Now drop in play), Save and
 * Load, Resume. Before a level its buttons are at x 30..130, Buy now y 110-135 down to Quit
 * y 295-320; in a level Resume follows Buy now (y 85-110) at y 120-145.
 */
public class MenuTest
{
	@Test
	public void quitAsksAndYesClosesTheWindowAndWritesTheStatistics() throws Exception
	{
		GameRun g = GameRun.toMenu();
		// Quit, at y 295-320.
		g.click(80, 307);
		Object q = GameRun.field(g.screen(), "question");
		boolean known = false;
		// The question is picked from def or 0..9, so any of them passes.
		for (String n : new String[] { "def", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" })
			known |= q.equals(statics.messageScript.getScriptSetting("/menus/quit/" + n + "/q"));
		assertTrue("one of the quit questions: " + q, known);
		g.answer(1);
		assertTrue("the second answer stays", g.screen() instanceof MenuMain);
		g.click(80, 307);
		g.answer(0);
		assertTrue(g.closed);
		assertTrue(g.wt.isShutdown());
		String out = g.printed();
		// The statistics are written after the window is asked to close.
		assertTrue(out.indexOf("page: setCookie(darkstats, ") > out.indexOf("page: closeWindow()"));
	}

	@Test
	public void helpOpensTheHelpPage() throws Exception
	{
		GameRun g = GameRun.toMenu();
		// Help, just above Quit.
		g.click(80, 282);
		for (int i = 0; i < 200 && !g.printed().contains("page: launchWebPage("); i++)
			Thread.sleep(10);	// the page is called from a thread of its own
		assertTrue(g.printed().contains("page: launchWebPage(help.html)"));
	}

	@Test
	public void saveAndLoadShowTheCannotSaveNoticeInTheDemo() throws Exception
	{
		GameRun g = GameRun.toMenu();
		String cantsave = statics.messageScript.getScriptSetting("/menus/main/cantsave");
		// Save and Load both show the same notice.
		for (int y : new int[] { 182, 207 })
		{
			g.click(80, y);
			assertEquals(cantsave, GameRun.field(g.screen(), "question"));
			g.answer(0);
			assertTrue(g.screen() instanceof MenuMain);
		}
	}

	@Test
	public void buyNowInPlayPausesAndTheMenuButtonOpensTheBuyPage() throws Exception
	{
		GameRun g = GameRun.playing();
		g.click(630, 5);	// the Buy Now drop, top right
		assertTrue(statics.parent.paused);
		assertTrue(g.printed().contains("page: openBuy()"));
		g.key(27);
		g.frames(3);
		int before = g.printed().length();
		// Buy now in the level's menu, at y 85-110.
		g.click(80, 97);
		assertTrue(g.printed().substring(before).contains("page: openBuy()"));
		assertEquals("", g.errors());
	}

	@Test
	public void escOpensTheMenuInPlayAndResumeClosesIt() throws Exception
	{
		GameRun g = GameRun.playing();
		g.key(27);
		assertTrue(g.screen() instanceof MenuMain);
		g.frames(3);
		// Resume, at y 120-145.
		g.click(80, 132);
		// In play TWTIO.io holds the render callback again.
		assertSame(TWTIO.io, g.screen());
		float z = statics.parent.Ship.position.z;
		g.hold('W', 20);
		assertTrue("the ship is flown again", statics.parent.Ship.position.z > z);
	}
}
