// Stand-in for the 3D web driver's bitmap: only the size is kept, no pixels, so nothing is drawn
// and every method is safe from any thread.
package wildtangent.webdriver;

public class WTBitmap extends WTObject
{
	private final int width, height;

	WTBitmap(int width, int height)
	{
		super(1026);
		this.width = width;
		this.height = height;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setColor(int r, int g, int b)
	{
	}

	public void setDrawColor(int r, int g, int b)
	{
	}

	public void drawFillRect(int x, int y, int w, int h)
	{
	}

	public void setColorKey(int r, int g, int b)
	{
	}

	public void unsetColorKey()
	{
	}

	public void copyRect(WTBitmap src)
	{
	}

	public void copyRect(WTBitmap src, int flags)
	{
	}

	public void copyRect(WTBitmap src, int flags, int sx, int sy, int sw, int sh, int dx, int dy, int dw, int dh)
	{
	}

	public void copyRectFromByteArray(byte[] pixels)
	{
	}

	public void setTextureOpacityMask(WTBitmap mask)
	{
	}

	public void setTextHeight(int h)
	{
	}

	public void setTextColor(int r, int g, int b)
	{
	}

	public void setTextBkColor(int r, int g, int b)
	{
	}

	public void drawText(int x, int y, String s)
	{
	}

	public void destroy()
	{
	}
}
