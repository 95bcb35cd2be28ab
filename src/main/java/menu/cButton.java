package menu;

// this is an onscreen button
public class cButton
{
  // x/y position (left/top), and width/height
  public int x1;
  public int y1;
  public int x2;
  public int y2;

  public int width;
  public int height;

  public int action;  // number that cMenu uses to tell me what I'm doing
  public int state;   // Button in or Button out
  public int font;    // which char set do I use
  public String label;

  public boolean active;

  public cButton (String l, int f, int x, int y, int width, int height, int a, boolean act)
    {
      label = l;
      font = f;
      x1 = x;
      y1 = y;
      action = a;

      // The far corner is derived once here. Changing width or height later does not move x2 or
      // y2.
      x2 = x1 + width;
      y2 = y1 + height;

      this.width = width;
      this.height = height;

      active = act;
    }


  public void delete ()
    {

    }


  // do mouse cursor x and y coords lie within button?
  public boolean inBox (int mX, int mY)
    {
      if (	(mX >= x1) &&
		(mX <= x2) &&
		(mY >= y1) &&
		(mY <= y2) )
	{
	  return true;
	}
      return false;
    }

}
