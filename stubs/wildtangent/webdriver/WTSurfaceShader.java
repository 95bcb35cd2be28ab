// Stand-in for the 3D web driver's surface shader: nothing is drawn, so nothing is stored.
package wildtangent.webdriver;

public class WTSurfaceShader
{
	WTSurfaceShader()
	{
	}

	public void setNumLayers(int n)
	{
	}

	public void setFrameBufferOperation(int op)
	{
	}

	public void setLayerSource(int layer, int source)
	{
	}

	public void setLayerType(int layer, int type)
	{
	}

	public void setTexture(int layer, WTBitmap bmp)
	{
	}
}
