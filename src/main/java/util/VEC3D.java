/*
 * A mutable 3D float vector with length, distance, normalization and point-to-line helpers; its
 * comparisons and zero tests use a per-component tolerance of EPSILON. The shared tempVec scratch
 * array is filled by the first constructor call and is overwritten by the ray methods and by
 * MATRIX4x3 helpers.
 */
package util;

import wildtangent.webdriver.WTVector3D;

public final class VEC3D
{

	private static boolean firstInit = false;
	public static final VEC3D tempVec[] = new VEC3D[10];
	public static final float EPSILON = 0.0001F;
	public float x;
	public float y;
	public float z;

	/**
	 * Projects this point onto the line o + t*dir with t = (this·dir - o·dir)/(dir·dir); e.g. o at
	 * the origin, dir (2,0,0) and this (3,1,0) give t = 1.5, closest point (3,0,0), distance 1. t
	 * is not clamped, so points behind o are measured to the line's extension, and a zero dir
	 * makes the division undefined.
	 */
	public final float distanceFromRay(VEC3D o, VEC3D dir)
	{
		float t = (MATH.DotProduct(this, dir) - MATH.DotProduct(o, dir))
				/ MATH.DotProduct(dir, dir);
		tempVec[0].Copy(o);
		MATH.AddScaled(tempVec[0], dir, t, tempVec[0]);
		return distanceTo(tempVec[0]);
	}

	public static final VEC3D ReadVec(WTVector3D v)
	{
		return new VEC3D(v.getX(), v.getY(), v.getZ());
	}

	public final float distanceTo(VEC3D ent)
	{
		return (float) Math.sqrt((ent.x - x) * (ent.x - x) + (ent.y - y)
				* (ent.y - y) + (ent.z - z) * (ent.z - z));
	}

	public final String toString()
	{
		return (new StringBuffer()).append("(").append(x).append("x,").append(
				y).append("y,").append(z).append("z)").toString();
	}

	public VEC3D()
	{
		// the first instance fills the shared scratch vectors
		if (!firstInit)
		{
			// Set before the loop so the nested new VEC3D() calls skip this block instead of
			// recursing.
			firstInit = true;
			for (int i = tempVec.length - 1; i > -1; i--)
				tempVec[i] = new VEC3D();
		}
	}

	public VEC3D(float a, float b, float c)
	{
		this();
		x = a;
		y = b;
		z = c;
	}

	public final void Set(float a, float b, float c)
	{
		x = a;
		y = b;
		z = c;
	}

	public final void Set(float s[])
	{
		x = s[0];
		y = s[1];
		z = s[2];
	}

	public final float LengthSquared()
	{
		return x * x + y * y + z * z;
	}

	public final float distanceToSquared(VEC3D other)
	{
		return (other.x - x) * (other.x - x) + (other.z - z) * (other.z - z)
				+ (other.y - y) * (other.y - y);
	}

	public final void Copy(VEC3D P)
	{
		x = P.x;
		y = P.y;
		z = P.z;
	}

	public final void Copy(WTVector3D P)
	{
		x = P.getX();
		y = P.getY();
		z = P.getZ();
	}

	public final void squeeze()
	{
		if (Math.abs(x) < EPSILON)
			x = 0.0F;
		if (Math.abs(y) < EPSILON)
			y = 0.0F;
		if (Math.abs(z) < EPSILON)
			z = 0.0F;
	}

	public final void Reset()
	{
		z = 0.0F;
		y = 0.0F;
		x = 0.0F;
	}

	/**
	 * Takes a VEC3D parameter, so it overloads rather than overrides Object.equals.
	 */
	public final boolean equals(VEC3D P)
	{
		if (Math.abs(x - P.x) < EPSILON && Math.abs(y - P.y) < EPSILON && Math.abs(z - P.z) < EPSILON)
			return true;
		else
			return false;
	}

	public final float Length()
	{
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * Zero-length vectors are left unchanged; after scaling, components smaller than EPSILON in
	 * magnitude are snapped to 0.
	 */
	public final void Normalize()
	{
		float len = Length();
		if (len != 0.0)
		{
			float ool = 1.0F / len;
			x *= ool;
			y *= ool;
			z *= ool;
		}
		if (Math.abs(x) < EPSILON)
			x = 0.0F;
		if (Math.abs(y) < EPSILON)
			y = 0.0F;
		if (Math.abs(z) < EPSILON)
			z = 0.0F;
	}

	/**
	 * Scales to length d instead of 1, with no snapping; e.g. (3,4,0) with d = 10 becomes (6,8,0).
	 */
	public final void Normalize(float d)
	{
		float len = Length();
		if (len != 0.0F)
		{
			float factor = d / len;
			x *= factor;
			y *= factor;
			z *= factor;
		}
	}

	public final float distanceFromRaySquared(VEC3D org, VEC3D dir)
	{
		float t = (MATH.DotProduct(this, dir) - MATH.DotProduct(org, dir))
				/ MATH.DotProduct(dir, dir);
		tempVec[0].Copy(org);

		MATH.AddScaled(tempVec[0], dir, t, tempVec[0]);

		return distanceToSquared(tempVec[0]);
	}

	public final boolean isZero()
	{
		if (Math.abs(x) < EPSILON && Math.abs(y) < EPSILON && Math.abs(z) < EPSILON)
			return true;
		else
			return false;
	}
}
