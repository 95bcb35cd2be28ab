/*
 * A reusable projectile that moves across the map each tick, detects what it runs into, and then
 * bounces, damages or removes itself. The constructor builds the scene container once, and `init`
 * readies the object for each shot and adds the container to `gGlobalNonColl`. Each `update`
 * computes a candidate position in `scratch1` and tests it against the heightmap, the player ship
 * and the map patches around the projectile. A hit runs the response; a miss moves the projectile,
 * guarded by a throttled look-ahead container check that can queue a hit for the next update.
 * `destruct` hands the object back to `parentStack` when one was given, so `init` must run again
 * before reuse.
 */
package dark;

import util.ArrayList;
import util.XYZ_Vector;

import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTObject;

public class WP_Projectile extends object {
    WTModel theModel;
    boolean dieWhenHit, b_queuedhit, b_isHit;
    ArrayList parentStack;
    XYZ_Vector tVec;
    float s_nexthittime;
    
    
    /**
     * Terrain hits pass null, so the base handler runs only for object hits. Sparks are always
     * spawned at the current position, and the projectile is flagged for removal when `dieWhenHit`
     * is set, which the constructor does.
     */
    public void doHitStuff(object ohitObj)
    {
        if(ohitObj!=null)
            super.doHitStuff(ohitObj);
        for(int i=0;i<statics.iSparksPerProjectile;i++)
            fx_Spark.spawn(super.position);
        if(dieWhenHit)
            killme=true;
        return;
    }
    
    /**
     * The base constructor may already have made a container; if not, a group from `common` is
     * used. The model is attached once here and kept for every later `init`.
     */
    public WP_Projectile( WTModel mColl, ArrayList sParent)
    {
        super( null, 0);
        if(container==null)
            container = statics.parent.common.getGroup();
        ((WTContainer) container).setAbsoluteScale(1, 1, 1);
        ((WTObject) container).setName("wp_projectile objGroup");
        tVec = new XYZ_Vector();
        parentStack=sParent;
        dieWhenHit=true;
        // In `update`, this mask is ANDed with the ship's `collisionMask`, and the ship is only
        // tested when the two share a bit.
        collisionCheckMask=1926;
        collisionMask=32;
        ((WTContainer) container).setCollisionMask(collisionMask);
        ((WTContainer) container).attach(mColl);
        solid=false;
        name="WP_Projectile";
        damageOutput=20;
        s_nexthittime=0;
        theModel=mColl;
    }

    
    public void update() {
        // Points the container from the projectile toward the camera each tick. `scratch1` is
        // reused right after for the candidate position.
        MathMethods.VectorDifference(statics.parent.Camera.position, position, scratch1);
        ((WTContainer) container).setOrientationVector(scratch1.x, scratch1.y, scratch1.z, 0, 1, 0);
        // A non-positive `timeToLive` means no lifetime limit. Otherwise it counts down, and on
        // reaching zero the projectile is killed before it moves. For example, 0.05 minus a tick
        // of 0.1 gives -0.05, so it is removed.
        if(timeToLive>0)
        {
            timeToLive-=statics.timingTick;
            if(timeToLive<=0)
            {
                killme=true;
                return;
            }
        }
        // `scratch1` = `position` + `velVector` * `timingTick`. `position` itself changes only
        // once the move is accepted below.
        MathMethods.AddScaled(position, velVector, statics.timingTick, scratch1);
        b_isHit=false;
        // The labelled block lets a hit on a neighbouring patch break out and skip the remaining
        // patch tests.
        bishit:
        if(CollisionFunctions.SphereHeightmap(radius, position, scratch1, cNormal, cPosition))
        {
            b_isHit=true;
            hitObj=null;
        }
        else
        {
            if( ((collisionCheckMask&statics.parent.Ship.collisionMask)>0)
                &&
                CollisionFunctions.SphereSphereCollision(radius, position, scratch1, statics.parent.Ship.radius, statics.parent.Ship.position,
                statics.parent.Ship.position, nVelocity, statics.parent.Ship.nVelocity, cPosition, statics.parent.Ship.cPosition))
            {
                b_isHit=true;
                hitObj=statics.parent.Ship;
                // The contact normal points from the ship's contact point toward the projectile's
                // and is made unit length.
                MathMethods.VectorDifference(cPosition, statics.parent.Ship.cPosition, cNormal);
                cNormal.Normalize();
            }
            else
            {
                // Patches are tested in this order: current, East, West, North, north-east,
                // north-west, South, south-east, south-west. A -1 neighbour id is skipped.
                int ti = statics.amap.GetPatchId(position.x, position.z);
                if(ti!=-1)
                {
                    sPatch = statics.amap.patchList[ti];
                        // check the current patch first, then its neighbours
                        {
                            if(PatchCollision(sPatch))
                            {
                                b_isHit=true;
                            }
                            else
                            {
                                if(sPatch.East!=-1)
                                {
                                    if(PatchCollision((statics.amap.patchList[sPatch.East])))
                                    {
                                        b_isHit=true;
                                        break bishit;
                                    }
                                }
                                if(sPatch.West!=-1)
                                    if(PatchCollision((statics.amap.patchList[sPatch.West])))
                                    {
                                        b_isHit=true;
                                        break bishit;
                                    }
                                if(sPatch.North!=-1)
                                {
                                    if(PatchCollision((statics.amap.patchList[sPatch.North])))
                                    {
                                        b_isHit=true;
                                        break bishit;
                                    }
                                    if(statics.amap.patchList[sPatch.North].East!=-1)
                                    {
                                        if(PatchCollision(statics.amap.patchList[statics.amap.patchList[sPatch.North].East]))
                                        {
                                            b_isHit=true;
                                            break bishit;
                                        }
                                    }
                                    if(statics.amap.patchList[sPatch.North].West!=-1)
                                        if(PatchCollision(statics.amap.patchList[statics.amap.patchList[sPatch.North].West]))
                                        {
                                            b_isHit=true;
                                            break bishit;
                                        }
                                }
                                if(sPatch.South!=-1)
                                {
                                    if(PatchCollision(statics.amap.patchList[sPatch.South]))
                                    {
                                        b_isHit=true;
                                        break bishit;
                                    }
                                    else
                                    {
                                        if(statics.amap.patchList[sPatch.South].East!=-1)
                                        {
                                            if(PatchCollision(statics.amap.patchList[statics.amap.patchList[sPatch.South].East]))
                                            {
                                                b_isHit=true;
                                                break bishit;
                                            }
                                        }
                                        if(statics.amap.patchList[sPatch.South].West!=-1)
                                        {
                                            if(PatchCollision(statics.amap.patchList[statics.amap.patchList[sPatch.South].West]))
                                            {
                                                b_isHit=true;
                                                break bishit;
                                            }
                                            else
                                            {
                                                hitObj=null;
                                            }
                                        }
                                        else
                                        {
                                            hitObj=null;
                                        }
                                    }
                                }
                                else
                                {
                                    hitObj=null;
                                    
                                }
                            }
                        }
                    }
                    else
                    {
                        // A position with no patch id (-1) counts as a terrain hit.
                        b_isHit=true;
                        hitObj=null;
                    }
            }
        }
        if(b_isHit)
        {
            if(hitObj!=null)
            {
                // A physical response happens only when both sides are solid.
                if( hitObj.solid&&solid )
                {
                    // The projectile's velocity relative to the target is projected onto the
                    // normal, and half of it is added to the target. For example, a relative
                    // velocity of (10,0,0) with normal (1,0,0) gives `tFloat` 10, so the target
                    // gains 5 along x. A target at the same height gets a horizontal normal.
                    if(hitObj.mobile&&(hitObj.velVector.y!=0||(hitObj.position.y==position.y)) )
                    {
                        hitObj.isHit=true;
                        if(hitObj.position.y==position.y)
                            cNormal.y=0;
                        MathMethods.AddScaled(velVector, hitObj.velVector, -1, nVelocity);
                        tFloat=MathMethods.DotProduct(nVelocity, cNormal);
                        MathMethods.AddScaled(hitObj.velVector, cNormal, tFloat*0.5f, hitObj.velVector);
                    }
                    else
                    {
                        // A target that cannot be pushed makes the projectile reflect its own
                        // velocity off the normal instead.
                        MathMethods.ReflectVelocity(velVector, cNormal, velVector, 2.0f );
                    }
                }
                // Both sides run their hit handlers, the projectile first.
                doHitStuff(hitObj);
                hitObj.doHitStuff(this);
            }
            else
            {
                // Terrain costs 100 hp. Since `init` sets hp to 1, the first terrain hit after
                // `init` ends at -99 and kills it. It is moved to the candidate position first, so
                // the sparks appear at the impact point.
                hull.h_hp-=100;
                if(hull.h_hp<=0)
                {
                    position.Copy(scratch1);
                    doHitStuff(null);
                    killme=true;
                }
                else
                {
                    // With hp left, it bounces off the horizontal part of the normal only, so it
                    // stays in its plane.
                    cNormal.y=0;
                    cNormal.Normalize();
                    MathMethods.ReflectVelocity(velVector, cNormal, velVector, 2.0f );
                }
            }
        }
        else
        {
            // While `s_nexthittime` is positive, the look-ahead container check is skipped and the
            // projectile just moves and counts down.
            if(s_nexthittime<=0)
            {
                // A hit queued by the previous look-ahead is confirmed with a container collision
                // test at the candidate position.
                if(b_queuedhit)
                {
                    cInfo = ((WTContainer) container).checkCollision(scratch1.x, scratch1.y, scratch1.z, false, 1);
                    if(cInfo!=null)
                    {
                        b_queuedhit=false;
                        hull.h_hp-=100;
                        if(hull.h_hp<=0)
                        {
                            doHitStuff(null);
                            killme=true;
                        }
                        else
                        {
                            // The impact normal is flattened to the horizontal before reflecting.
                            // The projectile then moves to the corrected position reported by the
                            // collision, not to `scratch1`.
                            cNormal.WTCopy(cInfo.getImpactNormal());
                            cNormal.y=0;
                            cNormal.Normalize();
                            MathMethods.ReflectVelocity(velVector, cNormal, velVector, 2.0f );
                            position.setTo(cInfo.getNewPosition());
                            ((WTContainer) container).setAbsolutePosition(position.x, position.y, position.z);
                        }
                    }
                    else
                    {
                        position.setTo(scratch1);
                        ((WTContainer) container).setAbsolutePosition(position.x, position.y, position.z);
                    }
                }
                else
                {
                    // look ahead along the velocity; a hit is queued for the next update
                    tFloat=(timeToLive>0)?Math.min(.5f, timeToLive):.5f;
                    // The probe reaches 0.5 s ahead, or the remaining lifetime if that is shorter,
                    // at y = 0. For example, a velocity x of 40 with 0.2 s left probes 8 units
                    // ahead. When the probe hits, the hit is only queued and the projectile does
                    // not move this tick.
                    cInfo = ((WTContainer) container).checkCollision(position.x+(velVector.x*tFloat), 0, position.z+(velVector.z*tFloat), false, 1);
                    if(cInfo!=null)
                    {
                        b_queuedhit=true;
                    }
                    else
                    {
                        // A clear probe suppresses further probes for the next 0.5 s of ticks.
                        s_nexthittime=.5f;
                        b_queuedhit=false;
                        position.setTo(scratch1);
                        ((WTContainer) container).setAbsolutePosition(position.x, position.y, position.z);
                    }
                }
            }
            else
            {
                s_nexthittime-=statics.timingTick;
                position.setTo(scratch1);
                ((WTContainer) container).setAbsolutePosition(position.x, position.y, position.z);
            }
        }
        // Drops the collision result so it is not held until the next update.
        cInfo=null;
    }
    
    /**
     * Clears any queued hit so a reused projectile does not start with one. A pooled projectile is
     * pushed back and its container leaves the group that `init` added it to; without a pool, the
     * base teardown runs.
     */
    public void destruct()
    {
        b_queuedhit=false;
        if(parentStack!=null)
        {
            parentStack.push(this);
            statics.parent.gGlobalNonColl.removeObject( container);
        }
        else
            super.destruct();
    }
    
    /**
     * Resets per-shot state on a pooled object. The logical position is pinned to
     * `statics.playHeight`, while the container is placed at `spos` as given. hp is set to 1, so
     * one 100-point terrain hit destroys it.
     */
    public void init(float timetolive, XYZ_Vector spos, float head, XYZ_Vector vel, float spinn, float setVel)
    {
        solid=false;
        timeToLive=timetolive;
        killme=false;
        isdead=false;
        position.setTo(spos);
        position.y=statics.playHeight;
        velVector.setTo(vel);
        heading=head;
        this.setVel=setVel;
        name="WP_Projectile";
        hull.h_hp=1;
        damageOutput=0;
        
        // Pairs with the `removeObject` in `destruct`.
        statics.parent.gGlobalNonColl.addObject( container);
        
        ((WTContainer) container).setConstantRotation(0.0f, 0, 0, 0);
        ((WTContainer) container).setPosition(spos.x, spos.y, spos.z);
    }
    
    /**
     * Runs the base cleanup, then drops the model reference held since construction.
     */
    public void delete()
    {
        super.delete();
        theModel=null;
    }
}
