/*
 * Holds one named language act and the phrases parsed from its XML element. Matching succeeds as
 * soon as any phrase matches the input; speaking scores every phrase, picks the highest,
 * attenuates it so it scores lower next time, and assembles its display text.
 */
package Language;

import java.util.ArrayList;

import org.w3c.dom.Node;

class LanguageAct
	{
	public String		name;
	private ArrayList	phrase	= new ArrayList();

	public LanguageAct()
		{
		}

	public LanguageAct(Node n, Database db) throws LactException
		{
		try
			{
			// A missing name attribute makes getNamedItem return null, so the chained call throws
			// and is reported as a LactException.
			name = n.getAttributes().getNamedItem("name").getNodeValue();
			}
		catch(Exception e)
			{
			throw new LactException("A <lact> node is missing its 'name' attribute");
			}

		// Parse the XML node below this one to find phrases
		n = n.getFirstChild();
		while(n != null)
			{
			if(n.getNodeType() == Node.ELEMENT_NODE)
				{
				String nodename = n.getNodeName().toLowerCase();
				if(nodename.equals("phrase"))
					// Load (another) phrase
					{
					phrase.add(new Phrase(n, db));
					}
				}
			n = n.getNextSibling();
			}
		}

	// Choose the best-scoring phrase for this LACT
	public String BestPhrase(Context global, Context local, Database db) throws LactException
		{
		// Starting at negative infinity lets any finite score win, even a negative one; the strict
		// comparison keeps the earlier phrase on a tie.
		double best = Double.NEGATIVE_INFINITY;
		Phrase beststore = null;
		for(int i = 0; i < phrase.size(); i++)
			{
			Phrase thisphrase = (Phrase) phrase.get(i);
			double score = thisphrase.Score(global, local);
			if(score > best)
				{
				best = score;
				beststore = thisphrase;
				}
			}
		// A phrase scoring NaN or negative infinity is never chosen.
		if(beststore == null)
			throw new LactException("LACT " + name + " has no phrase to say");
		beststore.Attenuate();
		Log.Info("      Chose to say \"" + beststore.text + "\"");
		return beststore.Assemble(false, global, local, db);
		}

	public boolean Matches(String query, Context global, Context local, Database db) throws LactException
		{
		for(int p = 0; p < phrase.size(); p++)
			{
			Phrase thisphrase = (Phrase) phrase.get(p);
			if(thisphrase.Matches(query, global, local, db))
				return true;
			}
		return false;
		}
	}
