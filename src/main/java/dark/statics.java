/*
 * Shared static state and helpers for the game. They cover tuning constants, map and screen
 * settings, global references (the parent game, script objects, IO) and utility routines. One
 * group packs bytes into text with a 64-character alphabet (bytesToString and stringToBytes), and
 * intsToString and stringToInts layer big-endian 4-byte ints on top. Others run-length encode
 * bits, call browser-host script for cookies, alerts and page launch, create items by type number,
 * and clear WildTangent scene groups. Many helpers catch exceptions, print the trace and return
 * null.
 */
package dark;

import terrain.TMAPDEF;

import util.XYZ_Vector;

import wildtangent.webdriver.WTActor;
import wildtangent.webdriver.WTCamera;
import wildtangent.webdriver.WTConstants;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTLight;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTStage;

public class statics implements WTConstants
{
	public static final String s_itemsFile = "items.wdat";
	public static final String s_baybmpsFile = "baybmps.wdat";
	public static final String s_bayconfigFile = "bayconfig.wdat";

	public static int READ_TYPE = 2;

	// internal variables
	public static boolean bKeypressed = false;
	public static boolean bKeyChecks = false;

	// level generation constants
	static int TILESIZE = 50;

	static int MAPWIDTH = 20;
	static int MAPHEIGHT = 20;
	/**
	 * Computed once at class initialisation (20 × 20 = 400); later changes to MAPWIDTH or
	 * MAPHEIGHT do not update it.
	 */
	static int MAPAREA = MAPWIDTH*MAPHEIGHT;
	static int PATCHSIZE = 15; // number of faces in a square

	static float MAXHEIGHT = 5.0f;
	static float MINHEIGHT = 0.0f;

	static float faceWidth = 1.0f;

	static final XYZ_Vector gravityAccel = new XYZ_Vector (0,-9.8f,0);
	static float playHeight = 0.5f;

	static byte masterTileList[][]; // stored as lists of tiletypeID and tileRotationID
	static int masterHeightmap[][];

	/**
	 * Per-tick time step; repairBay scales camera easing, ship pull and motion timers by it.
	 */
	public static float timingTick;
	public static long currentTime;

	static final char alpha[] = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

	static float nextUpgradeDistCheck = 5;

	static int nextGC = 5000;

	public static TMAPDEF amap = null;

	// todo: with the settings file, we ought to be able to turn sound on/off
	public static boolean bSOUNDSUPPORT = Main.bSOUNDSUPPORT;
	/**
	 * Like the flag above, copied from Main once when this class initialises; later changes in
	 * Main are not seen here.
	 */
	public static boolean bLowBandwidth = Main.bLowBandwidth;

	static int iMaxSounds = 3;
	
	static int iMaxSparks = 25;
	static float fSparkLife = 1.5f;
	
	static boolean bEngineLight = true;
	
	static boolean bExplosionLights = true;

	static int iSparksPerProjectile = 5;
	static int iContrails = 5;
	
	static boolean bDebris = true; // suppress the large debris systems on slow pcs

	public static boolean bAutoSwitchSec = false;
	static boolean bBossChildBonesUpdated = false;
	
	
	// input & screen constants
	static int screenX = 640;
	static int screenY = 480;
	static XYZ_Vector mouseWorldPos = new XYZ_Vector();

	// script imports
	static Script mapScript;
	public static Script darkScript, messageScript;

	public static game parent;
	public static TWTIO io;

	// char mapping table used by bytesToString
	private static char[] table;

	/**
	 * parent.end() runs first, then the IO link back to the main object is cut and the global
	 * references are cleared. IO errors are ignored so teardown always continues.
	 */
	public static void end()
	{
		if (parent!=null)
			parent.end();

		try
		{
			if (TWTIO.io!=null)
			{
				TWTIO.io.pMain = null;
				io = null;
			}
		} catch (Exception e) { }
	
		parent = null;
		amap = null;
	}
	
	public static String intsToString(int [] i)
	{
		try
		{
			byte [] b = new byte[i.length*4];
			
			// Big-endian split: 0x01020304 becomes bytes 1, 2, 3, 4 before being packed into text.
			for (int j=0; j<i.length; j++)
			{
				b[j*4]   = (byte)((i[j] & 0xff000000)>>24);
				b[j*4+1] = (byte)((i[j] & 0x00ff0000)>>16);
				b[j*4+2] = (byte)((i[j] & 0x0000ff00)>>8);
				b[j*4+3] = (byte) (i[j] & 0x000000ff);
			}
			
			return bytesToString(b);
		} catch (Exception e) { e.printStackTrace(); }
		return null;
	}

	// escape a value for use inside a double-quoted script string
	private static String escapeScript(String s)
	{
		if (s == null)
			return null;

		// Backslash, double quote, CR and LF are escaped so the value cannot end the script string
		// literal; e.g. a"b becomes a\"b.
		StringBuffer out = new StringBuffer();
		for (int k = 0; k < s.length(); k++)
		{
			char ch = s.charAt(k);
			switch (ch)
			{
				case '\\': out.append("\\\\"); break;
				case '"': out.append("\\\""); break;
				case '\n': out.append("\\n"); break;
				case '\r': out.append("\\r"); break;
				default: out.append(ch); break;
			}
		}
		return out.toString();
	}
	
	public static void deleteCookie(String which)
	{
		try
		{
			Main.host.eval( "deleteCookie( \"" + escapeScript(which) +"\" );" );
		}
		catch (Exception f)
		{
			f.printStackTrace();
		}
	}
	
	/**
	 * Reads bits least significant first and records the lengths of alternating runs, starting
	 * with a run of zeros. A leading 1 therefore emits a zero-length zero run (byte -128). Runs up
	 * to 250 are stored as length minus 128. Longer runs first emit marker bytes 123 to 127, each
	 * standing for 250, 500, 1000, 2000 or 4000 bits, until the rest fits; e.g. 300 gives 123 then
	 * -78.
	 */
	public static byte [] RunLengthEncode(byte[] b)
	{
		try
		{
			boolean mode=false, nextmode=false;
			int runlength=0;
			int nbits = b.length*8;
			
			int pos=0;
			byte c[]= new byte[ nbits*4 ];
			
			
			// The loop runs one step past the last bit so the final run is flushed through the
			// else branch.
			for (int i=0; i<=nbits; i++)
			{
				int byt  = i/8;
				int bit  = i%8;
				boolean setk=false;
				
				// read the next bit from the buffer
				if (i<nbits)
				{
					setk = ( b[byt] & (1<<bit) ) != 0;
					
					if (setk)
						nextmode=true;
					else
						nextmode=false;
				}
			
				// does mode match?
				if (i<nbits && nextmode==mode)
				{
					runlength++;
				}
				else //new run
				{
					// enlarge?
					while (true)
					{
						if (pos>c.length)
						{
							byte[] d = new byte[ pos*2 ];
							System.arraycopy( c, 0, d, 0, pos );
							c = d;
						}
						
						if (runlength<0 || runlength>250)
						{
							if (runlength > 4000)
							{
								runlength-=4000;
								c[pos++] = 127;
							}
							else
							{
								if (runlength > 2000)
								{
									runlength-=2000;
									c[pos++] = 126;
								}
								else
								{
									if (runlength > 1000)
									{
										runlength-=1000;
										c[pos++] = 125;
									}
									else
									{
										if (runlength > 500)
										{
											runlength-=500;
											c[pos++] = 124;
										}
										else
										{
											runlength-=250;
											c[pos++] = 123;
										}
									}
								}
							}
							
							// After a marker the remainder is always above 0, so the loop goes
							// round again to emit it.
							if (runlength>0) continue;
						}
						else
						{
							c[pos++] = (byte) (runlength - 128);
							runlength=0;
							// The mode flips only once a run's final length byte is written, never
							// after a marker.
							mode = mode==true? false:true;
						}
						
						break;
					} // end while(true)
				
					// set up for next run
					runlength=1;
				}
			}
			
			// finalize the buffer
			byte d[] = new byte[pos];
			// Trims the buffer to the bytes actually written.
			System.arraycopy(c, 0, d, 0, pos);
			c=d;
		
			return c;
			
		} catch (Exception e) { e.printStackTrace(); }
		
		return null;
	}
	
	public static int [] stringToInts(String s)
	{
		try
		{
			byte [] b = stringToBytes(s);
			
			// Integer division drops any trailing bytes that do not make a whole int.
			int [] i = new int[b.length/4];
			
			for (int j=0; j<i.length; j++)
			{
				i[j] = 0;
				
				i[j] |= b[j*4]<<24;
				i[j] |= b[j*4+1]<<16;
				i[j] |= b[j*4+2]<<8;
				i[j] |= b[j*4+3];
			}
			
			return i;
		} catch (Exception e) { e.printStackTrace(); }
		
		return null;
	}
	
	/**
	 * Restores the screen resolution and clears the full-screen flag before a separate
	 * TPAGELAUNCHER thread opens the page.
	 */
	public static void launchWebPage(String url)
	{
		try
		{
			// change the dpi settings back to standard
			
			parent.Wt.restoreResolution ();
			Main.isFullScreen=false;
			
			// launch a separate thread
			
			new TPAGELAUNCHER (Main.host, url).start ();
		}

		catch (Exception e) { e.printStackTrace(); }
	}

	public static void setCookie(String which, String contents)
	{
		try
		{
			Main.host.eval( "setCookie( \"" + escapeScript(which) + "\", \"" + escapeScript(contents) + "\" );" );
		}
		catch (Exception f)
		{
			f.printStackTrace();
		}
	}

	/**
	 * Returns whatever sCookieResponse holds once eval returns, so the reply must be stored there
	 * during the eval call; otherwise null is returned.
	 */
	public static String getCookie(String which)
	{
		try
		{
			// Reset first so a reply from an earlier request is not returned.
			sCookieResponse = null;
			Main.host.eval( "getCookie( \"" + escapeScript(which) + "\" );" );
			return sCookieResponse;
		}
		catch (Exception f)
		{
			f.printStackTrace();
		}
		
		return null;
	}

	public static String sCookieResponse;

	public static Item newItem (int type)
	{
		return newItem (type, false);
	}

	public static Item newItem (int type, boolean projectile)
	{
		// The hundreds digit picks the kind; e.g. 412 gives 4, an I_Shield. Types in the 100s,
		// 200s, 300s and 700s are all weapons, which ignore the projectile flag. Any other
		// hundreds value returns null.
		switch (type / 100)
		{
			case 7:
			case 1:
			case 2:
			case 3: return new I_Weapon(type);
			case 4: return new I_Shield(type, projectile);
			case 5: return new I_Engine(type, projectile);
			case 6: return new I_Hull (type, projectile);
			case 8: return new I_Equip(type,projectile);
		}

		return null;
	}

	/**
	 * Inverse of the bytesToString table: 'a' to 'z' give 0 to 25, 'A' to 'Z' give 26 to 51,
	 * digits give 52 to 61, '_' 62 and '-' 63. Any other character gives -1, which stops
	 * stringToBytes.
	 */
	private static int decode(char c)
	{
		if (c >= 'a' && c <= 'z')
			return c - 'a';
		else if (c >= 'A' && c <= 'Z')
			return c - 'A' + 26;
		else if (c >= '0' && c <= '9')
			return c - '0' + 52;
		else if (c == '_')
			return 62;
		else if (c == '-')
			return 63;

		return -1;
	}

	public static byte[] stringToBytes(String in)
	{
		try
		{
			byte[] output = null;

			// convert to numeric, to base 64
			int i, j, buffer, be;
			int c = 0;

			// get array of chars
			int size = in.length();
			// Each character carries 6 bits, so twice the character count is more than enough
			// bytes.
			output = new byte[in.length() * 2];

			char arr[] = new char[in.length()];
			in.getChars(0, in.length(), arr, 0);

			// process the string into bits
			buffer = be = 0;
			// Gathers 6-bit values least significant first until at least 8 bits are buffered,
			// then emits a byte. The loop continues while input or leftover bits remain, and the
			// end of input adds zero bits.
			for (i = 0, j = 0; j > 0 || i < size;)
			{
				while (j < 8)
				{
					if (i >= arr.length)
					{
						c = 0;
						break;
					}
					c = decode(arr[i++]);
					if (c < 0)
						break;

					buffer |= (c << j);
					j += 6;
				}
				if (c < 0)
					break;

				output[be++] = (byte) (buffer & 0xFF);
				buffer >>= 8;
				j -= 8;
			}

			// Drops the final byte, which holds only leftover padding bits. Example: "ab" from one
			// byte gives two output bytes, and one is returned; four characters give four bytes,
			// three returned.
			--be;
			byte retArr[] = new byte[be];

			// return the array
			System.arraycopy(output, 0, retArr, 0, be);
			return retArr;
		}

		catch (Exception e) { e.printStackTrace(); }
		return null;
	}

	/**
	 * Clears the group's user data and detaches it, then removes children one by one from index 0
	 * until it is empty. Child groups are emptied recursively after they are removed.
	 */
	public static final void CleanGroup(WTGroup wt)
	{
		// detach the group and empty it, recursing into child groups
		if (wt == null)
			return;

		((WTObject)wt).setUserData("");

		((WTContainer)wt).detach();

		WTObject o;
		
		while ((wt.getChildCount())>0)
		{
			o = wt.getChildByIndex(0);
			// A null child stops the loop rather than spinning while the count stays above 0.
			if (o == null) 
				break;
			
			// make sure no one uses it anymore
			o.setUserData("");
			
			// delete the contents
			switch (o.getObjectType ())
			{
				case 262198: // actor
					wt.removeObject((WTActor) o);
					o =null;
					break;
				case 86: // camera
					wt.removeObject((WTCamera) o);
					o =null;
					break;								
				case 150: // light
					wt.removeObject((WTLight) o);
					o =null;
					break;								
				case 54: // group
					wt.removeObject((WTGroup) o);
					CleanGroup((WTGroup) o);
					break;				
				default:
					wt.removeObject((WTContainer) o);
					o =null;
					break;
			}
		}

		o=null;
	}

	public static String bytesToString (byte[] b)
	{
		try
		{
			char[] a = null;

			// 6 bits per character means 8n/6 characters, fewer than 2n, so at least one unused
			// zero character is left at the end to mark the cut.
			a = new char[b.length * 2];

			// char mapping table
			if (table == null)
			{
				table = new char[64];
				int in = 0;
				char c;
				for (c = 'a'; c <= 'z'; c++)
					table[in++] = c;
				for (c = 'A'; c <= 'Z'; c++)
					table[in++] = c;
				for (c = '0'; c <= '9'; c++)
					table[in++] = c;
				table[in++] = '_';
				table[in++] = '-';
				if (in != 64)
					alert("Ouch");
			}

			// pack the bytes into 6-bit characters
			int i, j, bits, buffer, size;
			// Each pass emits the low 6 bits and subtracts 6 from the bit count, topping up with
			// the next byte when fewer than 6 bits remain. Example: 1 byte gives 2 characters, and
			// 3 bytes (24 bits) give 4.
			for (i = 0, j = 0, buffer = 0, size = 0, bits = 0; bits > 0
					|| size < b.length; bits -= 6)
			{
				// get bits to the buffer
				if (bits < 6 && size < b.length)
				{
					buffer |= b[size++] << bits;
					bits += 8;
				}

				// append to character array
				a[j++] = table[buffer & 63];
				buffer >>= 6;

				continue;
			}

			// cut the string at the first unused (zero) character
			String trim = new String(a);
			// No table character is zero, so the first zero character marks the end of the
			// produced text.
			trim = trim.substring (0, trim.indexOf(0));

			return trim;
		}
		catch (Exception e) { e.printStackTrace(); }

		return null;
	}

	public static byte [] RunLengthDecode(byte[] b)
	{
		try
		{
			final int padding=5;
			int pos=0;
			int runcode=0;
			int sign=0;
			
			byte c[] = new byte[padding * b.length];
			
			for (int i=0; i<b.length; i++)
			{
				if (b[i] <1 || b[i] > 250)
				{
					switch ((int) b[i])
					{
						case 251:
							runcode=250;
							sign = sign==1? 0:1;
							break;
							
						case 252:
							runcode=500;
							break;
					}
				}
				else
				{
					runcode=0;
				}
					
				// enlarge the buffer?
				if (pos>c.length)
				{
					byte[] d = new byte[ pos*2 ];
					System.arraycopy( c, 0, d, 0, pos );
					c = d;
				}
			}
		
			
		} catch (Exception e) { e.printStackTrace(); }
		
		return null;
	}
	
	public static void alert(String message)
	{
		try
		{
			// Restores the resolution before the browser alert appears; any failure is silently
			// ignored.
			parent.Wt.restoreResolution ();
			Main.host.eval("alert(\"" + message + "\");");
		}
		catch (Exception e) { }

	}


	//
	// remove group from WT world
	//
	public static final void RemoveGroupFromWorld(WTContainer group)
	{
		if (group == null)
			return;

		// The group is removed only when its owner is a group or a stage; any other owner leaves
		// it attached.
		WTObject owner = ((WTObject) group).getOwner();
		if (owner != null)
		{
			if (owner.getObjectType() == 54) // group
				((WTGroup) owner).removeObject(group);
			else if (owner.getObjectType() == 8194) // stage
				((WTStage) owner).removeObject(group);
		}
		owner = null;
	}
}
