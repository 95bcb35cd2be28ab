package dark;

/**
 * This interface identifies classes that can accept callback events from Input boxes
 */
public interface iInputBoxCallback
{
	//Type of return you expect from the input box (String, char, etc)
	public static final int RT_STRING = 0;
	/**
	 * The RT_ values identify which return type is expected from the input box.
	 */
	public static final int RT_CHAR = 1;
	public static final int RT_INT = 2;
	public static final int RT_FLOAT = 3;

	/**
	 * Method this interface mandates
	 * @param sInput input from the box
	 */
	public void Input(String sInput);
	/**
	 * Called with a single character when a char is expected.
	 */
	public void Input(char cInput);
}
