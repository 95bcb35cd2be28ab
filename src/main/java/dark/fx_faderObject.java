/*
 * Fades a model's opacity by a rate in units per tick-second, keeps it in the range 0 to 255, and
 * can flag itself for removal once the opacity reaches zero.
 */
package dark;

import wildtangent.webdriver.WTModel;

public class fx_faderObject extends object
{
	int			opacity;
	float			r;
	boolean			koz;	// die when fade is at zero
	WTModel			model;
	private boolean	usesbitmap;
	private float	frac;	// fractional opacity carried between frames

	public fx_faderObject(int op, float rate, WTModel MLB, boolean killOnZero)
	{
		opacity = op;

		if (opacity > 255)
			opacity = 255;

		if (opacity < 0)
			opacity = 0;

		r = rate;

		model = MLB;

		model.setOpacity(opacity);

		koz = killOnZero;

		usesbitmap = false;
	}

	public void update()
	{
		// Whole steps are applied and the fraction is carried over. With rate 100 and tick 0.016,
		// frac becomes 1.6, the step is 1, and 0.6 is kept. Truncation goes toward zero, so
		// negative rates carry negative fractions.
		frac += r * statics.timingTick;
		int step = (int)frac;
		frac -= step;
		opacity += step;

		if (opacity > 255)
			opacity = 255;

		if (opacity < 0)
			opacity = 0;

		// A fade-in never kills, because opacity only reaches 0 on a fading or zero start.
		if (opacity == 0 && koz)
			killme = true;

		model.setOpacity(opacity);
	}

	public void destruct()
	{
		super.destruct();
		delete();
	}

	public void delete()
	{
		super.delete();
		model = null;
	}
}
