/*
 * A ribbon trail drawn as a 2-by-LENGTH patch that follows a moving point. update shifts a history
 * of positions and directions back one slot, stores the newest in slot 0, and rebuilds each row as
 * a two-unit cross segment relative to the current position while scrolling the texture. init must
 * run first to fill the history and add the group to the scene. release either returns the trail
 * to its pool or tears it down.
 */
package dark;

import util.ArrayList;
import util.XYZ_Vector;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTObject;

public class fx_Contrail {
	
		private int LENGTH = 5;
		private WTModel thePatch;
		private WTGroup theGroup;
		private float x;
		private float textureoffset;
		
		private XYZ_Vector[] historic_pos;
		private XYZ_Vector scratch1 ;
		private float[] historic_dir;		
		
		private ArrayList parentStack;
		
		public void release()
		{
			statics.parent.gGlobalNonColl.removeObject(theGroup);
			if (parentStack != null)
			{
				parentStack.push(this);
				return;
			}
			((WTContainer)theGroup).detach();
			theGroup = null;
			thePatch = null;		
		}

		public fx_Contrail(ArrayList _parentStack, WT wt) {
			// The 5 above is replaced by the configured length, which sizes both history arrays
			// and the patch.
			LENGTH = statics.iContrails;
			parentStack = _parentStack;
			x = 2.0f;
			scratch1 = new XYZ_Vector();
			historic_dir = new float[LENGTH];
			historic_pos = new XYZ_Vector[LENGTH];
			for (int a = 0; a < LENGTH; ++a)
				historic_pos[a] = new XYZ_Vector();
			
			thePatch = wt.createPatch( 2, LENGTH, x, 0.1f, -0.5f * x, 0.5f);
			theGroup = wt.createGroup();
			((WTContainer)theGroup).attach( thePatch);
			((WTObject)theGroup).setName("fx_contrailGRP");
			((WTObject)thePatch).setName("fx_contrailPATCH");
			thePatch.setMaterial( 255,255,255, 0, 0,0,0);
			thePatch.setTexture( statics.parent.common.getb_contrailBitmap());
		}

		public void update(XYZ_Vector p_position, float direction)
		{
			for (int max=LENGTH-1,a = max; a > 0; --a)
			{
				// Shift from the back so each slot copies the older value before that value is
				// overwritten.
				historic_pos[a].setTo( historic_pos[a-1]);
				historic_dir[a] = historic_dir[a-1];
			}
			historic_dir[0] = direction;
			historic_pos[0].setTo( p_position);
			((WTContainer)theGroup).setPosition( p_position.x, p_position.y, p_position.z);
			for (int a=LENGTH-1; a>=0;--a)
			{
				// Row points sit at the old position minus the current one, offset by -(cos, -sin)
				// and +(cos, -sin) of the stored direction, giving a segment two units wide.
				scratch1.setTo(historic_pos[a].x - p_position.x - trig.cos( historic_dir[a]),
							   historic_pos[a].y - p_position.y,
						 	   historic_pos[a].z - p_position.z + trig.sin( historic_dir[a]));
                thePatch.setPatchPtPos( 0, a, scratch1.x, scratch1.y, scratch1.z); 
                scratch1.setTo(historic_pos[a].x - p_position.x + trig.cos( historic_dir[a]),
                			   historic_pos[a].y - p_position.y,
			  				   historic_pos[a].z - p_position.z - trig.sin( historic_dir[a]));
    			thePatch.setPatchPtPos( 1, a, scratch1.x, scratch1.y, scratch1.z);
    			
    		}
        	// The offset steps 0, 0.25, 0.5, 0.75 and back to 0. Each update maps a quarter-width
        	// U window starting at that offset.
        	textureoffset += .25f;
            if (textureoffset >= 1.0f)
                    textureoffset = 0f;
            thePatch.setPatchAreaUV( 0, 0, 1, LENGTH, textureoffset, 0, textureoffset + .25f, 1);
		}
		
		public void init(XYZ_Vector p_position, float direction)
		{
			for (int a=0; a < LENGTH; ++a)
			{
				historic_pos[a].setTo( p_position);
				historic_dir[a] = direction;
			}
			statics.parent.gGlobalNonColl.addObject( theGroup);
			update( p_position, direction);
		}
		
		public void delete()
		{
			if (statics.parent.gGlobalNonColl != null)
				statics.parent.gGlobalNonColl.removeObject( theGroup);
			((WTContainer)theGroup).detach();
			theGroup = null;
			thePatch = null;
		}
}
