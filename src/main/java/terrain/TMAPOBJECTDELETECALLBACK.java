/*
 * Called with the object whose delete is running, before it leaves its list.
 */
package terrain;

public interface TMAPOBJECTDELETECALLBACK {
    
    void ObjectDelete( TMAPOBJECT obj );
    
}
