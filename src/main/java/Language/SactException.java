package Language;

/**
 * As with LactException, creating the exception logs it immediately.
 */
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

	public SactException(String msg, Throwable sact)
		{
		super(msg, sact);
		Log.Warning("SACT EXCEPTION: " + msg + " - " + sact.getMessage());
		}

	public SactException(Throwable sact)
		{
		super(sact);
		Log.Warning("SACT EXCEPTION: " + sact.getMessage());
		}
	}
