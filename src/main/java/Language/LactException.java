package Language;

/**
 * Each construction logs a warning, so an exception is logged even when caught.
 */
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

	public LactException(String msg, Throwable sact)
		{
		super(msg, sact);
		Log.Warning("LACT EXCEPTION: " + msg + " - " + sact.getMessage());
		}

	public LactException(Throwable sact)
		{
		super(sact);
		Log.Warning("LACT EXCEPTION: " + sact.getMessage());
		}
	}
