/*
 * Handles a minable ground resource. While not stopped, it falls under gravity until a collision.
 * While the ship is alive and within range, it moves resources into the ship's hull at the
 * depletion rate and adds the same amount to cash. During that transfer it periodically spawns
 * particles toward the ship and plays the mining sound. When empty, it fades out or shrinks, then
 * flags itself dead. delete pushes it onto its pool, and reinit restores the starting state.
 */
package dark;

import terrain.TMAPOBJECT;
import terrain.TMAPPATCH;

import util.ArrayList;
import util.XYZ_Vector;

public class groundResource extends object
{
	float		depletion;	// units per second depleted

	private float	effectInterval;
	private float	timeToEffect;

	/**
	 * Static scratch values shared by all instances; they are only meaningful inside one update
	 * call.
	 */
	private static float		shipCapacity;
	private static float		remainingShipCapacity;
	private static float		transferAmount;
	private static float		transferMax;

	/**
	 * Loaded on the first construction only, and stays null when the script has no setting.
	 */
	private static String		soundFile;

	private XYZ_Vector			tVec;
	private XYZ_Vector			tVec2;
	private XYZ_Vector			rotations;
	private boolean				stopped;
	private boolean 			bDisappearing;
	private int					iOpacity;

	float		h_resources;
	float		h_maxResources;

	private ArrayList	parentStack;

	public groundResource(ArrayList pStack, XYZ_Vector where, XYZ_Vector rot)
	{
		super(where, rot.y, false);

		parentStack = pStack;

		rotations = new XYZ_Vector(rot);

		name       = "groundResource";
		mobile     = false;
		depletion  = 200.0f;
		effectInterval = 0.3f;
		timeToEffect = 0;

		h_maxResources  = 200.0f;
		h_resources     = 200.0f;

		tVec = new XYZ_Vector();
		tVec2 = new XYZ_Vector();

		if (soundFile == null)
		{
			soundFile = statics.darkScript.getScriptSetting("/Sounds/Effects/miningLaser");
			if (soundFile != null)
			{
				statics.parent.sounds.loadSound(soundFile);
			}
		}
	}

	public void ChangeVisibleState(TMAPPATCH activePatch, TMAPOBJECT tobj, int fademethod)
	{
		super.ChangeVisibleState(activePatch, tobj, fademethod);

		// Fade method 1 reapplies the three stored rotation angles to the container.
		if (fademethod == 1)
		{
			container.setOrientation(1, 0, 0, rotations.x);
			container.setRotation(0, 1, 0, rotations.y);
			container.setRotation(0, 0, 1, rotations.z);
		}
	}

	public void update()
	{
		if (bDisappearing)
        {
			// Fades at 255 per second, so a tick of 0.1 removes 25. Without an actor, the
			// container is scaled down instead.
			iOpacity -= (int)(255*statics.timingTick);

			if (iOpacity <= 0)
				killme = true;
			else
			{
				if (actor != null)
				{
					actor.setOpacity(iOpacity);
				}
				else
				{
					container.setAbsoluteScale(iOpacity/255.0f);
				}
			}

			return;
		}

		// An empty node begins disappearing on the next update; the rest of this update still
		// runs.
		if (h_resources <= 0)
		{
			bDisappearing = true;
			iOpacity = 255;
		}

		// check for gravity
		if (!stopped && statics.amap.GetHeight(position.x, position.z) < position.y + (velVector.y * statics.timingTick))
		{
			// Gravity builds velocity only while the terrain lies below the next-step height. A
			// collision sets stopped, which only reinit clears.
			velVector.y += (statics.gravityAccel.y * statics.timingTick);

			// test if we should stop
			cInfo = container.checkCollision(position.x, position.y + (velVector.y * statics.timingTick), position.z, false, 1);

			if (cInfo == null)
			{
	            position.y += velVector.y * statics.timingTick;

				container.setAbsolutePosition(position.x, position.y, position.z);
			}
			else
				stopped = true;
		}
		else
			velVector.y = 0;

		if (h_resources > h_maxResources)
			h_resources = h_maxResources;

		// The threshold uses integer arithmetic: 102400/731 is 140, so the range is a squared XZ
		// distance of 140, about 11.8 units.
		if (!statics.parent.Ship.isdead && MathMethods.SquaredDistanceBetweenXZ(statics.parent.Ship.position, position) < (320 * 320) / 731)
		{
			shipCapacity = statics.parent.Ship.getHullCapacity();
            remainingShipCapacity = shipCapacity - statics.parent.Ship.hull.h_resources;

			if (remainingShipCapacity > 0)
			{
				// The transfer is the smallest of the free hull space, the remaining resources and
				// depletion*tick. With capacity 500, hull 450, 200 left and tick 0.1, 20 is moved.
				transferMax = (remainingShipCapacity < h_resources) ? remainingShipCapacity : h_resources;
				transferAmount = (transferMax < (depletion * statics.timingTick)) ? transferMax : (depletion * statics.timingTick);

                if (transferAmount > 0)
				{
                    statics.parent.Ship.hull.h_resources += transferAmount;

                    if (statics.parent.Ship.hull.h_resources > shipCapacity)
                        statics.parent.Ship.hull.h_resources = shipCapacity;

                    h_resources -= transferAmount;

					statics.parent.St_Cash += transferAmount;

                    // timeToEffect starts at 0, so the first effect fires on the second transfer
                    // update; later effects come roughly every effectInterval seconds of transfer.
                    if (timeToEffect < 0)
					{
						timeToEffect = effectInterval;

						// Each particle starts at a random point in a 6x6 square around the node
						// and heads to the ship.
						tVec.setTo(position.x-3, position.y, position.z-3);
						tVec2.setTo(position.x+3, position.y, position.z+3);

						MathMethods.RandomizeBetween(tVec, tVec2, tVec);

						fx_GravitonParticle.spawn(statics.parent.common.s_fx_Gravitons, tVec, statics.parent.Ship.position, 4, statics.parent.common.b_gravitonParticle);

						try { statics.parent.sounds.playSound(soundFile); } catch (Exception e) { e.printStackTrace(); }
					}
					else
						timeToEffect -= statics.timingTick;
				}
			}
		}
	}

	/**
	 * Restores the values the constructor set, so a pooled instance starts full, unstopped and
	 * visible again.
	 */
	public void reinit(XYZ_Vector where, XYZ_Vector rot)
	{
		position.setTo(where);
		respawnPoint.setTo(where);

		rotations.setTo(rot);

		name = "groundResource";
		mobile = false;

		depletion = 200.0f;

		effectInterval = 0.3f;
		timeToEffect = 0;
		h_maxResources = 200.0f;
		h_resources = 200.0f;

		stopped = false;
		bDisappearing = false;

		isdead = false;
		deleteMe = false;
		killme = false;
	}

	/**
	 * delete pools the instance, while nullify tears it down without pooling.
	 */
	public void delete()
	{
		super.delete();

		if (parentStack != null)
			parentStack.push(this);
	}

	public void nullify()
	{
		super.delete();
		parentStack = null;
	}

	void ReleaseActor()
	{
		// A fading actor is returned at full opacity.
		if (bDisappearing && actor != null)
			actor.setOpacity(255);

		super.ReleaseActor();
	}
}
