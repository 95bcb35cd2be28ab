// Stand-in for the 3D web driver's base object: name, user data, type code, owner and load
// state. Every load has finished by the time an object is handed out.
package wildtangent.webdriver;

import java.util.ArrayList;
import java.util.List;

public class WTObject
{
	private final int type;
	private String name = "";
	private Object userData;
	int errorNumber;	// > 0 when a load failed
	WTObject owner;		// the WTGroup or WTStage holding this node, or null
	final List<WTContainer> children = new ArrayList<WTContainer>();	// a group's or the stage's nodes

	WTObject(int type)
	{
		this.type = type;
	}

	public int getObjectType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = (name == null) ? "" : name;
	}

	public Object getUserData()
	{
		return userData;
	}

	public void setUserData(Object data)
	{
		userData = data;
	}

	public WTObject getOwner()
	{
		return owner;
	}

	public boolean isLoaded()
	{
		return true;
	}

	public boolean isLoadedWithChildren()
	{
		return true;
	}

	public boolean getIsLoaded()
	{
		return true;
	}

	public int getErrorNumber()
	{
		return errorNumber;
	}

	public boolean isValid()
	{
		return errorNumber == 0;
	}

	// ---- children, for WTGroup and WTStage ------------------------------------------------

	// A node that already has an owner leaves it first.
	void addChild(WTContainer c)
	{
		if (c.owner != null)
			c.owner.removeChild(c);
		children.add(c);
		c.owner = this;
	}

	// Removing a node that is not a child does nothing.
	void removeChild(WTContainer c)
	{
		if (c != null && c.owner == this)
		{
			children.remove(c);
			c.owner = null;
		}
	}

	WTObject childAt(int i)
	{
		return (i >= 0 && i < children.size()) ? children.get(i) : null;
	}

	// The object is already loaded: the callback fires at once.
	public void setOnLoad(WTOnLoadEvent callback)
	{
		if (callback != null)
			callback.onLoadComplete(this);
	}
}
