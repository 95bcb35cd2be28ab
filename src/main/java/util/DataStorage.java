package util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * A tree of named child storages (h_keys) and named, typed values (h_values), addressed by paths
 * split on "/". While iced, the content exists only as compressed bytes in data, and every add or
 * get returns its refusal value (null, false or 0).
 */
public class DataStorage implements Serializable {
  private boolean   iced;
  private byte[]    data;
  private Hashtable h_keys;
  private Hashtable h_values;

  //-------------------------------------------------------------------------------------------

  /** Inner-class for handling typesafe datavalues. */
  private abstract class ds_datavalue implements Serializable {
    /** Datatype: */
    public byte    type;
  }

  //-------------------------------------------------------------------------------------------

  /** Inner-class for handling typesafe datavalues. */
  private class ds_string_datavalue extends ds_datavalue implements Serializable{
    /** Datavalue: */
    public String datavalue;

    /**
     * The no-argument constructors leave type at its default of 0.
     */
    public ds_string_datavalue() { 
    	super();
    }
    public ds_string_datavalue(String datavalue) { 
    	super();
      this.datavalue = datavalue;
      // The type code is what every getter and clearvalues switch on: 0 string, 1 boolean, 2 int,
      // 3 float, 4 object. A new value class needs its own code and a case in each of those
      // switches.
      type = 0;
    }
  }

  //-------------------------------------------------------------------------------------------

  /** Inner-class for handling typesafe datavalues. */
  private class ds_boolean_datavalue extends ds_datavalue implements Serializable{
    /** Datavalue: */
    public boolean datavalue;
  
    public ds_boolean_datavalue() { 
    	super();
    }
    public ds_boolean_datavalue(boolean datavalue) { 
    	super();
      this.datavalue = datavalue;
      type = 1;
    }
  }

  //-------------------------------------------------------------------------------------------

  /** Inner-class for handling typesafe datavalues. */
  private class ds_int_datavalue extends ds_datavalue implements Serializable{
    /** Datavalue: */
    public int datavalue;
    public ds_int_datavalue() { 
    	super();
    }
    public ds_int_datavalue(int datavalue) { 
    	super();
      this.datavalue = datavalue;
      type = 2;
    }
  }

  //-------------------------------------------------------------------------------------------

  /** Inner-class for handling typesafe datavalues. */
  private class ds_float_datavalue extends ds_datavalue implements Serializable{
    /** Datavalue: */
    public float datavalue;
  
    public ds_float_datavalue() {
    	 super();
    	}
    public ds_float_datavalue(float datavalue) {
    	super();
      this.datavalue = datavalue;
      type = 3;
    }
  }

  //-------------------------------------------------------------------------------------------

  /** Inner-class for handling typesafe datavalues. */
  private class ds_object_datavalue extends ds_datavalue implements Serializable {
    /** Datavalue: */
    public Object datavalue;
    public ds_object_datavalue() { 
    	super();
    }
    public ds_object_datavalue(Object datavalue) {
    	super();
      this.datavalue = datavalue;
      type = 4;
    }
  }

  //-------------------------------------------------------------------------------------------

  
  /**
   * Constructor. 
   *
   * Erzeugt einen DataStorage
   */
  public DataStorage() {
    h_keys   = new Hashtable();
    h_values = new Hashtable();
    iced     = false;
  }

  //-------------------------------------------------------------------------------------------

  
  /**
   * Erzeugt ein DataStorage aus einem komprimierten byte-array
   *
   * @param data     Komprimiertes byte-array
   *
   * @return         Das rekonstruierte DataStorage, oder null wenn die
   *                 operation nicht erfolgreich war.
   */
  public static DataStorage build(byte[] data) {
    DataStorage ds = new DataStorage();
    // Decompress refuses unless iced is true and data is non-null, so both are set before the
    // call.
    ds.iced = true;
    ds.data = data;
    
    if(ds.Decompress())
      return(ds);

    // Wenn das DataStorage nicht reinitialisiert werden konnte
    // wird kann mit dem DataStorage was nicht stimmen. Daher
    // wird hier ein null zurueckgegeben.
    return(null); 
  }

  //-------------------------------------------------------------------------------------------

  
  /**
   * F&uuml;gt einen key hinzu.<br>
   * Weitere DataStorage-Objekte k&ouml;nnen an diesem key dem Inhald
   * des aktuellen DataStorage &uuml;bernommen werden.<br>
   * F&uuml;gt man einen Pfad aus mehrerern keys hinzu (zB <i>"key1/key2/key3/"</i>)
   * so werden alle neuen keys der Hierarchie angef&uuml;gt.
   *
   * @param key Argument
   *
   * @return            Ein erzeugter key. Wenn dieser key zur Verfuegung gestellt wurde,
   *                    kann mit addValue() an diesem key ein value hinzugef&uuml;gt werden.
   */
  public DataStorage addKey(String key) {
    // Wenn das DataStorage komprimiert ist, darf nichts eingefuegt werden
    if(iced == true)
      return(null);
    
    DataStorage ds = this;
    // StringTokenizer skips empty tokens, so "a//b/" acts like "a/b", and an empty path returns
    // this storage. Existing children are reused, so adding the same path twice gives the same
    // child.
    StringTokenizer st_key = new StringTokenizer(key, "/", false);
    while(st_key.hasMoreTokens()) {
      String skey = st_key.nextToken();
      DataStorage ds_new = (DataStorage)ds.h_keys.get(skey);
      
      if(ds_new == null) {
        ds_new = new DataStorage();
        ds.h_keys.put(skey, ds_new);
      }
      ds = ds_new;
    }
    return(ds);
  }

  //-------------------------------------------------------------------------------------------

  
  /**
   * Gibt ein Value als boolean zur&uuml;ck
   *
   * @param key Argument
   *
   * @param value Argument
   *
   * @return            Wert als boolean
   */
  public boolean getValueAsBoolean(String key, String value) {
    // Wenn das DataStorage komprimiert ist, darf nichts ausgelesen werden
    if(iced == true)
      return(false);

    DataStorage ds = this;
    StringTokenizer st_key = new StringTokenizer(key, "/", false);
    while(st_key.hasMoreTokens()) {
      String skey = st_key.nextToken();
      // A missing segment ends the lookup with the default result; reads never create keys.
      ds = (DataStorage)ds.h_keys.get(skey);
      if(ds == null)
        return(false);
    }

    ds_datavalue dv = (ds_datavalue)ds.h_values.get(value);
    if(dv == null)
      return(false);

    // The string "true" in any letter case gives true and any other string gives false. Numbers
    // give true when non-zero, and objects give true when non-null.
    switch(dv.type) {
      case 0: // string
        return(Boolean.valueOf(((ds_string_datavalue)dv).datavalue).booleanValue());
      case 1: // boolean
        return(((ds_boolean_datavalue)dv).datavalue);
      case 2: // int
        if(((ds_int_datavalue)dv).datavalue == 0)
          return(false);
        else
          return(true);
      case 3: // float
        // -0.0f equals 0.0f and gives false, while NaN is unequal to 0.0f and gives true.
        if(((ds_float_datavalue)dv).datavalue == 0.0f)
          return(false);
        else
          return(true);
      case 4: // object
        if(((ds_object_datavalue)dv).datavalue == null)
          return(false);
        else
          return(true);
    }
    return(false);
  }

  //-------------------------------------------------------------------------------------------

  
  /**
   * Gibt ein Value als float zur&uuml;ck
   *
   * @param key Argument
   *
   * @param value Argument
   *
   * @return            Wert als float
   */
  public float getValueAsFloat(String key, String value) {
    // Wenn das DataStorage komprimiert ist, darf nichts ausgelesen werden
    if(iced == true)
      return(0.0f);

    DataStorage ds = this;
    StringTokenizer st_key = new StringTokenizer(key, "/", false);
    while(st_key.hasMoreTokens()) {
      String skey = st_key.nextToken();
      ds = (DataStorage)ds.h_keys.get(skey);
      if(ds == null)
        return(0.0f);
    }

    ds_datavalue dv = (ds_datavalue)ds.h_values.get(value);
    if(dv == null)
      return(0.0f);

    switch(dv.type) {
      case 0: // string
        // A string that is not a float number throws NumberFormatException to the caller.
        return(Float.valueOf(((ds_string_datavalue)dv).datavalue).floatValue());
      case 1: // boolean
        if(((ds_boolean_datavalue)dv).datavalue)
          return(1.0f);
        else
          return(0.0f);
      case 2: // int
        // Ints beyond 2^24 can lose precision, e.g. 16777217 becomes 16777216.0f.
        return(((ds_int_datavalue)dv).datavalue);
        
      case 3: // float
        return(((ds_float_datavalue)dv).datavalue);
        
      case 4: // object
        if(((ds_object_datavalue)dv).datavalue == null)
          return(0.0f);
        else
          return(1.0f);
    }
    return(0.0f);
  }

  //-------------------------------------------------------------------------------------------

  
  /**
   * Komprimiert das DataStorage, so dass es spaeter wieder rekonstruiert
   * werden kann.
   */
  public int Compress() {
    // Wenn das DataStorage bereits komprimiert ist wird nix gemacht
    if(iced == true)
      return(0);

    // Setting data to null first means a failed compression leaves data null, with the tables
    // intact and iced still false.
    if(data != null)
      data = null;
    
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DeflaterOutputStream dos = new DeflaterOutputStream(baos);
      ObjectOutputStream oos = new ObjectOutputStream(dos);
      // Keys are written before values, and Decompress reads them back in the same order.
      oos.writeObject(h_keys);
      oos.writeObject(h_values);
      oos.flush();
      // Closing oos also closes the deflater stream, which writes the last compressed block.
      // toByteArray must come after this close, or the bytes would be a truncated stream.
      oos.close();
      dos.flush();
      dos.close();
      baos.flush();
      baos.close();
      data = baos.toByteArray();
      System.out.println("bytes:  "+data.length);
      // The tree is emptied once the bytes are taken. Child storages handed out earlier by addKey
      // or getKey lose their tables, and string and object entries lose their references.
      clearkeys();
      iced = true;
    }
    catch(Exception e) {
      e.printStackTrace();
      // A return of 0 means either already compressed or failed; only success returns the byte
      // count.
      return(0);
    }
    return(data.length);
  }

  //-------------------------------------------------------------------------------------------

  
  /**
   * Rekonstruiert das DataStorage aus einem byte-array
   */
public boolean Decompress() {
    // Wenn das DataStorage nicht komprimiert ist wird nix gemacht
    if(iced == false)
      return(false);

    if(data == null) 
      return(false); 

    try {
      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      InflaterInputStream iis = new InflaterInputStream(bais);
      ObjectInputStream ois = new ObjectInputStream(iis);
      // Cast or stream errors land in the catch. Then iced stays true and data keeps its bytes, so
      // the call can be retried, and build yields null.
      h_keys = (Hashtable)ois.readObject();
      h_values = (Hashtable)ois.readObject();
      ois.close();
      iis.close();
      bais.close();
      // After a restore the bytes are dropped, so getData returns null until the next Compress.
      data = null;
      iced = false;
    }
    catch(Exception e) {
      e.printStackTrace();
      return(false);
    }
    return(true);
  }

  //-------------------------------------------------------------------------------------------

  
  /**
   * Gibt ein Value als Object zur&uuml;ck
   *
   * @param key Argument
   *
   * @param value Argument
   *
   * @return            Wert als Object
   */
  public Object getValueAsObject(String key, String value) {
    // Wenn das DataStorage komprimiert ist, darf nichts ausgelesen werden
    if(iced == true)
      return(null);

    DataStorage ds = this;
    StringTokenizer st_key = new StringTokenizer(key, "/", false);
    while(st_key.hasMoreTokens()) {
      String skey = st_key.nextToken();
      ds = (DataStorage)ds.h_keys.get(skey);
      if(ds == null)
        return(null);
    }

    ds_datavalue dv = (ds_datavalue)ds.h_values.get(value);
    if(dv == null)
      return(null);

    switch(dv.type) {
      case 0: // string
        return(((ds_string_datavalue)dv).datavalue);

      case 1: // boolean
        // Primitives come back boxed in new wrapper objects, while string and object entries are
        // returned as stored.
        return(new Boolean(((ds_boolean_datavalue)dv).datavalue));
      case 2: // int
        return(new Integer(((ds_int_datavalue)dv).datavalue));
      case 3: // float
        return(new Float(((ds_float_datavalue)dv).datavalue));
      case 4: // object
        return(((ds_object_datavalue)dv).datavalue);
    }
    return(null);
  }

  //-------------------------------------------------------------------------------------------

  
  private void clearkeys() {
  	// This node's values go first, then each child subtree, then the table itself is dropped.
  	clearvalues();
  	
    // The first key is fetched anew on each pass, so no enumeration is held while the table
    // changes. Recursion depth equals the path depth.
    while((h_keys != null) && (h_keys.keys().hasMoreElements())) {
      String key = (String)h_keys.keys().nextElement();
      DataStorage ds = (DataStorage)h_keys.get(key);
      ds.clearkeys();
      h_keys.remove(key);
    }
    if(h_keys != null) {
	    h_keys.clear();
	    h_keys = null;
    }
    return;  
  }

  //-------------------------------------------------------------------------------------------

  
  public byte[] getData() {
    // Holds the compressed bytes after Compress and null after Decompress; the array is returned
    // as is.
    return(data);
  }

  //-------------------------------------------------------------------------------------------

  
  /**
   * F&uuml;gt einem key ein value hinzu. Ein String wird dazu in ein
   * interen datentyp konvertiert.
   *
   * @param key Key unter das der neue DataStorage eingefuegt werden soll
   *
   * @param value ds_value_name Name des Ds_value_name
   *
   * @param value_value Value des Ds_value_name
   *
   * @return                 true - Erfolgreich eingefuegt des Wertes
   *                         false - Das DataStorage ist komprimiert
   */
  public boolean addValue(String key, String value, String value_value) {
    // Value wird in internen Datentyp umgewandelt
    ds_string_datavalue dsdv_value = new ds_string_datavalue(value_value);

    // Wenn das DataStorage komprimiert ist, darf nichts eingefuegt werden
    if(iced == true)
      return(false);

    // Missing segments are created through addKey on the current node, so a value can be added at
    // a path that does not exist yet.
    DataStorage ds = this;
    StringTokenizer st_key = new StringTokenizer(key, "/", false);
    while(st_key.hasMoreTokens()) {
      String skey = st_key.nextToken();
      DataStorage ds_new = (DataStorage)ds.h_keys.get(skey);
      if(ds_new == null)
        ds_new = ds.addKey(skey);
      ds = ds_new;
    }

    // put replaces any value of the same name, whatever its old type. A null value name throws
    // NullPointerException from Hashtable.
    ds.h_values.put(value, dsdv_value);
    
    return(true);
  }

  //-------------------------------------------------------------------------------------------

  
  public boolean isCompressed() {
    return(this.iced);
  }

  //-------------------------------------------------------------------------------------------

  
  /**
   * F&uuml;gt einem key ein value hinzu. Ein boolean wird dazu in ein
   * interen datentyp konvertiert.
   *
   * @param key Key unter das der neue DataStorage eingefuegt werden soll
   *
   * @param value ds_value_name Name des Ds_value_name
   *
   * @param value_value Value des Ds_value_name
   *
   * @return                 true - Erfolgreich eingefuegt des Wertes
   *                         false - Das DataStorage ist komprimiert
   */
  public boolean addValue(String key, String value, boolean value_value) {
    // Value wird in internen Datentyp umgewandelt
    ds_boolean_datavalue dsdv_value = new ds_boolean_datavalue(value_value);

    // Wenn das DataStorage komprimiert ist, darf nichts eingefuegt werden
    if(iced)
      return(false);

    DataStorage ds = this;
    StringTokenizer st_key = new StringTokenizer(key, "/", false);
    while(st_key.hasMoreTokens()) {
      String skey = st_key.nextToken();
      DataStorage ds_new = (DataStorage)ds.h_keys.get(skey);
      if(ds_new == null)
        ds_new = ds.addKey(skey);
      ds = ds_new;
    }

    ds.h_values.put(value, dsdv_value);

    return(true);
  }

  //-------------------------------------------------------------------------------------------

  
  /**
   * F&uuml;gt einem key ein value hinzu. Ein int wird dazu in ein
   * interen datentyp konvertiert.
   *
   * @param key Key unter das der neue DataStorage eingefuegt werden soll
   *
   * @param value ds_value_name Name des Ds_value_name
   *
   * @param value_value Value des Ds_value_name
   *
   * @return                 true - Erfolgreich eingefuegt des Wertes
   *                         false - Das DataStorage ist komprimiert
   */
  public boolean addValue(String key, String value, int value_value) {
    // Value wird in internen Datentyp umgewandelt
    ds_int_datavalue dsdv_value = new ds_int_datavalue(value_value);

    // Wenn das DataStorage komprimiert ist, darf nichts eingefuegt werden
    if(iced)
      return(false);

    DataStorage ds = this;
    StringTokenizer st_key = new StringTokenizer(key, "/", false);
    while(st_key.hasMoreTokens()) {
      String skey = st_key.nextToken();
      DataStorage ds_new = (DataStorage)ds.h_keys.get(skey);
      if(ds_new == null)
        ds_new = ds.addKey(skey);
      ds = ds_new;
    }

    ds.h_values.put(value, dsdv_value);

    return(true);
  }

  //-------------------------------------------------------------------------------------------

  
  /**
   * F&uuml;gt einem key ein value hinzu. Ein float wird dazu in ein
   * interen datentyp konvertiert.
   *
   * @param key Key unter das der neue DataStorage eingefuegt werden soll
   *
   * @param value ds_value_name Name des Ds_value_name
   *
   * @param value_value Value des Ds_value_name
   *
   * @return                 true - Erfolgreich eingefuegt des Wertes
   *                         false - Das DataStorage ist komprimiert
   */
  public boolean addValue(String key, String value, float value_value) {
    // Value wird in internen Datentyp umgewandelt
    ds_float_datavalue dsdv_value = new ds_float_datavalue(value_value);

    // Wenn das DataStorage komprimiert ist, darf nichts eingefuegt werden
    if(iced)
      return(false);

    DataStorage ds = this;
    StringTokenizer st_key = new StringTokenizer(key, "/", false);
    while(st_key.hasMoreTokens()) {
      String skey = st_key.nextToken();
      DataStorage ds_new = (DataStorage)ds.h_keys.get(skey);
      if(ds_new == null)
        ds_new = ds.addKey(skey);
      ds = ds_new;
    }

    ds.h_values.put(value, dsdv_value);

    return(true);
  }

  //-------------------------------------------------------------------------------------------

  
  /**
   * F&uuml;gt einem key ein value hinzu. Ein Object wird dazu in ein
   * interen datentyp konvertiert.
   *
   * @param key Key unter das der neue DataStorage eingefuegt werden soll
   *
   * @param value ds_value_name Name des Ds_value_name
   *
   * @param value_value Value des Ds_value_name
   *
   * @return                 true - Erfolgreich eingefuegt des Wertes
   *                         false - Das DataStorage ist komprimiert
   */
  public boolean addValue(String key, String value, Object value_value) {
    // Value wird in internen Datentyp umgewandelt
    ds_object_datavalue dsdv_value = new ds_object_datavalue(value_value);
    
    // Wenn das DataStorage komprimiert ist, darf nichts eingefuegt werden
    if(iced == true)
      return(false);

    DataStorage ds = this;
    StringTokenizer st_key = new StringTokenizer(key, "/", false);
    while(st_key.hasMoreTokens()) {
      String skey = st_key.nextToken();
      DataStorage ds_new = (DataStorage)ds.h_keys.get(skey);
      if(ds_new == null)
        ds_new = ds.addKey(skey);
      ds = ds_new;
    }
    
    ds.h_values.put(value, dsdv_value);

    return(true);
  }

  //-------------------------------------------------------------------------------------------

  
  public void clearAll() {
    // On a compressed storage the tables are already null, so nothing is cleared and data is left
    // as it is, while iced is reset.
    clearkeys();
    h_keys   = new Hashtable();
    h_values = new Hashtable();
    iced     = false;
    return;
  }

  //-------------------------------------------------------------------------------------------

  
  private void clearvalues() {
    while((h_values != null) && (h_values.keys().hasMoreElements())) {
      String key = (String)h_values.keys().nextElement();
      ds_datavalue dv = (ds_datavalue)h_values.get(key);
      // Only string and object entries hold references to drop; primitive entries are just
      // removed.
      switch(dv.type) {
        case 0: // string
          ((ds_string_datavalue)dv).datavalue = null;
          break;
        case 4: // object
          ((ds_object_datavalue)dv).datavalue = null;
          break;
      }
      h_values.remove(key);
    }
    // The tables end as null, not empty; clearAll recreates them.
    if(h_values != null) {
    	h_values.clear();
	    h_values = null;
	    return;
    }
  }

  //-------------------------------------------------------------------------------------------

  
  /**
   * Gibt das DataStorage unter dem angegebenen key-Pfad zurueck
   *
   * @param key      Pfad aus keys (zB <i>"key1/key2"</i>)
   *
   * @return         Das gefundene DataStorage, oder null wenn der Pfad
   *                 nicht existiert oder das DataStorage komprimiert ist.
   */
  public DataStorage getKey(String key) {
    // Wenn das DataStorage komprimiert ist, darf nichts ausgelesen werden
    if(iced)
      return(null);

    DataStorage ds = this;
    StringTokenizer st_key = new StringTokenizer(key, "/", false);
    while(st_key.hasMoreTokens()) {
      String skey = st_key.nextToken();
      ds = (DataStorage)ds.h_keys.get(skey);
      if(ds == null)
        return(null);
    }

    // An empty path returns this storage.
    return(ds);
  }

  //-------------------------------------------------------------------------------------------

  
  /**
   * Gibt ein Value als int zur&uuml;ck
   *
   * @param key Argument
   *
   * @param value Argument
   *
   * @return            Wert als int
   */
  public int getValueAsInt(String key, String value) {
    // Wenn das DataStorage komprimiert ist, darf nichts ausgelesen werden
    if(iced)
      return(0);

    DataStorage ds = this;
    StringTokenizer st_key = new StringTokenizer(key, "/", false);
    while(st_key.hasMoreTokens()) {
      String skey = st_key.nextToken();
      ds = (DataStorage)ds.h_keys.get(skey);
      if(ds == null)
        return(0);
    }

    ds_datavalue dv = (ds_datavalue)ds.h_values.get(value);
    if(dv == null)
      return(0);

    switch(dv.type) {
      case 0: // string
        // The string must be a decimal integer; "12.5" or "" throws NumberFormatException.
        return(Integer.valueOf(((ds_string_datavalue)dv).datavalue).intValue());
      case 1: // boolean
        if(((ds_boolean_datavalue)dv).datavalue)
          return(1);
        else
          return(0);
      case 2: // int
        return(((ds_int_datavalue)dv).datavalue);  
      case 3: // float
        // The cast truncates toward zero, so 2.9f gives 2 and -2.9f gives -2. NaN gives 0, and
        // out-of-range values saturate at the int limits.
        return((int)((ds_float_datavalue)dv).datavalue);  
      case 4: // object
        if(((ds_object_datavalue)dv).datavalue == null)
          return(0);
        else
          return(1);
    }
    return(0);
  }

  //-------------------------------------------------------------------------------------------

  
  /**
   * Gibt ein Value als String zur&uuml;ck
   *
   * @param key Argument
   *
   * @param value Argument
   *
   * @return            Wert als String
   */
  public String getValueAsString(String key, String value) {
    // Wenn das DataStorage komprimiert ist, darf nichts ausgelesen werden
    if(iced)
      return(null);

    DataStorage ds = this;
    StringTokenizer st_key = new StringTokenizer(key, "/", false);
    while(st_key.hasMoreTokens()) {
      String skey = st_key.nextToken();
      ds = (DataStorage)ds.h_keys.get(skey);
      if(ds == null)
        return(null);
    }

    ds_datavalue dv = (ds_datavalue)ds.h_values.get(value);
    if(dv == null)
      return(null);

    switch(dv.type) {
      case 0: // string
        return(((ds_string_datavalue)dv).datavalue);  
      case 1: // boolean
        return(String.valueOf(((ds_boolean_datavalue)dv).datavalue));
      case 2: // int
        return(String.valueOf(((ds_int_datavalue)dv).datavalue));  
      case 3: // float
        // String.valueOf uses Java's float text form, e.g. 1.0f gives "1.0".
        return(String.valueOf(((ds_float_datavalue)dv).datavalue));  
      case 4: // object
        if(((ds_object_datavalue)dv).datavalue == null)
          return(null);
        return(((ds_object_datavalue)dv).datavalue.toString());
    }
    return(null);
  }
}
