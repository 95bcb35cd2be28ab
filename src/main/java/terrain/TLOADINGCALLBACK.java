/*
 * Receives a map, one of its objects and an integer state for each load event.
 */
package terrain;

public interface TLOADINGCALLBACK {
    
    void ObjectLoadEvent( TMAPDEF map, TMAPOBJECT obj, int State );
    
}
