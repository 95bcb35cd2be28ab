// Stand-in for the old Windows Java runtime's debug helper: the stack trace as text.
package com.ms.wfc.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Debug
{
	public static String getExceptionText(Throwable t)
	{
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
