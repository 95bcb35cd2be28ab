package dark;

import menu.MenuMain;
import org.junit.Test;

import static org.junit.Assert.*;

/** The pause key stops and resumes the game; the menu key opens the main menu and Resume returns. */
public class PauseMenuTest
{
	@Test
	public void pauseStopsTheGameAndTheMenuKeyOpensTheMenu() throws Exception
	{
		GameRun g = GameRun.playing();
		game p = statics.parent;
		player ship = p.Ship;
		g.hold('W', 20);
		g.key('P');
		assertTrue(p.paused);
		assertEquals(true, GameRun.field(GameRun.field(p.Camera.shipHud, "drpPaused"), "visible"));
		float z = ship.position.z;
		g.hold('W', 20);
		assertEquals("nothing moves while paused", z, ship.position.z, 0);
		g.key('P');
		assertFalse(p.paused);
		assertEquals(false, GameRun.field(GameRun.field(p.Camera.shipHud, "drpPaused"), "visible"));
		g.frames(5);
		assertTrue(ship.position.z > z);

		g.key(27);
		assertTrue(g.screen() instanceof MenuMain);
		g.frames(3);
		g.click(60, 132);	// Resume, below Buy now in a level's menu
		g.frames(1);
		assertSame(TWTIO.io, g.screen());
		assertEquals("", g.errors());
	}
}
