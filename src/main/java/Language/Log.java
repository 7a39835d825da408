package Language;

import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The package's log: Info and Warning are shown, Detail only when the "Language" logger is set to FINE.
 */
public class Log
	{
	private static Logger	logger	= CreateLogger();

	private static Logger CreateLogger()
		{
		Logger l = Logger.getLogger("Language");
		ConsoleHandler handler = new ConsoleHandler();
		handler.setFormatter(new MyFormatter());
		// The handler passes every level, so only the logger's own level decides what is printed.
		handler.setLevel(Level.ALL);
		l.addHandler(handler);
		// Without this the root logger's console handler would print each message a second time.
		l.setUseParentHandlers(false);
		return l;
		}

	public static void Info(String msg)
		{
		logger.info(msg);
		}

	public static void Detail(String msg)
		{
		logger.fine(msg);
		}

	public static void Warning(String msg)
		{
		logger.warning(msg);
		}
	}
