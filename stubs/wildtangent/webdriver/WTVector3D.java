// Stand-in for the 3D web driver's vector: an immutable (x, y, z).
package wildtangent.webdriver;

public class WTVector3D
{
	private final float x, y, z;

	WTVector3D(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}

	public float getZ()
	{
		return z;
	}
}
