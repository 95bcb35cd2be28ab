// Stand-in for the 3D web driver's actor (an animated group): no file is read, no motion plays.
// Like a group read from a file, it has every bone that is asked of it by name (see WTGroup). The
// name of the motion last started is kept.
package wildtangent.webdriver;

public class WTActor extends WTGroup
{
	private String motion;

	WTActor()
	{
		super(262198);
		placeholder = true;
	}

	public void blendMotion(String motion, float a, float b, float blendSeconds, float c, float d)
	{
		this.motion = motion;
	}

	public void blendMotion(String motion, float a, float b, float blendSeconds, float c, float d, int loop)
	{
		this.motion = motion;
	}

	public void blendMotion(String motion, float a, float b, float blendSeconds, float c, float d, int loop, int e)
	{
		this.motion = motion;
	}

	public void playMotion(String motion)
	{
		this.motion = motion;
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
