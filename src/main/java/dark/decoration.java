/*
 * A static scenery object placed once from a position and three rotation angles (x, y, z), then
 * dropped from updating. update and setPosOr apply the same placement, using a parent-relative
 * position for BSP models and an absolute one otherwise, but only update clears updateable.
 * disableLightsAfterGeneration acts once the BSP model is fully loaded and hides its lights.
 * reInit resets the object for reuse and forces placement to be applied again.
 */
package dark;

import terrain.TMAPOBJECT;
import terrain.TMAPPATCH;

import util.XYZ_Vector;

import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTLight;
import wildtangent.webdriver.WTObject;

public class decoration extends object {
	
	float range;
	boolean b_inworld;
	XYZ_Vector rotations;
	boolean b_LightsDisabled;
	linkList triggersList;
	private float fLightingDelay;
	
	
	/**
	 * Heading starts from the y angle. Hit points go to the hull or to hp, depending on useItems.
	 */
	public decoration(String name, XYZ_Vector pos, XYZ_Vector dir)
	{
		super(pos, dir.y, false);
		fLightingDelay = 5f;
		rotations = new XYZ_Vector(dir);
		this.name = name;
		team = 3;
		collisionMask = 2;
		bUseGroup = false;
		b_LightsDisabled = false;
		
		if (container == null)
			container = statics.parent.Wt.createGroup();
		((WTContainer)container).setCollisionMask( collisionMask);
		((WTObject)container).setName( "decoration objGroup");
		
		collisionCheckMask = 0;
		collisionCheckType = 2;
		b_inworld = false;
		mobile = false;
		if (useItems)
			hull.h_maxHp = hull.h_hp = 1000;
		else
			hp = 1000;
		range = 0;
		heading = rotations.y;
	}
	
	public void disableLightsAfterGeneration()
	{
		if (!b_LightsDisabled && tBSPRef != null){
			// Does nothing until the model and its children are loaded, so it can be called
			// repeatedly until it takes effect.
			if (((WTObject)tBSPRef).isLoadedWithChildren()){
				WTGroup defaultGroup = (WTGroup)tBSPRef.getObjectByName("Default");
				try{
					int numberChildren = defaultGroup.getChildCount();
					for (int a = 0; a < numberChildren; ++a)
					{
						WTObject child = defaultGroup.getChildByIndex( a);
						switch (child.getObjectType()){
							// light objects
							case 150:
								WTLight light = (WTLight)child;
								((WTContainer)light).setCollisionMask( 0);
								// Lights lose collision, and only those whose names start with
								// "On" stay visible.
								if (!((WTObject)light).getName().startsWith("On"))
									((WTContainer)light).setVisible(false);
								child = null;
								light = null;
								break;
						}
						child = null;
					}
				}
				catch (Exception excp)					{
					excp.printStackTrace();
				}
				// Marked done and tBSPRef dropped even after an exception, so the scan runs at
				// most once.
				b_LightsDisabled = true;
				tBSPRef = null;
			}
		}
	}
	
	public void ChangeVisibleState( TMAPPATCH patch, TMAPOBJECT mapObject, int state)
	{
		super.ChangeVisibleState( patch, mapObject, state);
		// States 1 and 3 re-apply the stored x, y and z rotations after the base class handles the
		// change.
		if (state == 1 || state == 3)
		{
			((WTContainer)container).setAbsoluteOrientation( 1, 0, 0, rotations.x);
			((WTContainer)container).setRotation( 0, 1, 0, rotations.y);
			((WTContainer)container).setRotation( 0, 0, 1, rotations.z);
		}
	}
	
	public void update()
	{
		if (!isPositioned) {
			isPositioned = true;			
			if (bIsBSP)
				((WTContainer)container).setPosition( position.x, position.y, position.z);
			else
				((WTContainer)container).setAbsolutePosition( position.x, position.y, position.z);
			((WTContainer)container).setOrientation( 1, 0, 0, rotations.x);
			((WTContainer)container).setRotation( 0, 1, 0, rotations.y);
			((WTContainer)container).setRotation( 0, 0, 1, rotations.z);
			
			// The collision mask switches from 2 at construction to 1 once placed.
			collisionMask = 1;
			((WTContainer)container).setCollisionMask( collisionMask);
			collisionCheckMask = 0;
			collisionCheckType = 2;
			// After the first placement, this object is no longer updated.
			updateable = false;
		}
	}
	
	public void setPosOr()
	{
		if (!isPositioned) {
			isPositioned = true;			
			if (bIsBSP)
				((WTContainer)container).setPosition( position.x, position.y, position.z);
			else
				((WTContainer)container).setAbsolutePosition( position.x, position.y, position.z);
			((WTContainer)container).setOrientation( 1, 0, 0, rotations.x);
			((WTContainer)container).setRotation( 0, 1, 0, rotations.y);
			((WTContainer)container).setRotation( 0, 0, 1, rotations.z);
			
			collisionMask = 1;
			((WTContainer)container).setCollisionMask( collisionMask);
			collisionCheckMask = 0;
			collisionCheckType = 2;
		}
	}
	
	public void destruct()
	{
		super.destruct();
	}
	
	public void delete()
	{
		if(triggersList != null)
			triggersList.delete();
		triggersList = null;
		super.delete();
	}
	
	public void reInit( String name, XYZ_Vector pos, XYZ_Vector dir)
	{
		try{
		rotations.setTo( dir);
		this.name = name;
		respawnPoint.setTo( pos);
		// Cleared so the next update or setPosOr applies the new position and rotations.
		isPositioned = false;
		scratch1.Reset();
		nVelocity.Reset();
		cNormal.Reset();
		cPosition.Reset();
		position.setTo( pos);
		velVector.Reset();
		heading =	rotations.y;
		setVel = 0;
		timeToLive = -1;
		isdead = false;
		killme = false;
		}
		catch (Exception excp)
		{
			excp.printStackTrace();
		}
	}
}
