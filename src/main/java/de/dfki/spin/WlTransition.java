/*
 * Represents one word edge of a word lattice: a word leaf between two state indices, with a score,
 * an optional frame range and meta and relevance flags. createFromDom builds an edge from a
 * wordEdge XML element. It turns the 1-based begin and end values into 0-based indices.
 * printForVisualization writes the same element shape back out, adding 1 to the indices again. An
 * m_frameFrom or m_frameTo of -1 means the frame is unknown. Scoring, printing and output code
 * check for that value. compareTo ranks edges by descending m_score for sorting in WlState.
 * hasRelevantWord records its result in m_relevant for the state-level pruning.
 */
package de.dfki.spin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//----------------- class WlTransition --------------------------------------
/**
 * class WlTransition
 *
 * Word lattice transitions carry {@link TreeObject}s
 * (e.g. {@link PreLexLeaf}s or
 *  {@link LexLeaf}s).
 *  They also carry score/confidences, m_frameFrom and m_frameTo.
 */
public class WlTransition extends LatticeTransition
                                implements Cloneable, Comparable<WlTransition>
{
  TreeObject m_content;    // something like a PreLexLeaf or a LexLeaf (see TreeObject)
  double m_score;
  /**
   * Frame values are read with Helpers.getDuration. getFrameFromDate and getFrameToDate treat them
   * as milliseconds after the lattice recording time.
   */
  long m_frameFrom;
  long m_frameTo;
  boolean m_meta=false;
  /**
   * Set only by hasRelevantWord; stays false until that has run.
   */
  boolean m_relevant=false;

  /* Use only if you know why. It's for implementing different
     WlTransition types derived from this one. */
  Object m_additionalInfo=null;

  WlTransition(WordLattice lattice, int start, int end, TreeObject to,
         long frameFrom, long frameTo, double score, boolean meta,
         Object additionalInfo)
  {
    m_lattice = lattice;
    m_start = start;
    m_end = end;
    m_content = to;
    m_frameFrom = frameFrom;
    m_frameTo = frameTo;
    m_score = score;
    m_meta = meta;
    m_additionalInfo = additionalInfo;
  }
  WlTransition(WordLattice lattice, int start, int end, TreeObject to,
               long frameFrom, long frameTo, double score)
  {
    this(lattice, start, end, to, frameFrom, frameTo, score, false, null);
  }
  WlTransition(WordLattice lattice, int start, int end, TreeObject to,
                                                                double score)
  {
    this(lattice, start, end, to, -1, -1, score);
  }

  /**
   * Copies every field; content and additionalInfo are shared references, not copies.
   */
  WlTransition(WlTransition wt)
  {
    this((WordLattice)wt.m_lattice, wt.m_start, wt.m_end, wt.m_content,
                wt.m_frameFrom, wt.m_frameTo, wt.m_score, wt.m_meta,
                wt.m_additionalInfo);
  }


  WlTransition(TreeObject to)
  { m_content = to; }
 
  /**
   * get content of this transition. Usually a LexLeaf or a PreLexLeaf
   */
  public TreeObject getContent()
  { return m_content; }

  public double getAcousticScore()
  { return m_score; }

  boolean isMetaTransition()
  { return m_meta; }

  public Date getFrameFromDate()
  { 
    // An unknown frame of -1 yields one millisecond before the recording time.
    return new Date(((WordLattice)m_lattice).m_latticeRecorded.getTime()+m_frameFrom);
  }

  public Date getFrameToDate()
  { 
    return new Date(((WordLattice)m_lattice).m_latticeRecorded.getTime()+m_frameTo);
  }

  public Object getAdditionalInfo()
  { return m_additionalInfo; }

  /**
   * @param idToTransition A map from the (string) IDs of word
   *    edges to the created transitions; may be null.
   */
  static WlTransition createFromDom(Node node, SpinTypeSystem sts, HashMap idToTransition)
  {
    WlTransition newTrans = new WlTransition();
    newTrans.m_frameFrom = newTrans.m_frameTo = -1;
    NodeList nodeList = node.getChildNodes();
    double savconf = 0.0;
    boolean conf = false;
    for (int i=0; i<nodeList.getLength(); i++)
    {
      String wlName = nodeList.item(i).getNodeName();
      if (wlName.equals("begin"))
      {
        int value = Integer.parseInt(nodeList.item(i).getFirstChild().getNodeValue().trim());
        // Lattice states are 0-based inside the program, so begin 1 in the XML becomes state 0.
        newTrans.m_start = value - 1;
      }
      else if (wlName.equals("end"))
      {
        int value = Integer.parseInt(nodeList.item(i).getFirstChild().getNodeValue().trim());
        newTrans.m_end = value - 1;
      }
      else if (wlName.equals("word"))
      {
        if (nodeList.item(i).getAttributes() != null)
        {
          String meta = Helpers.getAttrValue(nodeList.item(i), "meta");
          if (meta != null && meta.equals("true"))
            newTrans.m_meta = true;
          
          if (idToTransition != null)
          {
            String id = Helpers.getAttrValue(nodeList.item(i), "id");
            // Lets other parts of the document refer to this edge by its string id.
            if (id != null)
              idToTransition.put(id, newTrans);
          }
        }

        NodeList wordList = nodeList.item(i).getChildNodes();
        for (int j=0; j<wordList.getLength(); j++)
        {
          if (wordList.item(j).getNodeName().equals("text"))
          {
            String word="";
            // Only plain text content is accepted; any other child node type throws.
            if (wordList.item(j).getFirstChild().getNodeType() != Node.TEXT_NODE)
            {
              throw new SpinException("functionality removed");
            }
            else 
            {
              word = wordList.item(j).getFirstChild().getNodeValue().trim();
              newTrans.m_content = new PreLexLeaf(word);
            }
          }

          else if (wordList.item(j).getNodeName().equals("classes"))
          {
            NodeList classList = wordList.item(j).getChildNodes();
            for (int k=0; k<classList.getLength(); k++)
            {
              // A class is applied only if a text element has already created a PreLexLeaf, so
              // text has to come before classes.
              if (classList.item(k).getNodeName().equals("class")
                  && newTrans.m_content instanceof PreLexLeaf)
              {
                String semCat = classList.item(k).getFirstChild().getNodeValue().trim();
                // Only values wrapped in angle brackets count. The first one found, without its
                // brackets, becomes the semantic category, and the rest are ignored.
                if (semCat.startsWith("<") && semCat.endsWith(">"))
                {
                  semCat = semCat.substring(1, semCat.length()-1);
                  ((PreLexLeaf)newTrans.m_content).setSemCat(semCat);
                  break;
                }
              }
            }
          }
        } // for
      }
      else if (wlName.equals("score"))
      {
        double score = Double.parseDouble(nodeList.item(i).getFirstChild().getNodeValue().trim());
        // Stored negated as a fallback; a score of 12.5 becomes -12.5.
        savconf = -1 * score;
      }
      else if (wlName.equals("confidence"))
      {
        String conff = nodeList.item(i).getFirstChild().getNodeValue().trim();
        try
        {
          newTrans.m_score = Double.parseDouble(conff);
        }
        catch (NumberFormatException nfe)
        {
          Debug.println("confidence: NumberFormatException: "+conff);
          // A malformed confidence falls back to 1.0 but still counts as present.
          newTrans.m_score = 1.0;
        }
        conf = true;
      }
      else if (wlName.equals("frameFrom"))
      {
        String ffString=nodeList.item(i).getFirstChild().getNodeValue();
        newTrans.m_frameFrom = Helpers.getDuration(ffString, "frameFrom in wordLattice in a strange format");
      }
      else if (wlName.equals("frameTo"))
      {
        String ftString=nodeList.item(i).getFirstChild().getNodeValue();
        newTrans.m_frameTo = Helpers.getDuration(ftString, "frameTo in wordLattice in a strange format");
      }
    }
    // Scaling runs after the loop, so the frames are known whatever the element order. A
    // confidence of 0.8 over frames 100 to 350 gives 200; without both frames it stays 0.8.
    if (conf && newTrans.m_frameFrom != -1 && newTrans.m_frameTo != -1)
      newTrans.m_score *= (newTrans.m_frameTo - newTrans.m_frameFrom);

    // Without a confidence, or when Debug.c_useScore is set, the negated score replaces any
    // confidence or scaling. If no score element was present either, the result is 0.0.
    if (! conf || Debug.c_useScore)
      newTrans.m_score = savconf;
    
    return newTrans;
  }

  WlTransition()
  {}

  /**
   * Higher m_score sorts first, matching the order WlState.sortOutTransitions relies on.
   */
  public int compareTo(WlTransition wt)
  {
    if (m_score < wt.m_score)
      return 1;
    else if (m_score == wt.m_score)
      return 0;
    else
      return -1;
  }

  void insert(WlTransition wt)
  {
    // The inserted transition takes this one's score and frame range before the base class links
    // it.
    wt.m_score = m_score;
    wt.m_frameFrom = m_frameFrom;
    wt.m_frameTo = m_frameTo;
    super.insert(wt, wt);
  }

  /**
   * get the {@link LexLeaf} from content of this transition. If necessary
   * (i.e. if there are more than one {@link LexLeaf}s available (e.g. when
   * we have a {@link PreLexLeaf}), returns one of them.
   * Might be null.
   */
  public LexLeaf getLexLeaf()
  {
    LexLeaf lexLeaf=null;
    if (m_content instanceof PreLexLeaf)
    {
      // For a PreLexLeaf, the leaf is taken from the next transition in the outgoing chain, not
      // from this transition. That next transition's content must be a LexLeaf.
      lexLeaf = (LexLeaf) ((WlTransition) m_nextOut).m_content;
    }
    else if (m_content instanceof LexLeaf)
      lexLeaf = (LexLeaf) m_content;
    return lexLeaf;
  }

  /**
   * get the {@link Lex} from content of this transition. If necessary
   * (i.e. if there are more than one {@link LexLeaf}s available (e.g. when
   * we have a {@link PreLexLeaf}), returns the {@link Lex} from one 
   * of them.
   */
  Lex getLex()
  { return getLexLeaf().getLex(); }

  // -------- substituteWithSupportedWords --------------------------------
  void substituteWithSupportedWords(ArrayList supportedWords, 
                 IntegerResult oldPlace, IntegerResult newPlace, Random rand)
  {
    // With a draw below 70 the word is replaced, about 70 percent of the time. A draw of 42
    // substitutes; 85 leaves the word as it is.
    int chance = rand.nextInt(100);

    if (chance < 70)
    {
      PreLexLeaf prelexleaf = (PreLexLeaf)this.m_content;
      ArrayList place;
      // The group index in oldPlace is chosen anew on the first call (-1) or on a further 50
      // percent draw. Otherwise the previous group is reused.
      if ((oldPlace.getValue() == -1) || (rand.nextInt(100) < 50))
        oldPlace.setValue(rand.nextInt(supportedWords.size()));
      place = (ArrayList) supportedWords.get(oldPlace.getValue());

      int wordIndex = rand.nextInt(place.size());
      LexLeaf supportedWord = (LexLeaf) place.get(wordIndex);
      // Only the orthography changes; the semantic category of the PreLexLeaf stays as it was.
      prelexleaf.m_orth = supportedWord.getLex().getOrth();
    }
  }

  // -------- hasRelevantWord ---------------------------------------------
  boolean hasRelevantWord(LexDB db)
  {
    PreLexLeaf pll = (PreLexLeaf) m_content;
    // Looks up the entry by orthography and semantic category, then walks its getNext chain. The
    // word is relevant if any entry in the chain is relevant.
    Lex lex = db.getLex(pll.m_orth, pll.m_semCat);
    boolean res = false;
    while (lex != null)
    {
      if (lex.isRelevant())
      {
        res = true;
        break;
      }
      lex = lex.getNext();
    }
    m_relevant = res;
    return res;
  }

  // -------- adjustScore -------------------------------------------------
  void adjustScore(double duration)
  { m_score *= duration; }

  // -------- setSynInfoForVariables --------------------------------------
  void setSynInfoForVariables(TopNode topMLRoot)
  {
    m_content.setSynInfoForVariables(topMLRoot);
  }

  // -------- validForSynIndex --------------------------------------------
  boolean validForSynIndex(int synIndex, boolean allowSyntacticUnderspec)
  {
    // Returns false only when underspecification is not allowed and the content is a LexLeaf whose
    // Lex reports an additional part of speech.
    if (allowSyntacticUnderspec)
      return true;

    if (!(m_content instanceof LexLeaf) || !((LexLeaf) m_content).getLex().hasAdditionalPos())
      return true;

    return false;
  }


  // -------- print -------------------------------------------------------
  void print(StringBuffer repBuf)
  {
    repBuf.append(m_start + " -> " + m_end + "  " + m_content + " ");
    repBuf.append(m_score + " (" + m_frameFrom + "," + m_frameTo + ")");
  }

  // -------- printForVisualization ---------------------------------------
  // print the transition as a wordEdge element, for visualization purposes
  void printForVisualization(StringBuffer repBuf)
  {
    // Only PreLexLeaf content is written; for other content nothing is appended.
    if (m_content instanceof PreLexLeaf)
    {
      PreLexLeaf wl = (PreLexLeaf) m_content;
      repBuf.append("<wordEdge>\n");
      // Adds 1 back to the 0-based state indices, matching what createFromDom subtracts.
      repBuf.append("<begin>"+(m_start+1)+  "</begin>\n");
      repBuf.append("<end>"+(m_end+1)+ "</end>\n");
      if (m_meta)
        repBuf.append("<word meta=\"true\">\n");
      else
        repBuf.append("<word>\n");
      repBuf.append("<text>"+wl.m_orth+  "</text>\n");
      // Classes are always written empty, so the semantic category does not appear in this output.
      repBuf.append("<classes/>");
      repBuf.append("</word>\n");
      repBuf.append("<score>"+m_score+  "</score>\n");
      // An unknown frame (-1) is written as PT0.01S instead of the raw value.
      if (m_frameFrom != -1)
        repBuf.append("<frameFrom>"+m_frameFrom + "</frameFrom>\n");
      else
        repBuf.append("<frameFrom>PT0.01S"+ "</frameFrom>\n");
      if (m_frameTo != -1)
        repBuf.append("<frameTo>"+m_frameTo + "</frameTo>\n");
      else
        repBuf.append("<frameTo>PT0.01S"+ "</frameTo>\n");
      repBuf.append("</wordEdge>\n");
    }
  }

  //- -------- toString ---------------------------------------------------
  public String toString()
  {
    return super.toString();
  }
}// class WlTransition
