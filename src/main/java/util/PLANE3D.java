/*
 * Holds a plane as point P, normal N and offset D with N·X + D = 0 on it; distance returns N·X +
 * D, a signed distance when N is unit length.
 */
package util;

public class PLANE3D
{

	private static boolean firstInit = false;
	public static final PLANE3D tempPlane[] = new PLANE3D[10];
	public static final float EPSILON = 0.0001F;
	public VEC3D P, N;
	public float D;

	public float distance(VEC3D point)
	{
		return N.x * point.x + N.y * point.y + N.z * point.z + D;
	}

	public void calc(VEC3D point, VEC3D normal)
	{
		P.Copy(point);
		N.Copy(normal);
		D = -point.x * normal.x + -point.y * normal.y + -point.z * normal.z;
	}

	public PLANE3D()
	{
		P = new VEC3D();
		N = new VEC3D();
		D = 0.0F;
	}
}
