// Stand-in for the 3D web driver's camera: nothing is rendered. It keeps its drops and its field
// of view, and projects screen points with a pinhole model on the WT's current screen size.
package wildtangent.webdriver;

import java.util.ArrayList;
import java.util.List;

public class WTCamera extends WTContainer
{
	private final WT wt;
	private float fov = 60;
	final List<WTDrop> drops = new ArrayList<WTDrop>();

	WTCamera(WT wt)
	{
		super(86);
		this.wt = wt;
	}

	public void setFieldOfView(float degrees)
	{
		fov = degrees;
	}

	public WTDrop addDrop(WTBitmap bmp, boolean visible)
	{
		WTDrop d = new WTDrop(bmp, this);
		drops.add(d);
		d.setVisible(visible);
		return d;
	}

	public void removeDrop(WTDrop d)
	{
		if (d != null)
			d.detach();
	}

	// The point at distance dist along the ray from the camera through pixel (x,y), y downwards,
	// with the vertical field of view fov.
	public WTVector3D screenPointToWorldPoint(int x, int y, float dist)
	{
		float half = wt.getHeight() / 2f;
		double t = Math.tan(Math.toRadians(fov) / 2);
		float sx = (float)((x - wt.getWidth() / 2f) / half * t);
		float sy = (float)((half - y) / half * t);
		float[] d = normalize(orientationDir());
		float[] r = normalize(cross(orientationUp(), d));
		float[] u = cross(d, r);
		float[] ray = normalize(new float[] { d[0] + r[0] * sx + u[0] * sy, d[1] + r[1] * sx + u[1] * sy, d[2] + r[2] * sx + u[2] * sy });
		float[] p = absolute();
		return new WTVector3D(p[0] + ray[0] * dist, p[1] + ray[1] * dist, p[2] + ray[2] * dist);
	}
}
