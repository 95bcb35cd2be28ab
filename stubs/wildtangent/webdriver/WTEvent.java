// Stand-in for the 3D web driver's event: render, keyboard and mouse events made by WT.runFrame().
package wildtangent.webdriver;

public class WTEvent
{
	private final int type, key, keyState, x, y, interval;
	private final long time;

	WTEvent(int type, int key, int keyState, int x, int y, int interval, long time)
	{
		this.type = type;
		this.key = key;
		this.keyState = keyState;
		this.x = x;
		this.y = y;
		this.interval = interval;
		this.time = time;
	}

	public int getType()
	{
		return type;
	}

	public int getKey()
	{
		return key;
	}

	public int getKeyState()
	{
		return keyState;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public int getInterval()
	{
		return interval;
	}

	public long getTime()
	{
		return time;
	}
}
