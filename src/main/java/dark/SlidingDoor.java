/*
 * A door object that moves between a shown position and a hidden position and, optionally, turns
 * between two sets of rotation angles, a small step on each tick. One constructor builds a new
 * group at a given position; the other wraps an existing scene group, marked with bIsBSP, and
 * takes its hidden position as an offset from where that group sits. initDoor and setupRotations
 * set the targets. The first update snaps the door to its starting state and, if no speed is set,
 * derives one. setState changes the target, update moves toward it and plays sound while anything
 * changes, and delete puts a wrapped group back in its default pose.
 */
package dark;

import terrain.TMAPOBJECT;
import terrain.TMAPPATCH;

import util.XYZ_Vector;

import wildtangent.webdriver.WTAudioClip;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTObject;

public class SlidingDoor extends object
{
	/**
	 * Target position while showing; hiddenPos is the target while not showing.
	 */
	private XYZ_Vector defaultPos;
	private XYZ_Vector hiddenPos;
	/**
	 * Sound name passed to playSound; it is set to null when playback fails or stops, so that
	 * sound is not started again.
	 */
	String sSoundHeader;
	private WTAudioClip acSound;
	/**
	 * Angles applied to the container; they move toward defaultRotations while showing and toward
	 * altRotations while hidden, but only when fRotationSpeed is nonzero.
	 */
	private XYZ_Vector currentRotations;
	private XYZ_Vector defaultRotations;
	private XYZ_Vector altRotations;
	/**
	 * Zero means the door does not rotate; setupRotations sets it at most once.
	 */
	private float fRotationSpeed;
	/**
	 * Both flags are reset at the start of each update and decide whether sound keeps playing.
	 */
	private boolean bRotated;
	private boolean bMoved;

	/**
	 * Until the first update this is false, and setState moves the door to its target at once;
	 * after that, setState only changes the target and update animates toward it.
	 */
	private boolean initialized;
	private boolean showing;

	  public void setState(boolean stateShowing)
	  {
	    showing = stateShowing;
	    // Once initialized, only the target flag changes; update does the moving.
	    if (initialized) {
	      return;
	    }
	    if (showing)
	    {
	      position.setTo(defaultPos);
	      if (fRotationSpeed != 0.0F) {
	        currentRotations.setTo(defaultRotations);
	      }
	    }
	    else
	    {
	      position.setTo(hiddenPos);
	      if (fRotationSpeed != 0.0F) {
	        currentRotations.setTo(altRotations);
	      }
	    }
	    // Wrapped groups use setPosition and created groups use setAbsolutePosition, the same
	    // split as in update. Orientation is applied as an absolute x rotation followed by y and z
	    // rotations.
	    if (bIsBSP) {
	      ((WTContainer)container).setPosition(position.x, position.y, position.z);
	    }
	    else {
	      ((WTContainer)container).setAbsolutePosition(position.x, position.y, position.z);
	    }if ((fRotationSpeed != 0.0F) || (!bIsBSP))
	    {
	      ((WTContainer)container).setAbsoluteOrientation(1.0F, 0.0F, 0.0F, currentRotations.x);
	      ((WTContainer)container).setRotation(0.0F, 1.0F, 0.0F, currentRotations.y);
	      ((WTContainer)container).setRotation(0.0F, 0.0F, 1.0F, currentRotations.z);
	    }
	  }
	  /**
	   * Toggles between showing and hidden.
	   */
	  public void setState() { setState(!this.showing);
	  }

	  public SlidingDoor(XYZ_Vector pos, XYZ_Vector orient)
	  {
		  super(pos, orient.y);
          this.bUseGroup = false;
		    mobile = false;
		    solid = true;

		    // hiddenPos starts equal to defaultPos, so the door has nowhere to move until initDoor
		    // adds a displacement.
		    this.defaultPos = new XYZ_Vector(pos);
		    this.hiddenPos = new XYZ_Vector(pos);
		    this.currentRotations = new XYZ_Vector(orient);
		    this.defaultRotations = new XYZ_Vector(orient);
		    this.altRotations = new XYZ_Vector(orient);
		    this.fRotationSpeed = 0.0F;
		    this.showing = true;
		    this.initialized = false;

		    this.name = "Standard Sliding Door";
		    this.collisionMask = 2;
		    this.team = 3;
		    this.collisionCheckMask = 0;
		    this.hp = 9700.0F;
		    this.updateable = true;
		    // A negative value makes the first update call setVelocity(5).
		    this.setVel = -1.0F;
		    this.bIsBSP = false;

		    // A group is created only if the superclass left container null.
		    if ( container == null ) container = statics.parent.Wt.createGroup( );

		    ((WTObject)container).setName("slidingdoor objGroup");
		    ((WTContainer)container).setCollisionMask(collisionMask);

	  }

	  /**
	   * Wraps an existing group. The hidden position is the group's current position plus hidePos;
	   * for example, a group at (10,0,5) with hidePos (0,-4,0) hides at (10,-4,5). Any exception
	   * is printed, and the object keeps whatever fields were set before it.
	   */
	  public SlidingDoor(WTGroup objTarget, XYZ_Vector hidePos, boolean startShown) { try { this.mobile = false;
	      this.solid = true;
	      this.defaultPos = new XYZ_Vector();
	      this.hiddenPos = new XYZ_Vector();
	      this.showing = startShown;

	      this.initialized = false;
	      this.name = "BSP Sliding Door";
	      this.bUseGroup = false;

	      this.currentRotations = new XYZ_Vector();
	      this.defaultRotations = new XYZ_Vector();
	      this.altRotations = new XYZ_Vector();
	 
	      this.team = 3;
	      this.collisionMask = 1;
	      this.collisionCheckMask = 0;

	      // The container is expected to be null here; if it is not, an alert is raised and the
	      // container is replaced anyway.
	      if (this.container != null) statics.alert("HEY! evil sliding door!");
	      this.container = objTarget;
	      ((WTContainer)this.container).setCollisionMask(this.collisionMask);
	      this.hp = 9700.0F;
	      this.updateable = true;
	      this.defaultPos.setTo(((WTContainer)this.container).getPosition());
	      this.position.setTo(this.defaultPos);
	      // A scale of 1 makes this a plain sum.
	      MathMethods.AddScaled(this.defaultPos, hidePos, 1.0F, this.hiddenPos);
	      this.setVel = -1.0F;
	      this.velVector = new XYZ_Vector();
	      ((WTObject)this.container).setUserData(this);
	      this.bIsBSP = true;
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  }

	  public void update()
	  {

	    bMoved = false;
	    bRotated = false;

	    try {
	      if (!this.initialized) {
	        // Snaps to the starting state before any animation starts.
	        setState(this.showing);
	        this.initialized = true;
	        // With no speed set, the speed is chosen so that a full trip takes 5 time units.
	        if (this.setVel <= 0.0F)
	          setVelocity(5.0F);
	      }
	      if (this.showing) {
	        // The squared distance is compared with the squared step length, so no square root is
	        // needed. For example, with setVel 2 and timingTick 0.5 the step is 1: at distance 3
	        // (squared 9) the door moves 1 unit, and at distance 0.6 (squared 0.36) it snaps.
	        this.tFloat = MathMethods.VectorSquaredDistance(this.position, this.defaultPos);
	        if (this.tFloat > this.setVel * statics.timingTick * this.setVel * statics.timingTick) {
	          // velVector points from default to hidden, so a negative scale moves the door back
	          // toward the default position.
	          MathMethods.AddScaled(this.position, this.velVector, -this.setVel * statics.timingTick, this.position);
	          if (this.bIsBSP) {
	            ((WTContainer)this.container).setPosition(this.position.x, this.position.y, this.position.z);
	          }
	          else {
	            ((WTContainer)this.container).setAbsolutePosition(this.position.x, this.position.y, this.position.z);
	          }
	          bMoved = true;
	        } else if (this.tFloat > 0.0F) {
	          // Within one step of the target, the door snaps to it instead of overshooting.
	          this.position.setTo(this.defaultPos);
	          if (this.bIsBSP) {
	            ((WTContainer)this.container).setPosition(this.position.x, this.position.y, this.position.z);
	          }
	          else {
	            ((WTContainer)this.container).setAbsolutePosition(this.position.x, this.position.y, this.position.z);
	          }
	          bMoved = true;
	        }

	        if (this.fRotationSpeed != 0.0F) {
	          // Each axis is handled on its own. A gap larger than one tick's rotation moves by
	          // turnTo's result times timingTick, and a smaller gap snaps to the target.
	          if (Math.abs(this.defaultRotations.x - this.currentRotations.x) > this.fRotationSpeed * statics.timingTick) {
	            this.currentRotations.x += turnTo(this.currentRotations.x, this.defaultRotations.x) * statics.timingTick;
	            bRotated = true;
	          } else if (this.currentRotations.x != this.defaultRotations.x) {
	            this.currentRotations.x = this.defaultRotations.x;
	            bRotated = true;
	          }

	          if (Math.abs(this.defaultRotations.y - this.currentRotations.y) > this.fRotationSpeed * statics.timingTick) {
	            this.currentRotations.y += turnTo(this.currentRotations.y, this.defaultRotations.y) * statics.timingTick;
	            bRotated = true;
	          } else if (this.currentRotations.y != this.defaultRotations.y) {
	            this.currentRotations.y = this.defaultRotations.y;
	            bRotated = true;
	          }

	          if (Math.abs(this.defaultRotations.z - this.currentRotations.z) > this.fRotationSpeed * statics.timingTick) {
	            this.currentRotations.z += turnTo(this.currentRotations.z, this.defaultRotations.z) * statics.timingTick;
	            bRotated = true;
	          } else if (this.currentRotations.z != this.defaultRotations.z) {
	            this.currentRotations.z = this.defaultRotations.z;
	            bRotated = true;
	          }

	          if (bRotated) {
	            ((WTContainer)this.container).setAbsoluteOrientation(1.0F, 0.0F, 0.0F, this.currentRotations.x);
	            ((WTContainer)this.container).setRotation(0.0F, 1.0F, 0.0F, this.currentRotations.y);
	            ((WTContainer)this.container).setRotation(0.0F, 0.0F, 1.0F, this.currentRotations.z);
	          }
	        }
	      }
	      else {
	        // Mirrors the showing branch, with hiddenPos and altRotations as the targets.
	        this.tFloat = MathMethods.VectorSquaredDistance(this.position, this.hiddenPos);
	        if (this.tFloat > this.setVel * statics.timingTick * this.setVel * statics.timingTick) {
	          // A positive scale moves the door along velVector toward the hidden position.
	          MathMethods.AddScaled(this.position, this.velVector, this.setVel * statics.timingTick, this.position);
	          if (this.bIsBSP) {
	            ((WTContainer)this.container).setPosition(this.position.x, this.position.y, this.position.z);
	          }
	          else {
	            ((WTContainer)this.container).setAbsolutePosition(this.position.x, this.position.y, this.position.z);
	          }
	          bMoved = true;
	        } else if (this.tFloat > 0.0F) {
	          this.position.setTo(this.hiddenPos);
	          if (this.bIsBSP) {
	            ((WTContainer)this.container).setPosition(this.position.x, this.position.y, this.position.z);
	          }
	          else {
	            ((WTContainer)this.container).setAbsolutePosition(this.position.x, this.position.y, this.position.z);
	          }
	          bMoved = true;
	        }

	        if (this.fRotationSpeed != 0.0F) {
	          if (Math.abs(this.altRotations.x - this.currentRotations.x) > this.fRotationSpeed * statics.timingTick) {
	            this.currentRotations.x += turnTo(this.currentRotations.x, this.altRotations.x) * statics.timingTick;
	            bRotated = true;
	          } else if (this.currentRotations.x != this.altRotations.x) {
	            this.currentRotations.x = this.altRotations.x;
	            bRotated = true;
	          }

	          if (Math.abs(this.altRotations.y - this.currentRotations.y) > this.fRotationSpeed * statics.timingTick) {
	            this.currentRotations.y += turnTo(this.currentRotations.y, this.altRotations.y) * statics.timingTick;
	            bRotated = true;
	          } else if (this.currentRotations.y != this.altRotations.y) {
	            this.currentRotations.y = this.altRotations.y;
	            bRotated = true;
	          }

	          if (Math.abs(this.altRotations.z - this.currentRotations.z) > this.fRotationSpeed * statics.timingTick) {
	            this.currentRotations.z += turnTo(this.currentRotations.z, this.altRotations.z) * statics.timingTick;
	            bRotated = true;
	          } else if (this.currentRotations.z != this.altRotations.z) {
	            this.currentRotations.z = this.altRotations.z;
	            bRotated = true;
	          }

	          if (bRotated) {
	            ((WTContainer)this.container).setAbsoluteOrientation(1.0F, 0.0F, 0.0F, this.currentRotations.x);
	            ((WTContainer)this.container).setRotation(0.0F, 1.0F, 0.0F, this.currentRotations.y);
	            ((WTContainer)this.container).setRotation(0.0F, 0.0F, 1.0F, this.currentRotations.z);
	          }
	        }

	      }

	      // Sound plays only while sound is enabled and the door moved or rotated this tick; the
	      // previous clip is passed back to playSound.
	      if ((statics.parent.sounds.soundEnabled) && ((bRotated) || (bMoved)))
	      {
	        if (this.sSoundHeader != null) {
	          this.acSound = statics.parent.sounds.playSound(this.acSound, this.sSoundHeader, 1);
	          // A failed play clears the name, so it is not retried every tick.
	          if (this.acSound == null)
	            this.sSoundHeader = null;
	        }
	      }
	      else if (this.acSound != null) {
	        // Once the door is still, or sound is disabled, the clip is stopped and the name is
	        // cleared, so later movement plays no sound.
	        this.acSound.stop();
	        this.acSound = null;
	        this.sSoundHeader = null;
	      }
	    }
	    catch (Exception e) {
	      e.printStackTrace();
	    }
	  }

	  public void ChangeVisibleState(TMAPPATCH patchTarget, TMAPOBJECT objTarget, int state)
	  {
	    super.ChangeVisibleState(patchTarget, objTarget, state);
	    // In states 0 and 2, any playing clip is stopped and its name is cleared.
	    if (((state == 0) || (state == 2)) && 
	      (this.acSound != null)) {
	      this.acSound.stop();
	      this.acSound = null;
	      this.sSoundHeader = null;
	    }
	  }

	  public void setVelocity(float time) {
	    try {
	      // Speed is distance divided by time; for example, 10 units over 5 gives 2 units per time
	      // unit. Direction is the unit vector from default to hidden.
	      this.setVel = (MathMethods.distance3D(this.defaultPos, this.hiddenPos) / time);
	      MathMethods.VectorDifference(this.hiddenPos, this.defaultPos, this.velVector);
	      this.velVector.Normalize();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	  }

	  public void setupRotations(XYZ_Vector displacement, float rate, float defaultYRotation)
	  {
	    // A zero rate is ignored, and only the first nonzero rate takes effect.
	    if ((rate == 0.0F) || (this.fRotationSpeed != 0.0F)) {
	      return;
	    }
	    if (this.bIsBSP) {
	      // Wrapped groups restart from (0, defaultYRotation, 0) instead of the constructor
	      // angles.
	      this.currentRotations.setTo(0.0F, defaultYRotation, 0.0F);
	    }
	    this.defaultRotations.setTo(this.currentRotations);
	    // Hidden angles are the default angles plus the displacement; for example, default
	    // (0,90,0) plus (0,-90,0) gives (0,0,0).
	    MathMethods.VectorSum(this.defaultRotations, displacement, this.altRotations);
	    this.fRotationSpeed = rate;
	  }

	  public void delete()
	  {
	    if (this.acSound != null) {
	      this.acSound.stop();
	    }
	    this.acSound = null;

	    // A wrapped group has its user data cleared and is put back at its default position and
	    // angles. Each step catches its own exception, so a failure in one does not skip the
	    // other.
	    if (this.bIsBSP) {
	      if (this.container != null) {
	        ((WTObject)this.container).setUserData("");
	      }
	      try {
	        this.position.setTo(this.defaultPos);
	        ((WTContainer)this.container).setPosition(this.position.x, this.position.y, this.position.z);
	      } catch (Exception e) {
	        e.printStackTrace();
	      }
	      try {
	        this.currentRotations.setTo(this.defaultRotations);
	        ((WTContainer)this.container).setAbsoluteOrientation(1.0F, 0.0F, 0.0F, this.currentRotations.x);
	        ((WTContainer)this.container).setRotation(0.0F, 1.0F, 0.0F, this.currentRotations.y);
	        ((WTContainer)this.container).setRotation(0.0F, 0.0F, 1.0F, this.currentRotations.z);
	      } catch (Exception e) {
	        e.printStackTrace();
	      }
	      // The container is cleared before super.delete(), so the superclass sees no container
	      // for a wrapped door.
	      this.container = null;
	    }
	    super.delete();
	  }

	  public void initDoor(XYZ_Vector hiddenDisplacement, boolean startShown) {
	    // Sets the hidden target relative to defaultPos. It should run before the first update,
	    // which derives the speed from the distance between the two positions.
	    MathMethods.VectorSum(this.defaultPos, hiddenDisplacement, this.hiddenPos);
	    this.showing = startShown;
	    this.updateable = true;
	  }
}
