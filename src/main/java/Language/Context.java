package Language;

import java.util.HashMap;

/**
 * Named context variables and their values; a name that was never added is not in this context.
 */
public class Context
	{
	private HashMap<String, String>	values	= new HashMap<String, String>();

	// Declare a variable with its value
	public void Add(String name, String value)
		{
		values.put(name, value);
		}

	// The value, or null when the variable is not declared here
	public String Get(String name)
		{
		return values.get(name);
		}

	// Set a declared variable; false when it is not declared here
	public boolean Set(String name, String value)
		{
		// Undeclared names are refused, not added, so Set never declares a variable.
		if(!values.containsKey(name))
			return false;
		values.put(name, value);
		return true;
		}

	// Set the variable in whichever context declares it; false when neither does
	public static boolean Set(String name, String value, Context global, Context local)
		{
		// The global context is tried first, so a name declared in both is set only there and the
		// local value stays unchanged.
		return global.Set(name, value) || local.Set(name, value);
		}
	}
