// Stand-in for the 3D web driver's main object: nothing is drawn and no sound is played. It
// creates already-loaded objects, reads files from the classpath, and delivers the events that
// the host queues and the frames it runs (see the host side at the end).
package wildtangent.webdriver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WT
{
	private static final String VERSION = "2.1";
	private static final int BITMAP_FILE_SIZE = 256;	// the size of every bitmap made from a file

	private WTEventCallback onRender, onKeyboard, onMouse, onException;
	private boolean notifyRender, notifyKeyboard, notifyMouse;
	private int maxFps = 25;
	private long time = 1000000;
	private final ConcurrentLinkedQueue<int[]> queue = new ConcurrentLinkedQueue<int[]>();	// {0,key,state} or {1,type,x,y}
	private final Set<Integer> initStatus = new HashSet<Integer>();
	private int width = 640, height = 480, desktopWidth = 640, desktopHeight = 480;
	private volatile boolean started, shutdown;

	public WT()
	{
	}

	// ---- objects ---------------------------------------------------------------------------

	public WTStage createStage()
	{
		return new WTStage(this);
	}

	public WTGroup createGroup()
	{
		return new WTGroup();
	}

	public WTGroup createGroupFromFile(String file)
	{
		// The file is not read: this stub returns an empty group marked as a placeholder, whereas
		// the driver builds the group from the file's contents.
		WTGroup group = new WTGroup();
		group.placeholder = true;
		return group;
	}

	public WTGroup createGroupFromFile(String file, int mode)
	{
		return createGroupFromFile(file);
	}

	public WTActor createActor(String file, int mode)
	{
		return new WTActor();
	}

	public WTLight createLight(int type)
	{
		return new WTLight(type);
	}

	public WTModel createModel(String file)
	{
		return new WTModel();
	}

	public WTModel createPlane(float w, float h)
	{
		return new WTModel();
	}

	public WTModel createPlane(float w, float h, boolean twoSided, float a, float b, int c)
	{
		return new WTModel();
	}

	public WTModel createSphere(float radius, int segments)
	{
		WTModel m = new WTModel();
		m.radius = radius;
		return m;
	}

	public WTModel createCylinder(float radius, float height, int a, int b)
	{
		return new WTModel();
	}

	public WTModel createPatch(int nx, int ny, float w, float h, float ox, float oy)
	{
		return new WTModel();
	}

	public WTModel createPatch(int nx, int ny, float w, float h, float ox, float oy, boolean flag)
	{
		return new WTModel();
	}

	public WTSurfaceShader createSurfaceShader()
	{
		return new WTSurfaceShader();
	}

	public WTBitmap createBlankBitmap(int w, int h)
	{
		return new WTBitmap(w, h);
	}

	public WTBitmap createBitmap(String file, int mode)
	{
		// The file is ignored: every bitmap made from a file is 256 by 256 in this stub, whereas
		// the driver's bitmap takes the size of the image it loads.
		return new WTBitmap(BITMAP_FILE_SIZE, BITMAP_FILE_SIZE);
	}

	public WTAudioClip createAudioClip(String file)
	{
		return new WTAudioClip();
	}

	public WTAudioClip createAudioClip(String file, int mode)
	{
		return new WTAudioClip();
	}

	public WTVisualizer createAudioVisualizer(String source, String kind, int bins, int flags)
	{
		return new WTVisualizer();
	}

	// Reads the whole file from the classpath; a missing file gives a loaded WTFile with an error.
	public WTFile readFile(String name, int mode)
	{
		byte[] data = null;
		URL url = (name == null) ? null : WT.class.getClassLoader().getResource(name.replace('\\', '/'));
		if (url != null)
		{
			try (InputStream in = url.openStream())
			{
				data = in.readAllBytes();
			}
			catch (IOException e)
			{
				data = null;
			}
		}
		return new WTFile(data);
	}

	// ---- events ----------------------------------------------------------------------------

	public void setOnRenderEvent(WTEventCallback cb)
	{
		onRender = cb;
	}

	public void setOnKeyboardEvent(WTEventCallback cb)
	{
		onKeyboard = cb;
	}

	public void setOnMouseEvent(WTEventCallback cb)
	{
		onMouse = cb;
	}

	public void setOnExceptionEvent(WTEventCallback cb)
	{
		onException = cb;
	}

	public void setNotifyRenderEvent(boolean on)
	{
		notifyRender = on;
	}

	public void setNotifyKeyboardEvent(boolean on)
	{
		notifyKeyboard = on;
	}

	public void setNotifyMouseEvent(int on)
	{
		notifyMouse = on != 0;
	}

	public void setMaxFramesPerSecond(int fps)
	{
		maxFps = fps;
	}

	public void start()
	{
		started = true;
	}

	public void shutdown()
	{
		shutdown = true;
		queue.clear();
	}

	// ---- machine ---------------------------------------------------------------------------

	public boolean getInitStatus(int flag)
	{
		return initStatus.contains(flag);
	}

	// Positive when the driver is newer than v, 0 when equal, negative when older.
	public int checkVersion(String v)
	{
		String[] a = VERSION.split("\\."), b = v.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++)
		{
			int x = (i < a.length) ? number(a[i]) : 0, y = (i < b.length) ? number(b[i]) : 0;
			if (x != y)
				return x - y;
		}
		return 0;
	}

	private static int number(String s)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public void designedForVersion(String v)
	{
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public boolean setResolution(int w, int h)
	{
		width = w;
		height = h;
		initStatus.add(5);
		return true;
	}

	public void restoreResolution()
	{
		width = desktopWidth;
		height = desktopHeight;
		initStatus.remove(5);
	}

	public void outDebugString(String s)
	{
		System.out.println(s);
	}

	public void sleep(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	public void focus()
	{
	}

	public void debugWindow(boolean show)
	{
	}

	public void setErrorHandling(int mode)
	{
	}

	public void setMaxDownloads(int n)
	{
	}

	public void setMouseCursorState(int state)
	{
	}

	// ---- host side (the page, the start class and the tests; the game calls none of these) --

	public void setInitStatus(int flag, boolean value)
	{
		if (value)
			initStatus.add(flag);
		else
			initStatus.remove(flag);
	}

	public void setDesktopSize(int w, int h)
	{
		desktopWidth = w;
		desktopHeight = h;
	}

	public void queueKeyEvent(int key, int state)
	{
		queue.add(new int[] { 0, key, state });
	}

	public void queueMouseEvent(int type, int x, int y)
	{
		queue.add(new int[] { 1, type, x, y });
	}

	// Hands the queued keyboard and mouse events, in order, to the callbacks registered at that
	// moment, then one render event; callbacks' exceptions reach the caller.
	public void runFrame()
	{
		if (shutdown)
			return;
		int interval = 1000 / Math.max(1, maxFps);
		long now = time;
		time += interval;
		int[] q;
		while ((q = queue.poll()) != null && !shutdown)
		{
			if (q[0] == 0)
			{
				WTEventCallback cb = onKeyboard;
				if (cb != null && notifyKeyboard)
					cb.onKeyboardEvent(new WTEvent(0, q[1], q[2], 0, 0, interval, now));
			}
			else
			{
				WTEventCallback cb = onMouse;
				if (cb != null && notifyMouse)
					cb.onMouseEvent(new WTEvent(q[1], 0, 0, q[2], q[3], interval, now));
			}
		}
		WTEventCallback cb = onRender;
		if (cb != null && notifyRender && !shutdown)
			cb.onRenderEvent(new WTEvent(0, 0, 0, 0, 0, interval, now));
	}

	public int getMaxFramesPerSecond()
	{
		return maxFps;
	}

	public boolean isStarted()
	{
		return started;
	}

	public boolean isShutdown()
	{
		return shutdown;
	}
}
