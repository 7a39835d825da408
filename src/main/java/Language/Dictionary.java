package Language;

import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * Ordered list of synonym groups; element 0 of each Word is treated as its root word.
 */
public class Dictionary
	{
	public ArrayList	list	= new ArrayList();

	// Load a <word> declaration from the XML
	public void Add(Node n) throws LactException
		{
		list.add(new Word(n));
		}

	// Take in a phrase, and standardise it by
	// * Removing punctuation
	// * Split into lower case words, removing excess spaces
	// * Replacing each synonym with the root word of its synonym list
	public String Standardise(String rawtext, Context global, Context local) throws LactException
		{
		if(rawtext.equals(""))
			return rawtext;

		// Split off a terminating ? or !
		String original = rawtext;
		String suffix = "";
		if(rawtext.endsWith("?") || rawtext.endsWith("!"))
			suffix = rawtext.substring(rawtext.length() - 1);

		// And convert to lower case
		rawtext = rawtext.toLowerCase();

		// This could be neater, but it works
		String words[] = rawtext.split("[^a-z^0-9^']+");

		// Skip trivialities
		if(words.length == 0)
			return rawtext;

		// Rejoins the pieces with single spaces, e.g. "Hello,  there!" becomes "hello there".
		rawtext = words[0];
		for(int i = 1; i < words.length; i++)
			rawtext += " " + words[i];

		// Do synonym substitution
		for(int w = 0; w < list.size(); w++)
			{
			Word word = (Word) list.get(w);
			for(int n = 0; n < word.word.length; n++)
				{
				// Only the first occurrence of each synonym is examined, and only the first
				// synonym of a group that matches is replaced.
				int begins = rawtext.indexOf(word.word[n]);
				int ends = (begins + word.word[n].length()) - 1;
				// Requires space or string edges on both sides so a synonym is not replaced inside
				// a longer word.
				if(begins >= 0 && (begins == 0 || rawtext.charAt(begins - 1) == ' ')
				        && (ends == rawtext.length() - 1 || rawtext.charAt(ends + 1) == ' '))
					{
					if(global != null)
						// Look for a context update in the standardisation
						// if this is an online conversation.  Offline conversations have no global context
						word.UpdateContext(word.word[n], global, local);
					rawtext = rawtext.substring(0, begins) + word.word[0]
					+ rawtext.substring(begins + word.word[n].length());
					break;
					}
				}
			}
		// A trailing space is kept because sub clauses are later concatenated directly without
		// separators.
		if(original.endsWith(" "))
			rawtext += " ";
		Log.Detail("        Subclause \"" + original + "\" standardised to \"" + rawtext + "\"");
		return rawtext;
		}

	// Pick one word from a list of synonyms
	public String ChooseSynonymFor(String rootword) throws LactException
		{
		Word entry = null;
		for(int i = 0; i < list.size(); i++)
			{
			Word w = (Word) list.get(i);
			if(w.word[0].equals(rootword))
				{
				entry = w;
				break;
				}
			}
		if(entry == null)
			throw new LactException("Asked to expand token [+" + rootword
			        + "] but the word is not a root word");

		// Math.random() is below 1.0, so the index stays within 0 to length-1; the root word
		// itself can be chosen.
		return entry.word[(int) (Math.random() * entry.word.length)];
		}
	}
