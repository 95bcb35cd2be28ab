/*
 * Reads a rectangle's x, y, w and h integers from one config row.
 */
package pStats;

public class cBmpSquareStats extends cStats {
	

	public int x,y,w,h;
	
	void read(config_t cfg) {
		x = cfg.getInt("x");
		y = cfg.getInt("y");
		w = cfg.getInt("w");
		h = cfg.getInt("h");
	}
}
