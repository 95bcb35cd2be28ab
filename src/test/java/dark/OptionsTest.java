package dark;

import org.junit.Test;

import static org.junit.Assert.*;

/** The Options menu (in a level, where every setting is live) and the preferences cookie it saves. */
public class OptionsTest
{
	/** Clicks the Options menu's row: detail, gamma, sound, full screen, auto-switch, disco, Return. */
	static void option(GameRun g, int row)
	{
		// Rows are 15 apart from y 157, so Return, row 6, is at y 247.
		g.click(200, 157 + 15 * row);
	}

	/** In a level: Esc, then the main menu's Options (its Resume is at y 120-145). */
	static void openOptions(GameRun g)
	{
		g.key(27);
		g.frames(3);
		// Options in the main menu.
		g.click(80, 232);
		g.frames(3);
	}

	@Test
	public void eachSettingChangesAndReturnAppliesAndSavesThem() throws Exception
	{
		GameRun g = GameRun.playing();
		game p = statics.parent;
		// With this desktop, full screen switches to 1280x960 and back to 1152.
		g.wt.setDesktopSize(1152, 864);
		openOptions(g);
		option(g, 0);
		assertEquals("detail wraps from 4 to 1", 1, p.iDetailLevel);
		// Gamma goes 10, 20, 30, 40 and wraps to 0, which removes the gamma light.
		for (int i = 0; i < 5; i++)
			option(g, 1);
		assertEquals("gamma wraps after 40", 0, p.getGamma());
		assertNull(p.ltGamma);
		option(g, 1);
		assertEquals(10, p.getGamma());
		// A gamma above 0 puts the gamma light on the Stage.
		assertSame(p.Stage, GameRun.field(p.ltGamma, "owner"));
		option(g, 2);
		assertFalse(p.sounds.soundEnabled);
		option(g, 3);
		assertEquals(1280, g.wt.getWidth());
		boolean auto = statics.bAutoSwitchSec;	// off, or as a run before in this JVM left it
		option(g, 4);
		assertEquals(!auto, statics.bAutoSwitchSec);
		option(g, 5);
		assertEquals(1, p.Camera.iDISCO);
		g.answer(0);	// the disco notice
		option(g, 6);
		// The last field is the auto-switch value, 1 once it was turned on.
		assertTrue(g.printed().contains("page: setCookie(DODETAIL, 1:10:0:1:0:" + (auto ? 0 : 1) + ")"));
		// Return applies detail 1, whose sparks limit is 5.
		assertEquals("/perf/1 applied", 5, statics.iMaxSparks);
		g.click(80, 132);	// Resume
		g.frames(2);
		assertSame(TWTIO.io, g.screen());
		assertEquals(1280, statics.screenX);
		assertEquals(960, statics.screenY);
		// The camera's XRatio follows the new width.
		assertEquals("the view follows", 1280f, (Float) GameRun.field(p.Camera, "XRatio"), 0.01f);
		assertNotNull(GameRun.field(p.Camera, "discolight"));

		openOptions(g);
		option(g, 2);
		assertTrue(p.sounds.soundEnabled);
		// Full screen and disco are turned off again, then Return.
		option(g, 3);
		option(g, 5);
		option(g, 6);
		g.click(80, 132);
		g.frames(2);
		assertEquals(1152, statics.screenX);
		assertEquals(0, p.Camera.iDISCO);
		assertNull(GameRun.field(p.Camera, "discolight"));
		assertEquals("", g.errors());
	}

	@Test
	public void preferencesLoadFromTheCookieAtTheNextStart() throws Exception
	{
		GameRun g = GameRun.toMenu();
		g.click(80, 232);	// Options, before a level
		g.frames(3);
		// Detail, gamma, sound and auto-switch are changed, then Return saves them.
		option(g, 0);
		option(g, 1);
		option(g, 2);
		option(g, 4);
		option(g, 6);
		g.main.end();
		statics.bAutoSwitchSec = false;	// as in a new program
		GameRun.keepCookies = true;
		try { g = GameRun.toMenu(); }
		finally { GameRun.keepCookies = false; }
		game p = statics.parent;
		assertEquals(1, p.iDetailLevel);
		assertEquals(5, statics.iMaxSparks);
		assertEquals(10, p.getGamma());
		assertNotNull(p.ltGamma);
		assertFalse(p.sounds.soundEnabled);
		assertTrue(statics.bAutoSwitchSec);
		assertEquals("", g.errors());

		g.main.end();
		statics.bAutoSwitchSec = false;
		GameRun.keepCookies = true;
		try { g = GameRun.toMenu(3); }		// a driver without ADPCM sound: the sound field is passed over
		finally { GameRun.keepCookies = false; }
		// The fields after the sound one still load.
		assertTrue(statics.parent.bShowBayTips);
		assertTrue(statics.bAutoSwitchSec);
		assertEquals("", g.errors());
	}
}
