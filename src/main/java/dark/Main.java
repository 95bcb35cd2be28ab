/*
 * Applet entry point that starts the game on a 3D runtime object passed in by the page. begin
 * wraps that object and runs checkCompatibility. If the checks pass, it loads dark.cGameLoader by
 * name, turns on render, keyboard and mouse events, caps the frame rate at 25 and starts the
 * runtime. end tears everything down once, guarded by APPLETKILLED. The page window held in host
 * shows alerts, closes the window and opens the update page.
 */
package dark;

import java.applet.Applet;

import netscape.javascript.JSObject;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTConstants;
import wildtangent.webdriver.wt3dLib;

public class Main extends Applet implements WTConstants
{
	public static Main mref;
	public WT Wt;
	public static boolean isFullScreen = false;
	public static JSObject host;
	private boolean APPLETKILLED;
	private boolean closed;
	public static boolean bSOUNDSUPPORT;
	public static boolean bLowBandwidth;
	
	public float elapsedTime;
	
	public String GUID = "GUID PH";
	
	private void kill() {
		// Both Exception and Error are swallowed so that end can still go on to shut the runtime
		// down.
		try { statics.end(); }catch(Exception e) { } catch (Error e) { };
	}
	
	private void close() {
		try {
			// closed is set before the eval, so begin stops even if the page call fails.
			closed = true;
			host.eval("closeWindow();");
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	public void begin(Object o,int bandwidthLevel) {
		try {			
			System.out.println("creating Main");
			mref = this;
			APPLETKILLED=false;
			elapsedTime=0;
			isFullScreen = false;
			
			host = JSObject.getWindow(this);
			bLowBandwidth = (bandwidthLevel <= 0);
			
			// Compatibility check
			Wt=wt3dLib.getWT(o);
			Wt.outDebugString("WT Object grabbed");
			closed=false; 
			checkCompatibility();
			// closed is set by close() or by a failed version check. In the version case end
			// returns at once, because APPLETKILLED is already set.
			if(!closed) {
				System.out.println("passed compatibility check");
					if (Wt.checkVersion("2.1") >= 0) {
						Wt.designedForVersion("2.1");
						System.out.println("loading stuff");
						
						// The class is created only for the side effects of its constructor, and
						// the instance is not kept.
						Class c = Class.forName("dark.cGameLoader");
						c.newInstance();
						
						Wt.setNotifyRenderEvent(true);
						Wt.setNotifyKeyboardEvent(true);
						Wt.setNotifyMouseEvent(1);
						Wt.setErrorHandling(0);
						Wt.setMaxFramesPerSecond(25);
						Wt.start();
						System.out.println("started wt");
					}
					else {
						showAlert("Web Driver version too old");
					}
			} else {
				end();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void end()
	{
		// The flag is set partway through teardown. A repeat call does nothing, and so does the
		// call from begin after a failed version check.
		if ( APPLETKILLED )
			return;
		
		try
		{
			if(Wt != null)
				Wt.setMouseCursorState(1);
			
			System.out.println("ending");
			
			kill();
			
			host=null;
			mref=null;
			APPLETKILLED=true;
			if(Wt != null)
				Wt.shutdown();
			System.out.println("Done.");
		}
		catch(Exception e)
		{
		}
		catch (Error e)
		{ };
	}
	
	void showAlert(String s)
	{
		try {
			host.eval("alert(\""+s+"\");");
		} catch (Exception e) {}
	}
	
	public void GetCookieResponse(String cookies) {
		statics.sCookieResponse = cookies;
	}
	
	void wdupdatepage() {
		try {
			// The display leaves full-screen mode before the update page is opened, and
			// isFullScreen is updated to match.
			Wt.restoreResolution();
			isFullScreen = false;
			
			new TPAGELAUNCHER(host,"http://www.wildtangent.com/download/wdriver/").start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	void checkCompatibility() {
		// The version test runs first because, on failure, it shuts down and nulls Wt, which the
		// later status checks need.
		if (Wt.checkVersion("2.1")<0) {
			showAlert("ERROR - The WildTangent webdriver is out of date.  Click OK to go to the webdriver download page, then run Dark Orbit again after you have updated your webdriver.");
			wdupdatepage();
			closed=true;
			APPLETKILLED = true;
			host=null;
			Wt.shutdown();
			Wt=null;
			mref = null;
			return;
		}
		
		// The checks run in a fixed order. A warning only shows an alert. Each error shows an
		// alert, calls close and returns, which skips the remaining checks and leaves
		// bSOUNDSUPPORT unset.
		if (Wt.getInitStatus(8)) {
			showAlert("WARNING - Your desktop is set to 32 bit color. If you experience poor performance, switch to 16-bit color.");
		}
		if (Wt.getInitStatus(7)) {
			showAlert("ERROR - Your desktop is set to 24 bit color. Dark Orbit requires 16 or 32 bit color to run. Please change your desktop settings.");
			close();
			return;
		}
		if (Wt.getInitStatus(0)) {
			showAlert("ERROR - The version of DirectX you are using is out of date. Visit www.microsoft.com/directx to update.");
			close();
			return;
		}
		if (Wt.getInitStatus(2)) {
			showAlert("ERROR - No 3D hardware acceleration found. Your graphics card may not support 3D acceleration in the current color depth, or your DirectX version may be too old.");
			close();
			return;
		}
		if (Wt.getInitStatus(1)) {
			showAlert("ERROR - Unsupported color depth. Must be played in 16-bit color or better.");
			close();
			return;
		}
		if (Wt.getInitStatus(3)) {
			showAlert("WARNING - Your machine does not have ADPCM support. Sounds have been disabled.");
			bSOUNDSUPPORT = false;
		} else {
			bSOUNDSUPPORT=true;
		}
	}
	
}
