/*
 * A mutable 3D float vector that can be filled from coordinates, another vector or a WTVector3D;
 * its equality and zero tests compare exactly, without tolerance.
 */
package util;

import wildtangent.webdriver.WTVector3D;

public class XYZ_Vector
{

	public float x;
	public float y;
	public float z;
	/**
	 * Static scratch values for Normalize, shared by every instance rather than held per vector.
	 */
	private static float OneOverDist;
	private static float Dist;

	public final String printValues()
	{
		return (new StringBuffer()).append("(").append(x).append("x,").append(
				y).append("y,").append(z).append("z)").toString();
	}

	/**
	 * Exact float comparison, so values differing by rounding alone compare unequal.
	 */
	public final boolean isEqualTo(XYZ_Vector other)
	{
		if (x == other.x && y == other.y && z == other.z)
			return true;
		else
			return false;
	}

	public XYZ_Vector()
	{
		//empty
	}

	public XYZ_Vector(float x1, float y1, float z1)
	{
		setTo(x1, y1, z1);
	}

	public XYZ_Vector(XYZ_Vector copyFrom)
	{
		setTo(copyFrom);
	}

	public XYZ_Vector(WTVector3D copyFrom)
	{
		setTo(copyFrom);
	}

	public final float LengthSquared()
	{
		return x * x + y * y + z * z;
	}

	public final void Copy(XYZ_Vector from)
	{
		x = from.x;
		y = from.y;
		z = from.z;
	}

	public final void WTCopy(WTVector3D from)
	{
		x = from.getX();
		y = from.getY();
		z = from.getZ();
	}

	public final void setTo(float x1, float y1, float z1)
	{
		x = x1;
		y = y1;
		z = z1;
	}

	public final void setTo(WTVector3D V)
	{
		x = V.getX();
		y = V.getY();
		z = V.getZ();
	}

	public final void Reset()
	{
		z = 0.0F;
		y = 0.0F;
		x = 0.0F;
	}

	public final void setTo(XYZ_Vector copyFrom)
	{
		x = copyFrom.x;
		y = copyFrom.y;
		z = copyFrom.z;
	}

	public final float Length()
	{
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	public final boolean EqualsZero()
	{
		if (x == 0.0F && y == 0.0F && z == 0.0F)
			return true;
		else
			return false;
	}

	/**
	 * Leaves a zero vector as it is; e.g. (0,3,4) has length 5 and becomes (0,0.6,0.8).
	 */
	public final void Normalize()
	{
		Dist = Length();
		if (Dist != 0.0)
		{
			OneOverDist = 1.0F / Dist;
			x *= OneOverDist;
			y *= OneOverDist;
			z *= OneOverDist;
		}
	}
}
