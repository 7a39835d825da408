/*
 * Checked exception for failures such as a database file that cannot be loaded; every constructor
 * logs a warning as soon as it is built.
 */
package Language;

public class SactException extends Exception
	{
	public SactException()
		{
		Log.Warning("UNKNOWN SACT EXCEPTION");
		}

	public SactException(String msg)
		{
		super(msg);
		Log.Warning("SACT EXCEPTION: " + msg);
		}

	public SactException(String msg, Throwable cause)
		{
		super(msg, cause);
		Log.Warning("SACT EXCEPTION: " + msg + " - " + cause.getMessage());
		}

	public SactException(Throwable cause)
		{
		super(cause);
		Log.Warning("SACT EXCEPTION: " + cause.getMessage());
		}
	}
