/*
 * Colored directional light in its own container, oriented by angles around X, Y and Z and added
 * to parent.gGlobalNonColl on construction. It starts hidden, and update makes it visible while on
 * is false; delete removes the light and the container from the scene.
 */
package dark;

import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTLight;
import wildtangent.webdriver.WTObject;

/**
 * A directional light attached to its own container.
 */
public class fx_directionalLight extends object
{
	// light type 3
	WTLight			lightRadius	= parent.Wt.createLight(3);
	boolean			on;

	public fx_directionalLight(float angleX, float angleY, float angleZ, int R, int G, int B)
	{
		lightRadius.setName("Directional Light");

		if (container == null)
			container = parent.Wt.createGroup();
		container.addObject(lightRadius);
		container.setName("dirlight objGroup");
		lightRadius.setLinearAttenuation(0.01f);
		lightRadius.setConstantAttenuation(0.01f);
		lightRadius.setQuadraticAttenuation(0.005f);
		lightRadius.setColor(R, G, B);
		// The absolute orientation about X comes first, then the rotations about Y and Z are
		// applied in that order.
		container.setAbsoluteOrientation(1, 0, 0, angleX);
		container.setRotation(0, 1, 0, angleY);
		container.setRotation(0, 0, 1, angleZ);
		container.setCollisionMask(0);		// don't collide
		name = "fx_directionalLight";
		on = false;
		lightRadius.setVisible(false);

		parent.gGlobalNonColl.addObject(container);
	}

	public void update()
	{
		if (!on)
		{
			lightRadius.setVisible(true);
		}
	}

	public void delete()
	{
		super.delete();
		if (container != null)
		{
			container.removeObject(lightRadius);
			parent.gGlobalNonColl.removeObject(container);
		}
		lightRadius = null;
	}

}
