/*
 * Keeps a camera group following a target object and easing toward it. It also maintains a
 * forward/up/right basis and a world-to-view matrix, which it uses to project between world points
 * and screen pixels. update() rebuilds the projection constants after SetFOV and moves the group
 * toward target position plus camOffset. It then aims the camera through lookat and rebuilds
 * world_to_view, so worldToScreen, screenToWorld and isOnScreen reflect the last update.
 * setCamOffsets sets a goal offset that update eases toward. addHud builds the Buy Now drop and
 * the compass, which updateAudio recolors from visualizer data while iDISCO is above zero.
 */
package dark;

import util.MATH;
import util.MATRIX4x3;
import util.VEC3D;
import util.XYZ_Vector;

import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTCamera;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTDrop;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTLight;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTVisualizer;

/**
 * The inherited container holds the WTCamera at its origin, so the inherited position is the
 * camera's world position.
 */
public class camControl extends object {
	public WTCamera cam;
	object target;
	boolean newTarget;
	private float rfov;
	private float XRatio;
	private float YRatio;
	/**
	 * Pixels per unit of view-space x or y at view depth 1; set in update from the larger of
	 * XRatio and YRatio.
	 */
	private float cScale;
	/**
	 * Pixel coordinates of the screen center, set together with cScale.
	 */
	private float XCenter;
	private float YCenter;
	private VEC3D lookingPosition;
	private VEC3D sp;
	private VEC3D na;
	private VEC3D nb;
	private VEC3D nc;
	private VEC3D nd;
	private VEC3D nn;
	private VEC3D vl;
	private VEC3D tp;
	private VEC3D fa;
	private VEC3D fb;
	private VEC3D fc;
	private VEC3D fd;
	private VEC3D pNa;
	private VEC3D pNb;
	private VEC3D pNc;
	private VEC3D pNd;
	/**
	 * r, f and u are scratch vectors reused by both screenToWorld overloads.
	 */
	private VEC3D r;
	private VEC3D f;
	private VEC3D u;
	/**
	 * fVec, uVec and rVec form the camera's orthonormal basis, rebuilt by every lookat call.
	 */
	private VEC3D fVec;
	private VEC3D uVec;
	private VEC3D rVec;
	/**
	 * Copy of position taken in update; the screen conversions measure from it.
	 */
	private VEC3D n_Position;
	private VEC3D scratch3D;
	/**
	 * Inverse of local_matrix, rebuilt on every update.
	 */
	public MATRIX4x3 world_to_view;
	public MATRIX4x3 local_matrix;
	public int top;
	public int left;
	public float FOV;
	public float nearClip;
	public float farClip;
	/**
	 * Raised by SetFOV and cleared once update has recomputed the projection constants.
	 */
	private boolean b_updaterect;
	/**
	 * Current offset from the target, eased toward altOffsets while swinging.
	 */
	XYZ_Vector camOffset;
	private XYZ_Vector tVec;
	public hud shipHud;
	private float fMaxDist; //max length of the default camera offset
	XYZ_Vector defaultOffsets;  //keeps track of default cam positions
	/**
	 * Goal offset for the swing; set through setCamOffsets.
	 */
	private XYZ_Vector altOffsets;
	private int iSwingMode; //1=swinging towards altOffsets
	/**
	 * Width of the random shake applied to the container position in update.
	 */
	public float fRumble;
	/**
	 * How far lookat pulls the look point back along the horizontal part of fVec.
	 */
	public float fOffset;
	private WTModel roseMDL; //compass rose model
	private WTModel arrowMDL; //compass needle model
	private WTGroup rose;
	private WTGroup arrow;
	private XYZ_Vector CompassPos;
	private float fCompassResetTimer; //how long to wait until compass reset
	private WTVisualizer music;
	private WTLight[] discolight;
	/**
	 * lx and ly hold the current direction components of each disco light; ldx and ldy hold the
	 * values they drift toward.
	 */
	private float[] lx;
	private float[] ly;
	private float[] ldx;
	private float[] ldy;
	public int iDISCO = 0; //1=activate lights, 2=switching them off
	private static final int DISCOLIGHTS = 2; //number of lights
	private WTBitmap BuyNowBMP;
	private WTDrop BuyNowDRP;
	private String BuyNowSTRING = "Buy Now!";
	private int BuyNowX;
	private int BuyNowY;
	private boolean BuyNowMouseDown;
	/**
	 * Raising newTarget makes the next update snap the camera to target position plus camOffset
	 * and reset camspeed and fOffset.
	 */
	public void setTarget(object obj)
	{
		newTarget = true;
		try
		{
			target = obj;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public camControl(float x, float y, float z, WTCamera c)
	{
		this(new XYZ_Vector(x, y, z), c);
	}
	/**
	 * The camera sits at the origin of its own group, so moving and orienting the group moves the
	 * view; collision is masked off for the group.
	 */
	public camControl(XYZ_Vector offset, WTCamera c)
	{
		fOffset = 15;
		container = statics.parent.Wt.createGroup();
		((WTObject)(container)).setName("Camera Group");
		statics.parent.Stage.addObject(container);
		tVec = new XYZ_Vector();
		camOffset = new XYZ_Vector();
		defaultOffsets = new XYZ_Vector();
		altOffsets = new XYZ_Vector();
		((WTContainer)(container)).setCollisionMask(0);
		collisionCheckMask = 0;
		cam = c;
		container.addObject(cam);
		cam.setPosition(0, 0, 0);
		position.setTo(-20, -20, -20);
		((WTContainer)(container)).setPosition(-20, -20, -20);
		left = 0;
		top = 0;
		lookingPosition = new VEC3D();
		nearClip = 1;
		farClip = 5000;
		na = new VEC3D();
		nb = new VEC3D();
		nc = new VEC3D();
		nd = new VEC3D();
		fa = new VEC3D();
		fb = new VEC3D();
		fc = new VEC3D();
		fd = new VEC3D();
		nn = new VEC3D();
		sp = new VEC3D();
		vl = new VEC3D();
		tp = new VEC3D();
		pNa = new VEC3D();
		pNb = new VEC3D();
		pNc = new VEC3D();
		pNd = new VEC3D();
		r = new VEC3D();
		f = new VEC3D();
		u = new VEC3D();
		fVec = new VEC3D(0, 0, 1);
		uVec = new VEC3D(0, 1, 0);
		rVec = new VEC3D(1, 0, 0);
		n_Position = new VEC3D();
		scratch3D = new VEC3D();
		world_to_view = new MATRIX4x3();
		local_matrix = new MATRIX4x3();
		local_matrix.SetForward(fVec);
		local_matrix.SetUp(uVec);
		local_matrix.SetRight(rVec);
		// SetFOV must come after cam is assigned because it calls cam.setFieldOfView; 28.6479
		// degrees gives rfov = 2*atan(0.5), about 0.927.
		SetFOV(28.6479f);
		// Passing true records the length of (-27, 70, -40), sqrt(7229) or about 85.0, as fMaxDist
		// for later clamping.
		setCamDefaultOffsets(-27, 70, -40, true);
		defaultOffsets.setTo(camOffset);
		target = null;
		newTarget = false;
		CompassPos = new XYZ_Vector();
		music = statics.parent.Wt.createAudioVisualizer("audio", "winamp", 3, 0);
		// Sized to match DISCOLIGHTS.
		lx = new float[2];
		ly = new float[2];
		ldx = new float[2];
		ldy = new float[2];
	}
	/**
	 * Easing rate per time unit for following the target; update resets it to 10 on a new target.
	 */
	float camspeed = 10;
	
	public void lookat(XYZ_Vector pos, XYZ_Vector dest)
	{
		lookat(pos, dest, 0);
	}
	
	/**
	 * Works from the previous fVec when it shifts dest back by offset in x and z. It then points
	 * forward from pos to that shifted point and rebuilds right and up against world up. This
	 * relies on forward not being parallel to world up.
	 */
	public void lookat(XYZ_Vector pos, XYZ_Vector dest, float offset)
	{
		tVec.setTo(dest);
		tVec.x -= fVec.x*offset;
		tVec.z -= fVec.z*offset;
		MathMethods.VectorDifference(tVec, pos, super.scratch1);
		super.scratch1.Normalize();
		fVec.Set(super.scratch1.x, super.scratch1.y, super.scratch1.z);
		uVec.Set(0, 1, 0); //fix orientation
		// right = up x forward, then up = forward x right, then right again from the corrected up,
		// leaving an orthonormal basis.
		MATH.CrossProduct(uVec, fVec, rVec);
		rVec.Normalize();
		MATH.CrossProduct(fVec, rVec, uVec);
		uVec.Normalize();
		MATH.CrossProduct(uVec, fVec, rVec);
		rVec.Normalize();
		((WTContainer)(container)).setOrientationVector(fVec.x, fVec.y, fVec.z, uVec.x, uVec.y, uVec.z);
		if(arrow != null) //keep compass at its screen position
		{
			// Repositions the needle at most once per time unit of timingTick. The depth is 1 +
			// (640/screenX)*0.4, for example 1.32 at a width of 800.
			if(fCompassResetTimer < 0)
			{
				CompassPos.setTo(cam.screenPointToWorldPoint(statics.screenX - 241, statics.screenY - 93, 1 + (640f/statics.screenX)*0.4f));
				((WTContainer)(arrow)).setAbsolutePosition(CompassPos.x, CompassPos.y, CompassPos.z);
				fCompassResetTimer = 1;
			}
			else
			{
				fCompassResetTimer -= statics.timingTick;
			}
			((WTContainer)(arrow)).setAbsoluteOrientationVector(0, 1, 0, 0, 0, 1);
		}
	}
	
	public void rotateCamera(float offset, boolean add)
	{
		if(add && target != null)
		{
			super.scratch1.setTo(defaultOffsets);
			super.scratch1.y = 0;
			// atan2(x, z) gives the current horizontal heading of the offset, for example 180
			// degrees for (0, 70, -40).
			offset += MathMethods.radiansToDegrees((float)Math.atan2(defaultOffsets.x, defaultOffsets.z));
			float dist = super.scratch1.Length();
			setCamDefaultOffsets(trig.sin(offset)*dist, defaultOffsets.y, trig.cos(offset)*dist, false);
		}
	}
	
	public void setCompass(boolean vis)
	{
		if(rose != null)
		{
			((WTContainer)(rose)).setVisible(vis);
		}
		if(arrow != null)
		{
			((WTContainer)(arrow)).setVisible(vis);
		}
	}
	
	public void worldToScreen(VEC3D point, VEC3D result)
	{
		worldToView(point, result);
		// Clamping depth to a small positive value avoids a divide by zero; points at or behind
		// the camera land far from the center.
		float w = Math.max(result.z, 0.00048828125f);
		float a = cScale/w;
		result.x = XCenter + result.x*a;
		// Screen y grows downward, so view y is subtracted. For example, view (1, 0.5, 10) with
		// cScale 400 and center (320, 240) maps to (360, 220).
		result.y = YCenter - result.y*a;
		result.z = 0;
	}
	
	public void worldToScreen(XYZ_Vector point, VEC3D result)
	{
		scratch3D.Set(point.x, point.y, point.z);
		worldToView(scratch3D, result);
		float w = Math.max(result.z, 0.00048828125f);
		float a = cScale/w;
		result.x = XCenter + result.x*a;
		result.y = YCenter - result.y*a;
		result.z = 0;
	}
	
	/**
	 * Builds a ray through pixel (point.x, point.y) as forward*cScale plus right*(x - XCenter)
	 * plus up*(YCenter - y). After normalizing, it steps point.z units along it from n_Position,
	 * measured along the ray rather than as view depth.
	 */
	public void screenToWorld(VEC3D point, VEC3D result)
	{
		float mx = XCenter - point.x;
		float my = YCenter - point.y;
		f.x = fVec.x * cScale;
		f.y = fVec.y * cScale;
		f.z  = fVec.z * cScale;
		r.x = -rVec.x * mx;
		r.y = -rVec.y * mx;
		r.z = -rVec.z * mx;
		u.x = uVec.x * my;
		u.y = uVec.y * my;
		u.z = uVec.z * my;
		f.x += r.x + u.x;
		f.y += r.y + u.y;
		f.z += r.z + u.z;
		f.Normalize();
		result.x = n_Position.x + f.x * point.z;
		result.y = n_Position.y + f.y * point.z;
		result.z = n_Position.z + f.z * point.z;
	}
	
	/**
	 * Same ray construction as the VEC3D overload, with the distance passed separately.
	 */
	public void screenToWorld(int x, int y, float distance, XYZ_Vector result)
	{
		float mx = XCenter - x;
		float my = YCenter - y;
		f.x = fVec.x * cScale;
		f.y = fVec.y * cScale;
		f.z  = fVec.z * cScale;
		r.x = -rVec.x * mx;
		r.y = -rVec.y * mx;
		r.z = -rVec.z * mx;
		u.x = uVec.x * my;
		u.y = uVec.y * my;
		u.z = uVec.z * my;
		f.x += r.x + u.x;
		f.y += r.y + u.y;
		f.z += r.z + u.z;
		f.Normalize();
		result.x = n_Position.x + f.x * distance;
		result.y = n_Position.y + f.y * distance;
		result.z = n_Position.z + f.z * distance;
	}
	
	public void setBuyNowVis(boolean vis)
	{
		if(BuyNowDRP != null) BuyNowDRP.setVisible(vis);
	}
	
	public void setCamOffsets(XYZ_Vector offset)
	{
		setCamOffsets(offset.x, offset.y, offset.z);
	}
	
	public void setCamOffsets(float x, float y, float z)
	{
		setCamOffsets(x, y, z, false);
	}
	
	/**
	 * Acts only when the goal changes, so a repeated call with the same values leaves the swing
	 * state alone. With set true, camOffset jumps straight to the goal instead of easing.
	 */
	public void setCamOffsets(float x, float y, float z, boolean set)
	{
		if(altOffsets.x != x || altOffsets.y != y || altOffsets.z != z)
		{
			//preparing swing to a new cam position
			iSwingMode = 1;
			altOffsets.x = x;
			altOffsets.y = y;
			altOffsets.z = z;
			if(set)
			{
				camOffset.x = x;
				camOffset.y = y;
				camOffset.z = z;
			}
		}
	}
	
	public void resetCamOffsets()
	{
		setCamOffsets(defaultOffsets.x, defaultOffsets.y, defaultOffsets.z);
	}
	
	public void setCamDefaultOffsets(XYZ_Vector offset)
	{
		setCamDefaultOffsets(offset.x, offset.y, offset.z, false);
	}
	
	/**
	 * With setLim true, the length of the new default becomes the limit fMaxDist. Otherwise a
	 * longer default is scaled down to that limit; for example, with fMaxDist 85, a length of 170
	 * is halved.
	 */
	public void setCamDefaultOffsets(float x, float y, float z, boolean setLim)
	{
		defaultOffsets.setTo(x, y, z);
		resetCamOffsets();
		if(setLim)
		{
			fMaxDist = (float)Math.sqrt(x*x + y*y + z*z);
		}
		else
		{
			tFloat = defaultOffsets.Length();
			if(tFloat > fMaxDist)
			{
				MathMethods.ScaleVector(defaultOffsets, fMaxDist/tFloat, defaultOffsets);
				resetCamOffsets();
			}
		}
	}
	
	public void update()
	{
		// For 640x480 and rfov 0.927, tan(hfov) is 0.5, so tn is 2, XRatio 640, YRatio 480, cScale
		// 640 and the center (320, 240).
		if(b_updaterect)
		{
			// The clamps keep tn's use and the center math on a positive screen size.
			left = Math.max(0, left);
			top = Math.max(0, top);
			statics.screenX = Math.max(1, statics.screenX);
			statics.screenY = Math.max(1, statics.screenY);
			float hfov = rfov*0.5f;
			float tn = 1/(float)Math.tan(hfov);
			XRatio = statics.screenX*0.5f*tn;
			YRatio = statics.screenY*0.5f*tn;
			cScale = Math.max(XRatio, YRatio);
			XCenter = left + (statics.screenX - 1)*0.5f + 0.5f;
			YCenter = top + (statics.screenY - 1)*0.5f + 0.5f;
			b_updaterect = false;
		}
		if(target != null)
		{
			// A new target snaps the camera into place instead of easing from wherever it was.
			if(newTarget)
			{
				newTarget = false;
				camspeed = 10;
				fOffset = 15;
				MathMethods.VectorSum(target.position, camOffset, super.position);
			}
			// While the target is dead, the camera stops moving but still aims at it below.
			if(!target.isdead)
			{
				if(iDISCO > 0) updateAudio();
				if(iSwingMode == 1)
				{
					// The blend factor is (camspeed/3)*timingTick, so the swing runs at a third of
					// the follow rate.
					MathMethods.AddScaledDifference(camOffset, altOffsets, (camspeed/3)*statics.timingTick, camOffset);
					resetCamOffsets();
				}
				MathMethods.VectorSum(target.position, camOffset, tVec);
				// Eases the camera toward target position plus camOffset by camspeed*timingTick of
				// the remaining gap each frame.
				MathMethods.AddScaledDifference(super.position, tVec, camspeed*statics.timingTick, super.position);
			}
			lookat(super.position, target.position, fOffset);
		}
		local_matrix.SetForward(fVec);
		local_matrix.SetUp(uVec);
		local_matrix.SetRight(rVec);
		// Snapshot the position before inverting, so world_to_view and n_Position describe the
		// same camera pose.
		n_Position.Set(super.position.x, super.position.y, super.position.z);
		local_matrix.SetTranslation(n_Position);
		MATRIX4x3.MatrixInverse(local_matrix, world_to_view);
		if(super.container != null)
		{
			// Each axis is jittered by up to fRumble/2 either way. Only the container moves, so
			// position and the projection math stay steady.
			if(fRumble > 0.001f)
			{
				((WTContainer)(super.container)).setPosition(super.position.x + (float)Math.random()*fRumble - fRumble/2, 
						super.position.y + (float)Math.random()*fRumble - fRumble/2, super.position.z + (float)Math.random()*fRumble - fRumble/2);
			}
			else
			{
				((WTContainer)(super.container)).setPosition(super.position.x, super.position.y, super.position.z);
			}
		}
	}
	
	public void AutoCenterCamera()
	{
		
		if(target != null)
		{
			super.scratch1.setTo(defaultOffsets);
			super.scratch1.y = 0;
			float dist = super.scratch1.Length();
			float angle = (target.heading + 180)%360f;
			setCamDefaultOffsets(trig.sin(angle)*dist, defaultOffsets.y, trig.cos(angle)*dist, false);
		}
	}
	
	public void SetFOV(float degrees)
	{
		FOV = degrees;
		cam.setFieldOfView(FOV);
		// The converted angle is used as a tangent, rfov = 2*atan(radians); update reads rfov and
		// b_updaterect.
		rfov = (float)(2.0*Math.atan(Math.PI*degrees/180.0));
		b_updaterect = true;
	}
	
	/**
	 * Translates by n_Position first, so only the 3x3 rotation part of world_to_view is applied; p
	 * and r may be the same vector.
	 */
	public void worldToView(VEC3D p, VEC3D r)
	{
		MATH.Subtract(p, n_Position, r);
		MATRIX4x3.Transform3x3(world_to_view, r, r);
	}
	
	/**
	 * Needs the current button state on every call, because it acts only on the press edge. The
	 * hit area is the top-right region to the right of BuyNowX and above BuyNowY.
	 */
	public final void CheckBuyNow(int iX, int iY, boolean LeftMouse)
	{
		if(LeftMouse && LeftMouse != BuyNowMouseDown) //clicked
		{
			if (iX > BuyNowX && iY < BuyNowY) //buy now button clicked
			{
				// Pauses the game, shows the paused message and releases held keys before calling
				// openBuy() in the host page; an eval failure is printed.
				statics.parent.Wt.restoreResolution();
				statics.parent.paused = true;
				shipHud.setPausedMessage(true);
				TWTIO.io.UnPressAllKeys();
				try
				{
					Main.host.eval("openBuy();");
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		BuyNowMouseDown = LeftMouse;
	}
	
	public boolean isOnScreen(XYZ_Vector point)
	{
		return isOnScreen(point, 1);
	}
	
	/**
	 * slack is a fraction of the screen width added on every side. For example, with slack 1 and
	 * width 640, x passes between -640 and 1280.
	 */
	public boolean isOnScreen(XYZ_Vector point, float slack)
	{
		worldToScreen(point, scratch3D);
		float s = slack*statics.screenX;
		if(scratch3D.x > -s && scratch3D.x < statics.screenX + s && scratch3D.y > -s && scratch3D.y < statics.screenY + s)
		{
			return true;
		}
		return false;
	}
	
	public void updateAudio()
	{
		try {
			// Returns until addHud has built both compass models.
			if(roseMDL == null || arrowMDL == null || music == null) return;
			music.updateData(101, 0, "");
			int r = (int)music.getBinData(0);
			int g = (int)music.getBinData(1);
			int b = (int)music.getBinData(2);
			// The three bin values color the compass and ship lights, each with its channels in a
			// different order.
			roseMDL.setMaterial(r, g, b, 0, 0, 0, 0); //color compass
			arrowMDL.setMaterial(g, b, r, 0, 0, 0, 0); //color compass
			if(statics.parent.Ship.shipLight != null)
			{
				statics.parent.Ship.shipLight.setColor(b, r, g);
			}
			if(statics.parent.Ship.shipPointLight != null)
			{
				statics.parent.Ship.shipPointLight.setColor(b, r, g);
			}
			// The disco lights are created on first use and attached to the camera group.
			if(discolight == null)
			{
				discolight = new WTLight[DISCOLIGHTS];
				for(int x = 0; x < DISCOLIGHTS; x++)
				{
					discolight[x] = statics.parent.Wt.createLight(2);
					super.container.addObject(discolight[x]);
					discolight[x].setPosition(0, 0, 2);
				}
			}
			try {
				discolight[0].setColor(r, g, b);
				discolight[1].setColor(g, b, r);
			} catch(Exception e) {
				
			}
			for(int x = 0; x < DISCOLIGHTS; x++)
			{
				// Each light direction drifts toward its target by timingTick of the gap. Within
				// 0.05 it picks a new random target in [-0.5, 0.5).
				lx[x] += (ldx[x] - lx[x])*statics.timingTick;
				ly[x] += (ldy[x] - ly[x])*statics.timingTick;
				if(Math.abs(ldx[x] - lx[x]) < 0.05)
				{
					ldx[x] = (float)Math.random()*1f - 0.5f;
				}
				if(Math.abs(ldy[x] - ly[x]) < 0.05)
				{
					ldy[x] = (float)Math.random()*1f - 0.5f;
				}
				discolight[x].setOrientationVector(lx[x], ly[x], 1, 0, 1, 0);
			}
			// Pulses the ship scale with the first bin; for example, a value of 256 gives 1.5.
			float z = (float)r/512f + 1f;
			// Switch-off restores the compass colors, white ship lights and unit scale. It also
			// frees the lights and sets iDISCO to 0, so update stops calling this method.
			if(iDISCO == 2) //switch off
			{
				iDISCO = 0;
				roseMDL.setMaterial(0, 100, 127, 0, 0, 0, 0); //color compass
				arrowMDL.setMaterial(0, 200, 255, 0, 0, 0, 0); //color compass
				for(int x = 0; x < DISCOLIGHTS; x++)
				{
					super.container.removeObject(discolight[x]);
					discolight[x] = null;
				}
				discolight = null;
				statics.parent.Ship.shipLight.setColor(255, 255, 255);
				statics.parent.Ship.shipPointLight.setColor(255, 255, 255);
				z = 1;
			}
			((WTContainer)(statics.parent.Ship.container)).setAbsoluteScale(z, z, z);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void delete()
	{
		// Drops the target before the base delete so update no longer follows it.
		target = null;
		super.delete();
	}
	public void addHud()
	{
		// Built once, and not for game version 1. The bitmap is 4 pixels larger than the text,
		// which is copied in at (2, 2).
		if(BuyNowDRP == null && statics.parent.getGameVersion() != 1)
		{
			BuyNowSTRING = statics.messageScript.getScriptSetting("/general/buynow");
			TFONT F = statics.parent.common.fntSmall;
			int strlen = F.getStringPixelWidth(BuyNowSTRING);
			int strheight = F.fontSize;
			BuyNowBMP = statics.parent.Wt.createBlankBitmap(strlen + 4, strheight + 4);
			BuyNowBMP.setColor(10, 100, 250);
			BuyNowBMP.setDrawColor(0, 0, 0);
			BuyNowBMP.drawFillRect(2, 2, strlen, strheight);
			WTBitmap textmap = F.RenderText(BuyNowSTRING, null, strlen, strheight);
			BuyNowBMP.copyRect(textmap, 0, 0, 0, strlen, strheight, 2, 2, strlen, strheight);
			BuyNowDRP = cam.addDrop(BuyNowBMP, true);
			BuyNowDRP.bringToFront();
			// Right-aligns the button; CheckBuyNow uses BuyNowX and BuyNowY as its hit limits.
			BuyNowX = statics.screenX - (strlen + 4);
			BuyNowY = strheight + 4;
			BuyNowDRP.setPosition(BuyNowX, 0);
		}
		if(shipHud == null)
		{
			shipHud = new hud(this);
			// Running update first sets the basis and projection constants that the compass
			// placement reads.
			update();
			try
			{
				rose = statics.parent.Wt.createGroup();
				((WTObject)(rose)).setName("compass rose group");
				arrow = statics.parent.Wt.createGroup();
				((WTObject)(arrow)).setName("compass arrow group");
				// At a width of 640, scale is 1, so ze is 1.4 and m is 0.15; at 1280 they become
				// 1.2 and 0.075.
				float scale = 640f/statics.screenX; //scale relative to a 640-pixel-wide screen
				float ze = 1 + scale*0.4f; //z pos of cam dist
				float m = scale*0.15f; //compass plane size
				roseMDL = statics.parent.Wt.createPlane(m, m, false, 0, 0, 1);
				arrowMDL = statics.parent.Wt.createPlane(m, m, false, 0, 0, 1);
				((WTContainer)(rose)).attach(roseMDL);
				((WTContainer)(arrow)).attach(arrowMDL);
				container.addObject(rose);
				container.addObject(arrow);
				CompassPos.setTo(cam.screenPointToWorldPoint(statics.screenX - 240, statics.screenY - 93, ze));
				((WTContainer)(arrow)).setAbsolutePosition(CompassPos.x, CompassPos.y, CompassPos.z);
				((WTContainer)(rose)).setAbsolutePosition(CompassPos.x, CompassPos.y, CompassPos.z);
				((WTContainer)(rose)).setAbsoluteOrientationVector(-fVec.x, -fVec.y, -fVec.z, uVec.x, uVec.y, uVec.z);
				roseMDL.setMaterial(0, 100, 127, 0, 0, 0, 0); //color compass
				arrowMDL.setMaterial(0, 200, 255, 0, 0, 0, 0); //color compass
				// Each compass texture is a blank white bitmap whose opacity comes from the named
				// art file.
				WTBitmap alphaMap = statics.parent.Wt.createBlankBitmap(64, 64);
				alphaMap.setColor(255, 255, 255);
				alphaMap.setTextureOpacityMask(statics.parent.Wt.createBitmap("art/hud/compassrose.wpg", statics.READ_TYPE));
				roseMDL.setTexture(alphaMap);
				alphaMap = statics.parent.Wt.createBlankBitmap(64, 64);
				alphaMap.setColor(255, 255, 255);
				alphaMap.setTextureOpacityMask(statics.parent.Wt.createBitmap("art/hud/compassarrow.wpg", statics.READ_TYPE));
				arrowMDL.setTexture(alphaMap);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
