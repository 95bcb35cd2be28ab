/*
 * Pooled camera-facing textured plane effects. A static spawn overload pops a recycled particle
 * from the given stack or builds a new one, calls init to reset its texture, motion, scale and
 * fade, and adds it to parent.gameEffectsList. Each update then faces the camera, moves toward an
 * optional destination, grows or shrinks, fades, and steps through a tilesX by tilesY sprite
 * sheet, setting killme when one of these ends. destruct pushes a pooled particle back onto its
 * stack and drops its container from parent.gGlobalNonColl, and init adds it again. A static
 * instance counter and a static per-texture shader table are shared by all particles.
 */
package dark;

import java.util.Hashtable;

import util.ArrayList;
import util.XYZ_Vector;

import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTSurfaceShader;

//-------------------------------------------------------------------------------------------------
public class fx_GravitonParticle extends object
{
	/**
	 * The textured plane this particle draws; it is attached to the inherited container, which
	 * carries position, orientation and scale.
	 */
	WTModel			thePlane;

	/**
	 * Index of the sprite-sheet tile now shown, counted row by row from the top-left; update
	 * changes the texture rect only when animProgress crosses into a new frame.
	 */
	public int		currentFrame;
	private int		framesWide;
	private int		framesHigh;
	/**
	 * Fractional frame position, advanced by framerate times timingTick on each update.
	 */
	private float	animProgress;
	private float	framerate;
	private float	uvx1, uvx2, uvy1, uvy2;
	/**
	 * Pool that destruct returns the particle to; when it is null the particle is destroyed
	 * instead.
	 */
	private ArrayList parentStack;
	
	/**
	 * Number of particles constructed and not yet deleted; the first construction resets the
	 * shader cache and the last delete clears it.
	 */
	static int		iGravitonCounter	= 0;
	/**
	 * Multiplier on timingTick passed to the movement step toward destination; init overwrites it
	 * with velScale.
	 */
	private float	fVelScale;
	private float	fScaleRate;
	private float fFadeRate;
	private float fCurrentScale; 
	private float fCurrentOpacity;
	/**
	 * Target point; when it is null the particle does not move, and only the animation, scale or
	 * fade ends it.
	 */
	private XYZ_Vector destination;

	private boolean	bAnimLoops;
	public boolean	bLookatCam;
	
	/**
	 * Scratch vector shared by all calls of spawnExp, so its value holds only until the next call.
	 */
	private static XYZ_Vector	stepVec				= new XYZ_Vector();
	/**
	 * Maps a WTBitmap to the surface shader built for it, so particles with the same texture share
	 * one shader.
	 */
	private static Hashtable	shaders				= new Hashtable();
	/**
	 * Set from the WebDriver version check whenever the counter is at zero; it chooses the shader
	 * path in init.
	 */
	private static boolean		b_shaders			= false;

	//-------------------------------------------------------------------------------------------------
	public static fx_GravitonParticle spawn(ArrayList graveStack, XYZ_Vector origin, float velScale,
										WTBitmap theTex, int tilesX, int tilesY, float framerate)
	{
		return (spawn(graveStack, origin, velScale, theTex, tilesX, tilesY, framerate, false));
	}

	//-------------------------------------------------------------------------------------------------
	public static fx_GravitonParticle spawn(ArrayList graveStack, XYZ_Vector origin, float velScale,
										WTBitmap theTex, int tilesX, int tilesY, float framerate, boolean bAnimLoops)
	{
		fx_GravitonParticle gray = null;
		try
		{
			if (!graveStack.isEmpty())
				gray = (fx_GravitonParticle) graveStack.pop();
			else
				gray = new fx_GravitonParticle(graveStack);

			// init gets no destination and a currentScale of 1, so the next call is what applies
			// velScale as the size. With no destination, timeToLive is never decremented and a
			// non-looping particle ends after its last frame; for example, 4 by 4 tiles at
			// framerate 15 give 16 frames, about 1.07 units of timingTick.
			gray.init(origin, null, 0, theTex, 0, 0, 1, tilesX, tilesY, framerate, bAnimLoops);
			parent.gameEffectsList.add(gray);
			gray.container.setAbsoluteScale(velScale, velScale, velScale);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return gray;
	}

	//-------------------------------------------------------------------------------------------------
	public static fx_GravitonParticle spawn(	ArrayList graveStack, XYZ_Vector from, XYZ_Vector to, float velScale,
										WTBitmap theTex)
	{
		// Defaults are no scale change or fade, scale 1, a single 1 by 1 tile and framerate 0, so
		// no animation runs.
		return (spawn(graveStack, from, to, velScale, theTex, 0, 0, 1, 1, 1, 0, false));
	}

	//-------------------------------------------------------------------------------------------------
	public static fx_GravitonParticle spawn(	ArrayList graveStack, XYZ_Vector from, XYZ_Vector to, float velScale,
										WTBitmap theTex, boolean bAnimLoops)
	{
		return (spawn(graveStack, from, to, velScale, theTex, 0, 0, 1, 1, 1, 0, bAnimLoops));
	}

	//-------------------------------------------------------------------------------------------------
	public static fx_GravitonParticle spawn(	ArrayList graveStack, XYZ_Vector from, XYZ_Vector to, float velScale,
										WTBitmap theTex, float scaleRate, float fadeRate, float currentScale)
	{
		return (spawn(graveStack, from, to, velScale, theTex, scaleRate, fadeRate, currentScale, 1, 1, 0, false));
	}

   //-------------------------------------------------------------------------------------------------
   public static fx_GravitonParticle spawn(  ArrayList graveStack, XYZ_Vector from, XYZ_Vector to, float velScale,
                                           WTBitmap theTex, float scaleRate, float fadeRate, float currentScale,
                                           boolean bAnimLoops)
   {
      return (spawn(graveStack, from, to, velScale, theTex, scaleRate, fadeRate, currentScale, 1, 1, 0, bAnimLoops));
   }
	//-------------------------------------------------------------------------------------------------
	public static fx_GravitonParticle spawn(	ArrayList graveStack, XYZ_Vector from, XYZ_Vector to, float velScale,
										WTBitmap theTex, float scaleRate, float fadeRate, float currentScale,
										int tilesX, int tilesY, float framerate)
	{
		return (spawn(graveStack, from, to, velScale, theTex, scaleRate, fadeRate, currentScale, tilesX, tilesY,
				framerate, false));
	}

	//-------------------------------------------------------------------------------------------------
	public static fx_GravitonParticle spawn(	ArrayList graveStack, XYZ_Vector from, XYZ_Vector to, float velScale,
										WTBitmap theTex, float scaleRate, float fadeRate, float currentScale,
										int tilesX, int tilesY, float framerate, boolean bAnimLoop)
	{
		fx_GravitonParticle gray = null;
		try
		{
			// Reuses a pooled particle when one is waiting; otherwise the new one is tied to the
			// same stack, so destruct returns it there.
			if (!graveStack.isEmpty())
				gray = (fx_GravitonParticle) graveStack.pop();
			else
				gray = new fx_GravitonParticle(graveStack);
			if (gray != null)
			{

				gray.init(	from, to, velScale, theTex, scaleRate, fadeRate, currentScale, tilesX, tilesY, framerate,
							bAnimLoop);
				parent.gameEffectsList.add(gray);
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return gray;
	}

	//-------------------------------------------------------------------------------------------------
	// pass null for a non pooled item
	//-------------------------------------------------------------------------------------------------
	public fx_GravitonParticle(ArrayList parentStacked)
	{
		this(parentStacked, null);
	}

	//-------------------------------------------------------------------------------------------------
	// reusePlane lets an existing plane be attached instead of creating a new one
	//-------------------------------------------------------------------------------------------------
	public fx_GravitonParticle(ArrayList parentStacked, WTModel reusePlane)
	{
		// The container may already exist from the inherited setup; a group is created only when
		// it does not.
		if (container == null)
			container = parent.Wt.createGroup();
		container.setName("graviton objGroup");
		super.name = "graviton particle";
		this.parentStack = parentStacked;

		if (reusePlane == null)
		{ // create normal
			// Unit-size plane; the container's scale sets the drawn size.
			thePlane = parent.Wt.createPlane(1.0f, 1.0f, false, 0, 0, 1);
		}
		else
		{ // reuse
			thePlane = reusePlane;
		}
		thePlane.setName("graviton particle");
		thePlane.setMaterial(255, 255, 255, 0, 0, 0, 0);
		// The first particle created while the counter is zero empties the shader cache and
		// decides whether surface shaders are available.
		if (iGravitonCounter == 0)
		{
			if (shaders == null)
				shaders = new Hashtable();
			else
				shaders.clear();
			b_shaders = (parent.Wt.checkVersion("2.1") >= 0);
			if (b_shaders)
				parent.Wt.designedForVersion("2.1");
		}
		iGravitonCounter++;
		this.parentStack = parentStacked;
		// Placeholder speed; init replaces it with velScale on every spawn.
		fVelScale = 2.1f;
		container.attach(thePlane);
	}

	//-------------------------------------------------------------------------------------------------
	public void update()
	{
		// init resets bLookatCam to true, so a caller that wants a fixed facing clears it after
		// spawn, as spawnExpRing does.
		if (bLookatCam)
		{
			MathMethods.VectorDifference(parent.Camera.position, position, scratch1); //look at vector accomplished by subtracting the cameras position from the targets
			container.setOrientationVector(scratch1.x, scratch1.y, scratch1.z, 0.0f, 1.0f, 0.0f); //look at vector is now oriented to point directly at the camera
		}

		// Movement and the three-unit lifetime run only while a destination is set and not yet
		// reached; timeToLive counts down only for non-looping particles.
		if (destination != null && !position.isEqualTo(destination))
		{
			if (!bAnimLoops)
			{
				timeToLive -= timingTick;
				if (timeToLive < 0)
				{
					killme = true;
					return;
				}
			}

			// move toward destination
			MathMethods.AddScaledDifference(position, destination, fVelScale * timingTick, position);

			// The squared distance avoids a square root: arriving within 5 units ends the
			// particle.
			if (MathMethods.VectorSquaredDistance(position, destination) < (5 * 5))
			{ // if we're close enough, kill ourselves
				killme = true;
				return;
			}

			container.setPosition(position.x, position.y, position.z);
			// Ends the particle once the terrain height under it is above its y, that is, once it
			// has gone below ground.
			if (amap.GetHeight(position.x, position.z) > position.y)
			{
				killme = true;
				return;
			}
		}
		// A negative rate shrinks the particle and ends it at zero scale; a positive rate grows it
		// with no limit.
		if (fScaleRate != 0.0f)
		{ // kill if scaled to 0
			fCurrentScale += fScaleRate * timingTick;
			container.setAbsoluteScale(fCurrentScale, fCurrentScale, fCurrentScale);
			if (fCurrentScale <= 0 && fScaleRate < 0)
			{
				killme = true;
			}
		}
		if (fFadeRate != 0.0f)
		{	// kill if fade colors to 0
			// Opacity is clamped to 0..255, so fading in stops at 255; only a negative rate ends
			// the particle, when the integer opacity reaches 0.
			fCurrentOpacity = MathMethods.Clamp(fCurrentOpacity + (fFadeRate * timingTick), 0, 255);
			thePlane.setOpacity((int) fCurrentOpacity);
			if ((int) fCurrentOpacity <= 0 && fFadeRate < 0)
			{
				killme = true;
			}
		}
		if (framerate > 0)
		{
			try
			{
				animProgress += framerate * timingTick;
				// No new frame has started yet, so the current texture rect stays.
				if ((int) animProgress == currentFrame)
					return;

				currentFrame = (int) animProgress;

				// Past the last tile, the rect stays on the last frame shown. The particle loops
				// or ends only when it has no destination or has reached it; while it is still
				// moving, it keeps that frame.
				if (currentFrame >= framesHigh * framesWide)
				{
					if (destination == null || (destination != null && position.isEqualTo(destination)))
					{
						if (bAnimLoops)
						{
							currentFrame = 0;
							animProgress = 0;
						}
						else
							killme = true;
					}
					return;
				}

				// The column comes from the remainder and the row from the quotient: with 4 by 4
				// tiles, frame 5 is column 1, row 1, giving u 0.25 to 0.5 and v 0.25 to 0.5.
				uvx1 = (float) (currentFrame % framesWide) / framesWide;
				uvx2 = uvx1 + (1.0f / framesWide);
				uvy1 = (float) (currentFrame / framesWide) / framesHigh;
				uvy2 = uvy1 + (1.0f / framesHigh);
				thePlane.setTextureRect("", uvx1, uvy1, uvx2, uvy2);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	//-------------------------------------------------------------------------------------------------
	public void destruct()
	{
		try
		{
			// Pooled particles keep their plane and container for reuse; spawn pops them and init
			// re-adds the container.
			if (parentStack != null)
			{
				parentStack.push(this);
				parent.gGlobalNonColl.removeObject(container);
			}
			else
			{
				super.destruct();
				deleteMe = true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	//-------------------------------------------------------------------------------------------------
	public void init(XYZ_Vector from, XYZ_Vector to, float velScale, WTBitmap theTex, float scaleRate, float fadeRate,
				float currentScale, int tilesX, int tilesY, float framerate, boolean bAnimLoops)
	{
		try
		{
			// Adds the container to the scene group that destruct removes it from, so each reused
			// particle is shown again.
			parent.gGlobalNonColl.addObject(container);
			if (b_shaders)
			{
				// one cached shader per texture
				Object rval = shaders.get(theTex);
				WTSurfaceShader shader = null;
				// On a miss, the shader is built around theTex and stored under that bitmap.
				if (rval == null)
				{
					shader = parent.Wt.createSurfaceShader();
					shader.setNumLayers(1);
					shader.setFrameBufferOperation(5);
					shader.setLayerSource(0, 2);
					shader.setLayerType(0, 3);
					shader.setTexture(0, theTex);
					shaders.put(theTex, shader);
				}
				else
					shader = (WTSurfaceShader) rval;

				thePlane.setSurfaceShader(shader);
			}
			else	// old way
			{
				thePlane.setTexture(theTex);
			}
			
			// The plane starts on the first tile, one tile wide and high; zero tile counts show
			// the whole texture.
			if(tilesX > 0 && tilesY > 0)
			{
			   thePlane.setTextureRect("", 0f, 0f, 1f / tilesX, 1f / tilesY);
			}
         else
         {
            thePlane.setTextureRect("", 0f, 0f, 1f, 1f);
         }
			this.framesWide = tilesX;
			this.framesHigh = tilesY;
			// Resets the animation so a recycled particle starts again from frame 0.
			currentFrame = 0;
			animProgress = 0;
			this.framerate = framerate;
			thePlane.setMaterial(255, 255, 255, 0, 0, 0, 0);
			thePlane.setColor(255, 255, 255);

			// Clears the death flags a recycled particle was returned with.
			isdead = false;
			killme = false;

			position.setTo(from);
			destination = to;
			fVelScale = velScale;

			container.setAbsolutePosition(from.x, from.y, from.z);
			// Every spawn faces the camera at once and keeps doing so unless the caller clears
			// bLookatCam.
			this.bLookatCam = true;

			MathMethods.VectorDifference(parent.Camera.position, position, scratch1); //look at vector accomplished by subtracting the cameras position from the targets
			container.setOrientationVector(scratch1.x, scratch1.y, scratch1.z, 0.0f, 1.0f, 0.0f); //look at vector is now oriented to point directly at the camera

			// Non-looping particles get 3 units of timingTick to reach their destination; the -1
			// given to looping ones is never counted down, because update decrements it only when
			// bAnimLoops is false.
			if (!bAnimLoops)
				timeToLive = 3.0f;
			else
				timeToLive = -1;
			this.bAnimLoops = bAnimLoops;

			fScaleRate = scaleRate;
			this.fFadeRate = fadeRate;
			// Opacity always restarts fully opaque, and the fade rate works from 255.
			fCurrentOpacity = 255.0f;
			this.fCurrentScale = currentScale;
			thePlane.setOpacity((int) fCurrentOpacity);
			container.setAbsoluteScale(currentScale, currentScale, currentScale);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	//-------------------------------------------------------------------------------------------------
	public void delete()
	{
		// Releases the scene entry and the texture; the plane reference is cleared, so this
		// particle cannot be reused.
		parent.gGlobalNonColl.removeObject(container);
		thePlane.removeTexture();
		thePlane = null;
		super.delete();
		// The last deleted particle empties the cache, and the table is then replaced with an
		// empty one on every delete, so later init calls build new shaders.
		iGravitonCounter--;
		if (iGravitonCounter <= 0 && shaders != null)
			shaders.clear();
		shaders = new Hashtable();
	}

	//-------------------------------------------------------------------------------------------------
	public static void spawnExpRing(XYZ_Vector origin, float size)
	{
		fx_GravitonParticle gray = null;
		// A ring with no destination, velScale 0, growth of size*2 per tick unit, a fade of -512,
		// and a looping 2 by 2 sheet at 12 frames. Looping never ends it, so the fade does, taking
		// opacity from 255 to 0 in about 0.5 units of timingTick.
		gray = spawn(parent.common.s_fx_Gravitons, origin, null, 0, parent.common.getb_nukeringBitmap(), size * 2, -512, 1, 2, 2, 12, true);
		if (gray != null)
		{
			// This must follow spawn, because init sets bLookatCam to true; the ring then keeps
			// the fixed orientation set next instead of facing the camera.
			gray.bLookatCam = false;
			gray.container.setAbsoluteOrientationVector(0f, 1f, 0f, 0, 0, -1f);
		}

		gray = null;
	}

	// -------------------------------------------------------------------------------------------------
	public static void spawnExp(XYZ_Vector p, float size)
	{
		try
		{
			// An explosion within 5 units above the terrain, or below it, is drawn from a point
			// moved toward the camera by AddScaledDifference at 0.1; other explosions use p
			// directly.
			if (amap.GetHeight(p.x, p.z) + 5 > p.y)
			{
				MathMethods.AddScaledDifference(	p, parent.Camera.position, 0.1f, stepVec);
				// The random index covers 0 to length-1 and picks one explosion sheet of 4 by 4
				// frames, played at 15 frames per tick unit.
				spawn(	parent.common.s_fx_Gravitons, stepVec, size, parent.common.ba_explosionBitmapArray[(int) (Math
						.random()
						* parent.common.ba_explosionBitmapArray.length)], 4, 4, 15.0f);
			}
			else
			{
				spawn(	parent.common.s_fx_Gravitons, p, size, parent.common.ba_explosionBitmapArray[(int) (Math
						.random()
						* parent.common.ba_explosionBitmapArray.length)], 4, 4, 15.0f);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
