/*
 * Stores an affine transform as a 4x3 float grid: rows 0 to 2 hold a 3x3 basis whose columns are
 * read and written as the right, up and forward axes, and row 3 holds the translation. Static
 * helpers transform vectors and multiply or invert matrices. They build each answer in the shared
 * tempMatrix or VEC3D.tempVec[0] before copying it to an optional result. Instance methods get or
 * set single axes, the translation or the whole matrix in place.
 */
package util;

public class MATRIX4x3
{

	/**
	 * Scratch storage reused by MatrixInverse and MatrixMultiply; each call overwrites it, and
	 * when result is null the answer stays here.
	 */
	public static final MATRIX4x3 tempMatrix = new MATRIX4x3();

	public float data[][] = new float[4][3];

	/**
	 * Treats the 3x3 part as a rotation and inverts it by transposing, so the result is a true
	 * inverse only when that part is orthonormal. The new translation is minus the old translation
	 * projected onto the old right, up and forward columns; e.g. translation (1,2,3) with an
	 * identity basis gives (-1,-2,-3).
	 */
	public static final void MatrixInverse(MATRIX4x3 k, MATRIX4x3 result)
	{
		tempMatrix.data[0][0] = k.data[0][0];
		tempMatrix.data[0][1] = k.data[1][0];
		tempMatrix.data[0][2] = k.data[2][0];
		tempMatrix.data[1][0] = k.data[0][1];
		tempMatrix.data[1][1] = k.data[1][1];
		tempMatrix.data[1][2] = k.data[2][1];
		tempMatrix.data[2][0] = k.data[0][2];
		tempMatrix.data[2][1] = k.data[1][2];
		tempMatrix.data[2][2] = k.data[2][2];
		tempMatrix.data[3][0] = -(k.data[3][0] * k.data[0][0] + k.data[3][1]
				* k.data[1][0] + k.data[3][2] * k.data[2][0]);
		tempMatrix.data[3][1] = -(k.data[3][0] * k.data[0][1] + k.data[3][1]
				* k.data[1][1] + k.data[3][2] * k.data[2][1]);
		tempMatrix.data[3][2] = -(k.data[3][0] * k.data[0][2] + k.data[3][1]
				* k.data[1][2] + k.data[3][2] * k.data[2][2]);

		// All twelve cells are finished in tempMatrix before result is written, so result may be k
		// itself.
		if (result != null)
		{
			System.arraycopy(tempMatrix.data[0], 0, result.data[0], 0, 3);
			System.arraycopy(tempMatrix.data[1], 0, result.data[1], 0, 3);
			System.arraycopy(tempMatrix.data[2], 0, result.data[2], 0, 3);
			System.arraycopy(tempMatrix.data[3], 0, result.data[3], 0, 3);
		}
	}

	public MATRIX4x3()
	{
	}

	public MATRIX4x3(MATRIX4x3 s)
	{
		System.arraycopy(s.data[0], 0, data[0], 0, 3);
		System.arraycopy(s.data[1], 0, data[1], 0, 3);
		System.arraycopy(s.data[2], 0, data[2], 0, 3);
		System.arraycopy(s.data[3], 0, data[3], 0, 3);
	}

	/**
	 * Applies only the 3x3 part, so translation is ignored; the output is right*q.x + up*q.y +
	 * forward*q.z, because each row dots q against one component of every axis column.
	 */
	public static final void Transform3x3(MATRIX4x3 k, VEC3D q, VEC3D result)
	{
		VEC3D temp = VEC3D.tempVec[0];
		temp.x = k.data[0][0] * q.x + k.data[0][1] * q.y + k.data[0][2] * q.z;
		temp.y = k.data[1][0] * q.x + k.data[1][1] * q.y + k.data[1][2] * q.z;
		temp.z = k.data[2][0] * q.x + k.data[2][1] * q.y + k.data[2][2] * q.z;

		if (result != null)
			result.Copy(temp);
	}

	public static final MATRIX4x3 MakeIdentity()
	{
		MATRIX4x3 temp = new MATRIX4x3();
		temp.data[0][0] = 1.0F;
		temp.data[0][1] = 0.0F;
		temp.data[0][2] = 0.0F;
		temp.data[1][0] = 0.0F;
		temp.data[1][1] = 1.0F;
		temp.data[1][2] = 0.0F;
		temp.data[2][0] = 0.0F;
		temp.data[2][1] = 0.0F;
		temp.data[2][2] = 1.0F;
		temp.data[3][0] = temp.data[3][1] = temp.data[3][2] = 0.0F;
		return temp;
	}

	public static final void MakeIdentity(MATRIX4x3 target)
	{
		target.data[0][0] = 1.0F;
		target.data[0][1] = 0.0F;
		target.data[0][2] = 0.0F;
		target.data[1][0] = 0.0F;
		target.data[1][1] = 1.0F;
		target.data[1][2] = 0.0F;
		target.data[2][0] = 0.0F;
		target.data[2][1] = 0.0F;
		target.data[2][2] = 1.0F;
		target.data[3][0] = target.data[3][1] = target.data[3][2] = 0.0F;
	}

	/**
	 * Writes only the four cells of the X-Z block and every other cell keeps its old value, so
	 * start from an identity for a pure Y rotation. For 90 degrees the cells become about 0, 1,
	 * -1, 0.
	 */
	public final void MakeYRotation(float degs)
	{
		float rads = (degs * 3.1415927F) / 180F;
		data[0][0] = (float) Math.cos(rads);
		data[0][2] = (float) Math.sin(rads);
		// The lower off-diagonal cell gets -sin, so the result is a rotation about Y.
		data[2][0] = -data[0][2];
		data[2][2] = data[0][0];
	}

	public final void GetUp(VEC3D out)
	{
		out.x = data[0][1];
		out.y = data[1][1];
		out.z = data[2][1];
	}

	public final void SetTranslation(VEC3D out)
	{
		data[3][0] = out.x;
		data[3][1] = out.y;
		data[3][2] = out.z;
	}

	public final void GetForward(VEC3D out)
	{
		out.x = data[0][2];
		out.y = data[1][2];
		out.z = data[2][2];
	}

	public final void SetUp(VEC3D from)
	{
		data[0][1] = from.x;
		data[1][1] = from.y;
		data[2][1] = from.z;
	}

	/**
	 * Rescales the right, up and forward columns to unit length one at a time through tempVec[0],
	 * then passes each through MATH.Clamp with bounds -1 and 1. The axes are not made
	 * perpendicular to one another.
	 */
	public final void Normalize()
	{
		VEC3D temp = VEC3D.tempVec[0];
		GetUp(temp);
		temp.Normalize();
		MATH.Clamp(temp, -1F, 1.0F);
		SetUp(temp);
		GetRight(temp);
		temp.Normalize();
		MATH.Clamp(temp, -1F, 1.0F);
		SetRight(temp);
		GetForward(temp);
		temp.Normalize();
		MATH.Clamp(temp, -1F, 1.0F);
		SetForward(temp);
	}

	public final void GetRight(VEC3D out)
	{
		out.x = data[0][0];
		out.y = data[1][0];
		out.z = data[2][0];
	}

	public final void SetForward(VEC3D from)
	{
		data[0][2] = from.x;
		data[1][2] = from.y;
		data[2][2] = from.z;
	}

	public final void SetRight(VEC3D from)
	{
		data[0][0] = from.x;
		data[1][0] = from.y;
		data[2][0] = from.z;
	}

	public final void Copy(MATRIX4x3 from)
	{
		System.arraycopy(from.data[0], 0, data[0], 0, 3);
		System.arraycopy(from.data[1], 0, data[1], 0, 3);
		System.arraycopy(from.data[2], 0, data[2], 0, 3);
		System.arraycopy(from.data[3], 0, data[3], 0, 3);
	}

	/**
	 * Like Transform3x3 but adds row 3, so the point is rotated and then moved; e.g. an identity
	 * basis with translation (1,0,0) maps (2,3,4) to (3,3,4).
	 */
	public static final void Transform4x3(MATRIX4x3 k, VEC3D q, VEC3D out)
	{
		VEC3D temp = VEC3D.tempVec[0];
		temp.x = k.data[0][0] * q.x + k.data[0][1] * q.y + k.data[0][2] * q.z
				+ k.data[3][0];
		temp.y = k.data[1][0] * q.x + k.data[1][1] * q.y + k.data[1][2] * q.z
				+ k.data[3][1];
		temp.z = k.data[2][0] * q.x + k.data[2][1] * q.y + k.data[2][2] * q.z
				+ k.data[3][2];

		if (out != null)
			out.Copy(temp);
	}

	/**
	 * The 3x3 part is the plain product of k and o, and the new translation is k's translation row
	 * times o's 3x3 part plus o's translation. The whole product is built in tempMatrix first, so
	 * result may be k or o.
	 */
	public static final void MatrixMultiply(MATRIX4x3 k, MATRIX4x3 o,
			MATRIX4x3 result)
	{
		tempMatrix.data[0][0] = k.data[0][0] * o.data[0][0] + k.data[0][1]
				* o.data[1][0] + k.data[0][2] * o.data[2][0];
		tempMatrix.data[0][1] = k.data[0][0] * o.data[0][1] + k.data[0][1]
				* o.data[1][1] + k.data[0][2] * o.data[2][1];
		tempMatrix.data[0][2] = k.data[0][0] * o.data[0][2] + k.data[0][1]
				* o.data[1][2] + k.data[0][2] * o.data[2][2];
		tempMatrix.data[1][0] = k.data[1][0] * o.data[0][0] + k.data[1][1]
				* o.data[1][0] + k.data[1][2] * o.data[2][0];
		tempMatrix.data[1][1] = k.data[1][0] * o.data[0][1] + k.data[1][1]
				* o.data[1][1] + k.data[1][2] * o.data[2][1];
		tempMatrix.data[1][2] = k.data[1][0] * o.data[0][2] + k.data[1][1]
				* o.data[1][2] + k.data[1][2] * o.data[2][2];
		tempMatrix.data[2][0] = k.data[2][0] * o.data[0][0] + k.data[2][1]
				* o.data[1][0] + k.data[2][2] * o.data[2][0];
		tempMatrix.data[2][1] = k.data[2][0] * o.data[0][1] + k.data[2][1]
				* o.data[1][1] + k.data[2][2] * o.data[2][1];
		tempMatrix.data[2][2] = k.data[2][0] * o.data[0][2] + k.data[2][1]
				* o.data[1][2] + k.data[2][2] * o.data[2][2];
		tempMatrix.data[3][0] = k.data[3][0] * o.data[0][0] + k.data[3][1]
				* o.data[1][0] + k.data[3][2] * o.data[2][0] + o.data[3][0];
		tempMatrix.data[3][1] = k.data[3][0] * o.data[0][1] + k.data[3][1]
				* o.data[1][1] + k.data[3][2] * o.data[2][1] + o.data[3][1];
		tempMatrix.data[3][2] = k.data[3][0] * o.data[0][2] + k.data[3][1]
				* o.data[1][2] + k.data[3][2] * o.data[2][2] + o.data[3][2];
		if (result != null)
		{
			System.arraycopy(tempMatrix.data[0], 0, result.data[0], 0, 3);
			System.arraycopy(tempMatrix.data[1], 0, result.data[1], 0, 3);
			System.arraycopy(tempMatrix.data[2], 0, result.data[2], 0, 3);
			System.arraycopy(tempMatrix.data[3], 0, result.data[3], 0, 3);
		}
	}
}
