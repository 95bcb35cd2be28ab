package dark;

import java.io.*;
import java.util.function.BooleanSupplier;

import netscape.javascript.JSObject;
import wildtangent.webdriver.WT;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: plays the page's part as the start class does (a driver, the applet, begin(driver,
 * 1), frames) and records what the program prints, with the cookies in a fresh file.
 */
public class GameRun
{
	public final WT wt = new WT();
	public final Main main = new Main();
	public boolean closed;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream(), errors = new ByteArrayOutputStream();

	public GameRun(int... initFlags) throws IOException
	{
		File cookies = File.createTempFile("cookies", ".properties");
		cookies.delete();
		cookies.deleteOnExit();
		System.setProperty("page.cookies", cookies.getPath());
		JSObject.onClose = () -> closed = true;
		System.setOut(tee(System.out, printed));
		System.setErr(tee(System.err, errors));
		for (int f : initFlags)
			wt.setInitStatus(f, true);
		main.begin(wt, 1);
	}

	/** Boots to the main menu with its assets loaded. */
	public static GameRun toMenu() throws IOException
	{
		GameRun g = new GameRun();
		g.until(() -> statics.parent != null && statics.parent.Ship != null, 300);
		return g;
	}

	private static PrintStream tee(PrintStream out, ByteArrayOutputStream copy)
	{
		return new PrintStream(new OutputStream()
		{
			public void write(int b) { out.write(b); copy.write(b); }
		}, true);
	}

	/** The stack traces printed, less the demo's: its storage class cannot be loaded. */
	public String errors()
	{
		return errors.toString().replaceAll("java.lang.NullPointerException: Cannot invoke \"java.lang.Class.newInstance\\(\\)\" because \"templ\" is null\\n(\\tat .*\\n)*", "");
	}

	public String printed()
	{
		return printed.toString();
	}

	public void frames(int n)
	{
		for (int i = 0; i < n; i++)
			wt.runFrame();
	}

	/** Runs frames until the condition holds; fails after max frames. */
	public void until(BooleanSupplier done, int max)
	{
		for (int i = 0; i < max; i++)
		{
			if (done.getAsBoolean())
				return;
			wt.runFrame();
		}
		assertTrue("not reached in " + max + " frames", done.getAsBoolean());
	}

	public void key(int code)
	{
		wt.queueKeyEvent(code, 1);
		wt.queueKeyEvent(code, 0);
		frames(1);
	}

	public void click(int x, int y)
	{
		wt.queueMouseEvent(2, x, y);
		wt.queueMouseEvent(6, x, y);
		wt.queueMouseEvent(7, x, y);
		frames(1);
	}
}
