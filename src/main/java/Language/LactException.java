/*
 * Checked exception for errors in the language-act XML or its use at run time; every constructor
 * logs a warning as soon as it is built.
 */
package Language;

public class LactException extends Exception
	{
	public LactException()
		{
		Log.Warning("LACT EXCEPTION");
		}

	public LactException(String msg)
		{
		super(msg);
		Log.Warning("LACT EXCEPTION: " + msg);
		}

	public LactException(String msg, Throwable cause)
		{
		super(msg, cause);
		Log.Warning("LACT EXCEPTION: " + msg + " - " + cause.getMessage());
		}

	public LactException(Throwable cause)
		{
		super(cause);
		Log.Warning("LACT EXCEPTION: " + cause.getMessage());
		}
	}
