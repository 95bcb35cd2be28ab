package dark;

import java.util.Hashtable;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTFile;
import wildtangent.webdriver.WTObject;

public class Script {
	final boolean DEBUG = false;
	static final int STATE_READVAL = 1;
	static final int STATE_READDATA = 2;
	
	class ScriptElement {
		public String getSetting(String path) {
			ScriptElement e = getElement(path);
			if(e != null) {
				return e.getData();				
			}
			return null;
		}

		public float getSettingValue(String path) {
			ScriptElement e = getElement(path);
			if(e != null) {
				return e.getFVal();				
			}
			return 0;
		}

		private boolean containsSpace(String i) {
			int N = i.length();
			for(int P = 0; P < N; P++) {
				if(i.charAt(P) == ' ') {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Builds the text form of this element and its subtree, four spaces per level. Names and
		 * data containing a space are wrapped in quotes. Elements without children end in ";",
		 * others get a braced block. The main root writes only its children.
		 */
		public String getFileDesc() {
			String i = "";
			
			for(int P = 0; P < m_tabstops; P++) {
				i += "    ";
			}
			
			if(this != m_mainRoot) {
				if(containsSpace(m_name)) {
					i += "\"" + m_name + "\"";
				} else {
					i += m_name;
				}
				
				if(m_data != null && m_data.length() > 0) {
					if(containsSpace(m_data)) {
						i += " = \"" + m_data + "\"";
					} else {
						i += " = " + m_data;
					}
				}
			}
			
			ScriptElement temp;
			if(m_childCount > 0) {
				if(this != m_mainRoot) {
					i += "\n";
					
					for(int P = 0; P < m_tabstops; P++) {
						i += "    ";
					}
						
					i += "{\n";
					// Depth is kept in the enclosing Script's m_tabstops, so getScriptText resets
					// it to 0 before starting.
					m_tabstops++;
				}
					
				temp = root;
											
				while(temp != null) {
					i += temp.getFileDesc();					
					temp = temp.next;
				}
				
				if(this != m_mainRoot) {
					
					m_tabstops--;
					for(int P = 0; P < m_tabstops; P++) {
						i += "    ";
					}
									
					i += "}\n";
				}
			} else {
				i += ";\n";
			}
			return i;
		}
		
		public ScriptElement(String i, String j) {
			m_name = i;
			m_data = j;
			
			m_childCount = 0;
			
			if(DEBUG) {
				System.out.println("SCRIPT: new [" + m_name + "][" + m_data + "]");
			}
			
			childhash = new Hashtable();
			
			current = null;
			prev = null;
			next = null;
			
			root = null;
			parent = null;
		}
		
		/**
		 * Walks the sibling list from root; returns null when the index is past the end.
		 */
		public ScriptElement getChildAt(int i) {
			ScriptElement element = root;
			int current = 0;
			while(element != null) {
				if(current == i) {
					return element;
				}
				current++;
				element = element.next;
			}
			return null;
		}
		
		public String getChildName(int i) {
			ScriptElement s = getChildAt(i);
			if(s != null)
				return s.getName();
			return null;
		}
		
		public String getName() {
			return m_name;
		}
		
		public int getChildCount() {
			return m_childCount;
		}
		
		public String getData() {
			return m_data;
		}

		/**
		 * Returns 0 when the data is missing or not a number.
		 */
		public float getFVal() {
			try {
				return Float.valueOf(m_data).floatValue();
			} catch(Exception e) {}
			return 0;
		}

		public void setData(String i) {
			m_data = new String(i);
		}

		/**
		 * Appends at the tail tracked by current, so children keep file order; the first child
		 * also becomes root. The child is indexed by name at once, so path lookups find it.
		 */
		public void addElement(ScriptElement i) {
			if(current == null) {
				current = i;
				root = current;
				current.prev = null;				
			} else {
				i.prev = current;
				i.next = null;
				current.next = i;
				current = i;
			}
			current.parent = this;
			childhash.put(i.m_name, i);
			m_childCount++;
		}
		
		/**
		 * Indexes every child by name, recursively. When siblings share a name, the later one
		 * overwrites the earlier in childhash, so path lookups reach the last of them while
		 * getChildAt still sees all.
		 */
		public void makeBetter() {
			
			ScriptElement e = root;			
			
			while(e != null) {
				childhash.put(e.m_name, e);
				e.makeBetter();
				e = e.next;
			}
		}
		
		/**
		 * Splits the path at the first '/' and walks one level per call, e.g. "a/b/c" looks up
		 * child "a" and then asks it for "b/c". An empty path returns this element. Lookups go
		 * through childhash, which addElement and makeBetter fill.
		 */
		public ScriptElement getElement(String i) {
			
			//suck out first sub directory
			String root = "";
			
			int N = i.length();
			for(int P = 0; P < N; P++) {
				if(i.charAt(P) == '/')
					break;
				
				root += i.charAt(P);
			}
			
			if(root.length() > 0) {
				
				Object r = childhash.get(root);
				
				if(r != null) {
					ScriptElement k = (ScriptElement)r;
					
					String left = "";
					// Skips the name and the '/' after it; for "a/b" with name "a" this leaves
					// "b", and for plain "a" it leaves "", which ends the walk at that child.
					if(i.length() > k.m_name.length()) {
						left = i.substring(k.m_name.length() + 1);
					}
					
					return k.getElement(left);					
				}
				//We didn't find the entry
				return null;
			} 
			
			return this;
		}
		
		private String m_data;
		private String m_name;
		private int m_childCount;
		public ScriptElement next, prev, parent, root, current;
		Hashtable childhash;
	}

	public String setScriptElementData(String i, String setdata) {
		// The first character of the path is dropped before lookup, so "/video/width" is resolved
		// as "video/width" from the main root.
		ScriptElement elem = m_mainRoot.getElement(i.substring(1));
		if(elem != null) {
			String back = elem.getData(); 
			elem.setData(setdata);
			return back;
		}				
		return "";
	}
	
	public int getScriptChildCount(String i) {
		
		ScriptElement elem = m_mainRoot.getElement(i.substring(1));
		if(elem != null) {
			return elem.getChildCount();
		}				
		// -1 marks a path that does not resolve.
		return -1;
	}
	
	public int getScriptChildCount(String i, int N) {
		
		ScriptElement elem = m_mainRoot.getElement(i.substring(1));
		if(elem != null) {
			ScriptElement elem2 = elem.getChildAt(N);
			if(elem2 == null) {
				return -1;
			} 
			return elem2.getChildCount();
		}
		return -1;
	}

	public void addScriptElement(String i, String key, String val) {
		
		ScriptElement elem = m_mainRoot.getElement(i.substring(1));
		if(elem != null) {
			elem.addElement(new ScriptElement(key, val));
		}		
	}

	public float getScriptValue(String i) {
		
		ScriptElement elem = m_mainRoot.getElement(i.substring(1));
		if(elem != null) {
			return elem.getFVal();
		}		
		return 0.0f;
	}
	public float getScriptValue(String i, int N) {
		
		ScriptElement elem = m_mainRoot.getElement(i.substring(1));
		if(elem != null) {
			ScriptElement elem2 = elem.getChildAt(N);
			if(elem2 == null) {
				return 0.0f;
			} 
			return elem2.getFVal();
		}
		return 0.0f;
	}

	public String getScriptSetting(String i) {
		
		ScriptElement elem = m_mainRoot.getElement(i.substring(1));
		if(elem != null) {
			return elem.getData();
		}		
		return null;
	}
	
	/**
	 * Returns 0 when the setting is missing or not an integer.
	 */
	public int getScriptSettingInt(String i) {
		int k;
		String m = getScriptSetting(i);
		
		try {
			k = Integer.valueOf(m).intValue();
		} catch(Exception e) {
			k = 0;
		}
		return k;
	}
	
	public String getScriptSetting(String i, int N) {
		
		ScriptElement elem = m_mainRoot.getElement(i.substring(1));
		if(elem != null) {
			ScriptElement elem2 = elem.getChildAt(N);
			if(elem2 == null) {
				return null;
			} 
			return elem2.getData();
		}
		return null;
	}
	
	public String getScriptSettingChildName(String i, int N) {
		
		ScriptElement elem = m_mainRoot.getElement(i.substring(1));
		if(elem != null) {
			ScriptElement elem2 = elem.getChildAt(N);
			if(elem2 == null) {
				return null;
			} 
			return elem2.getName();
		}
		return null;
	}
	
	public ScriptElement getScriptElement(String i) {
		
		ScriptElement elem = m_mainRoot.getElement(i.substring(1));
		if(elem != null) {
			return elem;
		}		
		return null;
	}

	public ScriptElement getScriptElement(String i, int N) {
		
		ScriptElement elem = m_mainRoot.getElement(i.substring(1));
		if(elem != null) {
			ScriptElement elem2 = elem.getChildAt(N);
			if(elem2 == null) {
				return null;
			} 
			return elem2;
		}
		return null;
	}
	
	public String getScriptText() {
		//set the tab stops
		m_tabstops = 0;
		return m_mainRoot.getFileDesc();
	}

	public Script() {
		// The main root has an empty name, so paths below it start with a child name.
		m_mainRoot = new ScriptElement("","root");				
		lastError = "no error";
	}

	ScriptElement m_mainRoot;
	WTFile fp;
	int m_tabstops;
	
	private String lastError;
	
	public String getLastError() { return lastError; }
	
	private boolean loaded;
	
	public boolean addScriptFile(WT me, String i) {

		fp = me.readFile(i, statics.READ_TYPE);
		if(fp == null) {
			lastError = "Couldn't load script file!";
			return false;
		}
				
		return true;
	}
	
	/**
	 * Parsing happens once, on the first call after the file reports loaded; fp is closed and
	 * cleared afterwards, and later calls return the stored loaded flag, which a failed parse
	 * leaves false.
	 */
	public boolean isLoaded() {
		if(!loaded && fp != null) {
			loaded = ((WTObject)fp).isLoaded();
			
			if(loaded) {
				int m_state = STATE_READVAL;
				char s = ' ';
				String local = "", key = "";
				boolean stringmode = false;
				boolean spec = false;
				
				ScriptElement current = m_mainRoot, temp;
							
				while(true) {
					if(fp.eof()) {
						break;
					}
				    s = (char)fp.readByte();
					
					// Inside quotes every character except '"' is kept, including spaces, '#', ';'
					// and braces, and goes to the key or the value depending on the state.
					if(stringmode) {
						switch(s) {
						case '"':
							stringmode = false;
							break;
						default: 
							switch(m_state) {
							case 1:
								key += s;
								break;
							case 2:
								local += s;
								break;				
							}
							break;						
						}										
					} else {
						switch(s) {
						//ignore # comments
						case '#':
							while(s != '\n' && !fp.eof()) {
								s = (char)fp.readByte();
							}
							break;
							
						case '"':
							stringmode = true;
							break;
							
						//the next key or value is looked up as a setting path
						case '$':
							spec = true;
							break;
							
						//check for space
						case '\n':
						case ' ':
						case '\r':
						case '\t':
							break;
						
						// A ';' closes an entry: in the key state it makes an element with empty
						// data, in the data state one holding key and value. Both reset to reading
						// a key.
						case ';':
							switch(m_state) {
							case STATE_READVAL:
								if(spec) {
									spec = false;
									key = getScriptSetting(key);
								}
								temp = new ScriptElement(key, "");
								current.addElement(temp);
								local = "";
								key = "";
								m_state = STATE_READVAL;										
								break;
											
							case STATE_READDATA:
								if(spec) {
									spec = false;
									local = getScriptSetting(local);
								}
												
								m_state = STATE_READVAL;
								temp = new ScriptElement(key, local);
								current.addElement(temp);
								local = "";
								key = "";
								break;								
							}	
							break;
							
						// '=' only moves from key to value; a second '=' while reading a value is
						// ignored.
						case '=':
							if(spec) {
								key = getScriptSetting(key);
								spec = false;
							}
							switch(m_state) {
							case STATE_READVAL:
								m_state = STATE_READDATA;										
								break;
							}						
							break;
						
						// An element opened with '{' becomes the parent for the entries that
						// follow until the matching '}'.
						case '{':
							switch(m_state) {
								case STATE_READVAL:
									if(spec) {
										spec = false;
										key = getScriptSetting(key);
									}
													
									temp = new ScriptElement(key, "");								
									current.addElement(temp);
									local = "";
									key = "";
									m_state = STATE_READVAL;															
									current = temp;								
									break;
												
								case STATE_READDATA:
									if(spec) {
										spec = false;
										local = getScriptSetting(local);
									}
													
									temp = new ScriptElement(key, local);
								    current.addElement(temp);
									local = "";
									key = "";
									m_state = STATE_READVAL;										
									current = temp;								
									break;								
							}
							break;
						
						case '}':
							switch(m_state) {
								// A '}' at the main root leaves current there, so extra closing
								// braces are ignored.
								case STATE_READVAL:
									if(current.parent != null)
										current = current.parent;							
									break;
												
								case STATE_READDATA:
									if(current.parent != null)
										current = current.parent;
												
									break;
							
							}
							break;
							
						default: 
							switch(m_state) {
							case 1:
								key += s;
								break;
							case 2:
								local += s;
								break;								
							}
							break;						
							
						}
					}	
				}
			
				//close file!!
				fp.close();
				fp = null;
				
				//if stringmode is still set, we have unmatched ""'s
				if(stringmode) {
					lastError = "error reading the file, the file has unmatched \"\"\'s";
					return loaded = false;
				}
				
				// Indexes the whole tree once more; addElement has already indexed each child as it
				// was added.
				m_mainRoot.makeBetter();
				
				return true;
			}
		}
		
		return loaded;
	}
}
