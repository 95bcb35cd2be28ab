package dark;

/**
 * iOnLoadEvent
 *
 * Interface that mandates a method that should be called
 * when a model is done loading.
 */
public interface iOnLoadEvent
{
    /**
     * Method that is called when the model is done loading
     * @param o Object that was loaded
     */
    public void onLoadComplete(Object o);
}
