/*
 * Handles explosion effects. The constructor loads a numbered set of explosion sound names from
 * script settings. newExp plays one of those sounds at random, then spawns pooled debris and
 * graviton particle bursts, an optional particle ring, and a fading point light into the game's
 * effect list. The static doDamage is separate from the visuals. It damages objects in the active
 * terrain map whose collision mask matches, scaling the damage by squared XZ distance from the
 * blast centre. delete drops the sound names, which silences later playExpSound calls.
 */
package dark;

import terrain.TMAPDEF;
import terrain.TMAPPATCH;

import util.XYZ_Vector;

public class fx_explosion
{
	private XYZ_Vector	tempVec = new XYZ_Vector();
	/**
	 * Entries stay null when a script setting is missing, and playExpSound does not check the
	 * individual entry it picks.
	 */
	private String[]	soundFiles;
	private int         iNumSounds;
	private int			curSound;

	public void playExpSound()
	{
		if ( statics.parent.sounds.soundEnabled && soundFiles != null )
		{
			// Math.random() is below 1, so the index is always 0 to iNumSounds-1; with 3 sounds, a
			// draw of 0.99 gives 2.
			curSound = (int)(Math.random()*iNumSounds);
			statics.parent.sounds.playSound(soundFiles[curSound]);
		}
	}

	public fx_explosion()
	{
		if ( statics.bSOUNDSUPPORT == true )
        {
			// Setting keys are numbered from 1, so low bandwidth asks for explosion1 to explosion3
			// and the normal case for explosion1 to explosion5.
			iNumSounds = (statics.bLowBandwidth) ? 3 : 5;
			soundFiles = new String[iNumSounds];

	        for ( int x = 0; x < iNumSounds; ++x )
	        {
	        	soundFiles[x] = statics.darkScript.getScriptSetting(new StringBuffer().append("/Sounds/Effects/explosion").append(x+1).toString());

				if ( soundFiles[x] != null )
				{
					statics.parent.sounds.loadSound(soundFiles[x], true);
				}
			}
		}
	}

	/**
	 * Defaults to two debris pieces and ring scale -1, which spawns no ring.
	 */
	public void newExp(XYZ_Vector where, float scale, XYZ_Vector dir, float exitV)
	{
        newExp(where, scale, dir, exitV, 2);
	}

    public void newExp(XYZ_Vector vPos, float gravScale, XYZ_Vector vDirection, float exitV, int iDebrisCount)
    {
        newExp(vPos, gravScale, vDirection, exitV, iDebrisCount, -1.0f);
    }

	public void newExp(XYZ_Vector vPosition, float gravScale, XYZ_Vector vDirection, float fExitVelocity, int iDebrisCount, float fExpRingScale)
	{
		debris                 tempDebris;
		fx_pointLight          localLight;
		Object                 pauser = null;

		// With no active map nothing happens at all, not even the sound.
		if (statics.amap == null)
			return;

		playExpSound();

		if (statics.bDebris)
        {
			for (int x = 0; x < iDebrisCount; x++)
        	{
				tempDebris = null;

				// Debris is reused from the shared stack when possible; a freshly built piece is
				// given that same stack.
				if (!statics.parent.common.s_debrisStack.isEmpty())
				{
					tempDebris = (debris)statics.parent.common.s_debrisStack.pop();
				}
				else
				{
					tempDebris = new debris(statics.parent.common.s_debrisStack);
				}

				if (tempDebris != null)
				{
					tempDebris.init(vPosition);

					statics.parent.gameEffectsList.add(tempDebris);

					pauser = null;
				}
        	}
        }

    	// The burst argument is random in the range 15 to just under 25.
    	fx_GravitonParticle.spawnExp(vPosition, (((float)Math.random()*10.0f)+15.0f));

		// The ring is spawned only for a positive scale, so the -1 default skips it; the value
		// passed on is five times the scale.
		if (fExpRingScale > 0.0F)
    	{
			fx_GravitonParticle.spawnExpRing(vPosition, fExpRingScale * 5.0f);
   		}

		if (statics.bExplosionLights)
		{
			// The light starts yellow-orange at rate -300; init keeps a negative rate and sets
			// kill-on-zero, so the light fades out and removes itself.
			localLight = statics.parent.common.getPLight();

			localLight.init(vPosition, 255, 225, 0, -300.0f);

			statics.parent.gameEffectsList.add(localLight);
		}
	}

	public static final void doDamage(XYZ_Vector vCenterPoint, float fRadius, int iCollisionMask, int iMaxDamage)
	{
		doDamage(vCenterPoint, fRadius, iCollisionMask, iMaxDamage, 0.0F);
	}

	/**
	 * Damage falls linearly with squared distance, from iMaxDamage at the centre to 25% at the
	 * radius. Example: iMaxDamage 100 and radius 10 give radSq 100; an object 5 away has squared
	 * distance 25, so it takes 100 - 100*0.75*0.25 = 81.25, truncated to 81. fForce is not read.
	 */
	public static final void doDamage(XYZ_Vector vCenterPoint, float fRadius, int iCollisionMask, int iMaxDamage, float fForce)
    {
    	try
		{
            // A zero or negative mask means no object is tested at all.
            if (iCollisionMask <= 0)
                return;

            float                fDistance   = 0.0f;
            float                fCalcDamage = 0.0f;
            float                fRadiusSq   = (fRadius*fRadius);
            int                  x;
            int                  y;
            object               curObject;
            TMAPDEF              curMap = statics.parent.Ground.GetActiveMap();
            TMAPPATCH            tempPatch;
            TMAPPATCH            curPatch;

            //Global
            for (x=0; x< curMap.globalObjectCount; x++)
            {
                curObject = null;

                // An object is hit only if it has a live reference and the AND of the two masks is
                // positive.
                if (curMap.GlobalObjects[x].objRef != null
                    && (((curObject = curMap.GlobalObjects[x].objRef).collisionMask & iCollisionMask) > 0))
                {
                    fDistance = MathMethods.SquaredDistanceBetweenXZ(vCenterPoint, curObject.position);

                    // Unlike the patch loop below, global objects are skipped when iMaxDamage is
                    // not positive.
                    if (fDistance <= fRadiusSq && iMaxDamage > 0)
                        curObject.hitFor((int)(iMaxDamage-(iMaxDamage*0.75f*(fDistance/(fRadiusSq)))));
                }
            }

            //Patches: the centre patch and its eight neighbours
            tempPatch = curMap.patchList[curMap.GetPatchId(vCenterPoint)];

            // Slot 0 is the centre patch, slots 1 to 4 are the direct neighbours, and slots 5 to 8
            // are the diagonals, reached through the east or west neighbour. A negative index
            // means no neighbour, and continue skips that slot. Objects outside these nine patches
            // are never tested, whatever the radius.
            for (x=0; x< 9; x++)
            {
                switch (x)
                {
                    case 0:
                       curPatch = tempPatch;
                       break;
                    case 1:
                       if (tempPatch.North < 0)
                           continue;
                       curPatch = curMap.patchList[tempPatch.North];
                       break;
                    case 2:
                       if (tempPatch.East < 0)
                           continue;
                       curPatch = curMap.patchList[tempPatch.East];
                       break;
                    case 3:
                       if (tempPatch.South < 0)
                           continue;
                       curPatch = curMap.patchList[tempPatch.South];
                       break;
                    case 4:
                       if (tempPatch.West < 0)
                           continue;
                       curPatch = curMap.patchList[tempPatch.West];
                       break;
                    case 5:
                       if (tempPatch.East < 0 || (curMap.patchList[tempPatch.East]).North < 0)
                           continue;
                       curPatch = curMap.patchList[(curMap.patchList[tempPatch.East]).North];
                       break;
                    case 6:
                       if (tempPatch.East < 0 || (curMap.patchList[tempPatch.East]).South < 0)
                           continue;
                       curPatch = curMap.patchList[(curMap.patchList[tempPatch.East]).South];
                       break;
                    case 7:
                       if (tempPatch.West < 0 || (curMap.patchList[tempPatch.West]).North < 0)
                           continue;
                       curPatch = curMap.patchList[(curMap.patchList[tempPatch.West]).North];
                       break;
                    case 8:
                       if (tempPatch.West < 0 || (curMap.patchList[tempPatch.West]).South < 0)
                           continue;
                       curPatch = curMap.patchList[(curMap.patchList[tempPatch.West]).South];
                       break;
                    default:
                       curPatch = null;
                       break;
                }

                if (curPatch != null)
                {
                    for (y = 0; y < curPatch.ObjCount; y++)
                    {
                        curObject = null;

                        if (curPatch.ObjectList[y].objRef != null
                            && (((curObject = curPatch.ObjectList[y].objRef).collisionMask & iCollisionMask) > 0))
                        {
                            fDistance = MathMethods.SquaredDistanceBetweenXZ(vCenterPoint, curObject.position);

                            if (fDistance <= fRadiusSq)
                                curObject.hitFor((int)(iMaxDamage-(iMaxDamage*0.75f*(fDistance/(fRadiusSq)))));
                        }
                    }
                }
            }
		}
        catch(Exception e)
		{
			// An exception stops the scan, so objects not yet visited take no damage.
			e.printStackTrace();
		}
    }

	public void delete()
	{
		// After this, playExpSound does nothing, because it checks soundFiles for null.
		soundFiles = null;
	}
}
