/*
 * Stores configuration as an ordered list of tagged entries, each holding either a string value or
 * a nested config_t, so the rows and columns of a CSV file become a two-level tree. Loading is
 * asynchronous: the constructor asks WT to read the file and registers this object for
 * onLoadComplete. That callback parses the lines, sets loaded and then notifies the
 * configLoadEvent listener. Lookups scan the entries in order, compare tags without case and
 * return the first match, so duplicate tags are kept but shadowed. Typed getters convert the found
 * string and fall back to a caller default when the tag is missing or the text will not parse.
 */
package pStats;

import dark.statics;

import java.util.StringTokenizer;
import java.util.Vector;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTFile;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTOnLoadEvent;

public class config_t implements WTOnLoadEvent {
    /**
     * An entry is a leaf when val is set and a branch when cfg is set; each constructor sets only
     * one of the two, and the lookup helpers return null on a leaf.
     */
    public class entry_t {

        public String toString() {
            return tag + "=" + val;
        }

        entry_t(String tag1, String val1) {
            tag = null;
            val = null;
            cfg = null;
            tag = tag1;
            val = val1;
        }

        String tag;
        String val;
        config_t cfg;

        /**
         * Wraps a single tag=value pair in a fresh child config, so entry_t("a", "x", "1") answers
         * getString("x") with "1".
         */
        entry_t(String tag1, String s1, String s2) {
            this.tag = null;
            val = null;
            cfg = null;
            tag = tag1;
            val = null;
            cfg = new config_t();
            cfg.addEntry(s1, s2);
        }

        /**
         * Builds two levels: the child gets an entry s1 whose own child holds s2=s3, just as
         * config_t.addEntry does with three strings.
         */
        entry_t(String tag1, String s1, String s2, String s3) {
            this.tag = null;
            val = null;
            cfg = null;
            tag = tag1;
            val = null;
            cfg = new config_t();
            cfg.addEntry(s1, s2, s3);
        }

        entry_t(String tag1, config_t cfg1) {
            this.tag = null;
            val = null;
            cfg = null;
            tag = tag1;
            val = null;
            cfg = cfg1;
        }

        public String getTag() {
        	return tag;
        }

        public String getString(String s)
        {
        	if(cfg == null) return null;
            return cfg.getString(s);
        }

        public String getString(String s, String s1)
        {
        	if(cfg == null) return null;
            return cfg.getString(s, s1);
        }

        public String getString(String s, String s1, String s2)
        {
        	if(cfg == null) return null;
            return cfg.getString(s, s1, s2);
        }

        public config_t getConfig()
        {
            return cfg;
        }

        public config_t getConfig(String s)
        {
        	if(cfg == null) return null;
            return cfg.getConfig(s);
        }

        public config_t getConfig(String s, String s1)
        {
        	if(cfg == null) return null;
            return cfg.getConfig(s, s1);
        }

        public config_t getConfig(String s, String s1, String s2)
        {
        	if(cfg == null) return null;
            return cfg.getConfig(s, s1, s2);
        }

		/**
		 * True only for a branch whose child config has itself been marked loaded; children built
		 * with the no-arg constructor start unloaded.
		 */
		public boolean isLoaded() {
			if(cfg != null && cfg.isLoaded()) return true;
			return false;
		}

		/**
		 * Case-insensitive, so "Cost" matches the tag "cost".
		 */
		public boolean tagEquals(String s) {
			 return tag.equalsIgnoreCase(s);
		}

		public boolean tagValEquals(String s1, String s2) {
			 if (tagEquals(s1) && valEquals(s2))
				 return true;
			 return false;
		}

		public boolean valEquals(String s) {
			 if (val != null && val.equalsIgnoreCase(s)) return true;
			 return false;
		}

		/**
		 * Prints a branch as "tag:" followed by its child's entries, and a leaf as tag=value on
		 * its own line.
		 */
		public void dump() {
			if (cfg != null) {
				System.out.print(tag + ":");
				cfg.dump();
			}

			if (val != null) {
				System.out.print(tag + "=" + val + "\n");
			}
		}

		/**
		 * Recursively unloads the child before dropping the tag and the value.
		 */
		public void fini() {
			if (cfg != null) {
				cfg.unload();
			}

			tag = null;
			val = null;
		}


		public String getVal() {
			return val;
		}


		public boolean hasVal() {
			if(val == null) return false;
			return true;
		}
    }


    /**
     * The constructor and onLoadComplete handle only CFG_CSV_FILE, and both test for it through
     * the literal 2.
     */
    public static final int CFG_TAGVAL_FILE = 1;
    public static final int CFG_CSV_FILE = 2;
    public static final int CFG_CSV_STRING = 3;
    /**
     * The pending file held between loadCSV(WT, String) and onLoadComplete, which parses it.
     */
    WTFile darkfileref;

    /**
     * Builds an empty, unloaded config with no listener; the CSV parser uses one for each row.
     */
    public config_t() {
    	entries = new Vector();
    	loaded = false;
    	file_type = 0;
    	cle = null;
    }

    public char getChar(String s) {
    	// The default is the character '0', not the null character.
    	return getChar(s, '0');
    }

    /**
     * Returns the first character of the value; a missing or empty value gives the default.
     */
    public char getChar(String key, char defaultVal) {
        String s1 = getString(key, null);
        if (s1 == null || s1.length() < 1) {
            return defaultVal;
        } else {
            char c[] = s1.toCharArray();
            return c[0];
        }
    }

    /**
     * Starts loading fname and returns before the file is read, so isLoaded stays false until
     * onLoadComplete runs. Any type other than 2 only prints a message, and nothing is registered
     * to load such a config.
     */
    public config_t(WT wt, String fname, int type, configLoadEvent c) {
    	entries = new Vector();
    	loaded = false;
    	file_type = 0;
    	cle = c;

    	switch (type) {
	        case 2:
	            loadCSV(wt, fname);
	            return;

	        default:
	            System.out.println("Type " + type + " not supported.");
	            return;
        }
    }

    /**
     * Runs when WT finishes the file. The loaded check makes repeat events do nothing, and loaded
     * is set before the listener is told, so the listener's own isLoaded checks, such as the one
     * in cStatsManager, already see this file as loaded. loaded becomes true whatever the parse
     * returned.
     */
    public void onLoadComplete(WTObject wtobject) {
    	if (loaded) {
    		return;
    	}

    	switch(file_type)
        {
        default:
            break;

        case 2:
        	loadCSV(darkfileref);
        	break;
        }

        loaded = true;
        if(cle != null) cle.notifyConfigLoaded(this);
    }
    
    /**
     * Finishes every entry, which unloads nested configs recursively, then empties the list and
     * drops the listener; an exception is printed and skips the clearing, but the listener is
     * still dropped.
     */
    public void unload() {
	    try
	    {
	        for (int i = 0; i < entries.size(); i++) {
	            ((entry_t)entries.elementAt(i)).fini();
	        }
	
	        entries.removeAllElements();
	    } catch(Exception e) {
	    	System.out.print("Caught exception while unloading config: " + e);
	    }
	    cle = null;
    }

    /**
     * Looks an entry up by position; an index at or past the end gives null.
     */
    public entry_t getEntry(int i) {
    	if (i >= entries.size()) {
    		return null;
    	} else {
    		return (entry_t)entries.elementAt(i);
    	}
    }

    public entry_t getEntry(String s)
    {
        for (int i = 0; i < entries.size(); i++) {
            if (((entry_t)entries.elementAt(i)).tagEquals(s)) {
                return (entry_t)entries.elementAt(i);
            }
        }

        return null;
    }

    /**
     * Only starts the read and registers this object for onLoadComplete; false means an empty name
     * or no file was returned, and loaded then stays false.
     */
    public boolean loadCSV(WT wtscene, String filename) {
	    file_type = 2;
	
	    if (filename == null || filename.length() < 1) {
	        return false;
	    }
	
	    WTFile wtfile = wtscene.readFile(filename, statics.READ_TYPE);
	
	    if (wtfile == null) {
	        return false;
	    } else {
	        darkfileref = wtfile;
	        ((WTObject)wtfile).setOnLoad(this);
	        return true;
	    }
    }

    /**
     * Parses the whole file into one child config per data row. StringTokenizer skips empty cells,
     * so a header ",x,y" gives the titles x and y, and the row "a,1,2" becomes child a with x=1
     * and y=2. A row shorter than the titles gets "" for the remaining columns. Any exception is
     * printed and the method returns false.
     */
    public boolean loadCSV(WTFile wtfile) {
	    try {
	        StringTokenizer stringtokenizer = null;
	        Vector vector = null;
	
	        String s = new String();
	
	        while(wtfile.eof() == false)  {
		        String s1 = wtfile.readLine();
		        // Blank lines are skipped wherever they appear, including before the header.
		        if (s1 == null || s1.length() < 1) {
		            continue;
		        }
		
		        stringtokenizer = new StringTokenizer(s1, ",\n");
		        if (stringtokenizer.hasMoreTokens()) {
			        String tag = stringtokenizer.nextToken();
			        // vector stays null until the header has been read, so this branch handles
			        // data rows only.
			        if (vector != null) {
			            config_t cfg = new config_t();
			
			            for (int i = 1; i <= vector.size(); i++) {
				            String title = (String)vector.elementAt(i - 1);
		
				            String val;
				            if (stringtokenizer.hasMoreTokens() == false) {
				                val = "";
				            } else {
				                val = stringtokenizer.nextToken();
				            }
				
				            // quoted values may contain commas, so join tokens up to the closing quote
				            if (val.startsWith("\"")) {
				                String tmpval;
				
				                // Example: the text "a,b" splits into the tokens "a and b", which
				                // rejoin as a,b" and then lose the final quote, giving a,b.
				                for (tmpval = val.substring(1); !tmpval.endsWith("\"") && stringtokenizer.hasMoreElements(); ) {
					                val = stringtokenizer.nextToken();
					                tmpval = tmpval.concat("," + val);
				                }
				
					            val = tmpval.substring(0, tmpval.length() - 1);
				            }
				
				            // addEntry trims both title and value, so " 5 " is stored as "5" and
				            // parses as an int.
				            cfg.addEntry(title, val);
				        }
				
				        // The row's first cell becomes the tag of its child config.
				        addConfig(tag, cfg);
				        continue;
			        }
			
			        // first line holds the column titles
			        vector = new Vector();
			        while (stringtokenizer.hasMoreTokens()) {
			            vector.addElement(stringtokenizer.nextToken());
			        }
		       }
	        }
	
	        wtfile.close();
	        wtfile = null;
	        return true;
	    }
	    catch(Exception exception) {
	    	exception.printStackTrace();
	    }
	
	    return false;
    }
    public String getString(String s) {
    	return getString(s, null);
    }
    /**
     * Returns the first matching entry's val, which is null rather than the default when that
     * entry holds a nested config; the default comes back only when no tag matches or an exception
     * is caught.
     */
    public String getString(String s, String s1) {
	    try {
	        for (int i = 0; i < entries.size(); i++) {
	            if (((entry_t)entries.elementAt(i)).tagEquals(s)) {
	                return ((entry_t)entries.elementAt(i)).val;
	            }
	        }
	
	        return s1;
	    } catch(Exception exception) {
	        System.out.println("\nconfig_t: Caught exception while getting string " + exception);
	    }
	    
	    return s1;
    }

    /**
     * Two-level lookup: the child under tag s, then the value s1 inside it; for the CSV row a,1,2
     * under the titles x,y, getString("a", "x", "?") returns "1".
     */
    public String getString(String s, String s1, String s2) {
	    config_t cfg = getConfig(s);
	    if (cfg == null) {
	        return s2;
	    } else {
	        return cfg.getString(s1, s2);
	    }
    }

    /**
     * Three levels deep; a missing level at any step yields s3.
     */
    public String getString(String s, String s1, String s2, String s3)
    {
        config_t config_t2 = getConfig(s);
        if(config_t2 == null) return s3;
        config_t config_t1 = config_t2.getConfig(s1);
        if(config_t1 == null)
            return s3;
        else
            return config_t1.getString(s2, s3);
    }

    /**
     * Returns the first matching entry's child, or null when that entry is a leaf.
     */
    public config_t getConfig(String s) {
	    try	{
	        for (int i = 0; i < entries.size(); i++) {
	            if (((entry_t)entries.elementAt(i)).tagEquals(s)) {
	                return ((entry_t)entries.elementAt(i)).cfg;
	            }
	        }
	
	        return null;
	    }
	    catch (Exception exception)
	    {
	        System.out.print("config_t: Caught exception while getting config(1) " + exception);
	    }
	    return null;
    }

    /**
     * Examines only the first entry tagged s, then searches its child for s1.
     */
    public config_t getConfig(String s, String s1) {
        try
        {
            for (int i = 0; i < entries.size(); i++)
                if (((entry_t)entries.elementAt(i)).tagEquals(s))
                    return ((entry_t)entries.elementAt(i)).getConfig(s1);

            return null;
        }
        catch (Exception exception)
        {
            System.out.print("config_t: Caught exception while getting config(2) " + exception);
        }
        return null;
    }

    public config_t getConfig(int i)
    {
        try
        {
        	if (i < entries.size()) {
        		return ((entry_t)entries.elementAt(i)).cfg;
        	}
        }
        catch (Exception exception)
        {
            System.out.print("config_t: Caught exception while getting config(int) " + exception);
        }
        return null;
    }

    /**
     * Selects the first entry tagged s whose child has an entry s1 equal to s2, both compared
     * without case. For example, with several rows tagged item, getConfig("item", "type", "gun")
     * returns the first item row whose type is gun.
     */
    public config_t getConfig(String s, String s1, String s2)
    {
        try
        {
            for (int i = 0; i < entries.size(); i++)
                if (((entry_t)entries.elementAt(i)).tagEquals(s) && ((entry_t)entries.elementAt(i)).cfg != null && ((entry_t)entries.elementAt(i)).cfg.tagEqualsVal(s1, s2))
                    return ((entry_t)entries.elementAt(i)).cfg;

            return null;
        }
        catch (Exception exception)
        {
            System.out.print("config_t: Caught exception while getting config(3) " + exception);
        }
        return null;
    }

    /**
     * Unlike the three-string form, this stops at the first entry tagged s that has a child and
     * searches only inside it.
     */
    public config_t getConfig(String s, String s1, String s2, String s3)
    {
        try
        {
            for (int i = 0; i < entries.size(); i++)
                if (((entry_t)entries.elementAt(i)).tagEquals(s) && ((entry_t)entries.elementAt(i)).cfg != null)
                    return ((entry_t)entries.elementAt(i)).cfg.getConfig(s1, s2, s3);

            return null;
        }
        catch (Exception exception)
        {
            System.out.print("config_t: Caught exception while getting config(4) " + exception);
        }
        return null;
    }

    public float getFloat(String tag) {
    	return getFloat(tag, 0.0F);
    }
    
    /**
     * A missing tag gives the default; an unparseable value prints a message and also gives the
     * default, since f keeps its initial value.
     */
    public float getFloat(String tag, float defaultVal)
    {
        String s1 = getString(tag, null);
        if (s1 == null) {
            return defaultVal;
        } else {
	        float f = defaultVal;
	
	        try {
	            f = Float.valueOf(s1).floatValue();
	        } catch (Exception exception) {
	            System.out.println("Couldn't get float for tag " + tag + " val=" + f);
	        }
	        	return f;
        }
    }

    public float getFloat(String s, String s1, float f) {
        config_t cfg = getConfig(s);

        if (cfg == null) {
            return f;
        } else {
            return cfg.getFloat(s1, f);
        }
    }

    public float getFloat(String s, String s1, String s2, float f) {
        config_t cfg = getConfig(s);

        if (cfg == null) {
            return f;
        }

        cfg = cfg.getConfig(s1);

        if (cfg == null) {
            return f;
        } else {
            return cfg.getFloat(s2, f);
        }
    }

    public boolean entryExists(String s) {
        if (getEntry(s) == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Unlike addEntry(String, config_t), this does not trim the tag.
     */
    public void addConfig(String s, config_t cfg)
    {
        entries.addElement(new entry_t(s, cfg));
    }

    /**
     * Appends without checking for an existing tag, so lookups keep finding the earlier entry.
     */
    public void addEntry(entry_t entry) {
        entries.addElement(entry);
    }

    /**
     * Removes only the first match, after fini unloads its nested config; removeEntry skips fini.
     */
    public boolean destroyEntry(String s)
    {
        for (int i = 0; i < entries.size(); i++) {
            if (((entry_t)entries.elementAt(i)).tagEquals(s)) {
                ((entry_t)entries.elementAt(i)).fini();
                entries.removeElementAt(i);
                return true;
            }
        }

        return false;
    }

    public boolean getBool(String s) {
    	return getBool(s, false);
    }
    
    public boolean getBool(String s, boolean flag) {
        String s1 = getString(s, null);
        if (s1 == null) {
            return flag;
        } else {
            // Boolean.valueOf is true only for "true" in any case, so "yes" or "1" gives false
            // even when the default is true.
            return Boolean.valueOf(s1).booleanValue();
        }
    }

    public boolean getBool(String s, String s1, boolean flag) {
	    config_t cfg = getConfig(s);
	    if (cfg == null) {
	        return flag;
	    } else {
	        return cfg.getBool(s1, flag);
	    }
    }

    public boolean getBool(String s, String s1, String s2, boolean flag) {
        config_t cfg = getConfig(s);

        if (cfg == null) {
            return flag;
        }

        cfg = cfg.getConfig(s1);

        if (cfg == null) {
            return flag;
        } else {
            return cfg.getBool(s2, flag);
        }
    }

    public int getInt(String s) {
    	return getInt(s, 0);
    }

    /**
     * Integer.valueOf rejects decimals, so "1.5" prints a message and yields the default; values
     * from the CSV parser are already trimmed.
     */
    public int getInt(String s, int i)
    {
        String s1 = getString(s, null);
        if (s1 == null) {
            return i;
        } else {
	        int j = i;
	        try {
	            j = Integer.valueOf(s1).intValue();
	        } catch (Exception exception) {
	            System.out.println("Couldn't get int for tag " + s + " val=" + j);
	        }
	        return j;
        }
    }

    public int getInt(String s, String s1, int i) {
        config_t cfg = getConfig(s);

        if (cfg == null) {
            return i;
        } else {
            return cfg.getInt(s1, i);
        }
    }

    public int getInt(String s, String s1, String s2, int i) {
        config_t cfg = getConfig(s);

        if (cfg == null) {
            return i;
        }

        cfg = cfg.getConfig(s1);

        if (cfg == null) {
            return i;
        } else {
            return cfg.getInt(s2, i);
        }
    }

    /**
     * True when any entry matches both tag and value, ignoring case.
     */
    public boolean tagEqualsVal(String s, String s1)
    {
        for (int i = 0; i < entries.size(); i++)
            if (((entry_t)entries.elementAt(i)).tagValEquals(s, s1))
                return true;

        return false;
    }

    public int getEntryCount() {
    	return entries.size();
    }

    public boolean isLoaded() {
    	return loaded;
    }

    /**
     * Drops the first match without fini, so its nested config is not unloaded.
     */
    public boolean removeEntry(String tag) {
		for (int i = 0; i < entries.size(); i++) {
		    if (((entry_t)entries.elementAt(i)).tagEquals(tag)) {
		        entries.removeElementAt(i);
		        return true;
		    }
		}
		return false;
    }
    /**
     * Removes s1 from the child of the first entry tagged s that has a child.
     */
    public boolean removeEntry(String s, String s1) {
	    for (int i = 0; i < entries.size(); i++) {
	        if (((entry_t)entries.elementAt(i)).tagEquals(s) && ((entry_t)entries.elementAt(i)).cfg != null) {
	            return ((entry_t)entries.elementAt(i)).cfg.removeEntry(s1);
	        }
	    }
	
	    return false;
    }

    public void dump() {
	    for (int i = 0; i < entries.size(); i++) {
	        ((entry_t)entries.elementAt(i)).dump();
	    }
    }

    public void addEntry(String s, config_t cfg) {
        entries.addElement(new entry_t(s.trim(), cfg));
    }

    public void addEntry(String key, String val) {
        entries.addElement(new entry_t(key.trim(), val.trim()));
    }

    public void addEntry(String s, String s1, String s2) {
        entries.addElement(new entry_t(s.trim(), s1.trim(), s2.trim()));
    }

	/**
	 * Entries in insertion order; this order decides the first match for every lookup.
	 */
	private Vector entries;

	/**
	 * Set only by onLoadComplete and never cleared, not even by unload.
	 */
	private boolean loaded;
	/**
	 * Becomes 2 after loadCSV(WT, String) and chooses the parser in onLoadComplete.
	 */
	private int file_type;
	/**
	 * Notified after loading; unload clears it.
	 */
	private configLoadEvent cle;
}
