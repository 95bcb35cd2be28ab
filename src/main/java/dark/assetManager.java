/*
 * Caches driver bitmaps and models under lower-cased names, so each asset is created once and then
 * shared by later lookups. getBitmap and the getModel overloads check their table and, on a miss,
 * create the asset, name it and store it. destroyBitmap removes and destroys one bitmap. shutdown
 * destroys every cached bitmap and leaves both tables null.
 */
package dark;

import java.util.Enumeration;
import java.util.Hashtable;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTObject;

public class assetManager
{
	private Hashtable bitmaps;
	private Hashtable models;
	private WT Wt;
	
	public assetManager(WT Wt)
	{
		this.Wt = Wt;
		
		// An initial capacity of 70 with load factor 0.8 holds about 56 entries before the table
		// rehashes.
		this.bitmaps = new Hashtable(70, 0.8f);
		this.models = new Hashtable(70, 0.8f);
		
	}
	
	/**
	 * The key is used as given, so it only matches an entry whose name is already lower case,
	 * which is how getBitmap stores names.
	 */
	public void destroyBitmap(String name)
	{	
		WTBitmap bmp = null;
		
		bmp = (WTBitmap)this.bitmaps.get(name);
		
		if (bmp != null)
		{
			this.bitmaps.remove(name);
			bmp.destroy();
			bmp = null;
		}
	}
	
	public WTBitmap getBitmap(String name)
	{
		if (name == null)
			return null;
		
		String nameC = name.toLowerCase();
		
		WTBitmap bmp = null;
		
		bmp = (WTBitmap)this.bitmaps.get(nameC);
		
		if (bmp == null)
		{
			// On a miss the bitmap is created with statics.READ_TYPE, the mode the loader picks at
			// startup. "Sky.PNG" and "sky.png" share one entry.
			bmp = this.Wt.createBitmap(nameC, statics.READ_TYPE);
			this.bitmaps.put(nameC, bmp);
			((WTObject)bmp).setName(nameC);
		}
		
		return bmp;
	}
	
	public WTModel getModel(String name)
	{
		return this.getModel(name, "", true);
	}
	
	public WTModel getModel(String name, boolean open)
	{
		return this.getModel(name, "", open);
	}
	
	public WTModel getModel(String name, String extension)
	{
		return this.getModel(name, extension, true);
	}
	
	public WTModel getModel(String name, String extension, boolean open)
	{
		if (name == null)
			return null;
		
		String nameC = name.toLowerCase();
		
		WTModel model = null;
		
		model = (WTModel)this.models.get(nameC);
		
		if(model == null)
		{	
			model = this.Wt.createModel(nameC);

			((WTObject)model).setName(nameC+" preload");
			((WTObject) model).setName(nameC);
			
			this.models.put(nameC, model);
		}
		
		return model;
	}
	
	public void shutdown()
	{
		this.Wt = null;
		Enumeration e = null;
		
		e = this.bitmaps.elements();
		
		while(e.hasMoreElements())
			((WTBitmap)e.nextElement()).destroy();
		
		// Models are only dropped from the table, while each bitmap was destroyed in the loop
		// above.
		this.models.clear();
		this.bitmaps.clear();
		
		this.bitmaps = null;
		this.models  = null;
	}
	
}
