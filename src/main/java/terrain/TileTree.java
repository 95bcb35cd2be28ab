/*
 * Builds and caches terrain tile bitmaps keyed by the four corner types of a tile. Brushes
 * registered with addBrush supply colour pixel data, plus optional alpha pixel data, for each type
 * value. getTileNoBlend copies only the top-left type's colours. getTile paints every distinct
 * corner type from lowest to highest, blending each one through a mask cell taken from its alpha
 * image. A four-level tree of TileNode, one level per corner, holds each result so a repeated
 * combination returns the same bitmap, and m_uniqueTiles counts the combinations built since the
 * last resetTiles.
 */
package terrain;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTBitmap;

public class TileTree {
	/**
	 * Grown by one slot per addBrush; only the first m_brushNum entries are live, and the initial
	 * one-slot array holds none.
	 */
	Brush[] m_brushes;
	TileNode root;
	int m_tileWidth, m_tileHeight, m_brushNum,m_tileTypeCount,m_uniqueTiles;
	
	public TileTree(int width, int height, int tileTypeCount) {
		m_brushes=new Brush[1];
		m_tileWidth=width;
		m_tileHeight=height;
		m_tileTypeCount=tileTypeCount;
		m_uniqueTiles=0;
		root=new TileNode();
	}
	/**
	 * True only when every brush's colour image, and its alpha image if it has one, reports
	 * loaded; also true when no brushes have been added.
	 */
	public boolean isBrushLoaded(WT wt) {
		int i;
		for(i=0;i<m_brushNum;i++)
			if(m_brushes[i].isLoaded(wt)==false)
				return false;
		return true;
	}
	/**
	 * The fast path reads an already-built path directly; a missing child throws, the exception is
	 * caught, and getChild then walks the same path creating the absent nodes. Each type must lie
	 * in 0..m_tileTypeCount-1.
	 */
	private TileNode getTileNode (int topleft, int topright, int bottomleft, int bottomright) {
		TileNode returnval=null;
		try {
		returnval=root.children[topleft].children[topright].children[bottomleft].children[bottomright];
		} catch (Exception e) {returnval=null;}
		if(returnval==null)
			returnval=root.getChild(topleft).getChild(topright).getChild(bottomleft).getChild(bottomright);
		return returnval;
	}
	public int getUniqueTileNumber() {return m_uniqueTiles;}
	/**
	 * Linear search by brush value; with duplicate values the earliest added brush wins, and an
	 * unknown type gives null.
	 */
	private byte[] getBitmapData(int tiletype) {int i;
		for(i=0;i<m_brushNum;i++)
			{if(m_brushes[i].val==tiletype) { return m_brushes[i].srcImage.pngBitmapData;	}}
		return null;
	}
	private byte[] getAlphaData(int tiletype) {int i;
		for(i=0;i<m_brushNum;i++)
			{if(m_brushes[i].val==tiletype) { return m_brushes[i].alphaImage.pngBitmapData;	}}
		return null;}
	// Bitmaps that getTileNoBlend made are destroyed with the tree; getTile's belong to its caller.
	public void resetTiles() {root.destroyOwnBitmaps();root=new TileNode();m_uniqueTiles=0;}
	/**
	 * Copies into a new array one larger on each call, so brushes keep the order they were added
	 * in.
	 */
	public void addBrush(WT wt, String srcpath,String alphapath,int val) {
		int i;
		Brush[] newbrushes=new Brush[m_brushNum+1];
		for(i=0;i<m_brushNum;i++)
			newbrushes[i]=m_brushes[i];
		newbrushes[m_brushNum]=new Brush(wt,srcpath,alphapath,val);
		m_brushNum++;
		m_brushes=newbrushes;
	}
	public void addBrush(WT wt, String srcpath,int val) {
		int i;
		Brush[] newbrushes=new Brush[m_brushNum+1];
		for(i=0;i<m_brushNum;i++)
			newbrushes[i]=m_brushes[i];
		newbrushes[m_brushNum]=new Brush(wt,srcpath,val);
		m_brushNum++;
		m_brushes=newbrushes;
	}
	public void delete() {
		resetTiles();
	}
	// for no-blend version
	public WTBitmap getTileNoBlend(WT wt, byte t1,byte t2,byte t3,byte t4) {
		// Only t1's colour data is copied, but the node is keyed by all four types; the bitmap is
		// marked owned so resetTiles destroys it.
		byte[] newdata;
		if(root==null) root=new TileNode();
		TileNode temp=getTileNode(t1,t2,t3,t4);
		if(temp.used==0) {
			newdata=getBitmapData(t1);
			temp.bmp=wt.createBlankBitmap(m_tileWidth, m_tileHeight);
			temp.ownsBmp=true;
			temp.bmp.copyRectFromByteArray(newdata);
			m_uniqueTiles++;
			}
		temp.used=1;
		return temp.bmp;
	}
	/**
	 * The tree is shared with getTileNoBlend, so a combination already built by either method
	 * returns that cached bitmap, and the passed bmp is then not written.
	 */
	public WTBitmap getTile(WTBitmap bmp,byte t1,byte t2,byte t3,byte t4,int texnumber) {
		TileNode temp=getTileNode(t1,t2,t3,t4);
		if (temp.used==0) {
			int cornernum=1;
			byte[] ctids=getBitmapData(t1);
			byte[] r_ctid=getBitmapData(t2);
			getBitmapData(t3);
			getBitmapData(t4);
			byte[] newdata=new byte[m_tileWidth*m_tileHeight*4];
			int[] cornerpos=new int[3];
			int i,j,k,scan1,scan2,dataloc,shift1,shift2,shift3,shift4,val1,val2,val3,nval;
			// Counts distinct corner types, 1 to 4, by comparing each corner with the corners
			// before it.
			if(t2!=t1) cornernum++; if((t3!=t2) && (t3!=t1)) cornernum++; if((t4!=t1) && (t4!=t2)&& (t4!=t3)) cornernum++;

			// one entry per distinct corner type: [type, mask of the corners it covers]
			int [][] cornerinfo=new int [cornernum][2];
			i=0;
			shift1=1; shift2=2; shift3=4; shift4=8;
			// Each type's mask has a bit per corner (1 top-left, 2 top-right, 4 bottom-left, 8
			// bottom-right) whose type is at least its own. Example t1=0, t2=1, t3=1, t4=2: type 0
			// gets 15, type 1 gets 2|4|8=14, type 2 gets 8.
			cornerinfo[i][0]=t1; cornerinfo[i][1] = shift1 | ((t1<=t2) ? shift2 : 0) | ((t1<=t3) ? shift3 : 0) | ((t1<=t4) ? shift4 : 0);
			if(t2!=t1) {
				i++; cornerinfo[i][0]=t2; cornerinfo[i][1] = shift2 | ((t2<=t1) ? shift1 : 0) | ((t2<=t3) ? shift3 : 0) | ((t2<=t4) ? shift4 : 0);
				}
			if((t3!=t2) && (t3!=t1)) {
				i++; cornerinfo[i][0]=t3; cornerinfo[i][1] = shift3 | ((t3<=t1) ? shift1 : 0) | ((t3<=t2) ? shift2 : 0) | ((t3<=t4) ? shift4 : 0);
				}
			if((t4!=t1) && (t4!=t2) && (t4!=t3)) {
				i++; cornerinfo[i][0]=t4; cornerinfo[i][1] = shift4 | ((t4<=t1) ? shift1 : 0) | ((t4<=t2) ? shift2 : 0) | ((t4<=t3) ? shift3 : 0);
				}
			int[] hold=new int[2];
			// Sorts ascending by type so lower types are painted first and higher ones blended
			// over them; the lowest type's mask is always 15.
			switch(cornernum) {
				case 1: break;
				case 2: {
					hold[0]=cornerinfo[0][0];hold[1]=cornerinfo[0][1];
					if(cornerinfo[0][0]>cornerinfo[1][0]) {cornerinfo[0][0]=cornerinfo[1][0];cornerinfo[0][1]=cornerinfo[1][1];cornerinfo[1][0]=hold[0];cornerinfo[1][1]=hold[1];}
					} break;
				default: {
					for(i=0;i<cornernum;i++) {
						for(j=0;j<cornernum;j++)
						if(cornerinfo[i][0]<cornerinfo[j][0]) {hold[0]=cornerinfo[i][0];hold[1]=cornerinfo[i][1];cornerinfo[i][0]=cornerinfo[j][0];cornerinfo[i][1]=cornerinfo[j][1];cornerinfo[j][0]=hold[0];cornerinfo[j][1]=hold[1];}
						}
					} break;
				}
			int iter=0;
			int tw4=m_tileWidth*4;
			while(iter<cornernum) {
				r_ctid=getAlphaData(cornerinfo[iter][0]);
				ctids=getBitmapData(cornerinfo[iter][0]);
				// the alpha image is a 4x4 grid of masks, picked by the corner mask
				cornerpos[0]=cornerinfo[iter][1]%4;
				cornerpos[1]=cornerinfo[iter][1]/4;
				// Byte offset of the mask cell: the alpha image is four tiles wide, so each pixel
				// row is tw4 pixels long. Mask 14 gives column 2, row 3.
				cornerpos[2]=(m_tileWidth*cornerpos[0]+tw4*m_tileHeight*cornerpos[1])*4;
				for(i=0;i<m_tileHeight;i++) {
					scan1=i*m_tileWidth*4;
					// The alpha row stride is tw4*4 bytes, four tile widths of 4-byte pixels.
					scan2=cornerpos[2]+i*tw4*4;
					for(j=0;j<m_tileWidth;j++) {
						dataloc=scan1+j*4;
						// get values, careful of signed stupidity
						if(r_ctid!=null) {
							// Only the first byte of each alpha pixel is read, converted to
							// 0..255.
							val3=r_ctid[scan2+j*4];
							if(val3<0) val3+=256;
							}
						else val3=1;
						// Later layers blend by alpha; an alpha of 255, or the first layer, copies
						// the colour directly, and an alpha of 0 keeps the layers beneath.
						if(iter!=0 && val3!=255 && cornerinfo[iter][1]!=15) {
							if(val3!=0 && cornerinfo[iter][1]!=0) {
								for(k=0;k<3;k++) {
									val1=ctids[dataloc+k];val2=newdata[dataloc+k];
									if(val1<0) val1+=256;
									if(val2<0) val2+=256;
									// Weighted mix out of 256, e.g. src 200, dst 100, alpha 128
									// gives (25600+12800)/256=150. Only the three colour bytes are
									// written; the fourth byte stays 0.
									nval=val1*val3+val2*(256-val3);
									nval/=256;
									newdata[dataloc+k]=(byte)nval;
									}
								}
						} else  { // main tile, opaque alpha or all corners: take data directly
							newdata[dataloc]=ctids[dataloc]; newdata[dataloc+1]=ctids[dataloc+1]; newdata[dataloc+2]=ctids[dataloc+2];}
						}
					}
				iter++;
				}
			// The blended pixels go into the caller's bitmap, which becomes this combination's
			// cached result.
			temp.bmp=bmp;
			temp.bmp.copyRectFromByteArray(newdata);
			newdata=null;
			m_uniqueTiles++;
			}
		temp.used=1;
		return temp.bmp;
	}
	private class Brush {
		UberImage srcImage;
		UberImage alphaImage;
		int val;
		/**
		 * A brush without an alpha image counts as loaded once its colour image is.
		 */
		public boolean isLoaded(WT wt) {
			if(alphaImage==null) return srcImage.isLoaded(wt);
			else
				if((srcImage.isLoaded(wt))&&(alphaImage.isLoaded(wt))) return true;
				else return false;
		}
		public Brush(WT wt, String srcpath,int val) {
			this.val=val;
			srcImage=new UberImage(wt, srcpath);
			this.alphaImage=null;
		}
		public Brush(WT wt, String srcpath,String alphapath,int val) {
			this.val=val;
			srcImage=new UberImage(wt, srcpath);
			this.alphaImage=new UberImage(wt, alphapath);
		}
	}
	private class TileNode {
		TileNode[] children;
		/**
		 * used becomes 1 once the node's bitmap has been built.
		 */
		int used,topleft,topright,bottomleft,bottomright;
		WTBitmap bmp;
		boolean ownsBmp;
		public TileNode getChild(int num) {
			if(children[num]==null)
				children[num]=new TileNode();
			return children[num];
		}
		/**
		 * Recurses through every child, destroying only the bitmaps marked as owned by
		 * getTileNoBlend.
		 */
		public void destroyOwnBitmaps() {
			if(ownsBmp) bmp.destroy();
			for(int i=0;i<m_tileTypeCount;i++)
				if(children[i]!=null) children[i].destroyOwnBitmaps();
		}
		public TileNode() {
		used=0;
		bmp=null;
		children=new TileNode[m_tileTypeCount];
		used=0;
		}
	}
}
