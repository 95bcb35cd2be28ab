// Stand-in for the 3D web driver's light: nothing is lit, the settings are not kept.
package wildtangent.webdriver;

public class WTLight extends WTContainer
{
	private final int lightType;

	WTLight(int lightType)
	{
		super(150);
		this.lightType = lightType;
	}

	public void setColor(int r, int g, int b)
	{
	}

	public void setRange(float range)
	{
	}

	public void setUmbra(float angle)
	{
	}

	public void setPenumbra(float angle)
	{
	}

	public void setConstantAttenuation(float a)
	{
	}

	public void setLinearAttenuation(float a)
	{
	}

	public void setQuadraticAttenuation(float a)
	{
	}
}
