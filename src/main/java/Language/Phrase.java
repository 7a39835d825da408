package Language;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class Phrase
	{
	String				text;					// The original text as displayed in the XML
	// The phrase split into sub clauses.
	// If a sub clause begins with a square bracket it is a token, which can be anything.
	ArrayList			subClause	= new ArrayList();
	// This is subClause, but adjusted to account for tokens and standardised into its canonical form (synonym
	// substitution has taken place)
	ArrayList			canonical	= new ArrayList();
	// Phase-specific attributes.  The set of attributes and valid values is database-specific, but can
	// refer either to context variables or to in-built values such as "megender"
	String[][]			attributes	= null;
	// This value is set to AttenuateBy whenever this phase is chosen.  Attenuation fades away
	// over time, and is subtracted from its scoring
	double				attenuation	= 0.0;
	//
	// Scoring adjustments are held globally for simplicity
	// Set when the XML is loaded, these settings alter the scores
	// which the Score functon assigns to possible phases
	//
	// These are the score adjustments associated with the GENDER and ROLE attributes
	static double		CorrectGender	= 0.01;
	/**
	 * Role attributes also use the gender adjustments in Score.
	 */
	static double		IncorrectGender	= -1.0;
	// The subtraction applied to a just-picked phrase is multiplied by FadeBy
	// every time the phrase is scored
	static double		FadeBy		= 0.5;
	// The depth of subtraction applied to a just-picked phrase (FadeBy^N)
	static double		AttenuateBy	= 0.1;
	// The depth of scoring noise added to the score, just to make conversation varied
	// This is NoiseLevel times the mean of three random numbers
	static double		NoiseLevel	= 0.3;
	// These are the adjustments assigned for context variables which match normal values, when
	// no genderasignment is made
	static double		CorrectContext	= 0.2;
	// These are the adjustments assigned for context variables which do NOT match, when
	// no gender asignment is made
	static double		IncorrectContext= -0.2;

	public Phrase(Node n, Database db) throws LactException
		{
		try
			{
			NamedNodeMap attrs = n.getAttributes();
			if(attrs != null)
				{
				attributes = new String[attrs.getLength()][2];
				for(int a = 0; a < attrs.getLength(); a++)
					{
					attributes[a][0] = attrs.item(a).getNodeName().toLowerCase();
					attributes[a][1] = attrs.item(a).getNodeValue().toLowerCase();
					}
				}
			}
		catch(Exception e)
			{
			throw new LactException("Syntax error in <phrase> attribute");
			}

		// Copy pre-processed XML nodes holding SUBPHRASEs in "raw form" (as typed into the XML)
		// to the "subphrase" structure above
		n = n.getFirstChild();
		while(n != null)
			{
			if(n.getNodeType() == Node.TEXT_NODE)
				{
				// If the phrase has several text nodes, each is stored, and text keeps only the
				// last.
				text = n.getNodeValue().trim();
				Store(text, db);
				}
			n = n.getNextSibling();
			}
		}

	//
	// Convert phrase from XML to sub clauses, memorize it and add the canonical form
	private void Store(String text, Database db) throws LactException
		{
		int begin = 0, end = 0;

		try
			{
			while((end = text.indexOf('[', begin)) >= 0)
				{
				// If there's anything before this token, that's a subphrase in its own right
				if(begin != end)
					subClause.add(text.substring(begin, end));
				begin = end;

				end = text.indexOf(']', begin + 1);
				// A token without a closing bracket is badly formed
				if(end < 0)
					throw new StringIndexOutOfBoundsException(begin);
				// Tokens are stored in lower case
				subClause.add(text.substring(begin, end + 1).toLowerCase());
				begin = end + 1;
				}
			if(begin < text.length())
				{
				subClause.add(text.substring(begin));
				}
			}
		catch(Exception e)
			{
			throw new LactException("Badly formed phrase (" + text + ")");
			}
		try
			{
			for(int i = 0; i < subClause.size(); i++)
				{
				String thisClause = (String) subClause.get(i);
				// Standardise the sub phrase.  Note we don't pass any context here, because changes to the
				// global context (e.g. storing the player's name) shouldn't take place when the DATABASE is
				// loaded, they should happen when the LACT matches an input at run time
				//
				// Tokens are kept unchanged
				if(thisClause.startsWith("["))
					canonical.add(thisClause);
				else
					{
					String canon = db.Standardise(thisClause, null, null);
					// Reference comparison; an empty string produced elsewhere may not be the same
					// object, so empty clauses can still be added.
					if(canon != "")
						canonical.add(canon);
					}
				}
			}
		catch(Exception e)
			{
			throw new LactException("Couldn't convert phrase (" + text + ") to canonical form.", e);
			}
		}

	//
	// Return the number of (key,value) attribute listings in this phrase
	public int NumAttributes()
		{
		// Throws NullPointerException if the node had no attribute map.
		return attributes.length;
		}

	//
	// Return the n'th attribute listed in this phrase
	public String AttributeName(int n)
		{
		return attributes[n][0];
		}

	//
	// Return the n'th attribute value listed in this phrase
	public String AttributeValue(int n)
		{
		return attributes[n][1];
		}

	//
	// Called whenever this phrase is actually spoken
	public void Attenuate()
		{
		attenuation = AttenuateBy;
		}

	// Process a <weights> tag which defines the weighting algorithm for phrases in this
	// set of LACTs/phrases.
	// The individual phrases can set weights to be subtracted from or added to the scoring
	// (to avoid repetition, and to give a little attenuation)
	// But the ALGORITHM used to score those phrases can be fine-tuned to match each language database
	// To get a good conversation
	public static void GetPhraseWeights(Node n) throws LactException
		{
		n = n.getFirstChild();
		while(n != null)
			{
			if(n.getNodeType() == Node.ELEMENT_NODE)
				{
				try
					{
					if(n.getNodeName().equalsIgnoreCase("CorrectGender"))
						CorrectGender = Double.valueOf(n.getFirstChild().getNodeValue());
					else if(n.getNodeName().equalsIgnoreCase("IncorrectGender"))
						IncorrectGender = Double.valueOf(n.getFirstChild().getNodeValue());
					else if(n.getNodeName().equalsIgnoreCase("CorrectContext"))
						CorrectContext = Double.valueOf(n.getFirstChild().getNodeValue());
					else if(n.getNodeName().equalsIgnoreCase("IncorrectContext"))
						IncorrectContext = Double.valueOf(n.getFirstChild().getNodeValue());
					else if(n.getNodeName().equalsIgnoreCase("AttenuateBy"))
						AttenuateBy = Double.valueOf(n.getFirstChild().getNodeValue());
					else if(n.getNodeName().equalsIgnoreCase("FadeBy"))
						FadeBy = Double.valueOf(n.getFirstChild().getNodeValue());
					else if(n.getNodeName().equalsIgnoreCase("NoiseLevel"))
						NoiseLevel = Double.valueOf(n.getFirstChild().getNodeValue());
					}
				catch(Exception e)
					{
					throw new LactException("Syntax error in <weights> entry " + n.getNodeName(), e);
					}
				}
			n = n.getNextSibling();
			}
		}

	//
	// Score this phrase against the current context
	public double Score(Context global, Context local) throws LactException
		{
		// Assess the new score.  Log all of this because it's very useful when
		// tuning the parameter set
		double score = 0.0;
		// Starts at minus the remaining penalty, e.g. just chosen gives -0.1, next scoring -0.05
		// with FadeBy 0.5.
		score = -attenuation;
		Log.Detail("            Initial (attenuated) score = " + score);
		// Attenuate the same phrase next time we match it
		attenuation *= FadeBy;
		// Add some scoring noise
		score += (Math.random() + Math.random() + Math.random()) / 3.0
		        * NoiseLevel;
		Log.Detail("            With added noise = " + score);

		// Now calculate the real score!
		// First, the attributes and their variations against the context.  More matches=higher scoring
		for(int i = 0; i < attributes.length; i++)
			{
			String attrKey = attributes[i][0];
			String attrVal = attributes[i][1];

			boolean pass = false;
			boolean invert = false;
			double scorechange = 0.0;

			if(attrVal.startsWith("!"))
				{
				// A leading "!" inverts the test
				attrVal = attrVal.substring(1);
				invert = true;
				}

			if(attrKey.equals("megender"))
				{
				String mysocialgender = local.Get("sex");
				scorechange = SubScore(mysocialgender, attrVal, invert, CorrectGender, IncorrectGender);
				}
			else if(attrKey.equals("yougender"))
				{
				String yourname = local.Get("you");
				String yoursocialgender = LanguageEngine.GetLocalContext(yourname, "sex");
				scorechange = SubScore(yoursocialgender, attrVal, invert, CorrectGender, IncorrectGender);
				}
			else if(attrKey.equals("himgender"))
				{
				String hisname = global.Get("him");
				if(hisname == null) hisname = local.Get("him");
				String hissocialgender = LanguageEngine.GetLocalContext(hisname, "sex");
				scorechange = SubScore(hissocialgender, attrVal, invert, CorrectGender, IncorrectGender);
				}
			else if(attrKey.equals("merole"))
				{
				String mysocialrole = local.Get("role");
				scorechange = SubScore(mysocialrole, attrVal, invert, CorrectGender, IncorrectGender);
				}
			else if(attrKey.equals("yourole"))
				{
				String yourname = local.Get("you");
				String yoursocialrole = LanguageEngine.GetLocalContext(yourname, "role");
				scorechange = SubScore(yoursocialrole, attrVal, invert, CorrectGender, IncorrectGender);
				}
			else if(attrKey.equals("himrole"))
				{
				String hisname = global.Get("him");
				if(hisname == null) hisname = local.Get("him");
				String hissocialrole = LanguageEngine.GetLocalContext(hisname, "role");
				scorechange = SubScore(hissocialrole, attrVal, invert, CorrectGender, IncorrectGender);
				}
			else
				{
				// Deal with context comparisons!
				// If this is a global context attribute, get it's global value
				String contextvalue = global.Get(attrKey);
				// Otherwise get the local context value
				if(contextvalue == null)
					contextvalue = local.Get(attrKey);
				if(contextvalue == null)
					throw new LactException("<phrase> attribute " + attrKey
					                        + " refers to an unknown context variable");

				if(contextvalue.equalsIgnoreCase(attrVal))
					pass = true;
				if(invert)	// Apply the inverted test
					pass = !pass;

				if (pass)
					scorechange = CorrectContext;
				else
					scorechange = IncorrectContext;
				}
			Log.Detail("            attr " + attrKey + "=" + attributes[i][1] + " alters score by " + scorechange);
			score += scorechange;
			}

		Log.Detail("    Phrase " + text + " scored " + score);
		return score;
		}

	// Score a single attribute test
	// Used by Score for the gender and role attributes
	private double SubScore(String contextvalue, String attrVal, boolean invert, double correct, double incorrect)
		{
		boolean pass = false;
		// Case-sensitive, unlike the context test, and throws if the context value is null.
		if(contextvalue.equals(attrVal))
			pass = true;
		if(invert)	// Apply the inverted test
			pass = !pass;
		if(pass)
			return correct;
		else
			return incorrect;
		}

	//
	// Fill in a template with actual words to speak by chosing words to fill
	// empty holes in the template
	// If canonical==true, the method returns a canonical form of the phrase
	// (used to match against player's input later on)
	//
	// Tokens are expanded either to a synonym of a dictionary word, to a match
	// operator, or to the value of a context variable
	//
	public String Assemble(	boolean canonical, Context global, Context local, Database db) throws LactException
		{
		String substituted = "";
		ArrayList components = null;
		if(canonical)
			components = this.canonical;
		else
			components = this.subClause;
		for(int i = 0; i < components.size(); i++)
			{
			String chunk = (String) components.get(i);
			if(chunk.startsWith("["))
				{
				// OK, we need to replace this with a real word...
				Log.Detail("            Expanding token " + chunk);
				// Strips the brackets, e.g. "[+hello]" becomes "+hello".
				chunk = chunk.substring(1, chunk.length() - 1);

				// Does the chunk use a WORD not a VAR?
				if(chunk.startsWith("+"))
					{
					String synonym = db.dictionary.ChooseSynonymFor(chunk.substring(1));
					chunk = canonical ? chunk.substring(1) : synonym;
					Log.Detail("                Expanded to " + chunk);
					}
				else
					{
					// OK, so it used a var, and if it's a good var, it'll have a sensible substitution
					String substitution = null;
					// These markers become the first character of the canonical form that Matches
					// tests for.
					if(chunk.equals("begins"))	// begins-with test
						substitution = "<";
					else if(chunk.equals("contains"))	//put "=" to do a contains test, as in standard input
						substitution = "=";
					else if(chunk.equals("ends"))	// ends-with test
						substitution = ">";
					else
						{
						// Try to find the value in either the local or global context
						substitution = global.Get(chunk);
						if(substitution==null) substitution = local.Get(chunk);
						if(substitution == null)
							throw new LactException("Token [" + chunk
							                        + "] refers to an unknown context variable");
						// If "him" refers to the speaker or the listener, say "me" or "you" instead
						if(chunk.equals("him"))
							{
							// Compares the resolved name to the speaker and listener so a
							// third-person reference is spoken as "me" or "you".
							if(substitution.equals(local.Get("me")))
								substitution = "me";
							else if(substitution.equals(local.Get("you")))
								substitution = "you";
							}
						Log.Detail("                Expands to " + substitution);
						}
					chunk = substitution;
					}

				// Horrible little kludge follows.  If we have "a AEIOU" change "a" to "an"
				if(substituted.endsWith(" a "))
					{
					// Throws if the expansion is empty.
					if(chunk.substring(0, 1).matches("[aeiuoAEIOU]"))
						{
						// Drops "a " and appends "an ", e.g. "have a " plus "apple" gives "have an
						// apple".
						substituted = substituted.substring(0, substituted.length() - 2) + "an ";
						Log.Detail("        Setting A/AN agreement: sub-phrase becomes " + substituted
						           + chunk);
						}
					}
				// Horrible little kludge part 2.  If we have "an consonant change "an" to "a"
				else if(substituted.endsWith(" an "))
					{
					if(! (chunk.substring(0, 1).matches("[aeiuoAEIOU]")))
						{
						substituted = substituted.substring(0, substituted.length() - 3) + "a ";
						Log.Detail("        Setting A/AN agreement: sub-phrase becomes " + substituted
						           + chunk);
						}
					}
				}
			substituted += chunk;
			}
		if(canonical)
			substituted = substituted.toLowerCase();
		return substituted;
		}

	//
	//
	// Is this subphrase a match for a specified input phrase?
	// The phrase is assembled in canonical form and compared with the input,
	// either exactly or with a begins-with, ends-with or contains test
	public boolean Matches(	String input,
	        Context global, Context local, Database db) throws LactException
		{
		boolean match = false;

		// Assemble the canonical form of the phrase
		String substitutedtext = this.Assemble(true, global, local, db);
		Log.Detail("        Matching \"" + input + "\" against \"" + substitutedtext + "\"");
		// Now check for perfect matching
		if(substitutedtext.startsWith("<"))
			{
			// substring(2) skips the marker and the character after it, assumed to be a space.
			if(input.startsWith(substitutedtext.substring(2).trim()))
				match = true;
			}
		else if(substitutedtext.startsWith(">"))
			{
			if(input.endsWith(substitutedtext.substring(2).trim()))
				match = true;
			}
		else if(substitutedtext.startsWith("="))
			{
			if(input.indexOf(substitutedtext.substring(2).trim()) >= 0)
				match = true;
			}
		else if(input.equals(substitutedtext))
			{
			Log.Detail("        Match found");
			match = true;
			}
		return match;
		}
	}
