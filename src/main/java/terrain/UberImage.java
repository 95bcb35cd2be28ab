package terrain;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import javax.imageio.ImageIO;

import dark.statics;
import wildtangent.webdriver.*;

/**
 * A PNG brush image read through the driver and decoded into raw pixels, 4 bytes per pixel in
 * rows (red, green, blue, alpha), for the tile blender.
 */
public class UberImage {
	public byte[] pngBitmapData;
	private WTFile file;
	private boolean loaded;

	public UberImage(WT wt, String path) {
		file=wt.readFile(path,statics.READ_TYPE);
	}

	/**
	 * Decodes the file on the first poll after it has loaded. A file that is missing or not a PNG
	 * counts as loaded with no pixels.
	 */
	public boolean isLoaded(WT wt) {
		if(loaded) return true;
		// Until the driver has the file, callers poll again.
		if(!((WTObject)file).isLoaded()) return false;
		try {
			if(((WTObject)file).isValid()) {
				// For data ImageIO cannot decode this gives null, so the exception below leaves
				// the image loaded with no pixels.
				BufferedImage img=ImageIO.read(new ByteArrayInputStream(file.readAll()));
				int w=img.getWidth(),h=img.getHeight(),i,j,argb,p=0;
				// This is 4 bytes per pixel; for example, 64x64 needs 16384 bytes.
				byte[] data=new byte[w*h*4];
				for(i=0;i<h;i++)
					for(j=0;j<w;j++) {
						argb=img.getRGB(j,i);
						// getRGB packs the pixel as ARGB; the bytes are stored as R, G, B, A.
						data[p++]=(byte)(argb>>16);
						data[p++]=(byte)(argb>>8);
						data[p++]=(byte)argb;
						data[p++]=(byte)(argb>>>24);
					}
				pngBitmapData=data;
			}
			file.close();
		} catch(Exception e) {e.printStackTrace();}
		// Dropping the file makes later polls return at once.
		file=null;
		loaded=true;
		return true;
	}
}
