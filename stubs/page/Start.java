package page;

import java.io.*;
import java.util.*;

import dark.Main;
import netscape.javascript.JSObject;
import wildtangent.webdriver.WT;

/**
 * Stand-in for the web page that embeds the game: it creates the applet and the driver stand-in,
 * calls begin(driver, 1), runs frames at the driver's rate and turns lines typed on standard
 * input into the driver's events:
 *   key C        press and release key C (a virtual-key number, or one letter)
 *   down C, up C press or release key C
 *   click X Y    left button down and up at X,Y;  rclick X Y the right button
 *   mouse T X Y  a mouse event of type T at X,Y (2 move, 6/7 left down/up, 9/10 right down/up)
 *   wait N       let N frames pass before the next line
 *   quit         the page closes: the applet ends and the program exits (also at end of input)
 */
public class Start
{
	public static void main(String[] args) throws Exception
	{
		WT wt = new WT();
		Main applet = new Main();
		JSObject.onClose = () -> System.exit(0);
		applet.begin(wt, 1);
		if (!wt.isStarted())
			System.exit(1);

		final LinkedList<String> lines = new LinkedList<String>();
		Thread reader = new Thread(() -> {
			try
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				String s;
				while ((s = in.readLine()) != null)
					synchronized (lines) { lines.add(s.trim()); }
			}
			catch (IOException e) { }
			synchronized (lines) { lines.add("quit"); }
		});
		reader.setDaemon(true);
		reader.start();

		int wait = 0;
		while (!wt.isShutdown())
		{
			long next = System.currentTimeMillis() + 1000 / wt.getMaxFramesPerSecond();
			while (wait == 0)
			{
				String s;
				synchronized (lines) { s = lines.poll(); }
				if (s == null)
					break;
				if (s.equals("quit"))
				{
					applet.end();
					System.exit(0);
				}
				wait = input(wt, s);
			}
			if (wait > 0)
				wait--;
			wt.runFrame();
			Thread.sleep(Math.max(1, next - System.currentTimeMillis()));
		}
		System.exit(0);
	}

	/** Queues the events of one typed line; returns the frames to wait. */
	static int input(WT wt, String line)
	{
		String[] w = line.split("\\s+");
		try
		{
			switch (w[0])
			{
				case "key": wt.queueKeyEvent(code(w[1]), 1); wt.queueKeyEvent(code(w[1]), 0); break;
				case "down": wt.queueKeyEvent(code(w[1]), 1); break;
				case "up": wt.queueKeyEvent(code(w[1]), 0); break;
				case "click": mouse(wt, 6, 7, w); break;
				case "rclick": mouse(wt, 9, 10, w); break;
				case "mouse": wt.queueMouseEvent(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])); break;
				case "wait": return Integer.parseInt(w[1]);
				case "": break;
				default: System.out.println("page: unknown input " + line);
			}
		}
		catch (RuntimeException e) { System.out.println("page: bad input " + line); }
		return 0;
	}

	private static void mouse(WT wt, int downType, int upType, String[] w)
	{
		int x = Integer.parseInt(w[1]), y = Integer.parseInt(w[2]);
		wt.queueMouseEvent(2, x, y);
		wt.queueMouseEvent(downType, x, y);
		wt.queueMouseEvent(upType, x, y);
	}

	private static int code(String s)
	{
		if (s.length() == 1 && Character.isLetter(s.charAt(0)))
			return Character.toUpperCase(s.charAt(0));
		return Integer.parseInt(s);
	}
}
