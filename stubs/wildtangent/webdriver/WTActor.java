// Stand-in for the 3D web driver's actor (an animated group): no file is read, no motion plays.
package wildtangent.webdriver;

public class WTActor extends WTGroup
{
	WTActor()
	{
		super(262198);
	}

	public void blendMotion(String motion, float a, float b, float blendSeconds, float c, float d)
	{
	}

	public void blendMotion(String motion, float a, float b, float blendSeconds, float c, float d, int loop)
	{
	}

	public void blendMotion(String motion, float a, float b, float blendSeconds, float c, float d, int loop, int e)
	{
	}

	public void playMotion(String motion)
	{
	}

	public void stopMotion()
	{
	}

	// No motions are loaded: every one lasts 0 seconds.
	public float getMotionLength(String motion)
	{
		return 0;
	}

	public void setColor(int r, int g, int b)
	{
	}

	public void setOpacity(int opacity)
	{
	}

	public void setTexture(WTBitmap bmp)
	{
	}

	public void removeTexture()
	{
	}
}
