package util;

/**
 * Starke Anlehnung an java.util.Stack, allerdings mit dem 
 * Unterschied, dass bei einem pop() auch tatsächlich ein
 * null-Pointer vom Stack verschwindet.
 */

public class ArrayList {
  private Object[] data;
  private Object   tObj;  
  private int     iLastElement;
  private int     iMaxSize;

  //-------------------------------------------------------------

  /**
   * Konstruktor. Erzeugt einen Stack und initialisiert ihn auf 5 Elemente.
   */
  public ArrayList() {
    this(5);
  }

  //-------------------------------------------------------------

  /**
   * Konstruktor. Erzeugt einen Stack mit iStartSize initial verfuegbaren Elementen
   *
   * @param iStartSize Maximal anzahl Elemente
   */
  public ArrayList(int iStartSize) {
    iMaxSize     = iStartSize;
    iLastElement = -1;
    data = new Object[iMaxSize];
  }

  //-------------------------------------------------------------
  
  /**
   * Entfernt den Pointer ganz oben am Stack
   * @return         Object  das Object auf das der Pointer zeigt
   */ 
  public Object pop() { 
    // An empty stack returns null, which cannot be told apart from a pushed null.
    if(iLastElement < 0) 
      return null; 
    
    tObj = data[iLastElement]; 
    // Clearing the slot drops the stack's reference to the popped object. The post-decrement
    // stores null at the old top index before the stack shrinks.
    data[iLastElement--] = null; 
    
    return(tObj);
  }
  
  //-------------------------------------------------------------

  /**
   * Zeigt den Pointer ganz oben am Stack
   * @return         Object  das Object auf das der Pointer zeigt
   */ 
  public Object peek() {
    if(iLastElement < 0)
      return null;
    
    return(data[iLastElement]);
  }

  //-------------------------------------------------------------
  
  /**
   * Loescht alle Elemente am Stack
   */
  public void removeAllElements() {
    iLastElement = -1;
    
    // The whole capacity is cleared, not only the used part, so the cost follows capacity.
    for(int i = 0; i < iMaxSize; i++)
      data[i] = null;
  }

  //-------------------------------------------------------------
  
  /**
   * Gibt die aktuelle Anzahl der Elemente am Stack zurueck 
   *
   * @return int Anzahl der Elemente
   */ 
  public int size() {
    return(iLastElement + 1);
  }

  //-------------------------------------------------------------
  
  /**
   * Fuegt einen neuen Zeiger auf einen Stack
   *
   * @param entry Entry
   */
  public void push(Object entry) {
    // Haben wir noch genug Speicher?  
    if(iLastElement + 1 >= iMaxSize) {
      // Capacity doubles on overflow, e.g. 5 to 10 to 20, so a run of pushes costs amortised
      // constant time.
      iMaxSize = Math.max(1, iMaxSize * 2);
     
      Object[] tmp = new Object[iMaxSize];
      // Only the occupied slots 0..iLastElement are copied.
      System.arraycopy(data, 0, tmp, 0, iLastElement + 1);
      data = tmp;
      tmp = null;
    }
    data[++iLastElement] = entry;
  }
  
  //-------------------------------------------------------------
  
  /**
   * Gibt zurueck ob der Stack Elemente enthaelt oder nicht
   *
   * @return         true  Stack ist leer
   *                 false Stack enthaelt Elemente
   */
  public boolean isEmpty() {
    if(iLastElement >= 0)
      return(false);
    else
      return(true);
  }

  //-------------------------------------------------------------
  
  /**
   * Stellt sicher, dass der Stack mindestens <b>iMaxSize</b> elemente 
   * haelt. Vorhandene Eintraege bleiben erhalten.
   *
   * @param iMaxSize Anzahl der gewuenschten Elemente im Stack
   */
  public void ensureCapacity(int iMaxSize) {
    if(this.iMaxSize >= iMaxSize) 
      return;
    
    // Unlike push, this grows to exactly the requested size, and it never shrinks.
    this.iMaxSize = iMaxSize;
    Object tmp[] = new Object[this.iMaxSize];
    System.arraycopy(data, 0, tmp, 0, iLastElement + 1);
    data = tmp;
    tmp = null;
  }
}
