/*
 * Starts the game with two init-flag values given to GameRun and checks the page calls it prints.
 * One value ends start-up before the driver's start message, and the other starts the game with
 * sound off.
 */
package dark;

import org.junit.Test;

import static org.junit.Assert.*;

/** The driver's init flags: a fatal one closes the page, a missing ADPCM codec turns sound off. */
public class CompatibilityTest
{
	@Test
	public void twentyFourBitColourClosesThePage() throws Exception
	{
		GameRun g = new GameRun(7);
		g.frames(10);
		String out = g.printed();
		assertTrue(out.contains("page: alert(ERROR - Your desktop is set to 24 bit color"));
		assertTrue(out.contains("page: closeWindow()"));
		assertTrue(g.closed);
		assertTrue(g.wt.isShutdown());
		assertFalse(out.contains("started wt"));
		assertNull(statics.parent);
	}

	@Test
	public void noAdpcmWarnsAndStartsWithoutSound() throws Exception
	{
		GameRun g = new GameRun(3);
		// Waits for the ship, because the thrust sound can only be checked once the ship exists.
		g.until(() -> statics.parent != null && statics.parent.Ship != null, 300);
		assertTrue(g.printed().contains("page: alert(WARNING - Your machine does not have ADPCM support"));
		assertFalse(statics.bSOUNDSUPPORT);
		assertNull(statics.parent.Ship.a_thrustSound);
	}
}
