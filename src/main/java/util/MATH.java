package util;

public class MATH {

    // Epsilon
   private static final float EPSILON = 1.0e-04f;

   /// Subtracts v2 from v1 and returns the result in v3.
   public static final void Subtract(final VEC3D v1, final VEC3D v2, VEC3D v3) {
      v3.x = v1.x - v2.x;
      v3.y = v1.y - v2.y;
      v3.z = v1.z - v2.z;
      
      // Components with magnitude below EPSILON snap to exactly 0, e.g. 0.00005 becomes 0.
      // DotProduct gets no such snapping.
      if (Math.abs(v3.x) < EPSILON)
         v3.x = 0.0f;
      if (Math.abs(v3.y) < EPSILON)
         v3.y = 0.0f;
      if (Math.abs(v3.z) < EPSILON)
         v3.z = 0.0f;
   }

   /// Adds v2 to v1 and returns the result in v3.
   public static final void Add(final VEC3D v1, final VEC3D v2, VEC3D v3) {
      v3.x = v1.x + v2.x;
      v3.y = v1.y + v2.y;
      v3.z = v1.z + v2.z;
     
      if (Math.abs(v3.x) < EPSILON)
         v3.x = 0.0f;
      if (Math.abs(v3.y) < EPSILON)
         v3.y = 0.0f;
      if (Math.abs(v3.z) < EPSILON)
         v3.z = 0.0f;
   }

   /// Calculates v1 + (v2 * w) and returns the result in v3.
   public static final void AddScaled(final VEC3D v1, final VEC3D v2, final float w, VEC3D v3) {


	  v3.x = v1.x + v2.x * w;
      v3.y = v1.y + v2.y * w;
      v3.z = v1.z + v2.z * w;
    
      if (Math.abs(v3.x) < EPSILON)
         v3.x = 0.0f;
      if (Math.abs(v3.y) < EPSILON)
         v3.y = 0.0f;
      if (Math.abs(v3.z) < EPSILON)
         v3.z = 0.0f;
   }

   /// Calculates v1 dot v2 and returns the result.
   public static final float DotProduct(final VEC3D v1, final VEC3D v2) {
      return v1.x * v2.x + v1.y * v2.y + v1.z * v2.z;
   }
   


   /// Calculates v1 cross v2 and returns the result in v3.
   public static final void CrossProduct(final VEC3D v1, final VEC3D v2, VEC3D v3) {
      v3.x = v1.y * v2.z - v1.z * v2.y;
      v3.y = v1.z * v2.x - v1.x * v2.z;
      v3.z = v1.x * v2.y - v1.y * v2.x;
      
      if (Math.abs(v3.x) < EPSILON)
         v3.x = 0.0f;
      if (Math.abs(v3.y) < EPSILON)
         v3.y = 0.0f;
      if (Math.abs(v3.z) < EPSILON)
         v3.z = 0.0f;
   }



   /// Calculates v1 - nor * ((nor dot v1) * mag) and returns the result in v2.
   public static final void ReflectVector(final VEC3D v1, final VEC3D nor,final float mag, VEC3D v2)
   {
      // temp is (nor·v1)*mag. With a unit normal, mag 2 mirrors v1 and mag 1 removes its normal
      // part; v1=(1,-1,0), nor=(0,1,0) and mag 2 give temp -2 and v2=(1,1,0).
      final float temp = (nor.x*v1.x+nor.y*v1.y+nor.z*v1.z)*mag;

      v2.x = v1.x - nor.x*temp;
      v2.y = v1.y - nor.y*temp;
      v2.z = v1.z - nor.z*temp;
      
      if (Math.abs(v2.x) < EPSILON)
         v2.x = 0.0f;
      if (Math.abs(v2.y) < EPSILON)
         v2.y = 0.0f;
      if (Math.abs(v2.z) < EPSILON)
         v2.z = 0.0f;
   }

   /// Scales the input vector by a single scalar.
   public static final void Scale(final VEC3D v1, final float scale, VEC3D v2) {
      v2.x =  v1.x * scale;
      v2.y =  v1.y * scale;
      v2.z =  v1.z * scale;
      
      if (Math.abs(v2.x) < EPSILON)
         v2.x = 0.0f;
      if (Math.abs(v2.y) < EPSILON)
         v2.y = 0.0f;
      if (Math.abs(v2.z) < EPSILON)
         v2.z = 0.0f;
   }

   /**
    * Clamps the values of the given vector between min and max.
    *
    * @param v Vector that shall get "clamped".
    */
   public static final void Clamp(final VEC3D v, final float min, final float max) {
	   if(v.x>max)
		   v.x=max;
	   // The min test runs last, so if min exceeds max every clamped component ends at min.
	   if(v.x<min)
		   v.x=min;
	   if(v.y>max)
		   v.y=max;
	   if(v.y<min)
		   v.y=min;
	   if(v.z>max)
		   v.z=max;
	   if(v.z<min)
		   v.z=min;
   }

   /** Sinus ueber Polynom-Naeherung */
   public static final float Sin(float x) {
      // x*x is computed in float before widening to double.
      final double x2 = x * x;
      
      final double c3 = -0.1666666664;
      final double c5 =  0.0083333315;
      final double c7 = -0.0001984090;
      final double c9 =  2.7526e-06;
      final double c11= -2.39e-08;
      final double c_1= 1;

      // This is the Horner form of x*(1 + c3·x² + ... + c11·x¹⁰). There is no range reduction, so
      // the error grows as |x| moves away from zero.
      return (float)(((((((c11*x2+c9)*x2+c7)*x2+c5)*x2+c3)*x2+c_1)*x));
   }
   
   /** Cosinus ueber Polynom-Naeherung */
   public static final float Cos(float x) {
      final double x2 = x * x;

      final double c2  = -0.4999999963;
      final double c4  =  0.0416666418;
      final double c6  = -0.0013888397;
      final double c8  =  2.47609e-05;
      final double c10 = -2.605e-07;
      final double c_0 = 1;

      // This is an even polynomial in Horner form; like Sin, it has no range reduction.
      return (float)(((((c10*x2+c8)*x2+c6)*x2+c4)*x2+c2)*x2+c_0);
   }



   // Only static helpers; no public instantiation
   protected MATH() {}
}
