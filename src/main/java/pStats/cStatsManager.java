/*
 * Hands out stats objects cached by file and row, and shares one config_t per file name. A stats
 * object is filled at once if its file is already loaded; otherwise it is filled when the last
 * pending file reports that it has loaded.
 */
package pStats;

import dark.statics;

import java.util.Enumeration;
import java.util.Hashtable;

public class cStatsManager implements configLoadEvent {
	private Hashtable files;
	private Hashtable stats;

	public cStatsManager(){
		files = new Hashtable(5);
		stats = new Hashtable(10);
	}

	/**
	 * Afterwards both tables are null, so the manager must not be used again.
	 */
	public void delete() {
		files.clear();
		stats.clear();
		files = null;
		stats = null;
	}
	public cStats getStatsRef(String cls, String file, String name) {		
		// The key ignores cls, so a later call for the same file and row returns the first object,
		// whatever class that call asks for.
		cStats stats1 = (cStats) stats.get(file + ":" + name);

		if(stats1 == null) {
			try {
				stats1 = (cStats) Class.forName(cls).newInstance(); //not cached yet, create one
				stats.put(file + ":" + name, stats1);
				stats1.setRowName(name);

				config_t cfg = (config_t) files.get(file);
				if(cfg == null) {
					// A new config_t starts loading at once and reports back through
					// notifyConfigLoaded.
					cfg = new config_t(statics.parent.Wt, file, config_t.CFG_CSV_FILE, this);
					files.put(file, cfg);
				}
				//set the file
				stats1.setFileRef(cfg);
				if(cfg.isLoaded()) stats1.readStats();
			} catch (Exception e) {
				stats1 = null;
				e.printStackTrace();
			}
		}
		return stats1;
	}

	public void notifyConfigLoaded(config_t cfg) {
		//only read the stats once every file is loaded
		try {
			Enumeration enumer = files.elements();
			boolean allLoaded = true;
			while(enumer.hasMoreElements()) {
				config_t c = (config_t) enumer.nextElement();
				allLoaded = (allLoaded && c.isLoaded());
			}
			if(allLoaded) {
				//loop through stats and load them up
				enumer = stats.elements();
				while(enumer.hasMoreElements()) {
					cStats c = (cStats) enumer.nextElement();
					c.readStats();
				}
			}
		} catch(Exception e) {e.printStackTrace();}
	}
}
