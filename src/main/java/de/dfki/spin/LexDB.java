/*
 * Holds a lexicon of Lex entries indexed two ways, by orthography and by stem, and turns grammar
 * tree leaves into lexicon-backed leaves and transitions. createFromLdlFile parses comma-separated
 * lexicon lines into Lex objects and feeds each one through add, which keeps both maps in step.
 * getLex is the central lookup: it tries the exact spelling, then the spelling with its first
 * letter's case flipped, and otherwise builds a new entry, guessing CARD or ORD for numerals. The
 * two mode flags, set by their setters before lookups, decide what new entries receive and whether
 * they are stored. The static helpers are standalone file converters that read lexicon or
 * dictionary text and write XML, annotated lexicon lines or a genre lexicon.
 */
package de.dfki.spin;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class LexDB
{        
    /**
     * fuer schnellen zugriff auf lexeme mittels orthographie
     */
    private HashMap<String, Lex> m_orthMap;

    /**
     * fuer schnellen zugriff auf lexeme mit bestimmtem stem
     */
    private HashMap<String, Vector<Lex>> m_stemMap;

    /**
     * getLex passes the negation of this flag as the third argument when it creates a Lex for an
     * unknown word.
     */
    private boolean m_templateMode;

    /**
     * When false, entries that getLex creates for unknown words are returned to the caller but not
     * stored in either map.
     */
    private boolean m_duringInitialization; // woerter waehrend des
                                            // laden des lexikons
    // werden auf wunsch nicht aufgenommen

    static LexDB createFromLdlFile( File[] filenames )
    {
        // Entries from all files are gathered first and handed to the private constructor, so
        // entries whose spellings repeat across files still go through add.
        ArrayList<Lex> lexList = new ArrayList<Lex>();

        for (File filename : filenames)
        {
            XFileReader file = new XFileReader( filename );
            
            if( !file.exists() )
            {
                // A missing file aborts the whole load, even if earlier files were already read.
                throw new SpinException("lexicon file "+filename+" not found");
            }

            while(true)
            {
                String line = file.readLine();
                if( line == null )
                {                    
                    break;
                }
                line = line.trim(); // leading and trailing whitespace eliminieren
	    
                if( line.length() <= 0 )
                {
                    continue; // empty line
                }

                // Each non-empty, trimmed line is one entry whose first column is the spelling;
                // the columns are handed to the Lex constructor in file order.
                String[] elements = Helpers.splitStringEx2( line, "," );

                // strings mit komma <,> in " " streichen
                for (int elementIndex = 0; elementIndex < elements.length; elementIndex++)
                {
                    elements[elementIndex] = elements[elementIndex].trim();
		    // Values shorter than two characters cannot hold both an opening and a closing quote,
		    // so they are kept as they are.
		    if( elements[elementIndex].length() < 2 )
		    {
			continue;
		    }

                    if(    (    elements[elementIndex].startsWith("\"") 
                             && elements[elementIndex].endsWith("\"") )
                           ||(    elements[elementIndex].startsWith("'") 
                                  && elements[elementIndex].endsWith("'") ) )
                    {
                        // Strips one pair of matching enclosing quotes, e.g. "a,b" becomes a,b; a
                        // value that opens with one kind of quote and closes with the other is
                        // left alone.
                        elements[elementIndex] = elements[elementIndex].substring( 1, elements[elementIndex].length()-1 );
                    }
                }

                // Lines whose first column ends up empty yield no entry.
                if( elements[0] != null && elements[0].length() > 0 )
                {
		    lexList.add( new Lex(elements, false, false) );
		}
            }
        }

        return new LexDB(lexList);
    }

    LexDB() 
    { 
        this(new ArrayList<Lex>()); 
    }

    private LexDB( ArrayList<Lex> lexList )
    {
        // Both maps are sized to the number of entries, enough for the common case of one entry
        // per spelling and stem.
        m_orthMap = new HashMap<String, Lex>(lexList.size());
        m_stemMap = new HashMap<String, Vector<Lex>>(lexList.size());
        for( Lex lex : lexList )
        {
            add(lex);
        }
    }

    public void add( Lex lex )
    {
        // Clears any link the entry may carry before it is registered.
        lex.setNext( null );

        // zwei lexika mit gleicher orthographie -> lexalternative
        if( m_orthMap.containsKey( lex.getOrth() ) ) 
        {
            // The stored head entry is kept as the map value; the new entry is only handed to the
            // head's setNext.
            m_orthMap.get(lex.getOrth()).setNext(lex);
        }
        else // neu einfuegen
        {
            m_orthMap.put( lex.getOrth(), lex );
        }
    
        // Every entry goes into the stem map, including ones whose spelling was already in the
        // orthography map.
        addInStemMap( lex );

    }

    /**
     * Number of contained entries
     * Only for debugging
     */
    int getSize() { 
        // Counts distinct spellings, not entries, because alternatives with the same spelling
        // share one map key.
        return m_orthMap.size(); 
    }

    // sagen, dass lexdb gerade aufgebaut wird
    void setDuringInitialization( boolean duringInitialization )
    {
        // Affects only later getLex calls on words that are not found.
        m_duringInitialization = duringInitialization;
    }

    // Sucht entsprechenden Eintrag in der LexDB
    // falls benoetigt, wird ein neuer Eintrag mit uebergebenen Eigenschaften erzeugt
    public Lex getLex(String orth, String semCat)
    {
        // Search by orthography
        String normedOrth = orth;
        // Only one case variant is tried after a miss: "Haus" falls back to "haus", "haus" falls
        // back to "Haus"; the whole rest of the word is never changed.
        Lex result = m_orthMap.get(normedOrth);
    
        if (   result == null 
            && normedOrth.length()>0
            && Character.isUpperCase(normedOrth.charAt(0)) )
        {
            // Only the first character is lowered, so "HAUS" becomes "hAUS", not "haus".
            String tmp = Character.toLowerCase(normedOrth.charAt(0)) + normedOrth.substring(1);
            result = m_orthMap.get(tmp);
        }
        else if (   result == null 
                 && normedOrth.length()>0 // toUpperCase(SS) == SS !
                 && Character.isLowerCase(normedOrth.charAt(0)) )
        {
            String tmp = Character.toUpperCase(normedOrth.charAt(0)) + normedOrth.substring(1);
            result = m_orthMap.get(tmp);
        }

        // From here on the word is unknown and a fresh entry is built; when semCat is given it is
        // used as is, otherwise numerals are detected.
        if( result == null )
        {
	    // during initialization: we don't know the word properties yet
            if( m_duringInitialization )
	    {
                result = new Lex( normedOrth, semCat, !m_templateMode, false );
            }
            else
	    {
                result = new Lex( orth, semCat, !m_templateMode, false );
            }


            String semValue = null;

            // Number detection runs only when the caller gave no semantic category.
            if( semCat == null )
            {
                try
                {
                    // A plain integer such as "42" becomes CARD with value "42"; any other text
                    // throws and leaves semCat null.
                    int i = Integer.parseInt( orth );

                    semValue = String.valueOf(i);
                    semCat = "CARD";
                }
                catch( NumberFormatException e ) {}

                // Ordinals are read from a trailing dot or a two-letter suffix: "5." gives ORD 5
                // and "3rd" gives ORD 3; text before the suffix that is not an integer leaves the
                // earlier result unchanged.
                if(    orth.endsWith( "th" )
                    || orth.endsWith( "st" )
                    || orth.endsWith( "nd" )
                    || orth.endsWith( "rd" )
                    || orth.endsWith( "." ) )
                {
                    try
                    {
                        int i = 1;
                        if( orth.endsWith( "." ) )
                        {
                            i = 1;
                            int ord = Integer.parseInt( orth.substring( 0, orth.length()-1 ) );
                            semCat = "ORD";
                            semValue = String.valueOf(ord);
                        }
                        else
                        {
                            i = 2;
                            int ord = Integer.parseInt( orth.substring( 0, orth.length()-i ) );
                            semCat = "ORD";
                            semValue = String.valueOf(ord);
                        }

                    }
                    catch( NumberFormatException e ) {}
                }
            }

            // to be set as manually set
            if( semCat != null )
            {
                result.setSemCat( semCat );
                result.setUnknownWord( false );

                // Any category other than CARD or ORD gives the part of speech NE.
                String pos = "NE";

                if(    semCat.equals( "CARD" ) 
                    || semCat.equals( "ORD" ) )
                {
                    pos = semCat;

                    if( semCat.equals( "CARD" ) )
                    {
                        try
                        {
                            // Recomputes the value from the whole spelling; for CARD detected
                            // above this repeats the earlier parse.
                            int i = Integer.parseInt( orth );
                            semValue = String.valueOf(i);
                        }
                        catch( NumberFormatException nfe )
                        {
                            Debug.println( "number format exception (1) "+orth );
                        }
                    }
                    else if( semCat.equals( "ORD" ) )
                    {
                        try
                        {
                            int i = 1;
                            String tmp = orth;

                            // Only a trailing dot is removed here, so "3rd" fails to parse, prints
                            // the debug message and keeps the value "3" found earlier.
                            if( tmp.endsWith(".") )
                            {
                                tmp = tmp.substring( 0, tmp.length()-1 );
                            }

                            i = Integer.parseInt( tmp );
                            semValue = String.valueOf(i);
                        }
                        catch( NumberFormatException nfe )
                        {
                            Debug.println( "number format exception (2) "+orth );
                        }
                    }
                }

                result.setPos( pos );

                // A category without a derived number, e.g. a caller-supplied category, leaves the
                // entry's semantic value untouched.
                if( semValue != null )
                {
                    result.setSemValue( semValue );
                }
            }

            if( m_duringInitialization ) // resultierende woerter werden nur waeheren ladens aufgenommen
            {
                // Stored by put, so a new word becomes the head for its spelling; later lookups of
                // that spelling find it directly.
                m_orthMap.put( result.getOrth(), result );
    
                addInStemMap( result );
            }
        }
    
        return result;
    }


    void setTemplateMode( boolean value )
    {
        m_templateMode = value;
    }

    /**
     * Appends to the existing list for the stem or creates a one-element list, so a stem key never
     * maps to an empty list.
     */
    private void addInStemMap( Lex lex )
    {
        // add entry in stemMap
        if( m_stemMap.containsKey( lex.getStem() ) )
        {
            Vector<Lex> vec = m_stemMap.get( lex.getStem() );
            vec.add( lex );
        }
        else
        {
            Vector<Lex> vec = new Vector<Lex>(1); // new list with size 1
            vec.add( lex );
            m_stemMap.put( lex.getStem(), vec );
        }
    }


    void markRelevant( Lex lex )
    {
        // Marks every entry sharing the given entry's stem, including the given one if it was
        // added; an unknown stem changes nothing.
        Vector<Lex> vec = m_stemMap.get( lex.getStem() );

        if( vec != null ) 
        {
            for( int i=0; i<vec.size(); i++ )
            {
                Lex lex2 = vec.get(i); 
                lex2.setRelevant(true);
            }
        }
    }

    Collection<Lex> getEntries() 
    { 
        // Returns the map's live view of head entries; alternatives chained behind a head are
        // reached only through getNext.
        return m_orthMap.values(); 
    }

    /**
     * Joins the words from index onward with single spaces and keeps the longest joined phrase of
     * two or more words found in the map; e.g. for "New", "York", "City" it tries "New York" and
     * then "New York City". The single word at index is never looked up on its own.
     */
    Lex[] getMultiWordEntries( String[] orths, int index )
    {
        String orth = orths[index];
        Lex lex = null;
        // The scan ends at the array end or at the first null word, so a null marks the end of
        // usable input.
        for( int i = index+1; orth != null && i < orths.length && orths[i] != null; i++ )
        {
            orth += " " + orths[i];
            if( m_orthMap.containsKey( orth ) )
            {
                lex = m_orthMap.get( orth );
            }
        }

        ArrayList<Lex> result = new ArrayList<Lex>();
        // Collects the found head and every alternative reachable by getNext; with no match the
        // returned array is empty.
        for( ; lex != null; lex = lex.getNext() )
        {
            result.add( lex );
        }
        return result.toArray( new Lex[result.size()] );
    }

    /**
     * Rewrites a grammar tree so that word leaves refer to lexicon entries, recursing through
     * container nodes.
     */
    TreeObject getLexObject( TreeObject o )
    {
        TreeObject result = o;

        if( o instanceof PreLexLeaf )
        {
            PreLexLeaf pll = (PreLexLeaf)o;
            // Goes through getLex, so an unknown word still yields a leaf and, during
            // initialization, a stored entry.
            Lex lex = getLex(pll.getOrth(), pll.getSemCat());

            result = new LexLeaf(lex);
            // Keeps the optional flag of the replaced leaf, since the new LexLeaf is a different
            // object.
            result.m_optional = o.m_optional;
        }
        else if(   o instanceof VarNode
                   || o instanceof OrNode
                   || o instanceof SeqNode
                   || o instanceof NotNode
                   || o instanceof ActionFunctionNode ) // <table> objects not horizontal -> stop converting
        {
            TreeNode tn = (TreeNode)o;

            for( int i=0; i<tn.m_childNodes.length; i++ )
            {
                // Children are replaced in place inside the same node, so the caller's tree is
                // changed and the node itself is returned.
                tn.m_childNodes[i] = getLexObject( tn.m_childNodes[i] );
            }

            return result;
        }
        else
        if(   o instanceof ObjectNode // <fa>
           || o instanceof WordLeaf
           || o instanceof AnyLeaf
           || o instanceof SlotNode 
           || o instanceof LexLeaf )
        {
            // unveraendert zurueckgeben
        }
        else // z.B. transitionen (komponenten nicht horizontal umwandeln)
        {
            // Any node type not listed above stops the conversion with an exception rather than
            // passing through.
            throw new SpinException("under construction:"+o+"(class: "+o.getClass().getName()+")");
        }

        return result;
    }

    // get lexTransitions of one lex-Type
    WlTransition[] getLexTransitions(WlPos wlPos)
    {
        // Builds the transitions that replace one word-level position; content of a type not
        // handled below gives an empty array.
        Vector<WlTransition> wts = new Vector<WlTransition>();
        TreeObject o = wlPos.getContent();
        boolean optional = o.m_optional;
        if( o instanceof PreLexLeaf )
        {
            PreLexLeaf pll = (PreLexLeaf)o;

            Lex lex = getLex(pll.getOrth(), pll.getSemCat());

            // One transition per alternative: a head with two chained entries yields two
            // transitions, each carrying its own LexLeaf and the position's optional flag.
            while( lex != null )
            {
                WlTransition wt = new WlTransition(wlPos.m_transition);
                wt.m_content = new LexLeaf(lex);
                wt.m_content.m_optional = optional;

                // Each new leaf is pointed at the position's transition, the same one the
                // WlTransition is built from.
                wt.m_content.setTransition(wlPos.m_transition);
                wts.add(wt);
	
                lex = lex.getNext();
            }
        }
        else if(   o instanceof OrNode
                   || o instanceof SeqNode
                   || o instanceof VarNode
                   || o instanceof NotNode ) 
        {
            // Container content is converted once and wrapped in a single transition.
            o = getLexObject(o);
            WlTransition wt = new WlTransition(wlPos.m_transition);
            wt.m_content = o;
            wt.m_content.setTransition(wlPos.m_transition);            
            wts.add(wt);
        }

        return wts.toArray(new WlTransition[wts.size()]);
    }    

    static void generateXmlDict( File sourceFile, File destFilename )
    {
        XFileReader fileReader = new XFileReader( sourceFile );
    
        XmlPrinter xp = new XmlPrinter();
        // Starts the XML document with root element lexicon, schema lexDB.xsd and the encoding
        // ISO-8859-1.
        xp.xmlFirstTag( "lexicon", "lexDB.xsd", "ISO-8859-1" );
    
        while(true)
        {
            String line = fileReader.readLine();
            if( line == null )
            {
                break;
            }

            // new line
            String[] elements = Helpers.splitStringEx2( line, "," );
            
            xp.xmlStartTag( "word" );
            {
                xp.xmlStartTag( "orthography" );
                {
                    xp.xmlStartTag( "string" );
                    {
                        xp.println( elements[0] );
                    }
                    xp.xmlEndTag( "string" );

                }
                xp.xmlEndTag( "orthography" );

                // A line with only a spelling gets no synSemInfo element; within it, each empty
                // column is left out, so "Haus,,NN" yields only a partOfSpeech element.
                if( elements.length > 1 )
                {            
                    xp.xmlStartTag( "synSemInfo" );
                    {
                        if( elements[1].length() > 0 ) // stem
                        {
                            xp.xmlStartTag( "wordStem" );
                            {
                                xp.println( elements[1] );
                            }
                            xp.xmlEndTag( "wordStem" );
                        }
                        
                        if( elements.length > 2 )
                        {
                            if( elements[2].length() > 0 ) // POS
                            {
                                xp.xmlStartTag( "partOfSpeech" );
                                {
                                    xp.println( elements[2] );
                                }
                                xp.xmlEndTag( "partOfSpeech" );
                            }
                        }

                        if( elements.length > 3 )
                        {
                            if( elements[3].length() > 0 ) // semCat
                            {
                                Debug.println("semanticClass: "+elements[3]+" orth:"+elements[0]);

                                xp.xmlStartTag( "semanticClass" );
                                {
                                    xp.xmlStartTag( "name" );
                                    {
                                        xp.println( elements[3] );
                                    }
                                    xp.xmlEndTag( "name" );
                                }
                                xp.xmlEndTag( "semanticClass" );
                            }
                        }

                        if( elements.length > 4 )
                        {
                            if( elements[4].length() > 0 ) // semValue
                            {
                                xp.xmlStartTag( "semanticValue" );
                                {
                                    xp.println( elements[4] );
                                }
                                xp.xmlEndTag( "semanticValue" );
                            }
                        }
                    }
                    xp.xmlEndTag( "synSemInfo" );
                }
                xp.xmlEndTag( "word" );
            }
        }

        xp.xmlEndTag( "lexicon" );

        Helpers.writeStringToFile( destFilename, xp.asString() );
    }

    // ergaenzt POS und Morphologie aus dem Dictionary
    static void insertDictPosAndMorph
    (
        File lexDBFile,	        // current lexDB file
        File dictFile,     // dictionary with POS/morph   information
        File newLexDBFile  // new lexical database (output)
    )
    {
        // Collects the rewritten lexicon text, which is written to the output file only after all
        // lines are read.
        StringBuffer sb = new StringBuffer();

        Dict dict = new Dict();
        dict.readLexDB(dictFile,Dict.c_lexDB);

        Debug.println("LexDB ready");
    
        // Maps number words to Integer values; it is used below to fill in missing CARD and ORD
        // values.
        HashMap numbers = Dict.generateFuckingNumbers();

        XFileReader fileReader = new XFileReader( lexDBFile );
    
        while(true)
        {
            String line = fileReader.readLine();
            if( line == null )
            {
                break;
            }
        
            // new line
            String[] tmp = Helpers.splitStringEx2( line, "," );
            // Copies into six slots so that columns missing from a short line read as null;
            // columns are spelling, stem, POS, morphology, semantic category, semantic value.
            String[] elements = new String[6];
            System.arraycopy( tmp, 0, elements, 0, tmp.length );
        
            // columns
            String orth = elements[0];
            String stem = elements[1];
            String pos  = elements[2];
            String morph= elements[3];
            String semCat=elements[4];
            String semValue = elements[5];
        
            String dictPos  = dict.getTransformedImsPos(orth);
            String dictMorph= dict.getMorphology(orth);        // can be null
        
            // transformation check
            String comment = "";
            // Exactly one POS note is chosen, by the first matching case: a differing dictionary
            // tag, a tag only in the file, a word the dictionary lacks, or an empty dictionary
            // tag.
            if( pos != null && dictPos != null && !pos.equals(dictPos) )
            {
                comment = "POS manually changed";
            }
            else if( pos != null && dictPos == null )
            {
                comment = "POS manually set";
            }
            else if( dictPos == null )
            {
                comment = "POS for word not in LexDB";
            }
            else if( dictPos.length() == 0  )
            {
                comment = "POS transformation error";
            }
        
            // File tags NN and NE are kept; every other tag, or a missing one, is replaced by the
            // dictionary tag, which may itself be null.
            if( pos == null || !(pos.equals("NN") || pos.equals("NE")) )
            {
                pos = dictPos; // new POS
            }
        
            // A numeral with a missing category or value gets both from the number map, e.g. a
            // word mapped to 3 with dictionary tag ORD gets ORD and "3"; words not in the map are
            // left as they are.
            if( dictPos != null
                && (dictPos.equals( "CARD" ) || dictPos.equals( "ORD" ) ) 
                && (semCat == null || semValue == null)
                )
            {
                Integer number = (Integer)numbers.get(orth);
                if( number != null )
                {
                    semCat   = dictPos;
                    semValue = number.toString();
                }
            }
        
            // transformation of morphology
            if( morph != null && dictMorph != null && !morph.equals(dictMorph) )
            {
                comment += "  morph manually changed";
            }
            else if( morph != null && dictMorph == null )
            {
                comment += "  morph manually set";
            }
            else if( dictMorph != null && dictMorph.length() == 0  )
            {
                comment += "  morph transformation error";
            }
        
            // A morphology value given in the file always wins over the dictionary's.
            if( morph == null )
            {
                morph = dictMorph;
            }
        
        
            {
                String[] ne = new String[]
                {
                    orth,
                    stem,
                    pos,
                    morph,
                    semCat,
                    semValue,
                };
        
                //  0,      1,    2,       3,    4,       5               
                // orth,   stem,  POS,  morphology,semCat,semValue 
        
                // get number of used value columns
                int len = ne.length;
                // Trailing null columns are dropped, e.g. spelling, stem and POS followed by three
                // nulls are printed as three columns.
                while( len>0 && ne[len-1] == null )
                {
                    len = len-1;
                }
        
                // print line
                for( int i=0; i<len; i++ )
                {
                    if( i>0 )
                    {
                        sb.append(",");
                    }
            
                    sb.append(ne[i]);
                }
            
                if( comment.length() > 0 )
                {
                    // Notes follow the columns after a # marker on the same line.
                    sb.append("    # "+comment);
                }
        
        
                sb.append("\n");
            }
        }

        /////////////////////////////
        Helpers.writeStringToFile( newLexDBFile, sb.toString() );
    }

    void print( StringBuffer sb )
    {
        sb.append("-----\n");
    
        sb.append("LexDB: \n");
    
        // Prints every head entry and then each alternative chained behind it by getNext.
        for (Iterator i = m_orthMap.values().iterator(); i.hasNext();)
        {
            Lex lex = (Lex)i.next();
	
            while( lex != null )
            {
                lex.print(sb);
                sb.append("");
                lex = lex.getNext();
            }
        }

        sb.append("-----\n");
    }

    static void computeCoord()
    {
        // Two reference points; each listed point below is expressed as a fraction of the way from
        // the first to the second on each axis.
        double x1 = 3478430;
        double y1 = 5475480;

        double x2 = 3479750;
        double y2 = 5474723;

        // koordinaten palletten

        double[][] sights = new double[][]
            {
                { 3478528, 5475018 },
                { 3478744, 5474751 },
                { 3479143, 5475029 },
                { 3479418,5474914 },
                { 3478998,5475298},
                { 3478462,5475452}
            };

        //
        //    0     287   568   1023  958    930    im jpg
	
        //    713   481   270   0     426    210

        String[] sightName = new String[] { "Palais Mora\u00ef\u00bf\u00bd", "Peterskirche", "Kornmarkt", "Schlo\u00ef\u00bf\u00bd", "Alte Br\u00ef\u00bf\u00bdcke", "Philosophenweg" };

        for( int i=0; i<sights.length; i++ )
        {
            double x = sights[i][0];
            double y = sights[i][1];

            // A point at the first reference gives 0 and one at the second gives 1; the first
            // listed point gives (3478528-3478430)/(3479750-3478430) = 98/1320, about 0.074.
            Debug.println(i+" "+sightName[i]+" x: "+((x-x1)/(x2-x1)));
            Debug.println(i+" "+sightName[i]+" y: "+((y-y1)/(y2-y1)));
        }
    }

    static void readGenreMapping()
    { 
/*
// genres
<GENRE>bilder
<GENRE>auf_einen_blick
<GENRE>themen-zum_nachlesen
<GENRE>stadtplan
<GENRE>rathaus
<GENRE>links_lesen_ideen
<GENRE>das_buch_zur_karte
<GENRE>materialien
<GENRE>kartenbereiche (zweckform)
<GENRE>karte
*/
        // liest diese genres aus und mapped sie auf datenbank-eintragnamen
        // (mapping aus "genres.txt"), erzeugt lexicon fuer genres: "genres.lex"
        
        /////// lexikon lesen
        BufferedReader reader = Helpers.fileBufferedReader( new File("../../../../data/lexicon/lexicon.lex")  );
      
        // erzeuge vector aller benoetigten woerter
        Vector<String> genres = new Vector<String>();
    
        // First pass: collects the first column of every tab-separated lexicon line whose third
        // column contains the GENRE marker; a read error ends the loop like end of file.
        while(true)
        {
            // read line from database
            String line;

            try
            {
                line = reader.readLine();
            }
            catch( Exception e ) { line=null; e.printStackTrace(); };

            if( line == null )
            {
                break;
            }


            //////////////////// eintrag: wort \t stem \t transitionen
            if( line.length() > 0 )
            {
                // Assumes at least three tab-separated columns on every non-empty line.
                String[] entries = Helpers.splitString( line, "\t" );
            
                if( entries[2].indexOf("<GENRE>") != -1 )
                {
                    genres.add( entries[0] );
                }
            }
        }

        // lese genreMapping
        reader = Helpers.fileBufferedReader( new File("genres.txt")  );
      
    
        // Second pass: maps each genre name in the first comma column of genres.txt to the
        // database entry name in its third column.
        HashMap<String, String> genreMap = new HashMap<String, String>();
    
        while(true)
        {
            // read line from database
            String line;

            try
            {
                line = reader.readLine();
            }
            catch( Exception e ) { line=null; e.printStackTrace(); };

            if( line == null )
            {
                break;
            }

            // eintrag: genre , , datenbank-eintrag
            if( line.length() > 0 )
            {
                String[] entries = Helpers.splitStringEx2( 
								  line, "," );
                // Lines with fewer than three columns are reported and skipped.
                if(entries.length < 3 )
                {
                    Debug.println("invalid entry: "+line);
                }
                else
                {
                    genreMap.put( entries[0], entries[2] );
                }
            }
        }

        
        // erzeuge die lexikoneintraege
        StringBuffer sb = new StringBuffer();
    
        // Writes one line per genre in the six-column form spelling, stem, POS, morphology,
        // category, value, with empty stem and morphology, POS NE and category GENRE.
        for( int i=0; i<genres.size(); i++ )
        {
            String dbMapping = genreMap.get( genres.get(i) );
        
            sb.append( genres.get(i) );
            sb.append(",,NE,,GENRE,");
            if( dbMapping != null )
            {
                sb.append( dbMapping );
            } else {
                // Genres absent from genres.txt still get an entry, with this placeholder value.
                sb.append( "unknownGenre" );
            }
            sb.append("\n");
        }

        // Both inputs and this output use relative paths, so the result depends on the working
        // directory.
        Helpers.writeStringToFile( new File("genres.lex"), sb.toString() );
    
    }    

// semCat: semantics
// morph: numerus, ...
    public String[][] getWords( String semCat, String[] morph, boolean useSemCat )
    {
        Vector<String[]> result = new Vector<String[]>();
        
        // Works on a copy of the head entries only; alternatives chained behind a head are not
        // examined.
        ArrayList<Lex> lexCollection = new ArrayList<Lex>(m_orthMap.values());
        
        for(int i = 0; i < lexCollection.size(); ++i )
        {
            Lex lex = lexCollection.get(i);
            // The filter value is compared with the entry's semantic category or, when useSemCat
            // is false, with its stem.
            String ref = (useSemCat ? lex.getSemCat() : lex.getStem());
            
            if(!ref.equals(semCat))
                continue;
            
            if( morph != null )
            {
                // An entry contributes at most one row: the first morphology string that contains
                // every requested fragment.
                String[] dictMorphs = lex.getMorphology().asStrings();
                for(int j=0; j<dictMorphs.length; ++j)
                {
                    int k = 0;
                    for(String cng : morph)
                    {
                        // Each fragment is used inside a regular expression, so for fragments "Sg"
                        // and "Nom" the string "Nom.Sg" counts two matches and is accepted.
                        if(dictMorphs[j].matches(".*"+cng+".*"))
                            ++k;
                    }
                    if(k==morph.length)
                    {
                        result.add(new String[]{lex.getOrth(), dictMorphs[j]});
                        break;
                    }
                }
            }
            else
            {
                // Without morphology filtering the row holds only the spelling; its second slot
                // stays null.
                String[] ss = new String[2];
                ss[0] = lex.getOrth();
                result.add(ss);
            }
                
            
        }

        if(result.size() > 0)
            return result.toArray(new String[result.size()][]);
        else
        {
            // An empty result is reported on standard error and returned as an empty array, never
            // null.
            System.err.println("no suitable words with semantic cat. "+semCat+" found!");
            return new String[0][0];
        }
    }

    public static void main(String[] args){
        // Runs only the genre lexicon generation, with its fixed input and output files.
        readGenreMapping();
    }
}
