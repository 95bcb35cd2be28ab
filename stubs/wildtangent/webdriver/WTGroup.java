// Stand-in for the 3D web driver's group: a scene node with a real list of child containers.
// A group read from a file (and an actor) stands for art that isn't shipped: it has every part
// that is asked of it by name, a group at its origin made at the first request.
package wildtangent.webdriver;

public class WTGroup extends WTContainer
{
	boolean placeholder;	// read from a file, or an actor: a part asked for by name is made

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

	// Depth-first through the children; null when no node has that name, unless a placeholder.
	public WTObject getObjectByName(String name)
	{
		WTObject found = find(name);
		if (found == null && name != null && placeholder)
		{
			WTGroup part = new WTGroup();
			part.setName(name);
			addObject(part);
			found = part;
		}
		return found;
	}

	private WTObject find(String name)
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
