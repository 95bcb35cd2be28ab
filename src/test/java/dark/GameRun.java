package dark;

import java.io.*;
import java.lang.reflect.Field;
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

	/** Set to start with the cookie file of the run before, as a browser keeps its cookies. */
	public static boolean keepCookies;

	/**
	 * Starts the program with the given driver init flags set.
	 */
	public GameRun(int... initFlags) throws IOException
	{
		// A fresh cookie file unless keepCookies asks for the last run's; it is deleted so the
		// program starts with none.
		if (!keepCookies || System.getProperty("page.cookies") == null)
		{
			File cookies = File.createTempFile("cookies", ".properties");
			cookies.delete();
			cookies.deleteOnExit();
			System.setProperty("page.cookies", cookies.getPath());
		}
		// The page's close call only sets closed here.
		JSObject.onClose = () -> closed = true;
		// Output is copied, so printed() and errors() read it while the console still shows it.
		System.setOut(tee(System.out, printed));
		System.setErr(tee(System.err, errors));
		for (int f : initFlags)
			wt.setInitStatus(f, true);
		statics.parent = null;	// a run before in this JVM: toMenu waits for this run's game
		main.begin(wt, 1);
	}

	/** Boots to the main menu and lets it load the shared assets. */
	public static GameRun toMenu(int... initFlags) throws Exception
	{
		GameRun g = new GameRun(initFlags);
		g.until(() -> {
			// common is null until the menu makes it; any failure counts as not loaded.
			try { return statics.parent.common != null && (Boolean) field(statics.parent.common, "bLoadingDone"); }
			catch (Exception e) { return false; }
		}, 300);
		g.frames(1);
		return g;
	}

	private static PrintStream tee(PrintStream out, ByteArrayOutputStream copy)
	{
		return new PrintStream(new OutputStream()
		{
			// The stream flushes itself, so the copies are complete at each check.
			public void write(int b) { out.write(b); copy.write(b); }
		}, true);
	}

	/** The stack traces printed, less the demo's: its storage class cannot be loaded. */
	public String errors()
	{
		// Drops each such NullPointerException with its "at" lines, so an empty result means no
		// other stack trace.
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
		// done is checked before each frame, so one that already holds costs no frame; it is
		// checked once more after max.
		for (int i = 0; i < max; i++)
		{
			if (done.getAsBoolean())
				return;
			wt.runFrame();
		}
		assertTrue("not reached in " + max + " frames", done.getAsBoolean());
	}

	/** A private field's value. */
	public static Object field(Object o, String name) throws Exception
	{
		Class<?> c = o.getClass();
		// Walks up the superclasses; the NoSuchFieldException is rethrown when none declares the
		// name.
		while (true)
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			}
			catch (NoSuchFieldException e)
			{
				c = c.getSuperclass();
				if (c == null)
					throw e;
			}
	}

	/** The handler that holds the driver's render callback now (a menu, a box, the bay or TWTIO). */
	public Object screen() throws Exception
	{
		return field(wt, "onRender");
	}

	/** Clicks the middle of the i-th answer of the confirm box that is open. */
	public void answer(int i) throws Exception
	{
		frames(1);
		TMOBILEDROP d = ((TMOBILEDROP[]) field(screen(), "mdAnswers"))[i];
		// The centre of the answer's box: x1 100 and x2 200 click at x 150.
		click((int) (d.x1 + d.x2) / 2, (int) (d.y1 + d.y2) / 2);
	}

	/** From the main menu: New, a difficulty, the level loads and a key leaves the load screen. */
	public void newGame(int difficulty) throws Exception
	{
		loadLevel(difficulty);
		game p = statics.parent;
		// Space every frame until the scripted load screen is gone.
		until(() -> { key(32); return p.scriptedAnim == null; }, 300);
		frames(1);
	}

	/** From the main menu: New, a difficulty, and level 1 loads up to its load screen. */
	public void loadLevel(int difficulty) throws Exception
	{
		click(60, 157);		// New, in the demo's main menu before a level
		answer(difficulty);
		game p = statics.parent;
		// Up to 2000 frames for level 1 to load.
		until(() -> p.currentLevel == 1 && !p.levelAdvancing && statics.amap != null, 2000);
	}

	/** Boots and plays level 1 at difficulty 1. */
	public static GameRun playing() throws Exception
	{
		GameRun g = toMenu();
		g.newGame(1);
		return g;
	}

	public void hold(int code, int n)
	{
		// The release is queued after n frames, then one more frame handles it.
		wt.queueKeyEvent(code, 1);
		frames(n);
		wt.queueKeyEvent(code, 0);
		frames(1);
	}

	public void key(int code)
	{
		// Press and release are handled in the same frame.
		wt.queueKeyEvent(code, 1);
		wt.queueKeyEvent(code, 0);
		frames(1);
	}

	public void click(int x, int y)
	{
		// A click is these three mouse events at one point, handled in one frame.
		wt.queueMouseEvent(2, x, y);
		wt.queueMouseEvent(6, x, y);
		wt.queueMouseEvent(7, x, y);
		frames(1);
	}
}
