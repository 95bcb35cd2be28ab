/*
 * Keeps items in a doubly linked list sorted by ascending itemId.id, with numWeaps counting the
 * linked nodes. add inserts each item by its id, the lookups walk from p_root, and remove unlinks
 * a node and repairs its neighbours and the root. Every walk reuses the shared temp cursor, so
 * calls must not overlap.
 */
package dark;

public class ItemList
{
	public Item p_root = null;
	
	private Item temp;
	
	int numWeaps = 0;
	
	public Item getItem(int id , int amount , boolean remove)
	{		
		try
		{
			temp = p_root;
			while (temp != null)
			{
				if(temp.itemId.id == id && temp. itemId.ammo == amount)
				{
					if (remove)
					{
						remove(temp);
					}
					return temp;
				}
				temp = temp.p_next;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	// adds an item
	public void add(Item newItem)
	{
		if(newItem == null)
			return;
		
		newItem.p_next = null;
		newItem.p_prev = null;
		// On an empty list prev stays null, which equals p_root, so the root check below makes
		// newItem the root.
		temp = p_root;
		Item prev = p_root;
		// traverse the list to find the spot to insert it into according to type
		while(temp != null)
		{
			prev = temp;
			// The test is strictly greater, so a new item goes after existing items with the same
			// id: adding 3 to ids 1,3 gives 1,3,3.
			if(temp.itemId.id > newItem.itemId.id)
			{
				break;
			}
			temp = temp.p_next;
			if(temp == null)
			{
				newItem.p_prev = prev;
				prev.p_next = newItem;
				// Setting prev to null marks the append as done, so the insert-before step below
				// is skipped.
				prev = null;
			}	
		}
		// put the sucker in
		if(prev != null)
		{
			if(prev.p_prev != null)
			{
				prev.p_prev.p_next = newItem;
				newItem.p_prev = prev.p_prev;
			}
			newItem.p_next = prev;
			prev.p_prev = newItem;
		}
		if(prev == p_root)
		{
			p_root = newItem;
		}
		
		numWeaps++;
	}
	
	public int getNumOfId(int id)
	{
		temp = p_root;
		int count = 0;
		
		while (temp != null)
		{
			if (temp.itemId.id == id)
			{
				count++;
			}
			temp = temp.p_next;	
		}
		return count;
	}
	
	public Item getItemById(int id,boolean remove)
	{
		temp = p_root;
		
		while (temp != null)
		{
			if(temp.itemId.id == id)
			{
				if (remove)
				{
					remove(temp);
				}
				return temp;
			}
			temp = temp.p_next;
		}
		return null;
	}
	
	public Item getWeap(int id)
	{
		Item item = null;
		temp = null;
		// Positions are 1-based, so id 1 returns the root and numWeaps returns the tail.
		if(id >= 1 && id <= numWeaps)
		{
			temp = p_root;
			int i = 1;
			while(i < id)
			{
				temp = temp.p_next;
				if(temp == null)
					return null;
				i++;
			}
			item = temp;
		}
		return item;
	}
	
	public void delete()
	{
		temp = p_root;
		Item next;
		while ( temp != null)
		{
			// next is saved first because remove sets p_next to null.
			next = temp.p_next;
			remove(temp);
			temp.delete();
			temp = next;
		}
		p_root = null;
		numWeaps = 0;
	}
	
	public int getNumWeaps()
	{
		return(numWeaps);
	}
	
	// removes this Item from the list
	public void remove(Item item)
	{
		if(item.p_prev != null)
		{
			item.p_prev.p_next = item.p_next;
		}
		else
		{
			p_root = item.p_next;
		}
		if(item.p_next != null)
		{
			item.p_next.p_prev = item.p_prev;
		}
		item.p_next = null;
		item.p_prev = null;
		numWeaps--;
	}
}
