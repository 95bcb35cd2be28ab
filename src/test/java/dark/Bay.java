package dark;

import rbay.cRBay;

import static dark.GameRun.field;

/**
 * Test helper: docks at level 1's repair bay and uses the mouse on the bay's panes as the player
 * does. The bay reads the left button's held state each frame, so a press and a release each take
 * a frame of their own. Points are computed from the panes' own fields.
 */
class Bay
{
	/**
	 * These are indexes into the bay's bayControls.
	 */
	static final int INV = 0, EQUIPPED = 1, DESC = 2, BUYSELL = 3, EXIT = 4;
	final GameRun g;
	final cRBay bay;

	/** Places the ship beside the bay (as a teleport would) unless it is caught already, and waits until the panes are open. */
	Bay(GameRun g) throws Exception
	{
		this.g = g;
		player ship = statics.parent.Ship;
		if (!statics.parent.upgrading)
			ship.teleportTo(100, ship.position.y, 100);
		g.until(() -> statics.parent.upgrading, 50);
		bay = (cRBay) g.screen();
		// field throws while the bay is still building its fields, which counts as not ready.
		g.until(() -> { try { return (Integer) field(bay, "state") == 2; } catch (Exception e) { return false; } }, 300);
	}

	Object pane(int i) throws Exception
	{
		return ((Object[]) field(bay, "bayControls"))[i];
	}

	void move(int[] p)
	{
		g.wt.queueMouseEvent(2, p[0], p[1]);
		g.frames(1);
	}

	void down()
	{
		// Button events carry no position here; the press lands where the last move left the
		// mouse.
		g.wt.queueMouseEvent(6, 0, 0);
		g.frames(1);
	}

	void up()
	{
		g.wt.queueMouseEvent(7, 0, 0);
		g.frames(1);
	}

	void click(int[] p)
	{
		move(p);
		down();
		up();
	}

	/** Presses on p, moves a little to lift what is there, moves to q and lets go. */
	void drag(int[] p, int[] q)
	{
		move(p);
		down();
		// A small move after the press lifts the item before it is carried.
		move(new int[] { p[0] + 2, p[1] + 1 });
		move(q);
		up();
	}

	static int[] centre(rect r)
	{
		// rect keeps width and height, so its centre is the origin plus half the size.
		return new int[] { (int) (r.x1 + r.x2 / 2), (int) (r.y1 + r.y2 / 2) };
	}

	static int[] centre(TMOBILEDROP d)
	{
		// Unlike rect, x2 and y2 here are averaged with x1 and y1 as edges.
		return new int[] { (int) (d.x1 + d.x2) / 2, (int) (d.y1 + d.y2) / 2 };
	}

	/** A pane's hit rect: inventory 0 up, 1 down, 2 list, 3-8 tabs; buy/sell 0 build, 1 reclaim. */
	int[] button(int pane, int i) throws Exception
	{
		return centre(((rect[]) field(pane(pane), "rects"))[i]);
	}

	int[] exitButton() throws Exception
	{
		return centre((TMOBILEDROP) field(pane(EXIT), "mdPane"));
	}

	/** The inventory row that shows the id, scrolled into view with its class's tab if needed. */
	int[] row(int id) throws Exception
	{
		Object inv = pane(INV), sp = field(inv, "spInv");
		int[] ids = (int[]) field(inv, "rowItemIds");
		int r = 0;
		// An id that is not listed runs past the array and throws.
		while (ids[r] != id)
			r++;
		// Rows are 34 pixels tall, and a row's centre is 17 below its top, shifted by the scroll.
		// For example, row 3 with dy 10 and no scroll is at 10+102+17 = 129.
		int y = (Integer) field(sp, "dy") + r * 34 + 17 - (Integer) field(sp, "y");
		if (y < (Integer) field(sp, "dy") || y > (Integer) field(sp, "dy") + (Integer) field(sp, "h"))
		{
			// The item's class (id/100) picks the tab. For example, class 1 is tab 0 (rect 3) and
			// class 8 is tab 5 (rect 8).
			int tab = "124568".indexOf("" + id / 100);
			click(button(INV, 3 + tab));
			g.frames(30);
			y = (Integer) field(sp, "dy") + r * 34 + 17 - (Integer) field(sp, "y");
		}
		return new int[] { (Integer) field(inv, "xPos") + 60, (Integer) field(inv, "yPos") + y };
	}

	/** The centre of the ship's slot (0-3 primary, 4-6 secondary, 7-10 equipment, 11 engine, 12 shield, 13 hull). */
	int[] slot(int s) throws Exception
	{
		Object eq = pane(EQUIPPED);
		int[] grid = (int[]) field(eq, "grid");
		int k = 0;
		while (grid[k] != s)
			k++;
		int w = (Integer) field(eq, "GBX"), h = (Integer) field(eq, "GBY");
		// The slot grid is 11 cells wide.
		return new int[] { (Integer) field(eq, "xPos") + k % 11 * w + w / 2, (Integer) field(eq, "yPos") + (Integer) field(eq, "GTOPBORDER") + k / 11 * h + h / 2 };
	}

	/** Build (0) or reclaim (1) the selected item: opens the confirm box and returns its question. */
	String buySell(int button) throws Exception
	{
		click(button(BUYSELL, button));
		// The confirm box needs a frame to open.
		g.frames(1);
		return (String) field(g.screen(), "question");
	}

	/** Clicks the confirm box's i-th answer; the release reaches the bay again. */
	void answer(int i) throws Exception
	{
		move(centre(((TMOBILEDROP[]) field(g.screen(), "mdAnswers"))[i]));
		down();
		up();
	}

	/** Selects the id in the inventory, builds it and gives the i-th answer. */
	void build(int id, int answer) throws Exception
	{
		click(row(id));
		buySell(0);
		answer(answer);
	}
}
