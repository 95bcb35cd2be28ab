package dark;

import util.XYZ_Vector;

/**
 * A set of static math-related methods.
 */
public class MathMethods
{
	/**
	 * Calculates the distance in the X-Y plane between two points.
	 *
	 * @param x1 X coordinate of the origin.
	 * @param y1 Y coordinate of the origin.
	 * @param x2 X coordinate of the target.
	 * @param y2 Y coordinate of the target.
	 * @return Distance between the points in the X-Y plane.
	 */
	public static final float distanceXY(float x1, float y1, float x2, float y2) {
		return (float)Math.sqrt((x1-x2) * (x1-x2) + (y1-y2) * (y1-y2));
	}
	
	/**
	 * Calculates the distance in the X-Y plane between two points.
	 *
	 * @param v1 The origin vector.
	 * @param v2 The target vector.
	 * @return Distance between the points in the X-Y plane.
	 */
	public static final float distanceXY(XYZ_Vector v1, XYZ_Vector v2) {
		return distanceXY(v1.x, v1.y, v2.x, v2.y);
	}
	
	/**
	 * Only x and z are used. For example, (1,5,2) and (4,9,6) give 9+16=25, and y is ignored.
	 */
	public static final float SquaredDistanceBetweenXZ(XYZ_Vector v1,XYZ_Vector v2)
	{
		return (v1.x -v2.x)*(v1.x -v2.x)+(v1.z -v2.z)*(v1.z -v2.z);
	}
	
	/**
	 * Calculates the distance between two points.
	 *
	 * @param v1 The origin vector.
	 * @param v2 The target vector.
	 * @return Distance between the points.
	 */
	public static final float distance3D(XYZ_Vector v1, XYZ_Vector v2) {
		return distance3D(v1.x, v1.y, v1.z, v2.x, v2.y, v2.z);
	}
	
	/**
	 * Calculates the distance between two points.
	 *
	 * @param x1 X coordinate of the origin.
	 * @param y1 Y coordinate of the origin.
	 * @param z1 Z coordinate of the origin.
	 * @param x2 X coordinate of the target.
	 * @param y2 Y coordinate of the target.
	 * @param z2 Z coordinate of the target.
	 * @return Distance between the points.
	 */
	public static final float distance3D(float x1, float y1, float z1, float x2, float y2, float z2){
		return (float)Math.sqrt((x1-x2) * (x1-x2) + (y1-y2) * (y1-y2) + (z1-z2) * (z1-z2));
	}
	
	/**
	 * out may be the same object as in1 or in2, because each component is read before it is
	 * written.
	 */
	static final void AddScaled( XYZ_Vector in1,XYZ_Vector in2,float scale,XYZ_Vector out )
	{
		out.x = in1.x+in2.x*scale;
		out.y = in1.y+in2.y*scale;
		out.z = in1.z+in2.z*scale;
	}
	
	/**
	 * Math.random() is in [0,1), so each result lies in (min,max]: it can equal max but never min.
	 * For example, random 0.25 with min 0 and max 8 gives 6.
	 */
	static final void RandomizeBetween( XYZ_Vector min,XYZ_Vector max,XYZ_Vector out )
	{
		out.x = (float)Math.random()  *(min.x-max.x)+max.x;
		out.y = (float)Math.random()  *(min.y-max.y)+max.y;
		out.z = (float)Math.random()  *(min.z-max.z)+max.z;
	}
	
	public static final float radiansToDegrees(float radians) {
		// This is the number of degrees in one radian, 180/PI.
		return radians * 57.29578f;
	}
	
	/**
	 * This is a linear step from in1 toward in2: scale 0 gives in1 and scale 1 gives in2. For
	 * example, x from 2 to 10 at 0.5 gives 6.
	 */
	static final void AddScaledDifference( XYZ_Vector in1,XYZ_Vector in2,float scale,XYZ_Vector out )
	{
		out.x = in1.x+(in2.x-in1.x)*scale;
		out.y = in1.y+(in2.y-in1.y)*scale;
		out.z = in1.z+(in2.z-in1.z)*scale;
	}
	
	/**
	 * This is a shared static scratch value, so calls from more than one thread at once would
	 * clobber each other.
	 */
	private static float Reflect;
	
	/**
	 * normal should have unit length. velocityDecay 2 gives a mirror reflection and 1 removes only
	 * the normal part. For example, vel (0,-3,0) with normal (0,1,0) and decay 2 gives (0,3,0).
	 */
	static final void ReflectVelocity( XYZ_Vector vel, XYZ_Vector normal, XYZ_Vector out, float velocityDecay)
	{
		Reflect  = vel.x*normal.x + vel.y*normal.y + vel.z*normal.z;
		Reflect*=velocityDecay;
		out.x = vel.x - normal.x*Reflect;
		out.y = vel.y - normal.y*Reflect;
		out.z = vel.z - normal.z*Reflect;
	}
	
	static final void VectorSum( XYZ_Vector in1,XYZ_Vector in2,XYZ_Vector out )
	{
		out.x = in1.x+in2.x;
		out.y = in1.y+in2.y;
		out.z = in1.z+in2.z;
	}
	
	// Squared length of a vector.
	static final float VectorSquaredLength( XYZ_Vector in )
	{
		return in.x*in.x + in.y*in.y + in.z*in.z;
	}
	
	
	static final float VectorLength( XYZ_Vector in )
	{
		return (float)Math.sqrt(MathMethods.VectorSquaredLength(in));
	}
	
	// Scales a vector.
	static final void ScaleVector( XYZ_Vector in,float scale,XYZ_Vector out )
	{
		out.x = in.x*scale;
		out.y = in.y*scale;
		out.z = in.z*scale;
	}
	
	
	// Clamps a floating point number within a range
	static final float Clamp( float toClamp, float min, float max )
	{
		// If min is greater than max, min is returned for small values and max for large ones.
		if ( toClamp < min ) return min;
		if ( toClamp > max ) return max;
		return toClamp;
	}
	// Clamps an int within a range
	static final int Clamp( int toClamp, int min, int max )
	{
		if ( toClamp < min ) return min;
		if ( toClamp > max ) return max;
		return toClamp;
	}
	
	// Dot product of two 3D position vectors.
	static final float DotProduct( XYZ_Vector vec1, XYZ_Vector vec2 )
	{
		return (vec1.x * vec2.x) +
				(vec1.y * vec2.y) +
				(vec1.z * vec2.z);
	}
	
	/**
	 * out must not be the same object as vec1 or vec2, because out.x is written before it is read
	 * for out.y.
	 */
	static final void CrossProduct( XYZ_Vector vec1, XYZ_Vector vec2, XYZ_Vector out )
	{
		out.x = (vec1.y * vec2.z) - (vec1.z * vec2.y);
		out.y = (vec1.z * vec2.x) - (vec1.x * vec2.z);
		out.z = (vec1.x * vec2.y) - (vec1.y * vec2.x);
	}
	
	// Simple vector-vector subtraction.
	static final void VectorDifference( XYZ_Vector vec1, XYZ_Vector vec2, XYZ_Vector out )
	{
		out.x = vec1.x - vec2.x;
		out.y = vec1.y - vec2.y;
		out.z = vec1.z - vec2.z;
	}
	
	static final float VectorSquaredDistance( XYZ_Vector vec1, XYZ_Vector vec2 )
	{
		return (vec1.x - vec2.x) * (vec1.x - vec2.x)
				+
				 (vec1.y - vec2.y) * (vec1.y - vec2.y)
				+
				 (vec1.z - vec2.z) * (vec1.z - vec2.z);
	}
	
	public static final float degreesToRadians(float degrees) {
		// The division is done in float before widening to double. For example, 90 gives about
		// 1.5708.
		return (float)(Math.PI * (degrees / 180f));
	}
}
