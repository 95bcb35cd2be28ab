package dark;

/**
 * This interface identifies classes that can accept callback events from confirm boxes
 */
public interface iConfirmBoxCallback
{
	/**
	 * The meaning of the answer value is set by the confirm box.
	 */
	public void ConfirmBoxAnswer(int answer);
}
