/*
 * A fixed, solid collision body whose update does nothing but pin hp at 900000 and damageOutput at
 * -1.
 */
package dark;

import util.XYZ_Vector;

public class collisionObject extends object {

	public collisionObject(XYZ_Vector pos)
	{
		super(pos, 0.0f, false);
		
		collisionCheckType = 1;
		collisionCheckMask = 0;
		collisionMask = 2;
		hp = 900000;
		solid = true;
		mobile = false;
		damageOutput = -1;
	}
	
	public void update()
	{
		hp = 900000;
		damageOutput = -1;
	}
	
}
