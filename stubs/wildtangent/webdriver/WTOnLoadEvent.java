// Stand-in for the 3D web driver's load callback: fired once, synchronously, by setOnLoad.
package wildtangent.webdriver;

public interface WTOnLoadEvent
{
	void onLoadComplete(WTObject loaded);
}
