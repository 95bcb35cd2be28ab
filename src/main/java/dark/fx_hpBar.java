/*
 * A pooled health-bar drop. Its blue bitmap shows a black interior with a filled bar that runs
 * from red to green. setPercent makes the drop visible and redraws only when the computed bar
 * width in pixels changes. release hides the drop and pushes it back onto its pool.
 */
package dark;

import util.ArrayList;

public class fx_hpBar extends TMOBILEDROP
{
	private int			iCurrentBarWidth;
	private int			iNewBarWidth;
	private float			fCurrentPercent;

	private boolean		visible;
	private ArrayList	parentStack;

	void release()
	{
        visible = false;
        theDrop.setVisible(false);

		if (parentStack != null)
			parentStack.push(this);
	}

	public fx_hpBar(ArrayList pStack)
    {
        parentStack = pStack;

		// bitmap is 1/10 of the screen width and 1/64 of the screen height
		theBitmap = statics.parent.Wt.createBlankBitmap(statics.screenX/10, statics.screenY/64);
		theDrop   = statics.parent.Camera.cam.addDrop(theBitmap, true);

		calcSizes();

		// Black is the colour key, so cleared interior pixels show through.
		theBitmap.setColorKey(0, 0, 0);

		// A computed width is never negative, so -1 forces the first redraw. A first call with 0
		// still draws nothing, because it equals the initial fCurrentPercent.
		iCurrentBarWidth = -1; //force update

		theBitmap.setColor(50, 100, 255);

		visible = false;
		theDrop.setVisible(false);

		theDrop.make3d();

        theDrop.sendToBack();
    }

	void setPercent(float fPercent)
	{
        if (visible == false)
        {
			visible = true;
			theDrop.setVisible(true);
        }

		if (fCurrentPercent != fPercent)
		{
			fPercent = MathMethods.Clamp(fPercent, 0.0f, 100.0f);

			// The width and colour formulas multiply by fPercent directly. At 0.5 the bar covers
			// half of width-4, and red and green are both 255, which gives yellow.
			iNewBarWidth = (int)((fPercent*(width-4)));

			if (iNewBarWidth != iCurrentBarWidth)
			{
				try
				{
					fCurrentPercent = fPercent;
					iCurrentBarWidth = iNewBarWidth;

                    // The whole interior is cleared first, so a shrinking bar leaves no stale
                    // pixels behind.
                    theBitmap.setDrawColor(0, 0, 0);

					theBitmap.drawFillRect(2, 2, width - 4, height - 4);

					theBitmap.setDrawColor((int)Math.min((1.0f-fPercent)*511.0f, 255.0f),
									   (int)Math.min((fPercent)*511.0f, 255.0f),
									   0);

					theBitmap.drawFillRect(2, 2, iNewBarWidth, height - 4);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
