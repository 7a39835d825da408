package Language;

import java.io.File;
import java.util.HashMap;

/**
 * The start of the package: one loaded LACT database, its global context and a local context for
 * each character.
 */
public class LanguageEngine
	{
	private static Database			database;
	private static Context			global;
	private static HashMap<String, Context>	characters	= new HashMap<String, Context>();

	// Load a LACT XML file
	public static void Load(File file) throws SactException, LactException
		{
		database = new Database(file);
		global = new Context();
		database.AddToGlobalContext(global);
		// Characters are dropped because their local contexts came from the previous database.
		characters.clear();
		}

	// Add a character with its sex and role, as the gender and role attributes of phrases test
	public static void AddCharacter(String name, String sex, String role) throws LactException
		{
		// Load must have run first, since the database creates the local context.
		Context local = database.CreateLocalContext();
		local.Add("me", name);
		local.Add("sex", sex);
		local.Add("role", role);
		characters.put(name, local);
		}

	// What the speaker says to the listener for the named LACT
	public static String Say(String speaker, String lact, String listener) throws LactException
		{
		Context local = characters.get(speaker);
		// "you" is overwritten on every call and keeps the last listener afterwards.
		local.Add("you", listener);
		return database.GetLact(lact).BestPhrase(global, local, database);
		}

	// The name of the LACT that the hearer matches a line heard from the speaker to ("unknown" when none)
	public static String Hear(String hearer, String line, String speaker) throws LactException
		{
		Context local = characters.get(hearer);
		// The speaker becomes "you" before the line is standardised, so both standardising and
		// matching see it.
		local.Add("you", speaker);
		String stdtext = database.Standardise(line, global, local);
		return database.Match(stdtext, global, local);
		}

	// A variable of the named character's local context
	public static String GetLocalContext(String name, String var)
		{
		return characters.get(name).Get(var);
		}
	}
