/*
 * Loads level 1 and presses P to leave the load screen, then checks that P toggles the pause, the
 * paused drop and the ship's motion.
 */
package dark;

import org.junit.Test;

import static org.junit.Assert.*;

/** The pause key stops the game and shows the paused message; pressing it again resumes. */
public class PauseTest
{
	@Test
	public void pauseStopsTheGameAndPressingItAgainResumes() throws Exception
	{
		GameRun g = GameRun.toMenu();
		g.loadLevel(1);
		game p = statics.parent;
		// P is pressed every frame until the load screen's scripted animation ends; the loop also
		// stops if P pauses instead, so the next line can catch that.
		g.until(() -> { g.key('P'); return p.scriptedAnim == null || p.paused; }, 300);
		assertFalse("P leaves the load screen and pauses nothing", p.paused);
		g.frames(1);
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
		assertEquals("", g.errors());
	}
}
