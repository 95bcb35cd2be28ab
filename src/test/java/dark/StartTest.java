/*
 * Holds two tests. One starts the game to the main menu, then checks the printed start-up lines
 * and the level script setting, and that the fonts, screen fader and explosion are loaded. The
 * other loads a script file with an unmatched quote and checks that Script never reports it loaded
 * and that its last error names the problem.
 */
package dark;

import org.junit.Test;
import wildtangent.webdriver.WT;

import static org.junit.Assert.*;

/** The page starts the applet: the loader runs, TWTIO takes over and the main menu loads its assets. */
public class StartTest
{
	@Test
	public void startOpensTheMainMenuAndLoadsItsAssets() throws Exception
	{
		GameRun g = GameRun.toMenu();
		String out = g.printed();
		for (String line : new String[] { "creating Main", "passed compatibility check", "started wt",
			"Using read mode 2", "page: show()", "page: title" })
			assertTrue(line, out.contains(line));
		assertTrue(out.contains("Demo"));
		assertNotNull(statics.darkScript.getScriptSetting("/levels/1"));
		assertTrue(statics.parent.common.fontsLoaded());
		assertNotNull(statics.parent.screenFader);
		assertNotNull(statics.parent.common.explosion);
		assertEquals("", g.errors());
	}

	@Test
	public void aScriptWithAnUnmatchedQuoteNeverReportsLoaded() throws Exception
	{
		Script s = new Script();
		s.addScriptFile(new WT(), "unmatched.wcfg");
		assertFalse(s.isLoaded());
		// A repeated call checks that the loaded state does not change once the first check has
		// run.
		assertFalse("a later call too", s.isLoaded());
		assertTrue(s.getLastError().contains("unmatched"));
	}
}
