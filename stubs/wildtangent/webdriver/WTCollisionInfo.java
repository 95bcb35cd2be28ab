// Stand-in for the 3D web driver's collision result: the hit container, the entry point and the
// unit normal of the entered face.
package wildtangent.webdriver;

public class WTCollisionInfo
{
	private final WTObject hit;
	private final WTVector3D position, normal;

	WTCollisionInfo(WTObject hit, WTVector3D position, WTVector3D normal)
	{
		this.hit = hit;
		this.position = position;
		this.normal = normal;
	}

	public WTObject getHitObject()
	{
		return hit;
	}

	public WTVector3D getNewPosition()
	{
		return position;
	}

	public WTVector3D getImpactNormal()
	{
		return normal;
	}
}
