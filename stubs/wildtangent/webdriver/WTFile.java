// Stand-in for the 3D web driver's file: the whole content, read from the classpath by
// WT.readFile. A missing file is loaded, empty, with an error number and not valid.
package wildtangent.webdriver;

public class WTFile extends WTObject
{
	private final byte[] data;
	private int pos;

	WTFile(byte[] data)
	{
		super(4098);
		if (data == null)
		{
			errorNumber = 1;
			data = new byte[0];
		}
		this.data = data;
	}

	public boolean eof()
	{
		return pos >= data.length;
	}

	// The next byte, or -1 at the end.
	public byte readByte()
	{
		return eof() ? -1 : data[pos++];
	}

	// The next line without its terminator and without '\r'; null at the end.
	public String readLine()
	{
		if (eof())
			return null;
		StringBuilder sb = new StringBuilder();
		while (pos < data.length)
		{
			char c = (char)(data[pos++] & 0xff);
			if (c == '\n')
				break;
			if (c != '\r')
				sb.append(c);
		}
		return sb.toString();
	}

	public byte[] readAll()
	{
		pos = data.length;
		return data.clone();
	}

	public void close()
	{
		pos = data.length;
	}
}
