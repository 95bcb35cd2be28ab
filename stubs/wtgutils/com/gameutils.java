// Stand-in for the driver maker's game utilities: no product is registered and no class is ever
// loaded, so the game's licence check stays locked.
package wtgutils.com;

import wildtangent.webdriver.WT;

public class gameutils
{
	public static void setProduct(String productId, Object info, WT wt)
	{
	}

	public static Class<?> loadClass(String file, String className)
	{
		return null;
	}
}
