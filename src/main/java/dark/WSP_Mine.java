/*
 * A spinning mine that is reused from a pool. `init` arms it with a weapon, team, lifetime and a
 * velocity slowed to 30%. Contact with any object of another team fires the weapon at that object.
 * On `destruct` it fires the weapon at itself, spawns an explosion and goes back to `parentStack`
 * when one exists. Any damage through `hitFor` flags it for removal.
 */
package dark;

import util.ArrayList;
import util.XYZ_Vector;

import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTObject;

public class WSP_Mine extends object{
    ArrayList parentStack;
    public void doHitStuff(object obj) {
        // A null `obj` throws inside the `try`; it is printed and ignored, like any weapon
        // failure.
        try{
            if(obj.team==team)
                return;
            if(primaryWeapon!=null)
                primaryWeapon.fire(this,obj);
        }catch(Exception e) {
            e.printStackTrace();
            return;
        }
    }
    
    public WSP_Mine(WTModel model, ArrayList sParent) {
        super(null, 0);
        if(container==null)
            container = statics.parent.Wt.createGroup();
        ((WTObject) container).setName("wsp_mine objGroup");
        name="wsp_mine";
        parentStack=sParent;
        ((WTContainer) container).attach(model);
        ((WTContainer) container).setConstantRotation(0f, 1.0f, 0f, 360f);
        collisionMask=64;
        ((WTContainer) container).setCollisionMask(collisionMask);
        // Copies the ship's check mask, so the ship must exist before a mine is built.
        collisionCheckMask = statics.parent.Ship.collisionCheckMask;
        collisionCheckType = 1;
        radius=10f;
        mobile = true;
        bForceCollCheck=true;
    }

    public void destruct()
    {
        if(primaryWeapon!=null)
        {
            // The mine fires its weapon at itself, then shows an explosion at its position.
            primaryWeapon.fire(this, this);
            statics.parent.common.explosion.newExp(position, heading, velVector, 0.0f, 0);
        }
        if(parentStack!=null)
        {
            parentStack.push(this);
            statics.parent.gGlobalNonColl.removeObject(container);
        }
        else
        {
            try{
		        super.destruct();
            }catch(Exception e){
                e.printStackTrace();
                return;
		    }
        }
    }

    public void init(XYZ_Vector spos, float head, XYZ_Vector vel, I_Weapon weap, float ttl, int _team)
    {
        primaryWeapon=weap;
        team=_team;
        timeToLive=ttl;
        heading=head;
        position.setTo(spos);
        velVector.setTo(vel);
        // Keeps 30% of the launch velocity; for example, (10,0,0) becomes (3,0,0).
        MathMethods.ScaleVector(velVector, .3f, velVector);
        statics.parent.gGlobalNonColl.addObject(container);
        ((WTContainer) container).setAbsolutePosition(spos.x,spos.y,spos.z);
        ((WTContainer) container).setAbsoluteOrientation(0,1,0,heading);
        isdead = false;
        killme = false;
    }
    
    /**
     * Any damage at all flags the mine for removal, whatever hp remains.
     */
    public void hitFor(float hp) {
        super.hitFor(hp);
        killme=true;
    }
}
