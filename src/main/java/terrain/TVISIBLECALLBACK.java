/*
 * Callback told which patch and object changed visible state, and at what lod.
 */
package terrain;

public interface TVISIBLECALLBACK { void ChangeVisibleState (TMAPPATCH visiblePatch, TMAPOBJECT visibleObject, int lod) ;}
