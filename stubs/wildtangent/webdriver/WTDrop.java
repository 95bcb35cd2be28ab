// Stand-in for the 3D web driver's drop (a screen-space sprite): nothing is drawn. It keeps its
// bitmap, place, size and visibility, and its holder (a camera or a parent drop).
package wildtangent.webdriver;

import java.util.ArrayList;
import java.util.List;

public class WTDrop
{
	private final WTBitmap bitmap;
	private Object holder;
	private final List<WTDrop> drops = new ArrayList<WTDrop>();
	private int x, y, width, height;
	private boolean visible = true;

	WTDrop(WTBitmap bitmap, Object holder)
	{
		this.bitmap = bitmap;
		this.holder = holder;
		if (bitmap != null)
		{
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
	}

	public WTDrop addDrop(WTBitmap bmp)
	{
		WTDrop d = new WTDrop(bmp, this);
		drops.add(d);
		return d;
	}

	// Detaching a drop that has no holder does nothing.
	public void detach()
	{
		if (holder instanceof WTCamera)
			((WTCamera)holder).drops.remove(this);
		else if (holder instanceof WTDrop)
			((WTDrop)holder).drops.remove(this);
		holder = null;
	}

	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public void setSize(int w, int h)
	{
		width = w;
		height = h;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public void bringToFront()
	{
	}

	public void sendToBack()
	{
	}

	public void make3d()
	{
	}
}
