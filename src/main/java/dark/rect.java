package dark;

/**
 * A screen rectangle stored as x, y, width and height in x1, y1, x2, y2.
 */
public class rect
{
    public float x1, y1, x2, y2;

    public rect()
    {
    }

    public rect(float x, float y, float w, float h)
    {
        setTo(x, y, w, h);
    }

    public void setTo(float x, float y, float w, float h)
    {
        // x2 and y2 hold the width and height, not the right and bottom edges.
        x1 = x; y1 = y; x2 = w; y2 = h;
    }

    // The left and top edges are inside, the right and bottom edges are not.
    public boolean inRect(int x, int y)
    {
        // For example, rect(10,20,30,40) holds x 10-39 and y 20-59.
        return (x >= x1) && (x < x1+x2) && (y >= y1) && (y < y1+y2);
    }
}
