/*
 * Tables sine, cosine and tangent for each whole degree 0 to 359, so a lookup indexes an array
 * instead of calling Math. makeTables must run first; until then every lookup returns 0.
 */
package dark;

public class trig
{
    //All trig info is in degrees...
    private static float m_sinTable[] = new float[360];
    private static float m_cosTable[] = new float[360];
    private static float m_tanTable[] = new float[360];

    //efficiency counters...
    static int i;                  //index into the table arrays

    public static void makeTables()
    {
        for(i=0;i<360;i++)
        {
            m_sinTable[i] = (float)Math.sin(0.017453292519943295d*(float)i);
            m_cosTable[i] = (float)Math.cos(0.017453292519943295d*(float)i);
            m_tanTable[i] = (float)Math.tan(0.017453292519943295d*(float)i);
        }
    }

    //lookup trig...
    public static float sin(float f)
    {
        while(f<0.f) f+=360.f;
        // Fractions are dropped and angles wrap: -30.7 becomes 329.3 and then index 329, while
        // 725.9 gives 725 % 360 = 5.
        return(m_sinTable[((int)f)%360]);
    }
        
    public static float tan(float f)
    {
        while(f<0.f) f+=360.f;
        return(m_tanTable[((int)f)%360]);
    }

    public static float cos(float f)
    {
        while(f<0.f) f+=360.f;
        return(m_cosTable[((int)f)%360]);
    }
}
