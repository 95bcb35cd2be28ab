/*
 * Reads fourteen placement slots, G1 through HULL, from one config row. Each slot is stored as
 * text of the form x.y.h and is split into the parallel arrays x, y and h at the slot's index.
 */
package pStats;

import java.util.StringTokenizer;

public class cEquipPlacementStats extends cStats {
	public cEquipPlacementStats(){}
	
	/**
	 * Slot indices into x, y and h; ARRSIZE is one past HULL, so each array holds 14 entries.
	 */
	public static final int G1 = 0;
	public static final int G2 = 1;
	public static final int G3 = 2;
	public static final int G4 = 3;
	public static final int M1 = 4;
	public static final int M2 = 5;
	public static final int M3 = 6;
	public static final int E1 = 7;
	public static final int E2 = 8;
	public static final int E3 = 9;
	public static final int E4 = 10;
	public static final int ENGINE = 11;
	public static final int SHIELD = 12;
	public static final int HULL = 13;
	public static final int ARRSIZE = HULL + 1;

	public int[] x,y,h;;
	
	public void read(config_t cfg) {
		x = new int[ARRSIZE];
		y = new int[ARRSIZE];
		h = new int[ARRSIZE];		
		
		String s = null;
		int e=0;
		do {
		// Each pass maps index e to its column tag; for example g2 = 12.34.5 gives x[1]=12,
		// y[1]=34 and h[1]=5, while 12.34 gives -1 in all three.
		switch(e){
		case G1: s = cfg.getString("g1"); break;
		case G2: s = cfg.getString("g2"); break;
		case G3: s = cfg.getString("g3"); break;
		case G4: s = cfg.getString("g4"); break;
		case M1: s = cfg.getString("m1"); break;
		case M2: s = cfg.getString("m2"); break;
		case M3: s = cfg.getString("m3"); break;
		case E1: s = cfg.getString("e1"); break;
		case E2: s = cfg.getString("e2"); break;
		case E3: s = cfg.getString("e3"); break;
		case E4: s = cfg.getString("e4"); break;
		case ENGINE: s = cfg.getString("engine"); break;
		case SHIELD: s = cfg.getString("shield"); break;
		case HULL: s = cfg.getString("hull"); break;
		}
		
		x[e] = part(s,1);
		y[e] = part(s,2);
		h[e] = part(s,3);
		} while(++e < ARRSIZE);
	}
	// returns the p-th of three dot-separated numbers, or -1 if the value isn't in that form
	private int part(String s, int p) {
		 StringTokenizer tok = new StringTokenizer(s, ".", false);
		 if(tok.countTokens() != 3) return -1;
		 // Skipping one token for p=2 and two for p=3 lands on the wanted part; a non-numeric part
		 // throws NumberFormatException out of read.
		 if(p >= 2) tok.nextToken();
		 if(p >= 3) tok.nextToken();
		 return Integer.parseInt(tok.nextToken());
	
	}
}
