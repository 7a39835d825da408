package Language;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXParseException;

/**
 * Holds every LACT, the synonym dictionary and the declared context variables loaded from one XML
 * file.
 */
public class Database
	{
	// The database is implemented as a hash table keyed on LACT names
	// Each element of the database is a LanguageAct structure
	private HashMap			acts		= new HashMap();
	// The dictionary caries out word standardisation
	public Dictionary		dictionary	= new Dictionary();

	/**
	 * The three context lists are parallel: index i in each describes the same <var>, so they must
	 * always be appended together.
	 */
	private ArrayList<String>	contextName	= new ArrayList<String>();
	private ArrayList<String>	contextType	= new ArrayList<String>();
	private ArrayList<String>	contextDefault	= new ArrayList<String>();

	@SuppressWarnings("unchecked")
	public Database(File filespec) throws SactException, LactException
		{
		Log.Info("        Loading lact database: " + filespec);

		DOM dom = null;
		try
			{
			// Read the XML file into our DOM class
			dom = new DOM(filespec);
			}
		catch(SAXParseException spe)
			{
			throw new LactException("XML error in " + filespec + " at line " + spe.getLineNumber() + " : "
			        + spe.getMessage());
			}
		catch(Exception e)
			{
			throw new SactException("Problem loading LACT XML" + filespec + ": " + e.getMessage());
			}
		// The loop only walks siblings of the node returned here, so elements nested deeper than
		// this level are not loaded.
		Node n = dom.EnterRootNode(null);

		do
			{
			if(n.getNodeType() == Node.ELEMENT_NODE)
				{
				String nodename = n.getNodeName().toLowerCase();
				if(nodename.equals("lact"))
					// Load a LACT
					{
					// A later <lact> with the same name replaces the earlier one in the table.
					LanguageAct newact = new LanguageAct(n, this);
					acts.put(newact.name, newact);
					}
				else if(nodename.equals("word"))
					// Load a word from the dictionary
					{
					dictionary.Add(n);
					}
				else if(nodename.equals("var"))
					// Load a global/local context variable
					{
					LoadContextVar(n);
					}
				else if(nodename.equals("weights"))
					// Load default phrase weightings for this LACT set
					{
					// Weights are static on Phrase, so the last <weights> block loaded by any
					// database wins for all phrases.
					Phrase.GetPhraseWeights(n);
					}
				}
			n = n.getNextSibling();
			} while(n != null);
		}

	// Loads a <var> declaration describing a context variable such as playerage
	// Such declarations tell the rest of this Database class which variables are allowed
	// and whether they are set locally on a per-conversation basis, or if they are
	// global.  They also specify default values for the variables
	private void LoadContextVar(Node n) throws LactException
		{
		String name = null;
		String type = null;
		String defaultvalue = null;
		Node attrNode = null;

		NamedNodeMap attrs = n.getAttributes();
		if(attrs != null)
			{
			attrNode = attrs.getNamedItem("name");
			if(attrNode != null)
				name = attrNode.getNodeValue().toLowerCase();

			attrNode = attrs.getNamedItem("type");
			if(attrNode != null)
				type = attrNode.getNodeValue().toLowerCase();
			}
		if(name == null || type == null)
			throw new LactException("Illegal/missing attribute in <var> declaration");

		// Without text the variable has no default value (null).
		n = n.getFirstChild();
		while(n != null)
			{
			if(n.getNodeType() == Node.TEXT_NODE)
				defaultvalue = n.getNodeValue().trim();
			n = n.getNextSibling();
			}

		// The entry is recorded before the type is validated, so a bad type still leaves it in the
		// lists when the exception is thrown.
		contextName.add(name);
		contextType.add(type);
		contextDefault.add(defaultvalue);

		if(!type.equals("global") && !type.equals("local"))
			throw new LactException("<var name=" + name + "type must be \"local\" or \"global\"");
		}

	// Create a local context object, as declared in the LACT XML
	public Context CreateLocalContext() throws LactException
		{
		Context context = new Context();
		for(int i = 0; i < contextName.size(); i++)
			if(contextType.get(i).equals("local"))
				context.Add(contextName.get(i), contextDefault.get(i));
		return context;
		}

	// Add the global context variables declared in the LACT XML to a context object
	public void AddToGlobalContext(Context context)
		{
		for(int i = 0; i < contextName.size(); i++)
			if(contextType.get(i).equals("global"))
				context.Add(contextName.get(i), contextDefault.get(i));
		}

	// Fetch a useful non-phrase Lact by its name
	public LanguageAct GetLact(String forName)
		{
		return (LanguageAct) acts.get(forName);
		}

	// Search the language database and return the matching Lact
	// Match simply returns the first match
	public String Match(String stdtext, Context global, Context local) throws LactException
		{
		// Returned when no LACT matches, including when the database is empty.
		String bestLact = "unknown";

		// HashMap iteration order is unspecified, so when several LACTs match, which one is
		// returned is not fixed.
		Set<String> lactNames = acts.keySet();
		Iterator<String> i = lactNames.iterator();
		while(i.hasNext())
			{
			String thisLactName = i.next();
			LanguageAct thisLact = (LanguageAct) acts.get(thisLactName);
			if(thisLact.Matches(stdtext, global, local, this))
				{
				bestLact = thisLactName;
				break;
				}
			}
		return bestLact;
		}

	// List all the lacts currently loaded
	public String[] ListLacts()
		{
		int n = 0;
		// Sized from the table, so the array is filled exactly with no null slots.
		String[] lactNames = new String[acts.size()];
		Set<String> names = acts.keySet();
		Iterator<String> i = names.iterator();
		while(i.hasNext())
			{
			String thisLactName = i.next();
			lactNames[n++] = thisLactName;
			}
		return lactNames;
		}

	// Standardise a phrase for LACT matching
	public String Standardise(String rawtext, Context global, Context local) throws LactException
		{
		return dictionary.Standardise(rawtext, global, local);
		}
	}
