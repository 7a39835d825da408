/*
 * Log formatter writing only each record's message, ending every line with CR LF.
 */
package Language;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

class MyFormatter extends Formatter
	{
	public MyFormatter()
		{
		super();
		}

	public String format(LogRecord rec)
		{
		return formatMessage(rec) + "\r\n";
		}
	}
