package dark;

import util.ArrayList;
import util.XYZ_Vector;

import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTObject;

/**
 * A mortar that explodes on impact
 **/
public class WSP_Mortar extends object {

	private int index;
	private XYZ_Vector tVec;
	private float gNeg;


	private ArrayList parentStack;

    public void doHitStuff(object hitObject) {
		super.doHitStuff(hitObject);

		killme = true;
	}

	public WSP_Mortar(WTModel model, ArrayList parentStack) {
        super(null, 0);

		tVec = new XYZ_Vector();
        if (container == null) {
            container = statics.parent.common.getGroup();
        }
        ((WTContainer)container).setAbsoluteScale(1.f,1.f,1.f);

		((WTObject)container).setName("wsp_mortar objGroup");

        this.parentStack = parentStack;

        ((WTContainer)container).attach(model);
        collisionMask = 64;
        ((WTContainer)container).setCollisionMask(collisionMask);

		// check against anything we're able to hit
		collisionCheckMask = statics.parent.Ship.collisionCheckMask;
		collisionCheckType = 1;

	 }

	public void update() {

		super.update();

		// apply gravity
		MathMethods.AddScaled (velVector, statics.gravityAccel, 25*statics.timingTick, velVector);

		((WTContainer)container).setAbsoluteOrientationVector(
			 velVector.x,             velVector.y,             velVector.z,
			 0-velVector.z,     velVector.y,             velVector.x);

			// set killme if the mortar has reached the ground
			if (isHit || position.y <= statics.playHeight) {
				killme=true;
			}
	}

	public void destruct() {
		try {
			if (primaryWeapon != null){
				// The payload weapon fires and a fixed explosion is spawned before the mortar is
				// pooled or destroyed; primaryWeapon is then cleared.
				primaryWeapon.fire (this, null);
				velVector.Reset();
				statics.parent.common.explosion.newExp (position, 0.0f, velVector, 0.0f, 1, 5.0f);
			}
			primaryWeapon = null;

			if (parentStack != null) {
				parentStack.push (this);
				statics.parent.gGlobalNonColl.removeObject(container);
			} else {
				super.destruct();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

 /** @param position the creation point for this missile
     * @param Target the target the mortar should be shot against
     * @param primaryWeapon pointer to a weapon to be shot when this missile is destroyed
     */
	public void init (XYZ_Vector position, XYZ_Vector Target, I_Weapon primaryWeapon, float gNeg) {
		this.position.setTo(position);
		hp = 1;

		this.gNeg = gNeg;
		// set up the target vector
		MathMethods.VectorDifference (Target, this.position, velVector);
		// The horizontal speed equals the XZ distance to the target, so the target is reached in
		// about 1 second.
		velVector.y = 0;
		setVel = velVector.Length();
		// The upward launch speed is 12.5 times gravity. Under the 25× gravity in update(), the
		// mortar rises and falls back to its launch height in about 1 second, matching the
		// horizontal travel time.
		velVector.y = 0 - (statics.gravityAccel.y * 12.5f);

		heading = headingTo (Target);

		// set flags
		isdead = killme = false;

		this.primaryWeapon = primaryWeapon;

		this.position.setTo (position);
		statics.parent.gGlobalNonColl.addObject (container);
        ((WTContainer)container).setAbsolutePosition(this.position.x,
                                                        this.position.y,
                                                        this.position.z);

        ((WTContainer)container).setAbsoluteOrientationVector(
             velVector.x,             velVector.y,             velVector.z,
             0-velVector.z,     velVector.y,             velVector.x);

		isHit = false;
	}

    public void hitFor (float i) {
        super.hitFor(i);

        killme = true;
    }

	public void hitLandscape () {
		killme = true;
	}
}
