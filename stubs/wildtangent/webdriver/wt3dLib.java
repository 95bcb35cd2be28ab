// Stand-in for the 3D web driver's entry point: the page hands the game a WT object.
package wildtangent.webdriver;

public class wt3dLib
{
	public static WT getWT(Object o)
	{
		return (WT)o;
	}
}
