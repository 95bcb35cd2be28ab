package dark;

import util.XYZ_Vector;

/** A class of collision functions designed to help when updating physical entities
    at much lower cost than a full-fledged physics engine.
    All functions are static, to save instantiation overhead, altho of course a 
    Garbage Collector will dispose of the little object fragments eventually.
*
*Used optimization techniques:
*  Preallocation of all vectors
*/


public class CollisionFunctions {
    
    private static XYZ_Vector va = new XYZ_Vector();
    private static XYZ_Vector vb = new XYZ_Vector();
    private static XYZ_Vector ab = new XYZ_Vector();
    private static XYZ_Vector vab = new XYZ_Vector();
    private static XYZ_Vector testP = new XYZ_Vector();
    
    private static XYZ_Vector scratchD = new XYZ_Vector();
    private static XYZ_Vector scratchE = new XYZ_Vector();
    private static XYZ_Vector scratchF = new XYZ_Vector();
    private static XYZ_Vector scratchG = new XYZ_Vector();
    
    private static float tLength, tStep, QFq, QFs, QFsq;
    
    private static float SSCr, SSCs, SSCt, SSCrab, SSCu, SSCd, SSCa, SSCb, SSCc;
    
    private static float[] SSCrez = new float[2];
    
    private static float[] SBCplane = new float[6];
    private static float[] SBCDA = new float[3];
    private static float[] SBCDB = new float[3];
    private static float[] SBCD = new float[3];
    private static float SBCds, SBCde, SBCrs, SBCnp;
    private static int SBCi;
    
    private static float SHhPos;
    private static int SHi;
    
    private static float Reflect;

	
	

/** SphereSphereCollision
*
* Collision detection between two moving spheres.
*  Radius of Object A, start position for Object A,
*  end position of Object A, radius for Object B, start 
*  position of Object B, end position of Object B,
*  Storage for corrected start position of Object A,
*  Storage for corrected start position of Object B,
*  Storage for corrected end position of Object A,
*  Storage for corrected end position of Object B
*
*  It is NOT safe to pass the same vector object for 
*  any of the in/out variables.
*
*  To save repeated allocations of local vectors, this
*  function is not re-entrant and uses statically-declared
* scratch pad vectors.
*  Also, this is considered to be a Quick and Dirty
*  solution for when speed is at a premium.
*/

	public final static boolean SphereSphereCollision(float rA, XYZ_Vector aStart, XYZ_Vector aDest, 
			float rB, XYZ_Vector bStart, XYZ_Vector bDest, XYZ_Vector curposa, XYZ_Vector curposb,
			XYZ_Vector destposa, XYZ_Vector destposb) {
		
		// These shared scratch vectors make the method non-reentrant and unsafe to call from
		// several threads at once.
		Subtract(aDest, aStart, va);
		Subtract(bDest, bStart, vb);
		Subtract(aStart, bStart, ab);
		Subtract(va, vb, vab);

		// Relative motion: the squared gap at frame fraction u is SSCr*u^2 + 2*SSCs*u + SSCt, with
		// SSCr=|vab|^2, SSCs=ab.vab and SSCt=|ab|^2.
		SSCr = (vab.x * vab.x) + (vab.y * vab.y) + (vab.z * vab.z);

		// 3.  Check if currently colliding (reject early to avoid NaNs later)

		SSCt = (ab.x * ab.x) + (ab.y * ab.y) + (ab.z * ab.z);
		SSCrab = rA + rB;
		// Spheres that already overlap keep their start positions as destinations, and curposa
		// and curposb are left untouched. This holds with no relative motion too.
		if (SSCt < (SSCrab * SSCrab)) {
		  destposa.Copy(aStart);
		  destposb.Copy(bStart);
		  return true;
		}
		// With no relative motion, spheres apart stay apart, and nothing is divided by SSCr.
		if (SSCr != 0) {
		    SSCs = (ab.x * vab.x) + (ab.y * vab.y) + (ab.z * vab.z);
	
	    // 4.  Check if between-frame path is too big
		
		    SSCu = -SSCs/SSCr;
		    SSCd = (SSCu * SSCu * SSCr) + (2.0f * SSCu * SSCs) + SSCt;
		    // A closest-approach gap within rA+rB means the discriminant below is not negative,
		    // apart from rounding. That is why the return value of QuadraticFormula is ignored.
		    if (!(SSCd>(SSCrab*SSCrab))) {
	
		      // 5.  Store the positions at the time of closest approach in curposa, curposb
		
		      AddScaled(aStart, va, SSCu, curposa);
		      AddScaled(bStart, vb, SSCu, curposb);
		
		      // 6.  Find collision time, within current frame, via intersection of line and sphere.
		
		      SSCa = SSCr;
		      SSCb = 2.0f * SSCs;
		      SSCc = SSCt - (SSCrab * SSCrab);
		      // Continuing the example with rA=rB=1: a=100, b=-100 and c=21. The discriminant is
		      // 1600 and the roots are 0.7 and 0.3, so contact happens at u=0.3.
		      QuadraticFormula(SSCa, SSCb, SSCc, SSCrez);
	
		      // 7.  Take the earlier of the two collision times
		
		      SSCu = Math.min(SSCrez[0], SSCrez[1]);
		
		      // 8. If collision occurs in the current time, set destposa, destposb.
		    
		      if (0 <= SSCu && SSCu <= 1.0f) {
		        // Destinations are the centres at first contact, which lies between 0 and 1 of the
		        // frame's motion.
		        AddScaled(aStart, va, SSCu, destposa);
		        AddScaled(bStart, vb, SSCu, destposb);
		        return true;
		      }
		    }
        }

	    // A contact time outside 0..1 means the paths touch only before or after this frame.
	    return false;
	}
	
	
	

/** Subtract
*
*
* Subtracts b from a and returns the result in c.
* Utility routine. Only do this when the options are either to reuse a
*	previous vector as the place to store c, or let GC clean up a vector
*	allocated locally. 
*/

	private final static void Subtract(XYZ_Vector a, XYZ_Vector b, XYZ_Vector c) {
		c.x = a.x - b.x;
		c.y = a.y - b.y;
		c.z = a.z - b.z;
	}
	
	
	

/** PointHeightmap
*
* Detects whether the point is below the height of the heightmap.
* If it is, it sets Normal to the surface normal, and curpos
* to the original position.
* Returns true if there was a collision.
*/

	private final static boolean PointHeightmap(XYZ_Vector origpos, XYZ_Vector destpos, XYZ_Vector Normal, XYZ_Vector curpos) {
		// Only the destination is tested. On a hit, the caller falls back to origpos rather than
		// to a contact point.
		if (statics.amap.GetHeight(destpos.x, destpos.z) > destpos.y) {
			// faceNormal is read straight after the GetHeight call that detected the hit.
			Normal.setTo(statics.amap.faceNormal);
			curpos.setTo(origpos);
			return true;
		}
		return false;
	}
	
	
	

/** AddScaled
*
* Adds the scaled vector b to a and returns the result in c.
* Utility routine. Only do this when the options are either to reuse a
*	previous vector as the place to store c, or let GC clean up a vector
*	allocated locally. 
*/

	private final static void AddScaled(XYZ_Vector a, XYZ_Vector b, float k, XYZ_Vector c) {
		c.x = a.x + (b.x * k);
		c.y = a.y + (b.y * k);
		c.z = a.z + (b.z * k);
	}
	
	
	

/** checkLandscape
*
* Starting from point startPos, check for collision with landscape in the
*   direction of the second point.
* Step size of step units is used internally.
* Returns the distance from startPos to the collision point, or -1 if no
*   collision was found before reaching endPos.
*/

 	public final static float checkLandscape(XYZ_Vector startPos, XYZ_Vector endPos, float step) {
		MathMethods.VectorDifference(endPos, startPos, scratchD);
		tLength = scratchD.Length();
		scratchD.Normalize();

    	// Sampling starts one step from the origin and stops before tLength, so neither endpoint
    	// is tested. A step of zero or less never advances.
    	for (tStep = step; tStep < tLength; tStep += step) {
    		MathMethods.AddScaled(startPos, scratchD, tStep, scratchE);
    		
			// The comparison is >=, so a point lying exactly on the surface counts as a hit. The
			// result is a multiple of step, not the exact crossing.
			if (statics.amap.GetHeight(scratchE.x, scratchE.z) >= scratchE.y) {
				return tStep;
  			}
		}
		return -1;
	} 
	
	
	

/** checkLandscape
*
* Starting from point origin, check for collision with landscape in the
*   direction dir (magnitude already normalized).
* Step size of 'step' units is used internally.
* Returns the distance from origin to the collision point, or -1 if no
*   collision was found within length.
*/

 	public final static float checkLandscape(XYZ_Vector origin, float length, XYZ_Vector dir, float step) {

    	// Same sampling as the other overload. dir must already be unit length for the returned
    	// value to be a distance.
    	for (tStep = step; tStep < length; tStep += step) {
    		MathMethods.AddScaled(origin, dir, tStep, scratchE);
    		
			if (statics.amap.GetHeight(scratchE.x, scratchE.z) >= scratchE.y) {
				return tStep;
  			}
		}
		return -1;
	} 
	
	
	

/** SimpleSphereCollision
*
* Tests whether two spheres are too near, if the two spheres
*  have radius of r1 at centre1 and radius of r2 at centre2.
* Returns true if the spheres collide, false otherwise.
*/

	public final static boolean SimpleSphereCollision(float r1, XYZ_Vector c1, float r2, XYZ_Vector c2) {
		// Squared distances avoid a square root. Touching spheres, at distance exactly r1+r2, do
		// not collide.
		if (MathMethods.VectorSquaredDistance(c1, c2) < (r1 + r2) * (r1 + r2)) {
			return true;
		}
		return false;
	}




/** RayBoxCollision
*
* Not yet implemented; always returns false.
*/	
	
	public final static boolean RayBoxCollision() {

		return false;
	}

	
	

/** DotProduct
*
* Returns the dot product of the two vectors.
* Utility routine.
*/	
	
	private final static float DotProduct(XYZ_Vector a, XYZ_Vector b) {
		return ((a.x * b.x) + (a.y * b.y) + (a.z * b.z));
	}


	

/** CrossProduct
*
* Returns the cross product of the two vectors in a parameter, to minimise GC.
* Utility routine.
*/	
	
	private final static void CrossProduct(XYZ_Vector a, XYZ_Vector b, XYZ_Vector res) {
    	res.x = (a.y*b.z) - (a.z*b.y);
    	res.y = (a.z*b.x) - (a.x*b.z);
    	res.z = (a.x*b.y) - (a.y*b.x);
	}

	

/** SphereHeightmap
*
* Collision between a moving sphere and the Heightmap class.
* A sphere with radius below 1 is treated as a moving point; otherwise
*   the heightmap is sampled at four points around the destination,
*   one radius away along the x and z axes.
* Parameters are: Radius of the sphere, Current location of Sphere,
*   Destination of sphere, storage for the surface normal, storage for
*   the position to fall back to.
* Returns true if there was a collision, false otherwise.
* If there wasn't a collision, no contents of the output parameters
*   are valid.
*/


	public final static boolean SphereHeightmap(float r, XYZ_Vector origpos, XYZ_Vector destpos, XYZ_Vector Normal, XYZ_Vector curpos) {
		
		// Radii below 1 use a single sample at the centre instead of four edge samples.
		if (r < 1.0f) {
			return PointHeightmap(origpos, destpos, Normal, curpos);
		}

		
		// The first of the four samples that lies above destpos.y wins. The sample at the centre
		// itself is not tested here.
		for (SHi = 0; SHi < 4; SHi++) {
			testP.Copy(destpos);
			switch (SHi) {
			case 0:
				testP.z += r;
				SHhPos = statics.amap.GetHeight(testP.x, testP.z);
				break;
			case 1:
				testP.x -= r;
				SHhPos = statics.amap.GetHeight(testP.x, testP.z);
				break;
			case 2: 
				testP.x += r;
				SHhPos = statics.amap.GetHeight(testP.x, testP.z);
				break;
			case 3: 
				testP.z -= r;
				SHhPos = statics.amap.GetHeight(testP.x, testP.z);
				break;
			}
		
			// This compares the centre height, not the bottom of the sphere, with the terrain
			// height at the sample.
			if (destpos.y < SHhPos) {
				Normal.setTo(statics.amap.faceNormal);
				curpos.setTo(origpos);
				
				return true;
			}
		}
		return false;
	}
	
	
	

/** QuadraticFormula
*
* Solves the quadratic formula for ax^2 + bx + c, or (-b +/- sqrt(b^2 - 4ac)) / 2a.
* The two results are stored in a float array.
* a, b and c are the first three parameters respectively, and the array of results
*  is the fourth. Note that it is up to the caller to predeclare all variables when
* calling this.
* Returns true if the formula is real and has roots, false otherwise.
* Utility function
*/
	
	private final static boolean QuadraticFormula(float a, float b, float c, float[] res) {
		// The discriminant b^2 - 4ac; if it is negative, res is left unchanged.
		QFq = (b*b) + (-4 * a * c);
		if (QFq >= 0) {
			// If a is zero, this gives an infinite scale.
			QFs = 1.0f / (2.0f * a);
			QFsq = (float)Math.sqrt(QFq);
			// res[0] takes the + root. With a > 0, it is the larger of the two.
			res[0] = (-b + QFsq) * QFs;
			res[1] = (-b - QFsq) * QFs;
			return true;
		}
		
		return false;
	}


	

/** ReflectVector
*
* Reflect the vector in[put] in the plane with Normal normal.
* The reflected vector is stored in out, and a multiplier 
* called bounce is also available to modify how far the vector is reflected
* about the normal plane.
* Normal is assumed to be already normalised in all cases.
* 
* Any of the vector parameters can be equal to any other, without
*	changing the result stored in out.
*/	
	
	private final static void ReflectVector(XYZ_Vector in, XYZ_Vector Normal, XYZ_Vector out, float bounce) {


  // The normal component of in, scaled by bounce. With bounce 1 the vector slides along the plane,
  // and with bounce 2 it is mirrored: in (1,-1,0), normal (0,1,0) gives (1,1,0).
  Reflect = (in.x * Normal.x) + (in.y * Normal.y) + (in.z * Normal.z);
  Reflect *= bounce;
// Aliasing with out is harmless, because each line reads only its own component of in after
// Reflect has been fixed.
out.x = in.x - Reflect * Normal.x;
out.y = in.y - Reflect * Normal.y;
out.z = in.z - Reflect * Normal.z;
}


/** SphereBoxCollision
*
* Collision between a moving sphere and an axis-aligned box given by
*  its minimum and maximum corners.
* On a collision, Normal receives the normal of the face hit, newPos the
*  corrected position, and true is returned.
*/

	 public final static boolean SphereBoxCollision(float r, XYZ_Vector curpos, XYZ_Vector destpos, XYZ_Vector bMin, XYZ_Vector bMax, XYZ_Vector newPos, XYZ_Vector Normal) {
		 
	 // 1.  Check to see if path of sphere crosses plane

	 SBCrs = r*r;
     // SBCD is the whole displacement for this frame, used to place newPos along the path.
     SBCD[0] = destpos.x - curpos.x;
     SBCD[1] = destpos.y - curpos.y;
     SBCD[2] = destpos.z - curpos.z;
	 // Faces are tried in a fixed order, and the first one that passes all tests decides Normal
	 // and newPos.
	 for (SBCi = 0; SBCi < 6; SBCi++) {   //loop over 6 faces of prism

	    switch (SBCi) {
	      // Each case stores a point on the face plane in [0..2] and its axis-aligned normal in
	      // [3..5].
	      case 0: SBCplane[0] = bMin.x; 
	              SBCplane[1] = bMin.y;
	              SBCplane[2] = bMin.z;
	              SBCplane[3] = 0.0f;
	              SBCplane[4] = 0.0f;
	              SBCplane[5] = -1.0f;
	              break;
	      case 1: SBCplane[0] = bMin.x;
	              SBCplane[1] = bMin.y;
	              SBCplane[2] = bMax.z;
	              SBCplane[3] = 0.0f;
	              SBCplane[4] = 0.0f;
	              SBCplane[5] = 1.0f;
	              break;
	      case 2: SBCplane[0] = bMin.x;
	              SBCplane[1] = bMin.y;
	              SBCplane[2] = bMax.z;
	              SBCplane[3] = -1.0f;
	              SBCplane[4] = 0.0f;
	              SBCplane[5] = 0.0f;
	              break;
	      case 3: SBCplane[0] = bMax.x;
	              SBCplane[1] = bMin.y;
	              SBCplane[2] = bMax.z;
	              SBCplane[3] = 1.0f;
	              SBCplane[4] = 0.0f;
	              SBCplane[5] = 0.0f;
	              break;
	      case 4: SBCplane[0] = bMax.x;
	              SBCplane[1] = bMax.y;
	              SBCplane[2] = bMax.z;
	              SBCplane[3] = 0.0f;
	              SBCplane[4] = 1.0f;
	              SBCplane[5] = 0.0f;
	              break;
	      case 5: SBCplane[0] = bMax.x;
	              SBCplane[1] = bMin.y;
	              SBCplane[2] = bMax.z;
	              SBCplane[3] = 0.0f;
	              SBCplane[4] = -1.0f;
	              SBCplane[5] = 0.0f;
	              break;
	    }
	    
	    
	    SBCDA[0] = curpos.x - SBCplane[0];
	    SBCDA[1] = curpos.y - SBCplane[1];
	    SBCDA[2] = curpos.z - SBCplane[2];
	    
	    // Signed distance of the start from this face plane along its normal; SBCde below does the
	    // same for the end.
	    SBCds = (SBCDA[0] * SBCplane[3]) + (SBCDA[1] * SBCplane[4]) + (SBCDA[2] * SBCplane[5]);
	    
	    
	    SBCDB[0] = destpos.x - SBCplane[0];
	    SBCDB[1] = destpos.y - SBCplane[1];
	    SBCDB[2] = destpos.z - SBCplane[2];
	    
	    SBCde = (SBCDB[0] * SBCplane[3]) + (SBCDB[1] * SBCplane[4]) + (SBCDB[2] * SBCplane[5]);
	    
	    // 2.  Only test this face if the endpoints of the sphere path are on different sides of the plane
	    //     or within radius of it, and the sphere is not moving away from the face.
	
	    if (!((SBCds >= 0 && SBCde >= 0) || (SBCds < 0 && SBCde < 0)) || (SBCds*SBCds < SBCrs) || (SBCde*SBCde < SBCrs)) {
	      // A face is skipped when the motion has a positive component along its normal.
	      if (!( ((destpos.x - curpos.x)*SBCplane[3]) + ((destpos.y - curpos.y)*SBCplane[4]) + ((destpos.z - curpos.z)*SBCplane[5]) > 0)) {
	              switch (SBCi) {
	        case 0:
	        case 1: // check region bounds
	                // The other two coordinates of the start must lie within the box extended by r
	                // on that axis pair.
	                if (curpos.x >= bMin.x - r && curpos.x <= bMax.x + r 
	                     && curpos.y >= bMin.y - r && curpos.y <= bMax.y + r) {
	 
	                  // Compute sphere-facepoint that hit.  Then compute sphere-centrepoint
	
	                  Normal.x = SBCplane[3];
	                  Normal.y = SBCplane[4];
	                  Normal.z = SBCplane[5];
	                  SBCnp = SBCplane[2] + (SBCplane[5] * r);
	                  SBCnp = (SBCD[2] != 0) ? (SBCnp - curpos.z) / SBCD[2] : 0.0f;
	                  newPos.x = (SBCnp * SBCD[0]) + curpos.x;
	                  newPos.y = (SBCnp * SBCD[1]) + curpos.y;
	                  newPos.z = (SBCnp * SBCD[2]) + curpos.z;
	                  return true;
	                }
	                break;
	        case 2:
	        case 3: // check region bounds
	                if (curpos.y >= bMin.y - r && curpos.y <= bMax.y + r 
	                    && curpos.z >= bMin.z - r && curpos.z <= bMax.z + r) {
	
	                  // Compute sphere-facepoint that hit.  Then compute sphere-centrepoint
	
	                  Normal.x = SBCplane[3];
	                  Normal.y = SBCplane[4];
	                  Normal.z = SBCplane[5];
	                  SBCnp = SBCplane[0] + (SBCplane[3] * r);
	                  SBCnp = (SBCD[0] != 0) ? (SBCnp - curpos.x) / SBCD[0] : 0.0f;
	                  newPos.x = (SBCnp * SBCD[0]) + curpos.x;
	                  newPos.y = (SBCnp * SBCD[1]) + curpos.y;
	                  newPos.z = (SBCnp * SBCD[2]) + curpos.z;
	                  return true;
	                }
	                break;
	        case 4:
	        case 5: // check region bounds
	                if (curpos.x >= bMin.x - r && curpos.x <= bMax.x + r 
	                    && curpos.z >= bMin.z - r && curpos.z <= bMax.z + r) {
	
	                  // Compute sphere-facepoint that hit.  Then compute sphere-centrepoint
	
	                  Normal.x = SBCplane[3];
	                  Normal.y = SBCplane[4];
	                  Normal.z = SBCplane[5];

	                  SBCnp = SBCplane[1] + (SBCplane[4] * r);
	                  SBCnp = (SBCD[1] != 0) ? (SBCnp - curpos.y) / SBCD[1] : 0.0f;

	                  newPos.x = (SBCnp * SBCD[0]) + curpos.x;
	                  newPos.y = (SBCnp * SBCD[1]) + curpos.y;
	                  newPos.z = (SBCnp * SBCD[2]) + curpos.z;

	                  return true;
	                }
	                break;
	      default: break;
	              }
	           }
	        }
	     }
	        return false;
	      }

}
