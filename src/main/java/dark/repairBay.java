/*
 * A stationary, shielded repair-bay world object that takes over the player's ship and camera when
 * the ship comes near. It pulls the ship in, then eases it back out to an exit point. update()
 * runs a state machine: state 0 waits for the ship, suckin() pulls it in during state 1, and state
 * 2 sends it out and returns to state 0. Animated parts are TBAYPART wrappers around actors found
 * by name inside a linked BSP group. initialize() builds them lazily from map-script settings
 * under mapScriptHeader. updateParts() publishes a shared currentMotion that each part reads in
 * its own update.
 */
package dark;

import util.XYZ_Vector;

import wildtangent.webdriver.WTActor;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTObject;

public class repairBay extends object
{
	/**
	 * Added to the bay position to form the exit target; the target's y is then replaced by
	 * statics.playHeight.
	 */
	XYZ_Vector shipLeavingOffset;

	/**
	 * The ship is pulled to position plus shipBayPosOffset. Only shipBayRotation.y is used, as the
	 * fixed heading once the ship is close.
	 */
	XYZ_Vector shipBayPosOffset, shipBayRotation;
	/**
	 * currentCamOffset is eased toward camBayPosOffset on entry and back toward oldCamOffset on
	 * exit; oldCamOffset keeps the camera defaults captured when the ship arrived.
	 */
	XYZ_Vector camBayPosOffset, currentCamOffset, oldCamOffset;

	/**
	 * Compared with each BSPList entry's trigLink; 0 means the bay has no linked group and
	 * therefore no animated parts.
	 */
	int bspLink;

	/**
	 * Length of motionNames; the four constants below index into it.
	 */
	static final int numMotions = 4;

	private static final int m_exit = 0;
	private static final int m_enter = 1;
	static final int m_idle1 = 2;
	static final int m_idle2 = 3;

	/**
	 * Read by every TBAYPART.update through the enclosing instance; -1 means no motion is
	 * requested and parts run their own idle cycle.
	 */
	int currentMotion;

	private TBAYPART[] components;
	private int numComponents;

	String[] motionNames;


	/**
	 * Stays false only while the linked group is found but not yet loaded, so update retries
	 * initialize every tick until loading finishes.
	 */
	private boolean initialized;

	private WTGroup targetBSP;
	private boolean targetBSPLoaded, targetBSPFound;

	/**
	 * 0 is waiting, 1 is pulling in and 2 is leaving; update resets any other value to 0.
	 */
	private int state;

	private void initialize()
	{
		try
		{
			// The found flag is kept, so the BSPList scan is repeated only until it first
			// succeeds.
			if (!targetBSPFound)
				targetBSPFound = findTargetBSPObject();

			//check to see if BSP wrapper object exists
			if (targetBSPFound)
				targetBSPLoaded = ((WTObject)targetBSP).isLoaded();
			else
			{
				// With no linked group the bay gives up for good. components stays null and
				// numComponents stays 0, so updateParts and delete loop over nothing.
				initialized = true;
				return;
			}


			if (targetBSPLoaded)
			{
				initialized = true;

				motionNames = new String[numMotions];
				motionNames[m_exit] = statics.mapScript.getScriptSetting(mapScriptHeader + "/Motions/exit");
				motionNames[m_enter] = statics.mapScript.getScriptSetting(mapScriptHeader + "/Motions/enter");
				motionNames[m_idle1] = statics.mapScript.getScriptSetting(mapScriptHeader + "/Motions/idle1");
				motionNames[m_idle2] = statics.mapScript.getScriptSetting(mapScriptHeader + "/Motions/idle2");

				// Each child of the Parts node names one actor inside the linked group.
				numComponents = statics.mapScript.getScriptChildCount(mapScriptHeader + "/Parts");

				components = new TBAYPART[numComponents];

				//get the name of each part in the repair bay
				for (int i = 0; i < numComponents; ++i)
				{
					String scriptSetting = statics.mapScript.getScriptSetting(mapScriptHeader + "/Parts", i);
					components[i] = new TBAYPART(targetBSP, scriptSetting);
				}

				// The parts hold their own actor references, so the group itself is no longer
				// needed.
				targetBSP = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public repairBay(XYZ_Vector _pos, float _floorHeight)
	{
		super(_pos, _floorHeight);

		// Current and maximum shield both start at 1000.
		shield.s_shieldHp = shield.s_maxShieldHp = 1000;
		mobile = false;
		shield.s_shieldRecharge = 10.0f;
		collisionMask = 2;

		shipLeavingOffset = new XYZ_Vector(10, 0, 10);     //world offset for ship leaving repair bay

		//ship orientation and position relative to the center of the model
		shipBayPosOffset = new XYZ_Vector(0, 5, 0);
		shipBayRotation = new XYZ_Vector(0, 200, 0);

		camBayPosOffset = new XYZ_Vector(-15, 30, -15);

		// Allocated once so update can refill them in place with setTo.
		currentCamOffset = new XYZ_Vector();
		oldCamOffset = new XYZ_Vector();

		initialized = false;

		targetBSPLoaded = false;
		targetBSPFound = false;
	}


	public void update()
	{
		if (!initialized)
			initialize();

		switch (state)
		{
		//initial state: waiting on the ship to enter the repairbay. Cycle with idle motions.
		case 0:
			// 140 is a squared XZ distance, so the trigger radius is about 11.8 units; height is
			// ignored.
			if (MathMethods.SquaredDistanceBetweenXZ(statics.parent.Ship.position, position) < 140)
			{
				state = 1;

				// Both copies start from the camera's defaults; oldCamOffset is what the leaving
				// state restores.
				currentCamOffset.setTo(statics.parent.Camera.defaultOffsets);
				oldCamOffset.setTo(currentCamOffset);

				statics.parent.currentBay = this;

				statics.parent.upgrading = true;

				statics.parent.incStat(6);
			}
			break;

		//state 1: suckin to repair bay.
		case 1:
			suckin();
			break;

		//state 2: leavin repair bay
		case 2:

			//actor code here
			updateParts(m_exit);

			// Defaults are put back at once, while the live offset is stepped toward them each
			// tick with a step scaled by timingTick.
			statics.parent.Camera.setCamDefaultOffsets(oldCamOffset);
			MathMethods.AddScaledDifference(currentCamOffset, oldCamOffset, statics.timingTick, currentCamOffset);
			statics.parent.Camera.setCamOffsets(currentCamOffset);

			// These three are reapplied every tick in states 1 and 2, keeping the player locked
			// out until the exit point is reached.
			statics.parent.Ship.isHit = true;
			statics.parent.playerControl = false;
			statics.parent.Ship.setVel = 0;

			//gravitate towards cPosition
			MathMethods.VectorSum(position, shipLeavingOffset, cPosition);
			// Forcing the target to play height, and zeroing vertical velocity below, keeps the
			// exit movement in the horizontal plane.
			cPosition.y = statics.playHeight;

			MathMethods.VectorDifference(cPosition, statics.parent.Ship.position, scratch1);
			MathMethods.AddScaledDifference(statics.parent.Ship.velVector, scratch1, 10 * statics.timingTick, statics.parent.Ship.velVector);
			statics.parent.Ship.velVector.y = 0;

			//position
			MathMethods.AddScaledDifference(statics.parent.Ship.position, cPosition, 2 * statics.timingTick, statics.parent.Ship.position);

			//heading
			statics.parent.Ship.desiredHeading = statics.parent.Ship.headingTo(cPosition);

			//stop when Position about right
			if (MathMethods.SquaredDistanceBetweenXZ(statics.parent.Ship.position, cPosition) < 1)
			{
				// Squared XZ distance under 1 means within one unit. The exit point sits at
				// squared distance 200 from the bay (offset 10,0,10), beyond the entry threshold
				// of 140, so state 0 does not retrigger at once.
				state = 0;

				statics.parent.Ship.position.y = statics.playHeight;
				statics.parent.playerControl = true;

				statics.parent.Camera.setCamDefaultOffsets(oldCamOffset);
			}
			break;

		//shouldn't ever get here, but just incase..
		default:
			state = 0;
			statics.parent.playerControl = true;
			break;
		}
	}

	//update particular part of repair bay
	public void updateParts(int _currentMotion)
	{
		// Only enter and exit pass through. Anything else, such as m_idle1 from suckin, becomes
		// -1, so parts keep cycling their idles.
		currentMotion = _currentMotion;

		if (currentMotion != m_enter && currentMotion != m_exit)
			currentMotion = -1;

		for (int i = numComponents - 1; i >= 0; --i)
			components[i].update();
	}


	//
	// finds the targetlink associated with the location zone
	//
	private boolean findTargetBSPObject()
	{
		//no triggers for this object
		if (bspLink == 0)
			return false;

		// The first entry with a matching trigLink wins; any exception during the scan is printed
		// and reported as not found.
		try
		{
			//find target zone that trigger links to
			int size = statics.parent.BSPList.size();
			for (int i = 0; i < size; i++)
			{
				object robj = (object)statics.parent.BSPList.elementAt(i);

				if (robj.trigLink == bspLink)
				{
					targetBSP = robj.container;
					return true;
				}
			} 
		}
		catch (Exception e)
		{ 
			e.printStackTrace();
		}

		return false;
	}

	public void destruct()
	{
		super.destruct();

		// After the base teardown, an explosion is spawned at the bay's position using its heading
		// and velocity.
		statics.parent.common.explosion.newExp(position, heading, velVector, setVel);
	}


	//
	//  pull player into the repair bay
	//
	public void suckin()
	{
		// Called from update only in state 1. The state 2 branch hands parts m_idle1, which
		// updateParts turns into -1.
		if (state == 1)
		{
			//play actor motion here!
			updateParts(m_enter);

			MathMethods.AddScaledDifference(currentCamOffset, camBayPosOffset, statics.timingTick, currentCamOffset);
			statics.parent.Camera.setCamOffsets(currentCamOffset);

			statics.parent.Ship.isHit = true;
			statics.parent.playerControl = false;
			statics.parent.Ship.setVel = 0;

			//gravitate towards cPosition
			MathMethods.VectorSum(position, shipBayPosOffset, cPosition);

			MathMethods.VectorDifference(cPosition, statics.parent.Ship.position, scratch1);
			MathMethods.AddScaledDifference(statics.parent.Ship.velVector, scratch1, 10 * statics.timingTick, statics.parent.Ship.velVector);
			statics.parent.Ship.velVector.y = 0;

			//position
			MathMethods.AddScaledDifference(statics.parent.Ship.position, cPosition, 2 * statics.timingTick, statics.parent.Ship.position);

			// Computed once after the move and used for both the heading choice and the stop test.
			// Beyond squared distance 10 (about 3.2 units) the ship faces the target; closer in it
			// turns to the fixed bay heading of 200.
			float distSq = MathMethods.SquaredDistanceBetweenXZ(statics.parent.Ship.position, cPosition);

			//heading
			if (distSq > 10)
				statics.parent.Ship.desiredHeading = statics.parent.Ship.headingTo(cPosition);
			else
				statics.parent.Ship.desiredHeading = shipBayRotation.y;

			//stop when Position about right
			if (distSq < 1 && MathMethods.SquaredDistanceBetweenXZ(currentCamOffset, camBayPosOffset) < 1)
			{
				// Arrival needs the ship within one unit and the camera offset within one unit of
				// camBayPosOffset in X and Z. The reached offset becomes the camera default so the
				// view holds.
				state = 2;

				statics.parent.Camera.setCamDefaultOffsets(currentCamOffset);
			}
		}
		else if (state==2)
			updateParts(m_idle1);
	}


	public void delete()
	{
		// Slots are nulled after deletion, so a later call skips them.
		for (int i = numComponents - 1; i >= 0; --i)
		{
			if (components[i] != null)
				components[i].delete();
			components[i] = null;
		}

		targetBSP = null;

		super.delete();
	}

	/**
	 * Wraps one actor found by name in the linked group and chooses its motions. A requested enter
	 * or exit motion from the outer currentMotion takes priority. Otherwise, once a motion nears
	 * its end, it blends randomly between the two idle motions.
	 */
	private class TBAYPART
	{
		WTActor actor;

		private int myCurrentMotion;
		private float myCurrentMotionLength, myCurrentMotionTimeRemaining;

		TBAYPART(WTGroup parent, String _name)
		{
			try
			{
				actor = (WTActor)parent.getObjectByName(_name);
				// Set only when the lookup does not throw; a null actor makes update return at
				// once.
				myCurrentMotion = -1;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}


		public void update()
		{
			//no actor was found
			if (actor == null)
				return;

			try
			{
				//if our current motion is set and time ran out, choose a new idle motion
				if (myCurrentMotionTimeRemaining > 0)
				{
					myCurrentMotionTimeRemaining -= statics.timingTick;
					// Switches when under 5% of the motion length is left; e.g. a 2.0-second
					// motion switches once remaining time drops below 0.1.
					if (myCurrentMotionTimeRemaining < myCurrentMotionLength * 0.05f)
					{
						myCurrentMotion = -1;
						myCurrentMotionTimeRemaining = -1;

						if (Math.random() < 0.5)
							myCurrentMotion = m_idle1;
						else
							myCurrentMotion = m_idle2;

						myCurrentMotionLength = actor.getMotionLength(motionNames[myCurrentMotion]);
						// Remaining time is the length plus 0 to 10 random seconds, so the
						// 2.0-second example runs between 2.0 and 12.0 seconds.
						myCurrentMotionTimeRemaining = myCurrentMotionLength + (float)Math.random() * 10;

						//blend to the new motion
						actor.blendMotion(motionNames[myCurrentMotion], 1.0f, 0.0f, Math.min(0.5f, myCurrentMotionLength - 0.05f), 0.0f, 1.0f, 0);
					}
				}

				//if update is valid and we don't match current motion, change motions
				if (currentMotion >= 0 && currentMotion != myCurrentMotion && currentMotion < numMotions)
				{
					// Remaining time starts at 0, so idle cycling begins only after a request here
					// has set it. While a motion stays requested, an idle picked above in the same
					// tick differs from it and is replaced at once, so the requested motion
					// replays.
					myCurrentMotion = currentMotion;
					myCurrentMotionLength = actor.getMotionLength(motionNames[myCurrentMotion]);
					myCurrentMotionTimeRemaining = myCurrentMotionLength + (float)Math.random() * 10;

					//blend to the new motion
					actor.blendMotion(motionNames[myCurrentMotion], 1.0f, 0.0f, Math.min(0.5f, myCurrentMotionLength - 0.05f), 0.0f, 1.0f, 0);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		public void delete()
		{
			// A second call does nothing, since the actor reference is cleared.
			if (actor != null)
			{
				actor.stopMotion();
				actor = null;
			}
		}

	}
}
