/*
 * A pooled coloured point light held in its own group. init places the light, attaches the group
 * to the global non-colliding group, and forces a fade-out. update moves each channel by the fade
 * rate scaled by that channel's original value and clamps it to the range 0 to the original. With
 * bKOZ set, the light flags itself dead once all channels reach 0. destruct detaches a pooled
 * light and pushes it back onto its stack.
 */
package dark;

import util.ArrayList;
import util.XYZ_Vector;

import wildtangent.webdriver.WTConstants;
import wildtangent.webdriver.WTLight;

public class fx_pointLight extends object implements WTConstants
{
	WTLight			lightRadius;
	private float	r;
	private float	g;
	private float	b;
	private float	fade;
	private float	oR;
	/**
	 * These hold the peak colour; update keeps each channel between 0 and its peak.
	 */
	private float	oG;
	private float	oB;
	private boolean	enabled;

	private ArrayList	parentStack;

	boolean		bKOZ;

	/**
	 * This constructor keeps the rate's sign and neither attaches the group nor sets bKOZ.
	 */
	public fx_pointLight(ArrayList pStack, XYZ_Vector position, int R, int G, int B, float rate)
	{
		this(pStack);

		super.position.setTo(position);

		super.respawnPoint.setTo(position);

		oR = r = R;
		oG = g = G;
		oB = b = B;
		fade = rate;
	}

	public fx_pointLight(ArrayList pStack)
	{
		parentStack = pStack;

		super.name = "fx_PointLight";

		lightRadius = statics.parent.Wt.createLight(5);

		lightRadius.setName("point light");

		bUseGroup = false;

		if (container == null)
			container = statics.parent.Wt.createGroup();

		container.setName("Pointlight objGroup");

		container.addObject(lightRadius);

		collisionMask = 0;
		collisionCheckType = 0;

		container.setCollisionMask(collisionMask);

		lightRadius.setLinearAttenuation(0.1f);
		lightRadius.setConstantAttenuation(0.01f);
		lightRadius.setQuadraticAttenuation(0.005f);

		lightRadius.setColor((int)r,(int)g,(int)b);

		lightRadius.setRange(50.0f);

		enabled = true;
	}

	/**
	 * Setting ±300 makes every channel travel at a speed proportional to its peak, so all channels
	 * reach 0 or their peak together.
	 */
	public void flick(boolean on)
	{
		enabled = on;

		if (enabled)
			fade = 300.0f;
		else
			fade = -300.0f;
	}

	public void flick()
	{
		flick(!enabled);
	}

	public void update()
	{
		if (fade != 0)
		{
			// Example: with fade -300 and tick 0.5, a channel with peak 255 drops 150 and one with
			// peak 225 drops about 132.4.
			r += (fade * (oR/255.0f) * statics.timingTick);
			g += (fade * (oG/255.0f) * statics.timingTick);
			b += (fade * (oB/255.0f) * statics.timingTick);

			r = MathMethods.Clamp(r, 0, oR);
			g = MathMethods.Clamp(g, 0, oG);
			b = MathMethods.Clamp(b, 0, oB);

			lightRadius.setColor((int)r,(int)g,(int)b);

			// The sum is 0 only once all three channels have been clamped to 0.
			if (bKOZ && r + g + b == 0 && fade != 0)
				killme = true;
		}
	}

	public void destruct()
	{
		try
		{
			if (parentStack != null)
			{
				statics.parent.gGlobalNonColl.removeObject(container);
				// The group is removed from the scene before pooling; init adds it back.
				parentStack.push(this);
			}
			else
				super.destruct();
		}
		catch (Exception e)
		{
		}
	}

	public void init(XYZ_Vector position, int R, int G, int B, float rate)
	{
		super.position.setTo(position);
		oR = r = R;
		oG = g = G;
		oB = b = B;
		fade = rate;

		// A positive rate is negated and zero becomes -100, so an initialised light always fades
		// out.
		if (fade > 0)
			fade *= -1;

		if (fade == 0)
			fade = -100;

		isdead     = false;
		deleteMe   = false;
		killme     = false;
		bKOZ	   = true;	// kill once faded out

		statics.parent.gGlobalNonColl.addObject(container);
		container.setPosition(position.x, position.y, position.z);

		lightRadius.setColor((int)r,(int)g,(int)b);
	}

	public void delete()
	{
		try
		{
            // The light and the container are released together, and only when both exist.
            if (container != null && lightRadius != null)
			{
				container.removeObject(lightRadius);

				lightRadius = null;

				container = null;
			}

			super.delete();
		}
		catch (Exception e)
		{
		}
	}
}
