// Stand-in for the 3D web driver's stage (the scene root): a real list of top-level containers.
// Fog and background colour are not kept, as nothing is drawn.
package wildtangent.webdriver;

public class WTStage extends WTObject
{
	private final WT wt;

	WTStage(WT wt)
	{
		super(8194);
		this.wt = wt;
	}

	public WTCamera createCamera()
	{
		WTCamera cam = new WTCamera(wt);
		addObject(cam);
		return cam;
	}

	public void addObject(WTContainer c)
	{
		if (c != null)
			addChild(c);
	}

	public void removeObject(WTContainer c)
	{
		removeChild(c);
	}

	public int getChildCount()
	{
		return children.size();
	}

	public WTObject getChildByIndex(int i)
	{
		return childAt(i);
	}

	public void setBGColor(int r, int g, int b)
	{
	}

	public void setFogEnabled(boolean on)
	{
	}

	public void setFogColor(int r, int g, int b)
	{
	}

	public void setFogDensity(float density)
	{
	}

	public void setFogStartDistance(float distance)
	{
	}

	public void setFogEndDistance(float distance)
	{
	}
}
