// Stand-in for the 3D web driver's scene node: position (relative to the owner), orientation
// (a direction and an up vector), collision box and mask, and a box-only collision test.
// Nothing is drawn: scales, visibility, look-at and constant rotation are only stored.
package wildtangent.webdriver;

import java.util.List;

public class WTContainer extends WTObject
{
	private float px, py, pz;
	private float[] dir = { 0, 0, 1 }, up = { 0, 1, 0 };
	private float[] scale = { 1, 1, 1 };
	private float[] constantRotation = { 0, 0, 0, 0 };
	private boolean visible = true;
	private WTContainer lookAt;
	private float[] box;	// minX, maxX, minY, maxY, minZ, maxZ, relative to the absolute position
	private WTModel model;	// the attached model
	private int collisionMask;

	WTContainer(int type)
	{
		super(type);
	}

	// ---- hierarchy -------------------------------------------------------------------------

	// Models are not children and no geometry is kept. detach() takes the attached model off again
	// (the game detaches before it attaches another model, and removes nodes with removeObject).
	public void attach(WTModel model)
	{
		this.model = model;
	}

	public void detach()
	{
		model = null;
	}


	// ---- position --------------------------------------------------------------------------

	public void setPosition(float x, float y, float z)
	{
		px = x;
		py = y;
		pz = z;
	}

	public WTVector3D getPosition()
	{
		return new WTVector3D(px, py, pz);
	}

	public WTVector3D getAbsolutePosition()
	{
		float[] a = absolute();
		return new WTVector3D(a[0], a[1], a[2]);
	}

	public void setAbsolutePosition(float x, float y, float z)
	{
		float[] o = (owner instanceof WTContainer) ? ((WTContainer)owner).absolute() : new float[3];
		setPosition(x - o[0], y - o[1], z - o[2]);
	}

	float[] absolute()
	{
		float[] a = { px, py, pz };
		for (WTObject o = owner; o instanceof WTContainer; o = o.owner)
		{
			WTContainer c = (WTContainer)o;
			a[0] += c.px;
			a[1] += c.py;
			a[2] += c.pz;
		}
		return a;
	}

	// ---- orientation -----------------------------------------------------------------------

	public void setOrientation(float ax, float ay, float az, float degrees)
	{
		dir = rotate(new float[] { 0, 0, 1 }, ax, ay, az, degrees);
		up = rotate(new float[] { 0, 1, 0 }, ax, ay, az, degrees);
	}

	public void setAbsoluteOrientation(float ax, float ay, float az, float degrees)
	{
		setOrientation(ax, ay, az, degrees);
	}

	public void setRotation(float ax, float ay, float az, float degrees)
	{
		dir = rotate(dir, ax, ay, az, degrees);
		up = rotate(up, ax, ay, az, degrees);
	}

	public void setOrientationVector(float dx, float dy, float dz, float ux, float uy, float uz)
	{
		dir = normalize(new float[] { dx, dy, dz });
		up = normalize(new float[] { ux, uy, uz });
	}

	public void setAbsoluteOrientationVector(float dx, float dy, float dz, float ux, float uy, float uz)
	{
		setOrientationVector(dx, dy, dz, ux, uy, uz);
	}

	public WTVector3D getAbsoluteOrientationVector()
	{
		return new WTVector3D(dir[0], dir[1], dir[2]);
	}

	public WTVector3D getAbsoluteOrientationUp()
	{
		return new WTVector3D(up[0], up[1], up[2]);
	}

	public void setConstantRotation(float ax, float ay, float az, float degreesPerSecond)
	{
		constantRotation = new float[] { ax, ay, az, degreesPerSecond };
	}

	public void setLookAt(WTContainer target)
	{
		lookAt = target;
	}

	public void unsetLookAt()
	{
		lookAt = null;
	}

	// ---- scale and visibility --------------------------------------------------------------

	public void setAbsoluteScale(float s)
	{
		setAbsoluteScale(s, s, s);
	}

	public void setAbsoluteScale(float sx, float sy, float sz)
	{
		scale = new float[] { sx, sy, sz };
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	// ---- collision -------------------------------------------------------------------------

	public void setCollisionBox(float minX, float maxX, float minY, float maxY, float minZ, float maxZ)
	{
		box = new float[] { minX, maxX, minY, maxY, minZ, maxZ };
	}

	// No geometry is kept: the box encloses the attached sphere, or is a fixed placeholder.
	public void makeCollisionBox(int mode)
	{
		float r = (model == null) ? 1 : model.radius;
		box = new float[] { -r, r, -r, r, -r, r };
	}

	public void setCollisionMask(int mask)
	{
		collisionMask = mask;
	}

	// Tests the straight move from the absolute position to (x,y,z) against the boxes of the other
	// containers of the same stage whose mask shares a bit with mask; the nearest hit, or null. A
	// box the move starts inside is not hit (the move leaves it).
	public WTCollisionInfo checkCollision(float x, float y, float z, boolean slide, int mask)
	{
		WTObject root = this;
		while (root.owner != null)
			root = root.owner;
		if (!(root instanceof WTStage))
			return null;
		float[] p = absolute();
		float[] d = { x - p[0], y - p[1], z - p[2] };
		float[] bestT = { Float.MAX_VALUE };
		return nearest(root.children, p, d, mask, null, bestT);
	}

	private WTCollisionInfo nearest(List<WTContainer> nodes, float[] p, float[] d, int mask, WTCollisionInfo best, float[] bestT)
	{
		for (WTContainer c : nodes)
		{
			if (c == this)
				continue;
			if (c.box != null && (c.collisionMask & mask) != 0)
			{
				float[] a = c.absolute();
				float tEnter = 0, tExit = 1;
				int axis = -1;
				boolean miss = false, inside = true;
				for (int i = 0; i < 3 && !miss; i++)
				{
					float lo = a[i] + c.box[2 * i], hi = a[i] + c.box[2 * i + 1];
					inside &= p[i] > lo && p[i] < hi;
					if (d[i] == 0)
					{
						miss = p[i] < lo || p[i] > hi;
						continue;
					}
					float t1 = (lo - p[i]) / d[i], t2 = (hi - p[i]) / d[i];
					if (t1 > t2)
					{
						float t = t1;
						t1 = t2;
						t2 = t;
					}
					if (t1 > tEnter)
					{
						tEnter = t1;
						axis = i;
					}
					if (t2 < tExit)
						tExit = t2;
					miss = tEnter > tExit;
				}
				if (!miss && !inside && tEnter < bestT[0])
				{
					float[] n = new float[3];
					if (axis >= 0)
						n[axis] = d[axis] > 0 ? -1 : 1;
					else if (d[0] == 0 && d[1] == 0 && d[2] == 0)
						n[1] = 1;
					else
						n = normalize(new float[] { -d[0], -d[1], -d[2] });
					bestT[0] = tEnter;
					best = new WTCollisionInfo(c,
						new WTVector3D(p[0] + d[0] * tEnter, p[1] + d[1] * tEnter, p[2] + d[2] * tEnter),
						new WTVector3D(n[0], n[1], n[2]));
				}
			}
			if (c instanceof WTGroup)
				best = nearest(c.children, p, d, mask, best, bestT);
		}
		return best;
	}

	// ---- vector helpers --------------------------------------------------------------------

	float[] orientationDir()
	{
		return dir;
	}

	float[] orientationUp()
	{
		return up;
	}

	static float[] normalize(float[] v)
	{
		double l = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
		if (l == 0)
			return v;
		return new float[] { (float)(v[0] / l), (float)(v[1] / l), (float)(v[2] / l) };
	}

	static float[] cross(float[] a, float[] b)
	{
		return new float[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
	}

	// Rodrigues' rotation of v about the axis (ax,ay,az); a zero axis leaves v unchanged.
	static float[] rotate(float[] v, float ax, float ay, float az, float degrees)
	{
		float[] k = normalize(new float[] { ax, ay, az });
		if (k[0] == 0 && k[1] == 0 && k[2] == 0)
			return v.clone();
		double r = Math.toRadians(degrees), c = Math.cos(r), s = Math.sin(r);
		float[] kv = cross(k, v);
		double kd = (k[0] * v[0] + k[1] * v[1] + k[2] * v[2]) * (1 - c);
		float[] out = new float[3];
		for (int i = 0; i < 3; i++)
			out[i] = (float)(v[i] * c + kv[i] * s + k[i] * kd);
		return out;
	}
}
