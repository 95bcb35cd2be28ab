/*
 * Thread that loads queued class names one at a time through Class.forName, running their static
 * initialization off the caller's thread. Names should be queued with QueueClass before start,
 * because run stops as soon as the queue is empty.
 */
package dark;

import java.util.Vector;

public class cCLT extends Thread
{
	private Vector classesToLoad;
	
	public cCLT()
	{
		this.classesToLoad = new Vector(10);
	}
	
	private String loadClasses()
	{
		String tmp = null;
		
		if (this.classesToLoad.isEmpty())
		{
			return(null);
		}
		
		tmp = (String)this.classesToLoad.elementAt(0);
		
		try
		{
			// The name is removed before loading, so a class that fails is printed and skipped
			// rather than retried.
			this.classesToLoad.removeElementAt(0);
			Class.forName(tmp);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return(tmp);
	}
	
	public void QueueClass(String val)
	{
		this.classesToLoad.addElement(val);
	}
	
	public void run()
	{
		try
		{
			while(this.loadClasses() != null)
			{
				
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
