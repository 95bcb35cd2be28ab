/*
 * A debris fragment that picks one of three models at random, is thrown with a random velocity,
 * falls, bounces off the heightmap and dies when timeToLive runs out. With a parentStack it is
 * pooled: destruct pushes it back on the stack and takes its group out of the scene, and init puts
 * it back with a fresh velocity and a random spin.
 */
package dark;

import util.ArrayList;
import util.XYZ_Vector;

import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTObject;

public class debris extends object {
	
	WTModel model;
	
	ArrayList parentStack;
	
	public debris(ArrayList _parentStack)
	{
		parentStack = _parentStack;
		// Math.random() is below 1, so the cast gives 0, 1 or 2, and default is only a fallback.
		switch ((int)(Math.random() * 3)){
			case 0:
				model = statics.parent.common.m_debris1;
				break;
			case 1:
				model = statics.parent.common.m_debris2;
				break;
			case 2:
				model = statics.parent.common.m_debris3;
				break;
			default:
				model = statics.parent.common.m_debris1;
				break;
		}
		name = "debris";
		useGravity = true;
		radius = 0.25f;
		collisionCheckType = 1;
		// Vertical speed lands in -5..25, and the horizontal components get -15..15 added.
		velVector.y =  (float)Math.random() * 30 - 5;
		velVector.x += (float)Math.random() * 30 - 15;
		velVector.z += (float)Math.random() * 30 - 15;
			
		timeToLive = 6f;
		collisionCheckMask = 3;
		if (container == null)
			container = statics.parent.Wt.createGroup();
		((WTContainer)container).attach( model);
		((WTObject)container).setName("debris objGroup");
		
	}
	
	public void update()
	{
		velVector.y -= statics.timingTick * 40;
		// Gravity of 40 per second, then a 0.9 damping per frame, so drag depends on the frame
		// rate.
		MathMethods.ScaleVector(velVector, .9f, velVector);
		// Only in the last second of life does it skip heightmap collision and move freely.
		if (timeToLive > 1f){
			MathMethods.AddScaled(position, velVector, statics.timingTick, scratch1);
			
			if (CollisionFunctions.SphereHeightmap(.10f, position, scratch1, cNormal, cPosition) ){
				// Bounce off the terrain normal, then re-step from the old position with the new
				// velocity.
				MathMethods.ReflectVelocity(velVector, cNormal,	velVector, 2.5f);
				MathMethods.AddScaled(position, velVector, statics.timingTick, scratch1);
				position.setTo(scratch1);
			}
			else
			{
				position.setTo(scratch1);
			}
		}
		else
		{
			MathMethods.AddScaled(position, velVector, statics.timingTick, position);
		}
		timeToLive -= statics.timingTick;
		if (timeToLive <= 0){
			killme = true;
		}
		if (statics.parent.Camera.isOnScreen(position))
			((WTContainer)container).setPosition( position.x, position.y, position.z);
	}
	
	public void destruct()
	{		
		((WTContainer)container).setConstantRotation( 0,0,0,0);
		if (parentStack != null){
			parentStack.push(this);
			statics.parent.gGlobalNonColl.removeObject(container);
		}
		else {
			
			super.destruct();
			delete();
		}
	}
	
	public void init(XYZ_Vector attackerPos)
	{
		statics.parent.gGlobalNonColl.addObject(container);
		killme = false;
		isdead = false;
		position.setTo(attackerPos);
		velVector.y =  (float)Math.random() * 30 - 5;
		velVector.x =  (float)Math.random() * 30 - 15;
		velVector.z =  (float)Math.random() * 30 - 15;
		// Reused pieces live 3 seconds, against 6 for a freshly built one.
		timeToLive = 3f;
		((WTContainer)container).setPosition(attackerPos.x, attackerPos.y, attackerPos.z);
		((WTContainer)container).setConstantRotation( Math.random() < .5 ? 0 : 1, Math.random() < .5 ? 0 : 1, Math.random() < .5 ? 0 : 1, (float)Math.random() * 300 + 30);
	}
	
	public void delete()
	{
		parentStack = null;
		if (container != null)
			((WTContainer)container).detach();
		model = null;
		super.delete();
	}
}
