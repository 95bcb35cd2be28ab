/*
 * Base class for stats objects that fill themselves from one named row of a shared config file.
 */
package pStats;

public abstract class cStats {

	void readStats() {
		// Reads at most once, because b_valid stays set after the first successful read.
		if(b_valid==false && fileRef != null && rowName != null) {
			if(fileRef.isLoaded()) {
				config_t c = fileRef.getConfig(rowName);
				if(c != null) {
					read(c);
					b_valid = true;
				}
			}
		}
	}
	
	abstract void read(config_t cfg);
	public void setFileRef(config_t cfg) {fileRef = cfg;}
	public void setRowName(String name) {rowName = new String(name);}
	
	//vars
	public boolean b_valid;
	protected config_t fileRef;
	protected String rowName;
}
