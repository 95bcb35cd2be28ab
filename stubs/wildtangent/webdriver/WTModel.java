// Stand-in for the 3D web driver's model: no geometry, texture or material is kept, only the
// radius of a sphere made with createSphere (for makeCollisionBox).
package wildtangent.webdriver;

public class WTModel extends WTObject
{
	float radius = 1;

	WTModel()
	{
		super(258);
	}

	public void setAbsoluteScale(float sx, float sy, float sz)
	{
	}

	public void setColor(int r, int g, int b)
	{
	}

	public void setRGBA(int r, int g, int b, int a)
	{
	}

	public void setOpacity(int opacity)
	{
	}

	public void setMaterial(int r, int g, int b, float power, int r2, int g2, int b2)
	{
	}

	public void setTexture(WTBitmap bmp)
	{
	}

	public void setTexture(WTBitmap bmp, String part)
	{
	}

	public void setTextureRect(String part, float u0, float v0, float u1, float v1)
	{
	}

	public void removeTexture()
	{
	}

	public void setSurfaceShader(WTSurfaceShader shader)
	{
	}

	public void setScaleTare()
	{
	}

	public void setPatchPtPos(int i, int j, float x, float y, float z)
	{
	}

	public void setPatchPtNormal(int i, int j, float x, float y, float z)
	{
	}

	public void setPatchPtColor(int i, int j, int r, int g, int b, int a, String side)
	{
	}

	public void setPatchAreaUV(int i0, int j0, int i1, int j1, float u0, float v0, float u1, float v1)
	{
	}

	public void setPatchTileTexture(int i, int j, WTBitmap bmp)
	{
	}

	public void updateNormals(int mode)
	{
	}
}
