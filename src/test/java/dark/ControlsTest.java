package dark;

import menu.cButton;
import org.junit.Test;

import static org.junit.Assert.*;

/** The Controls menu before a level: a row per control with its two keys, rebinding, Reset, the cookie. */
public class ControlsTest
{
	static GameRun openControls() throws Exception
	{
		GameRun g = GameRun.toMenu();
		// Controls, in the menu before a level; the box it opens waits three frames.
		g.click(80, 257);
		g.frames(3);
		return g;
	}

	/** Clicks the slot (0, 1) of the row-th control; the key box it opens waits three frames. */
	static void slot(GameRun g, int row, int slot)
	{
		// Rows are 15 apart from y 172, and slot 1 is 95 to the right, so row 2 slot 1 clicks
		// (562, 202).
		g.click(467 + 95 * slot, 172 + 15 * row);
		g.frames(3);
	}

	@Test
	public void aSlotTakesAKeyOrAMouseButtonAndTheBindingsLastToTheNextStart() throws Exception
	{
		GameRun g = openControls();
		// Three buttons per control: its name, then its two keys, so the 17th control's name is at
		// 48.
		cButton[] b = (cButton[]) GameRun.field(g.screen(), "buttons");
		assertEquals("Thrust", b[0].label);
		assertEquals("W", b[1].label);
		assertEquals("Up", b[2].label);
		assertEquals("Menu", b[48].label);
		assertEquals("Esc", b[49].label);
		slot(g, 0, 0);
		g.key(106);	// numpad *
		assertEquals("Num*", b[1].label);
		slot(g, 0, 1);
		// A mouse event on the open box binds the mouse button instead of a key.
		g.wt.queueMouseEvent(9, 562, 172);
		g.frames(1);
		assertEquals("mouse2", b[2].label);
		assertEquals("taken from fire secondary", "-", TWTIO.io.getIOKey("firesecondary", 0));
		// Each binding is written to the cookie at once, with thrust's new key code 106 first.
		assertTrue(g.printed().contains("page: setCookie(DOKEYS, thrust.106.256:"));
		assertEquals("", g.errors());

		// Ending the session and booting with keepCookies reads the same cookie file back.
		g.main.end();
		GameRun.keepCookies = true;
		try { GameRun.toMenu(); }
		finally { GameRun.keepCookies = false; }
		assertEquals("Num*", TWTIO.io.getIOKey("thrust", 0));
		assertEquals("mouse2", TWTIO.io.getIOKey("thrust", 1));
	}

	@Test
	public void refusedKeysBindNothingAndResetRestoresTheDefaults() throws Exception
	{
		GameRun g = openControls();
		slot(g, 0, 0);
		g.key(27);	// Esc, on the menu's list
		slot(g, 0, 0);
		g.key(20);	// Caps Lock, which has no name
		assertEquals("W", TWTIO.io.getIOKey("thrust", 0));
		// Neither refused key changes the binding or writes the cookie.
		assertFalse(g.printed().contains("DOKEYS, "));
		slot(g, 0, 0);
		g.key('A');
		assertEquals("A", TWTIO.io.getIOKey("thrust", 0));
		// Binding A to thrust takes it from turn left, which is left unbound.
		assertEquals("-", TWTIO.io.getIOKey("turnleft", 0));
		g.click(300, 432);	// Reset
		assertEquals("W", TWTIO.io.getIOKey("thrust", 0));
		assertEquals("A", TWTIO.io.getIOKey("turnleft", 0));
		assertTrue(g.printed().contains("page: setCookie(DOKEYS, thrust.87.38:"));
	}
}
