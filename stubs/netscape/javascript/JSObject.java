package netscape.javascript;

import java.applet.Applet;
import java.io.*;
import java.util.*;

/**
 * Stand-in for the browser's JavaScript window and the web page that hosts the applet. eval runs
 * the page functions the game calls and prints one line for each; cookies are kept in a file
 * (system property page.cookies, default cookies.properties) so they last from one run to the
 * next. Nothing opens a network address: launchWebPage and openBuy only print.
 */
public class JSObject
{
	/** What the page does after closeWindow() has ended the applet; the start class exits. */
	public static Runnable onClose;

	private Applet applet;
	private Properties cookies = new Properties();
	private File cookieFile = new File(System.getProperty("page.cookies", "cookies.properties"));

	private JSObject(Applet applet)
	{
		this.applet = applet;
		try (InputStream in = new FileInputStream(cookieFile)) { cookies.load(in); }
		catch (IOException e) { }
	}

	public static JSObject getWindow(Applet applet)
	{
		return new JSObject(applet);
	}

	/**
	 * This always returns null, while the browser's eval returns the script's result; getCookie
	 * answers through the applet's GetCookieResponse instead.
	 */
	public Object eval(String script)
	{
		script = script.trim();
		if (script.startsWith("document.title="))
		{
			System.out.println("page: title " + args(script).get(0));
			return null;
		}
		String name = script.substring(0, script.indexOf('(')).trim();
		List<String> a = args(script);
		System.out.println("page: " + name + "(" + String.join(", ", a) + ")");
		switch (name)
		{
			case "setCookie": cookies.setProperty(a.get(0), a.get(1)); saveCookies(); break;
			case "deleteCookie": cookies.remove(a.get(0)); saveCookies(); break;
			case "getCookie": call("GetCookieResponse", cookies.getProperty(a.get(0))); break;
			case "closeWindow":
				call("end", null);
				if (onClose != null)
					onClose.run();
				break;
		}
		return null;
	}

	/** The quoted string arguments of a call, unescaped. */
	private static List<String> args(String s)
	{
		List<String> out = new ArrayList<String>();
		StringBuilder cur = null;
		char quote = 0;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (cur == null)
			{
				if (c == '"' || c == '\'') { quote = c; cur = new StringBuilder(); }
			}
			else if (c == '\\' && i + 1 < s.length())
			{
				c = s.charAt(++i);
				cur.append(c == 'n' ? '\n' : c == 'r' ? '\r' : c);
			}
			else if (c == quote) { out.add(cur.toString()); cur = null; }
			else cur.append(c);
		}
		return out;
	}

	private void call(String method, String arg)
	{
		try
		{
			if (method.equals("end"))
				applet.getClass().getMethod(method).invoke(applet);
			else
				applet.getClass().getMethod(method, String.class).invoke(applet, arg);
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	private void saveCookies()
	{
		try (OutputStream out = new FileOutputStream(cookieFile)) { cookies.store(out, "page cookies"); }
		catch (IOException e) { e.printStackTrace(); }
	}
}
