/*
 * Holds an item's id, enabled flag and ammo count; a new item starts enabled with 1 ammo.
 */
package dark;

public class itemInfo 
{
	public int id;
	public boolean enable;
	public int ammo;
	
	public itemInfo(int id)
	{
		this.id = id;
		ammo = 1; 
	    enable = true; 
	}
}
