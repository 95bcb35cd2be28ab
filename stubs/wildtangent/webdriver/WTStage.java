// Stand-in for the 3D web driver's stage (the scene root): a real list of top-level containers.
// Fog and background colour are not kept, as nothing is drawn.
package wildtangent.webdriver;

import java.util.ArrayList;
import java.util.List;

public class WTStage extends WTObject
{
	private final WT wt;
	final List<WTContainer> children = new ArrayList<WTContainer>();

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

	// A node that already has an owner leaves it first.
	public void addObject(WTContainer c)
	{
		if (c == null)
			return;
		c.leaveOwner();
		children.add(c);
		c.owner = this;
	}

	// Removing a node that is not a child does nothing.
	public void removeObject(WTContainer c)
	{
		if (c != null && c.owner == this)
		{
			children.remove(c);
			c.owner = null;
		}
	}

	public int getChildCount()
	{
		return children.size();
	}

	public WTObject getChildByIndex(int i)
	{
		return (i >= 0 && i < children.size()) ? children.get(i) : null;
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
