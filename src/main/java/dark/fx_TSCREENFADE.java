/*
 * Full-screen colored HUD plane on the camera that fades in, holds and fades out through a small
 * state machine. init sets the color, starting opacity, rate and state, and update steps opacity
 * by at least 1 per call. State 0 raises it until 260, state 1 has no case and holds until state
 * is set to 2, state 2 lowers it to 0, and state 3 hides the plane and ends the effect.
 */
package dark;

public class fx_TSCREENFADE extends object
{
	int			state;
	private HUDPlane	daplane;
	private int			brightness;
	private float		rate;

	fx_TSCREENFADE()
	{
		name = "screenfader";
		state = 0;
		daplane = new HUDPlane(parent.Wt, parent.Camera.container, false, 255, 8, 8);
		daplane.setSizePercent(100, 100);
		daplane.moveTo(0, 0);
	}

	public void update()
	{
		try
		{
			switch(state)
			{
			case 0:
				if (brightness >= 260)
					state++;
				// The compound assignment truncates to int: rate 400 with timingTick 0.016 adds 6.
				// Because the check comes first, state advances on the update after brightness
				// reaches 260.
				brightness += Math.max(rate * timingTick, 1);
				if (daplane.thePlane != null)
					daplane.thePlane.setOpacity(MathMethods.Clamp(brightness, 0, 255));
				break;

			case 2: // fading out
				brightness -= Math.max(rate * timingTick, 1);
				brightness = MathMethods.Clamp(brightness, 0, 255);
				if (daplane.thePlane != null)
					daplane.thePlane.setOpacity(brightness);
				if (brightness == 0)
					state++;
				break;

			case 3:
				daplane.enable(false);
				killme = true;
				break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			killme = true;
			state = 0;
		}
	}

	public void init()
	{
		init(255, 255, 255);
	}

	public void init(int R, int G, int B)
	{
		// By default it fades in from 0 at rate 400.
		init(R, G, B, 0, 400, 0);
	}

	public void init(int R, int G, int B, int brightness, float rate, int state)
	{
		try
		{
			if (daplane == null)
			{
				daplane = new HUDPlane(parent.Wt, parent.Camera.container, false, 255, 8, 8);
				daplane.setSizePercent(100, 100);
				daplane.moveTo(0, 0);
			}

			this.state = state;
			if (daplane != null && daplane.theTexture != null)
				daplane.theTexture.setColor(R, G, B);
			this.brightness = brightness;
			this.rate = rate;
			isdead = false;
			killme = false;
			if (daplane == null)
				return;
			daplane.enable(true);
			if (daplane.thePlane == null)
				return;
			daplane.thePlane.setOpacity(MathMethods.Clamp(this.brightness, 0, 255));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void delete()
	{
		daplane.destroy();
		daplane = null;
		super.delete();
	}
}
