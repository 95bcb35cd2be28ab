/*
 * Draws a blob shadow that follows the terrain, using a 4x4 patch textured with the shadow bitmap.
 * startShadow adds its group to the scene and sets it active. doShadow snaps the position to the
 * terrain face grid. When the position enters another face, it rebuilds the vertices from terrain
 * heights; on every call it slides the UVs. stopShadow removes the shadow from the scene, and
 * releaseShadow also pools it, or deletes it when it has no pool.
 */
package dark;

import util.ArrayList;
import util.XYZ_Vector;

import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTModel;

public class fx_shadow
{
	private WTGroup		shadowGroup;
	private WTModel		shadowPatch;
	private float		lastez;
	private float		lastex;
	private ArrayList	parentStack;

	private float	ex;
	private float	ez;
	private float	du;
	private float	dv;
	private float	px;
	private float	py;
	private float	pz;
	private int		s;
	private int		t;

	private boolean	bActive;

	public fx_shadow(ArrayList pStack)
	{
		parentStack = pStack;

		shadowPatch = statics.parent.Wt.createPatch(4, 4, 1.0f, 1.0f, 0.0f, 0.0f, false);
		shadowPatch.setName("shadowPatch");
		shadowPatch.setMaterial(255,255,255,0.0f,0,0,0);
		shadowPatch.setTexture(statics.parent.common.b_shadowBitmap);

		shadowGroup = statics.parent.Wt.createGroup();
		shadowGroup.setName("shadowGroup");
		shadowGroup.attach( shadowPatch );
	}

	public void releaseShadow()
	{
		stopShadow();

		if (parentStack != null)
			parentStack.push(this);
		else
			delete();
	}

	void stopShadow()
	{
		if (shadowGroup != null)
		{
			statics.parent.gGlobalNonColl.removeObject( shadowGroup );
		}

		bActive = false;
	}

	void startShadow()
	{
		bActive = true;

		statics.parent.gGlobalNonColl.addObject( shadowGroup );
	}

	public void delete()
	{
		if (shadowGroup != null)
		{
			statics.parent.gGlobalNonColl.removeObject( shadowGroup );
			shadowGroup.detach();
			shadowGroup = null;
			bActive = false;
		}

		shadowPatch.removeTexture();
		shadowPatch = null;
		parentStack = null;
	}

	void doShadow(XYZ_Vector position)
	{
		if (!bActive)
			return;

		// Snaps to the face grid: with faceWidth 10, an x of 27 gives ex 20. The int cast
		// truncates toward zero, so negative coordinates snap upward.
		ex = ((int) (position.x/ statics.faceWidth))*statics.faceWidth;
		ez = ((int) (position.z/ statics.faceWidth))*statics.faceWidth;

		// The UVs shift by the offset inside the face, taken as a fraction of a 3-face span, plus
		// a fixed 0.15. With x 27 and face 10, du = 1 - 7/30 + 0.15, which is about 0.917.
		du = 1 - (position.x-ex)/(3.0f* statics.faceWidth);
		dv = (position.z-ez)/(3.0f* statics.faceWidth);

		du += 0.15f;
		dv -= 0.15f;

		// Moving within one face changes only the UVs; the group keeps the position set at the
		// last face change.
		if ((lastex != ex) || (lastez != ez))
		{
			shadowGroup.setPosition(position.x, 0, position.z);

			lastex = ex;
			lastez = ez;

			for (t=0; t<4; t++)
			{
				// Vertices span x from ex-face to ex+2*face and z from ez+2*face down to ez-face.
				// They are stored relative to the object's position and sit 0.1 above the terrain
				// height.
				px = ex -  statics.faceWidth;
				pz = ez +  statics.faceWidth*(2-t);

				for (s=0; s<4; s++)
				{
					py =  statics.amap.GetHeight(px, pz);

					shadowPatch.setPatchPtPos(s, t, px - position.x, py + 0.1f, pz - position.z);
					px +=  statics.faceWidth;
				}
			}
		}

		shadowPatch.setPatchAreaUV(0, 0, 4, 4, du, dv, 1+du, 1+dv);
	}
}
