/*
 * Small pooled sparks thrown from a point. spawn takes a spark from parent.common.s_fx_Sparks, or
 * builds one while fewer than iMaxSparks exist; init sets its position, velocity and random
 * lifetime, and it joins parent.gameEffectsList. Each update applies gravity, moves the spark and
 * ends it on timeout or terrain contact; destruct returns it to its pool.
 */
package dark;

import util.ArrayList;
import util.XYZ_Vector;

import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTObject;

public class fx_Spark extends object
{
	private ArrayList parentStack;

	/**
	 * Counts sparks built and not yet deleted, including those waiting in the pool, so iMaxSparks
	 * caps how many exist at once.
	 */
	static int		iSparkCounter	= 0;

	//-------------------------------------------------------------------------------------------------
	public static void spawn(XYZ_Vector origin)
	{
		// Random velocity: x and z in -20..20 and y in -20..30, biased upward; init raises slow
		// sparks to speed 50.
		spawn(origin, ((float) Math.random() * 40 - 20), ((float) Math.random() * 50 - 20),
				((float) Math.random() * 40 - 20));
	}

	//-------------------------------------------------------------------------------------------------
	public static void spawn(XYZ_Vector origin, XYZ_Vector velocity)
	{
		spawn(origin, velocity.x, velocity.y, velocity.z);
	}

	//-------------------------------------------------------------------------------------------------
	public static void spawn(XYZ_Vector origin, float vx, float vy, float vz)
	{
		fx_Spark spark = null;
		try
			{
			if (!parent.common.s_fx_Sparks.isEmpty())
				spark = (fx_Spark) parent.common.s_fx_Sparks.pop();
			else if (iSparkCounter < iMaxSparks)
				spark = new fx_Spark(parent.common.s_fx_Sparks);

			// The pool is empty and the cap is reached, so no spark is spawned.
			if (spark == null)
				return;

			spark.init(origin, vx, vy, vz);
			parent.gameEffectsList.add(spark);

			spark = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	//------------------------------------
	// pass null for a non pooled item
	//----------------------------------------------------
	public fx_Spark(ArrayList parentStacked)
	{
		name = "spark";
		iSparkCounter++;
		this.parentStack = parentStacked;
		if (container == null)
			container = parent.Wt.createGroup();
		container.setName("Spark objGroup");
		container.attach(parent.common.m_spark);
	}

	//	 ----------------------------------------------------
	public void update()
	{
		timeToLive -= timingTick;
		if (timeToLive < 0)
		{
			killme = true;
			return;
		}
		MathMethods.AddScaled(velVector, gravityAccel, 25 * timingTick, velVector); // add gradient to velocity vector.
		MathMethods.AddScaled(position, velVector, timingTick, position);			// add velocity, bringing new position with it.

		// Going below terrain marks the spark dead but still lets this update place it.
		if (amap.GetHeight(position.x, position.z) > position.y)
			killme = true;
		// Off-screen sparks keep moving in position only; their container stays where it was until
		// they are on screen again.
		if (parent.Camera.isOnScreen(position))
		{
			container.setAbsoluteOrientationVector(velVector.x, velVector.y, velVector.z, velVector.z, velVector.y, 0 - velVector.x);
			container.setAbsolutePosition(position.x, position.y, position.z);
		}

	}

	//	----------------------------------------------------
	public void destruct()
	{
		try
		{
			if (parentStack != null)
			{
				parentStack.push(this);
				parent.gGlobalNonColl.removeObject(container);
			}
			else
			{
				container.detach();
				super.destruct();
				deleteMe = true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	//	 ----------------------------------------------------
	private void init(XYZ_Vector origin, float vx, float vy, float vz)
	{
		isdead = false;
		killme = false;

		parent.gGlobalNonColl.addObject(container);
		position.setTo(origin);
		velVector.setTo(vx, vy, vz);
		// Speeds under 50 (squared 2500) are rescaled to exactly 50 in the same direction; for
		// example, (10,0,0) becomes (50,0,0).
		if (velVector.LengthSquared() < 2500)
		{
			velVector.Normalize();
			MathMethods.ScaleVector(velVector, 50, velVector);
		}
		container.setAbsolutePosition(origin.x, origin.y, origin.z);
		// Points the spark along its initial velocity, with (vz, vy, -vx) as the second vector.
		container.setAbsoluteOrientationVector(vx, vy, vz, vz, vy, 0 - vx);

		// The lifetime is 0.5 to 1.5 times statics.fSparkLife.
		timeToLive = statics.fSparkLife * ((float)Math.random() + .5f);
	}

	// ----------------------------------------------------
	public void delete()
	{
		// Keeps the counter matching the existing sparks, so new ones can be built under the cap
		// again.
		parentStack = null;
		iSparkCounter--;
		super.delete();
	}
}
