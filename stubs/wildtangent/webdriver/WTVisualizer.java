// Stand-in for the 3D web driver's audio visualizer: no sound is played, every bin reads 0.
package wildtangent.webdriver;

public class WTVisualizer
{
	WTVisualizer()
	{
	}

	public void updateData(int what, int flags, String s)
	{
	}

	public float getBinData(int bin)
	{
		return 0;
	}
}
