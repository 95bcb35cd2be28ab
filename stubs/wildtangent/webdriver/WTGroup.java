// Stand-in for the 3D web driver's group: a scene node with a real list of child containers.
package wildtangent.webdriver;

public class WTGroup extends WTContainer
{
	WTGroup()
	{
		this(54);
	}

	WTGroup(int type)
	{
		super(type);
	}

	// A node that already has an owner leaves it first; an ancestor is refused (no cycles).
	public void addObject(WTContainer c)
	{
		for (WTObject o = this; o != null; o = o.owner)
			if (o == c)
				return;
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

	// Depth-first through the children; null when no node has that name.
	public WTObject getObjectByName(String name)
	{
		return find(name);
	}

	final WTObject find(String name)
	{
		for (WTContainer c : children)
		{
			if (c.getName().equals(name))
				return c;
			if (c instanceof WTGroup)
			{
				WTObject found = ((WTGroup)c).find(name);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
