// Stand-in for the 3D web driver's event callback: WT calls it from runFrame().
package wildtangent.webdriver;

public interface WTEventCallback
{
	void onRenderEvent(WTEvent e);
	void onKeyboardEvent(WTEvent e);
	void onMouseEvent(WTEvent e);
	void onExceptionEvent(WTEvent e);
}
