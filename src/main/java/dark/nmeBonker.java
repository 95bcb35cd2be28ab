/*
 * An enemy that idles, chases the player ship, periodically charges at where the ship was, and
 * rams it on contact before a short stun. Each update() first advances the animation, then calls
 * ai(), which picks aiState and targetAction, and ai() hands off to doPathAction() to steer. After
 * that, update() turns heading toward desiredHeading, no faster than the turn rate allows, decays
 * setVel and calls super.update(). The state machine and the animation share aiState,
 * recoveryTimeLeft, targetLoc and currentMotion. targetObject is the ship only while ai() runs, so
 * doPathAction() and checkBonk() must be reached from ai().
 */
package dark;

import terrain.TMAPOBJECT;
import terrain.TMAPPATCH;

import util.XYZ_Vector;

public class nmeBonker extends nme {

	/**
	 * When set, ai() forces a charge straight at the ship every tick, and any ram, hit or terrain
	 * contact sets dying instead of doing normal damage handling.
	 */
	boolean				bVolatile;

	//for navigation
	float				desiredHeading;
	/**
	 * Scratch value holding the remaining turn angle during update().
	 */
	float				tFloatP;
	boolean				fireReleased;
	float				range;

	/**
	 * Countdown for the one-shot motion now playing; when it runs out, update() blends back into
	 * the idle motion.
	 */
	private float		motionTimeRemaining;
	private float		idleMotionTimeRemaining;
	private float		idleMotionLength;
	/**
	 * Values for aiState; ai() switches on them.
	 */
	private static final int bnk_idle = 0, bnk_charge = 1, bnk_stun = 2, bnk_chase = 3;


	//for ai
	private float		targetDistSquared;
	int					currentMotion;
	int					currentIdleMotion;
	int					currentPlayingMotion;
	int					currentPlayingIdleMotion;
	//brut stats.
	float				bonkDamage;
	float				chargeVel;
	float				chargeRecoveryTime;
	private float		recoveryTimeLeft;
	float				chargeDelay;
	float				timeToCharge;
	float				chaseDirOffset;

	private boolean		bColorSet;
	private boolean		bWeaponCheck;

	// a chance to get a weapon that slows or drains
	float				fPercentChanceOfSlow;
	float				fPercentChanceOfDrain;

	//weapon variables 
	float				fGasTimeRemaining;



	public nmeBonker(XYZ_Vector pos, float head) {

		super(pos, head);


		desiredHeading = head;
		collisionMask = 128;
		collisionCheckMask = 1670;
		childCollisionCheckMask = 6;
		detectionRange = 50;
		chaseRange = 80;
		firingRange = 9;// up close.
		chargeVel = 50;
		chargeRecoveryTime = 2;
		bonkDamage = 40;

		aiState = bnk_idle;
		radius = 2;

		instaDeath = false;
		isdead = false;
		killme = false;
		dying = false;

		motionTimeRemaining = .1f;
		currentMotion = -1;
		currentIdleMotion = 0;
		currentPlayingIdleMotion = -1;
		currentPlayingMotion = -1;
		idleMotionTimeRemaining = -1;
		idleMotionLength = -1;
		timeToCharge = -1;

		chaseDirOffset = ((((float)Math.random() * 50) + 30) * Math.random() < .5) ? 1 : -1;

		chargeDelay = 3.5f;

		fGasTimeRemaining = 3.0f;

	}


	/**
	 * Each case that clears aiCycleDone runs the switch again with the new state in the same tick.
	 * For example, an idle bonker that finds the ship within 50 units moves to chase and steers
	 * that same tick.
	 */
	void ai() {
		targetObject = statics.parent.Ship;

		targetDistSquared = MathMethods.SquaredDistanceBetweenXZ(position, targetObject.position);

		aiCycleDone = false;
		if (bVolatile) {
			aiCycleDone = true;
			aiState = bnk_charge;
			targetAction = 1;
		}
		while (!aiCycleDone) {
			aiCycleDone = true;
			switch (aiState) {
				case (bnk_idle):
					if (targetDistSquared < detectionRange * detectionRange && !targetObject.isdead) {
						aiCycleDone = false;
						aiState = bnk_chase;
						currentMotion = 5;
						try {
							if (initializedMotionsAndSounds && statics.parent.sounds.soundEnabled) {
								statics.parent.sounds.playSound(soundFiles[1], position).setFrequency(playbackFrequency);
							}
						} catch (Exception e) {}
						break;
					}
					if (targetAction != 4) {
						targetAction = 5;
					}
					// Wanders with a per-tick chance equal to timingTick, picking a spot up to 10
					// units away on x and z.
					if (Math.random() < statics.timingTick) {
						targetAction = 4;
						targetLoc.setTo(position.x + ((float)Math.random() * 20) - 10, position.y, position.z + ((float)Math.random() * 20) - 10);
					}
					aiCycleDone = true;
					currentIdleMotion = 0;
					currentMotion = -1;
					break;
				case (bnk_charge):
					//we know the last order was target, we know the new target.
					//can we still see the ship? no? then chase.
					if (targetDistSquared > chaseRange * chaseRange || (targetObject.isdead)) {
						aiState = bnk_chase;
						aiCycleDone = false;
						break;
					}

					if (recoveryTimeLeft > 0) {
						aiState = bnk_stun;
						aiCycleDone = false;
						break;
					}
					//has the target moved too far from where we were charging?
					if (MathMethods.SquaredDistanceBetweenXZ(targetObject.position, targetLoc) > 600) {
						aiState = bnk_chase;
						aiCycleDone = false;
						break;
					}
					targetAction = 1;
					aiCycleDone = true;
					break;
				case (bnk_stun):
					if (recoveryTimeLeft > 0) {
						recoveryTimeLeft -= statics.timingTick;

					}
					if (recoveryTimeLeft > 0) {
						targetAction = 5;
						currentIdleMotion = 0;
						aiCycleDone = true;
						break;
					}
					// With no idle motion running, idleMotionTimeRemaining is -1, so the bonker
					// leaves the stun as soon as recovery ends.
					if (idleMotionTimeRemaining < .05f) {
						aiState = bnk_chase;
						aiCycleDone = false;
						currentMotion = 5;
					}
					break;
				case (bnk_chase):
					if (targetDistSquared > chaseRange * chaseRange || (targetObject.isdead)) {
						aiState = bnk_idle;
						aiCycleDone = false;
						break;
					}
					// timeToCharge starts at -1, so the first chase tick charges at once, and
					// later charges come every chargeDelay (3.5).
					timeToCharge -= statics.timingTick;
					if (timeToCharge <= 0) {
						timeToCharge = chargeDelay;
						chaseDirOffset = (float)Math.random() * 90 - 45;
						aiState = bnk_charge;
						targetLoc.setTo(targetObject.position);
					}
					currentIdleMotion = 1;
					targetAction = 3;
					targetDir = headingTo(targetObject.position) + chaseDirOffset;
					// A single wrap is enough because the heading plus an offset of at most 45
					// degrees stays within one turn of the 0 to 360 range.
					if (targetDir > 360) {
						targetDir -= 360;
					}
					if (targetDir < 0) {
						targetDir += 360;
					}
					aiCycleDone = true;
					break;
				default:
					aiCycleDone = true;
					break;
			}
		}
		doPathAction();

		targetObject = null;

	}

	/**
	 * Turns targetAction into movement: 1 charges at targetLoc, 3 steers along targetDir, 4 walks
	 * to targetLoc, and 5 jitters in place.
	 */
	private void doPathAction() {

		switch (targetAction) {
			case (1):
				//charge toward the target location, spraying the weapon while lined up; bonk when close.

				if (bVolatile) {
					desiredHeading = headingTo(targetObject.position);
					accelerate(1, 0, chargeVel);
					checkBonk(targetDistSquared, 0, targetObject);
					break;
				}

				desiredHeading = headingTo(targetLoc);
				tFloat = turnTo(heading, desiredHeading);
				// Drives forward only when lined up within 5 degrees and outside ram range (9
				// units, squared 81). Otherwise it brakes and tries to ram.
				if (Math.abs(tFloat) < 5 && targetDistSquared > firingRange * firingRange) {
					accelerate(1, 0, chargeVel);
					if (primaryWeapon != null && Math.abs(tFloat) < 4.5f) {

						// Spends a gas budget while aligned. Losing alignment past 4.5 degrees, or
						// having no weapon, refills it to 1.5. When the budget runs out, the
						// bonker returns to chase with timeToCharge 1, so the next charge follows
						// about one time unit later.
						if (fGasTimeRemaining > 0) {
							primaryWeapon.fire(this, targetObject);
							fGasTimeRemaining -= statics.timingTick;
							if (fGasTimeRemaining <= 0) {
								aiState = bnk_chase;
								timeToCharge = 1;
							}
						}
					} else {
						fGasTimeRemaining = 1.5f;
					}
				} else {
					//stop.
					if (primaryWeapon != null) {
						primaryWeapon.fire(this, null);
					}
					if (checkBonk(targetDistSquared, tFloat, targetObject)) {
						break;
					}
					accelerate(-1);
				}
				//check if im too close to my immediate destination.
				if (MathMethods.SquaredDistanceBetweenXZ(targetLoc, position) < (200)) {
					aiState = bnk_chase;
				}
				break;
			case (3):
				//go where told, and do so regardless of idle/oblivious modes.
				//no direct focusing though.

				//check if lined up with targetDir and accelerate.
				if (primaryWeapon != null) {
					primaryWeapon.fire(this, null);
				}

				desiredHeading = targetDir;
				tFloat = turnTo(heading, desiredHeading);

				if (checkBonk(targetDistSquared, tFloat, targetObject)) {
					break;
				}

				if (tFloat < 5 && tFloat > -5) {
					accelerate(1);
				} else {
					accelerate(-1);
				}


				break;
			case (4):

				if (primaryWeapon != null) {
					primaryWeapon.fire(this, null);
				}

				desiredHeading = headingTo(targetLoc);
				tFloat = turnTo(heading, desiredHeading);

				if (checkBonk(targetDistSquared, tFloat, targetObject)) {
					break;
				}

				if (tFloat < 5 && tFloat > -5) {
					accelerate(1);
				} else {
					accelerate(-1);
				}

				break;
			case (5):

				//idle turn...

				if (primaryWeapon != null) {
					primaryWeapon.fire(this, null);
				}

				// Idle jitter: speed changes by up to ±1 and heading by up to ±2.5 degrees per
				// tick.
				setVel += ((float)Math.random() * 2) - 1;
				desiredHeading += ((float)Math.random() * 5) - 2.5f;


				break;
			default:
				if (primaryWeapon != null) {
					primaryWeapon.fire(this, null);
				}
				break;
		}

	}





	public void ChangeVisibleState(TMAPPATCH patch, TMAPOBJECT mo, int state) {
		super.ChangeVisibleState(patch, mo, state);

		// State 2 falls through to the state 0 handling but keeps bColorSet, so the color is
		// chosen again only after a deactivation.
		switch (state) {
			case (2):
				//die
			case (0):
				//disactivate.
				if (primaryWeapon != null) {
					primaryWeapon.fire(this, null);
				}
				if (state == 0) {
					bColorSet = false;
				}
				break;
			case (1):
				//activate
				motionTimeRemaining = .1f;
				currentMotion = -1;
				currentIdleMotion = 0;
				currentPlayingIdleMotion = -1;
				currentPlayingMotion = -1;
				idleMotionTimeRemaining = -1;
				idleMotionLength = -1;
				break;
		}

	}



	/**
	 * A dying bonker only runs dyingStuff(). Animation and AI start only once the model is loaded
	 * and its motions are initialized.
	 */
	public void update() {


		if (dying) {
			dyingStuff();
			return;
		}

		//check if any leveled up weapons apply.

		if (b_loaded && initializedMotionsAndSounds) {
			if (!bColorSet) {
				bColorSet = true;
				// The weapon roll happens once per lifetime: below fPercentChanceOfSlow gives item
				// 729, and the next fPercentChanceOfDrain slice gives item 739. The color follows
				// the weapon, or is black without one.
				if (!bWeaponCheck) {
					bWeaponCheck = true;
					if (primaryWeapon == null) {
						tFloat = (float)Math.random();
						if (tFloat < fPercentChanceOfSlow) {
							primaryWeapon = (I_Weapon)statics.newItem(729);
						} else if (tFloat < fPercentChanceOfDrain + fPercentChanceOfSlow && tFloat > fPercentChanceOfSlow) {
							primaryWeapon = (I_Weapon)statics.newItem(739);
						}
					}
				}
				if (primaryWeapon != null) {
					actor.setColor(primaryWeapon.cR, primaryWeapon.cG, primaryWeapon.cB);
				} else {
					actor.setColor(0, 0, 0);
				}
			}

			if (motionTimeRemaining > 0) {
				motionTimeRemaining -= statics.timingTick;
				if (motionTimeRemaining < .05f) {
					motionTimeRemaining = -1;
					currentPlayingIdleMotion = -1;
					currentPlayingMotion = -1;

					currentPlayingIdleMotion = currentIdleMotion;
					actor.blendMotion(motionNames[currentIdleMotion], 1, 0, .5f, 0, 1, 1);
					idleMotionTimeRemaining = idleMotionLength = actor.getMotionLength(motionNames[currentIdleMotion]);
				}
			}
			if (idleMotionTimeRemaining > 0) {
				idleMotionTimeRemaining -= statics.timingTick;
				if (idleMotionTimeRemaining <= 0) {
					idleMotionTimeRemaining = idleMotionLength;
				}
			}
			// Only motion indices 0 to 9 are played. A new motion cancels the idle loop until it
			// finishes.
			if (currentMotion >= 0 && currentMotion != currentPlayingMotion && currentMotion < 10) {
				currentPlayingMotion = currentMotion;
				motionTimeRemaining = actor.getMotionLength(motionNames[currentMotion]);
				idleMotionLength = -1;
				idleMotionTimeRemaining = -1;
				actor.blendMotion(motionNames[currentMotion], 1, 0, Math.min(.5f, motionTimeRemaining), 0, 1, 0);
				currentMotion = -1;
			}

		}

		ai();

		//angle stuff

		if (desiredHeading >= 360) {
			desiredHeading -= 360;
		}
		if (desiredHeading < 0) {
			desiredHeading += 360;
		}

		tFloatP = turnTo(heading, desiredHeading);

		// Clamps the turn to the maximum step. For example, with a step of 3 and a needed turn of
		// -10, the heading changes by -3.
		tFloat = hull.h_massAdjustment * engine.e_turnVel * statics.timingTick;
		if (tFloat < Math.abs(tFloatP)) {
			heading += tFloat * (tFloatP / Math.abs(tFloatP));
		} else {
			heading += tFloatP;
		}



		// setVel decays toward zero by half of acceleration times tick, and snaps to 0 once it is
		// inside that band, so it never overshoots past zero.
		tFloatP = engine.e_acceleration * statics.timingTick * .5f;


		if (setVel > tFloatP) {
			setVel -= tFloatP;
		} else if (setVel < 0 - tFloatP) {
			setVel += tFloatP;
		} else {
			setVel = 0;
		}

		super.update();

	}



	/**
	 * Rams when within firingRange (squared 81 by default) and the remaining turn is under 75
	 * degrees. It deals bonkDamage, starts a stun of chargeRecoveryTime and plays motion 3.
	 */
	private boolean checkBonk(float targetDistSquared2, float tFloat2, object targetObject) {
		if (targetDistSquared2 <= (firingRange * firingRange) && tFloat2 < 75 && tFloat2 > -75) {
			//smack the target!
			targetObject.hitFor((int)bonkDamage);
			recoveryTimeLeft = chargeRecoveryTime;
			aiState = bnk_stun;
			currentMotion = 3;
			if (bVolatile) {
				dying = true;
			}
			if (initializedMotionsAndSounds && statics.parent.sounds.soundEnabled) {
				try {
					statics.parent.sounds.playSound(soundFiles[2], position).setFrequency(playbackFrequency);
				} catch (Exception e) {}
			}
			return true;
		}
		return false;
	}



	/**
	 * A volatile bonker just starts dying. Otherwise, a hit during a stun leaves the stun in
	 * place, any other hit forces chase, and a kill is counted only once.
	 */
	public void hitFor(float damage) {
		if (bVolatile) {
			dying = true;
			return;
		}

		super.hitFor(damage);

		if (aiState != bnk_stun) {
			aiState = bnk_chase;
			recoveryTimeLeft = -1;
		}

		if (!countedAsDead && (isdead || dying || killme)) {
			countedAsDead = true;
			statics.parent.St_BonkerKills++;
		}

	}



	/**
	 * Hitting terrain stuns for half the normal recovery, for example 1 of the default 2.
	 */
	public void hitLandscape() {
		if (bVolatile) {
			dying = true;
			return;
		}
		recoveryTimeLeft = chargeRecoveryTime / 2;
		aiState = bnk_stun;
		currentMotion = 3;
	}


}
