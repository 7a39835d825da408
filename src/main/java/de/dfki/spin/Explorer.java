/*
 * Keeps a history of analysis results, one entry per analyzed utterance, and renders it and the
 * loaded templates as HTML pages. Each page is built from the string array returned by
 * Helpers.readHtmlFile for its page file, with $-placeholders in those parts replaced and the
 * parts appended in order. store, addProcessingTime and addTurnEnd always act on the newest entry,
 * and startPage groups entries into turns using their turn-end flags. resultPage with sortedByWl
 * saves its sorted array, which detailPage later indexes. examplePage fills m_textList, which
 * handleExampleRequest reads back by index. main regenerates DataFiles.java, which embeds the page
 * and syntax files as string constants.
 */
package de.dfki.spin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class Explorer {

  /**
   * One Data per store call, oldest first; the last element is the current utterance that
   * addProcessingTime and addTurnEnd modify.
   */
  Vector<Data> m_data;
  Vector<Integer> m_detailTemplateIndices;
  Vector m_detailTemplates;
  Vector<TopNode> m_detailOutput;
  /**
   * Texts of non-gesture examples in page order; examplePage rebuilds it on each call so that
   * index N matches the link "/examples/text/N" of the latest page.
   */
  Vector m_textList;
  Spin m_spin;
  String m_oldStartPage = null;
  File m_examplesFile = null;
  ExamplesFileHandler m_examplesFileHandler = null;
  /**
   * US symbols force a dot as the decimal separator whatever the default locale, so 0.5 always
   * renders as "0.50".
   */
  DecimalFormat m_scoreFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)); 
  DecimalFormat m_prosodyFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)); 

  /**
   * Snapshot of one utterance: copied results, index of the first result with path number 0,
   * turn-end flag, processing time and the count of non-duplicate results.
   */
  class Data {
    TopNode[] m_results, m_wlSortedResults = null;
    boolean m_turnEnd = false;
    int m_externResults = 0, m_bhIndex;
    double m_processingTime;
    int m_processedResults=0;
    /**
     * Counts results that are non-null and not marked as duplicates; for example three results
     * with one duplicate give m_processedResults 2, and unfilled null slots past the copy limit
     * are not counted.
     */
    Data(TopNode[] results,int bhIndex) {
      m_results=results;
      m_bhIndex=bhIndex;
      if(m_results!=null) {
        for(int i=0;i<m_results.length;i++)
          if((m_results[i]!=null)&&(m_results[i].m_duplicate==null))
            m_processedResults++;
      }
    }
  }

  /**
   * Orders Map.Entry objects whose keys must be Template by ascending m_lineNumber; equal line
   * numbers compare as 0, so the stable Arrays.sort keeps their map iteration order.
   */
  static class DependencyComparator implements Comparator {
    // sorts map entries by line number of their templates
    public int compare(Object o1,Object o2) {
      Map.Entry e1=(Map.Entry)o1,e2=(Map.Entry)o2;
      int l1=((Template)e1.getKey()).m_lineNumber,l2=((Template)e2.getKey()).m_lineNumber;
      if(l1<l2) return -1;
      else if(l1>l2) return 1;
      else return 0;
    }
  }

  Explorer(Spin spin) {
    m_spin=spin;
    m_data=new Vector<Data>();
  }

  /**
   * bhIndex becomes the first position whose path number is 0, or result.length if none has it;
   * startPage then skips $BH because the index is out of range. Every element of result must be
   * non-null.
   */
  void store(TopNode[] result) {
    int bhIndex;
    for(bhIndex=0;bhIndex<result.length;bhIndex++)
      if(result[bhIndex].getPathNumber()==0) break;
    // The copy keeps the full length but only the first 100 slots are filled, leaving later slots
    // null; for 150 results, slots 100 to 149 stay null and are skipped by Data, resultPage and
    // WLComparator's null ordering.
    TopNode[] copy=new TopNode[result.length];
    for(int i=0;i<Math.min(result.length,100);i++) {
      copy[i]=(TopNode)result[i].deepCopy();
      copy[i].compact(false);
      // Links each original result to its compacted copy so later calls on the original can reach
      // the stored snapshot.
      result[i].m_externResultPointer=copy[i];
    }
    m_data.add(new Data(copy,bhIndex));
  }

  /**
   * Needs at least one prior store, since get(size()-1) on an empty Vector throws
   * ArrayIndexOutOfBoundsException.
   */
  void addProcessingTime(double time) {
    Data data=m_data.get(m_data.size()-1);
    data.m_processingTime=time;
  }

  /**
   * With nothing stored this does nothing at all, including not calling setExternResult; otherwise
   * the newest entry closes the current turn and every result in every row is marked as extern.
   */
  void addTurnEnd(TopNode[][] results) {
    if(m_data.size()>0) {
      Data data=m_data.get(m_data.size()-1);
      data.m_turnEnd=true;
      if(results!=null) {
        // set extern results
        for(int i=0;i<results.length;i++)
          for(int j=0;j<results[i].length;j++)
            results[i][j].setExternResult();
      }
    }
  }

  void addTurnEnd() {
    addTurnEnd(null);
  }

  /**
   * Shows the spin score, but when the analyzer score was zeroed while the original one was
   * positive it shows the original in parentheses, e.g. original 0.75 gives "(0.75)".
   */
  String formatAnalyzerScore(TopNode tn) {
    String score=m_scoreFormat.format(tn.getSpinScore());
    if((tn.m_analyzerScore==0)&&(tn.m_originalAnalyzerScore>0)) {
      score="("+m_scoreFormat.format(tn.m_originalAnalyzerScore)+")";
    }
    return score;
  }

  /**
   * Uses the same zeroed-score condition as formatAnalyzerScore, only wrapping the correction
   * factor in parentheses, e.g. 1.2 becomes "(1.20)".
   */
  String formatCorrFac(TopNode tn) {
    String score=m_scoreFormat.format(tn.m_corrFac);
    if((tn.m_analyzerScore==0)&&(tn.m_originalAnalyzerScore>0)) {
      score="("+score+")";
    }
    return score;
  }

  /**
   * Replaces the five HTML-special characters with entities, e.g. a<b becomes a&lt;b; null is
   * returned unchanged.
   */
  private static String escapeHtml(String s) {
    if(s==null) return null;
    StringBuilder sb=new StringBuilder(s.length());
    for(int i=0;i<s.length();i++) {
      char c=s.charAt(i);
      switch(c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }


  /**
   * First pass computes len[t], the number of entries in turn t, from the turn-end flags. Starting
   * l at 1 counts the entry that closes a turn. Example: three entries with a turn end on index 1
   * give len = {2, 1}. With no entries turnId ends at -1 and only the header and footer are
   * emitted.
   */
  StringBuffer startPage() {
    int l=1,turnId=0;
    int[] len=new int[m_data.size()];// in number of utterances
    for(int i=0;i<m_data.size();i++) {
      if((i+1==m_data.size())||(m_data.get(i).m_turnEnd)) {
        len[turnId++]=l;
        l=0;
      }
      l++;
    }
    // turnId now indexes the last, still open turn, since the loop advanced it once past the last
    // closed one.
    turnId--; // end of last turn (current)
    String[] htmlText=Helpers.readHtmlFile("startPage.html");
    StringBuffer sb=new StringBuffer();
    sb.append(htmlText[0]);
    int utteranceId=-1;
    if(turnId>=0) {
      utteranceId=len[turnId]-1;
    }// utterance id relative within turn
    boolean turnBegin=true;
    // Rows are emitted newest first. The first row of each turn (its highest index) uses the
    // turn-header part with $ROWSPAN set to the turn length. Continuing the example: index 2 gives
    // turn 2, rowspan 1, utterance 1; index 1 gives turn 1, rowspan 2, utterance 2; index 0 gives
    // a continuation row with utterance 1.
    for(int i=m_data.size()-1;i>=0;i--) {
      Data data=m_data.get(i);
      if((data.m_results!=null)&&(data.m_results.length>0)) {
        String tmp;
        if(turnBegin) {
          tmp=htmlText[1];
          tmp=Helpers.replaceInString(tmp,"$TURN",String.valueOf(turnId+1)); // display in turn
          tmp=Helpers.replaceInString(tmp,"$ROWSPAN",String.valueOf(len[turnId]));
        } else tmp=htmlText[2];
        tmp=Helpers.replaceInString(tmp,"$INDEX",String.valueOf(i)); // index here absolute!
        tmp=Helpers.replaceInString(tmp,"$UTT",String.valueOf(utteranceId+1)); // utterance id in turn + 1
        tmp=Helpers.replaceInString(tmp,"$TEXT",escapeHtml(data.m_results[0].m_inputText));
        tmp=Helpers.replaceInString(tmp,"$NR",String.valueOf(data.m_results[0].getPathNumber()+1));
        // Guards against bhIndex equal to the array length or pointing at an unfilled slot; in
        // those cases $BH is left unreplaced.
        if((data.m_bhIndex>=0)&&(data.m_bhIndex<data.m_results.length)&&(data.m_results[data.m_bhIndex]!=null)) {
          tmp=Helpers.replaceInString(tmp,"$BH",escapeHtml(data.m_results[data.m_bhIndex].m_inputText));
        }
        tmp=Helpers.replaceInString(tmp,"$INTERN",String.valueOf(data.m_results.length));
        tmp=Helpers.replaceInString(tmp,"$PROCESSED_RESULTS",String.valueOf(data.m_processedResults));
        tmp=Helpers.replaceInString(tmp,"$HIGHEST_SCORE",formatAnalyzerScore(data.m_results[0]));
        tmp=Helpers.replaceInString(tmp,"$EXTERN","unk");
        tmp=Helpers.replaceInString(tmp,"$TIME",String.valueOf(Helpers.formatDouble(data.m_processingTime,2)));
        sb.append(tmp);
      }
      if(turnBegin) turnBegin=false;
      // A turn-end flag on the previous entry means the current row was the oldest of its turn, so
      // the next row starts the preceding turn with its utterance counter at that turn's last
      // position.
      if((i!=0)&&(m_data.get(i-1).m_turnEnd)) {
        turnBegin=true;
        turnId--;
        utteranceId=len[turnId]-1;
      } else {
        utteranceId--;
      }
    }
    sb.append(htmlText[3]);
    return sb;
  }

  /**
   * Sorts by compareWl and puts null slots after all non-null results; two nulls return 1.
   */
  class WLComparator implements Comparator {
    public int compare(Object o1,Object o2) {
      if((o1!=null)&&(o2!=null))
        return ((TopNode)o1).compareWl(o2);
      else if(o1==null) return 1;
      else return -1;
    }
  }

  StringBuffer resultPage(int index,boolean externOnly,boolean sortedByWl) {
    String[] htmlText=Helpers.readHtmlFile("resultPage.html");
    StringBuffer sb=new StringBuffer(htmlText[0]);
    TopNode[] tmpResults=m_data.get(index).m_results;
    // Sorts a copy so m_results keeps the analyzer order used by the unsorted pages.
    TopNode[] results=new TopNode[tmpResults.length];
    System.arraycopy(tmpResults,0,results,0,results.length);
    if(sortedByWl) {
      Arrays.sort(results,new WLComparator());

      // Saved so that detailPage with sortedByWl can find a result by its position in this same
      // order.
      m_data.get(index).m_wlSortedResults=results;
    }
    // The limit of 100 matches the number of slots store fills.
    for(int i=0;i<Math.min(results.length,100);i++) {
      if(results[i]!=null) {
        if(externOnly&&(!results[i].m_externResult)) continue;
        String tmp=htmlText[1];
        tmp=Helpers.replaceInString(tmp,"$TEXT",escapeHtml(results[i].m_inputText));
        if(results[i].m_duplicate==null) {
          tmp=Helpers.replaceInString(tmp,"$RESULT",results[i].toString());
          tmp=Helpers.replaceInString(tmp,"$ANALYZER_SCORE",formatAnalyzerScore(results[i]));
          tmp=Helpers.replaceInString(tmp,"$CORR_FAC",formatCorrFac(results[i]));
        } else {
          TopNode duplicate=results[i].m_duplicate;
          tmp=Helpers.replaceInString(tmp,"$RESULT","<i>"+(results[i].getPathNumber()+1)+": top() (same relevant input as "+(duplicate.getPathNumber()+1)+")</i>");
          tmp=Helpers.replaceInString(tmp,"$ANALYZER_SCORE","<i>"+formatAnalyzerScore(duplicate)+"</i>");
          tmp=Helpers.replaceInString(tmp,"$CORR_FAC",formatCorrFac(duplicate));
        }
        tmp=Helpers.replaceInString(tmp,"$RECOGNIZER_SCORE",m_scoreFormat.format(results[i].m_wlScore));
        if(results[i].m_externResult) tmp=Helpers.replaceInString(tmp,"$EXTERN","extern");
        else tmp=Helpers.replaceInString(tmp,"$EXTERN","&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
        tmp=Helpers.replaceInString(tmp,"$UTTERANCE",String.valueOf(index));
        tmp=Helpers.replaceInString(tmp,"$TIME",Helpers.formatDouble(results[i].getProcessingTime(),2)+"ms");
        String sortedByString="analyzer";
        if(sortedByWl) sortedByString="recognizer";
        tmp=Helpers.replaceInString(tmp,"$SORTING",sortedByString);
        // $NR is the position in the displayed, possibly sorted, array, which is the resultIndex
        // detailPage expects.
        tmp=Helpers.replaceInString(tmp,"$NR",String.valueOf(i));
        sb.append(tmp);
      }
    }
    sb.append(htmlText[2]);
    return sb;
  }

  /**
   * With sortedByWl this requires an earlier resultPage call with sortedByWl for the same
   * utterance; otherwise m_wlSortedResults is null and the lookup throws NullPointerException. A
   * duplicate is replaced by the result it duplicates before rendering.
   */
  StringBuffer detailPage(int utteranceIndex,boolean sortedByWl,int resultIndex) {
    m_detailTemplateIndices=new Vector<Integer>();
    m_detailTemplates=new Vector();
    m_detailOutput=new Vector<TopNode>();
    TopNode[] results;
    if(sortedByWl) results=m_data.get(utteranceIndex).m_wlSortedResults;
    else results=m_data.get(utteranceIndex).m_results;
    TopNode result=results[resultIndex];
    if(result.m_duplicate!=null) result=result.m_duplicate;
    String[] htmlText=Helpers.readHtmlFile("detailPage.html");
    StringBuffer sb=new StringBuffer(htmlText[0]);
    if(result.m_appliedTemplates!=null) {
      TopNode lastOutput=null;
      // Prints each template step's input, the template and its output, but skips the input when
      // it is the same object as the previous step's output. A chain A to B to C thus shows A, t1,
      // B, t2, C with no repeated trees.
      for(AppliedTemplate appliedTemplate:result.m_appliedTemplates) {
        if(lastOutput!=appliedTemplate.getInput())
          sb.append(Helpers.replaceInString(htmlText[3],"$OUTPUT",appliedTemplate.getInput().toString()));
        StringBuffer sb2=new StringBuffer();
        Template template=appliedTemplate.getTemplate();
        template.explorerPrint(sb2,appliedTemplate);
        String tmp=Helpers.replaceInString(htmlText[1],"$TEMPLATE",sb2.toString());
        tmp=Helpers.replaceInString(tmp,"$LINENUMBER",String.valueOf(template.m_lineNumber));
        sb.append(tmp);
        sb.append(Helpers.replaceInString(htmlText[3],"$OUTPUT",appliedTemplate.getOutput().toString()));
        lastOutput=appliedTemplate.getOutput();
      }
    } else {
      // Results without applied templates show only the final tree.
      sb.append(Helpers.replaceInString(htmlText[3],"$OUTPUT",result.toString()));
    }
    sb.append(htmlText[4]);
    return sb;
  }


  // ALT

  StringBuffer altEntryPage(AltList altList,boolean finish) {
    String[] htmlText=Helpers.readHtmlFile("altEntryPage.html");
    StringBuffer sb=new StringBuffer(htmlText[0]);
    altList.printHtml(sb,htmlText[1],htmlText[2]);
    sb.append(htmlText[3]);
    // The part at index 4 is included only when finish is true.
    if(finish) sb.append(htmlText[4]);
    sb.append(htmlText[5]);
    return sb;
  }

  /**
   * Joins all lines with a newline after each one. An IOException leaves line null and therefore
   * ends reading as if the stream had ended. Every line read, including the final null, is logged
   * through Debug.
   */
  String readProcess(InputStream is) {
    BufferedReader br=new BufferedReader(new InputStreamReader(is));
    String line,content="";
    while(true) {
      line=null;
      try {
        line=br.readLine();
      } catch(java.io.IOException ioe) {}
      Debug.println("line: "+line);
      if(line==null) break;
      content+=line+"\n";
    }
    return content;
  }

  // TEMPLATES

  StringBuffer templatePage(boolean onlyReordered) {
    StringBuffer sb=new StringBuffer();
    String[] htmlText=Helpers.readHtmlFile("templatePage.html");

    String tmp=htmlText[0];
    sb.append(tmp);
    // Uses the first template matcher only; with onlyReordered the list comes from
    // getReorderedTemplates with the spin's sorter graph.
    TemplateMatcher tm=m_spin.m_templateMatchers[0];
    Template[] templates=tm.m_templates;
    if(onlyReordered) {
      templates=tm.getReorderedTemplates(m_spin.m_templateSorterGraph);
    }
    boolean altMode=false;
    int loopCounter=0;
    for(int i=0;i<templates.length;i++) {
      Template template=templates[i];
      // loopCounter is the loop nesting depth of the current template: m_loopBegin is added before
      // its row and m_loopEnd subtracted after it.
      loopCounter+=template.m_loopBegin;
      // Prolog:
      StringBuffer prolog=new StringBuffer();
      for(int j=0;j<template.m_loopBegin;j++) prolog.append("loop{<br>");
      // alt{ opens at the first alternative template of a run. The run also includes the next
      // non-alternative template, which is tagged "alt" and closes the block in its epilog.
      // Example: t0 and t1 alternative, t2 not, gives alt{ before t0, three rows tagged alt, and
      // "} # alt" after t2.
      if(template.m_alternative&&!altMode) {
        prolog.append("alt{");
        altMode=true;
      }
      if(prolog.length()>0) {
        tmp=htmlText[2];
        tmp=Helpers.replaceInString(tmp,"$PROLOG",prolog.toString());
        sb.append(tmp);
      }
      tmp=htmlText[1];
      String attr="";
      if(loopCounter>0) attr="loop "+loopCounter;
      if(template.m_alternative||((i>0)&&templates[i-1].m_alternative)) {
        if(attr.length()>0) attr+="<br>";
        attr+="alt";
      }
      if(template.m_optional) {
        if(attr.length()>0) attr+="<br>";
        attr+="opt";
      }
      tmp=Helpers.replaceInString(tmp,"$ATTR",attr);
      tmp=Helpers.replaceInString(tmp,"$SOURCE",template.m_source.toString());
      tmp=Helpers.replaceInString(tmp,"$TARGET",template.m_target.toString());
      tmp=Helpers.replaceInString(tmp,"$COMMENT0",template.getExplorerComment(i,0));
      tmp=Helpers.replaceInString(tmp,"$COMMENT1",template.getExplorerComment(i,1));
      tmp=Helpers.replaceInString(tmp,"$TINDEX",String.valueOf(i));
      sb.append(tmp);

      // Epilog:
      StringBuffer epilog=new StringBuffer();
      // Closing alt before the loop ends keeps the brackets nested when a template ends both
      // blocks.
      if((!template.m_alternative)&&altMode) {
        epilog.append("} # alt<br>");
        altMode=false;
      }
      for(int j=0;j<template.m_loopEnd;j++) epilog.append("} # loop<br>");
      if(epilog.length()>0) {
        tmp=htmlText[3];
        tmp=Helpers.replaceInString(tmp,"$EPILOG",epilog.toString());
        sb.append(tmp);
      }
      int index=i;
      if(onlyReordered) {
        for(int j=0;j<tm.m_templates.length;j++)
          if(tm.m_templates[j]==template) {
            index=j;
            break;
          }
      }

      loopCounter-=template.m_loopEnd;
    }
    sb.append(htmlText[4]);
    return sb;
  }

  /**
   * Maps each template to a pair of transition lists. With before true, transitions are filed
   * under their end templates in slot 0; otherwise under their start templates in slot 1, so one
   * slot of each pair stays empty. A transition may be filed under several templates. The result
   * is sorted by template line number.
   */
  Map.Entry[] groupEntries(TemplateSorterTransition[] rels,boolean before) {
    HashMap map=new HashMap();
    for(int i=0;i<rels.length;i++) {
      Template[] templates=null;
      if(before) templates=rels[i].getEndTemplates();
      else templates=rels[i].getStartTemplates();
      for(int j=0;j<templates.length;j++) {
        Vector[] v=(Vector[])map.get(templates[j]);
        if(v==null) {
          v=new Vector[2];
          v[0]=new Vector();
          v[1]=new Vector();
          map.put(templates[j],v);
        }
        v[before?0:1].add(rels[i]);
      }
    }
    Map.Entry[] entries=(Map.Entry[])map.entrySet().toArray(new Map.Entry[0]);
    Arrays.sort(entries,new DependencyComparator());
    return entries;
  }

  /**
   * Keeps templates that appear, by identity, in both groupings and pairs from's slot 0 with to's
   * slot 1. The result follows HashMap iteration order, not line numbers.
   */
  Map.Entry[] getBiEntries(Map.Entry[] from,Map.Entry[] to) {
    HashMap result=new HashMap();
    for(int i=0;i<from.length;i++)
      for(int j=0;j<to.length;j++) {
        if(from[i].getKey()==to[j].getKey()) {
          Vector[] v=new Vector[2];
          v[0]=((Vector[])from[i].getValue())[0];
          v[1]=((Vector[])to[j].getValue())[1];
          result.put(from[i].getKey(),v);
          break;
        }
      }
    return (Map.Entry[])result.entrySet().toArray(new Map.Entry[result.size()]);
  }

  /**
   * Fills $TEMPLATE and $RELATIONS for each entry. Relations show slot 0 reasons, then " | ", then
   * slot 1 reasons, in dark red. Every entry's template must be in the first matcher's template
   * array, or the index lookup throws NullPointerException.
   */
  void printEntryWithRelations(StringBuffer sb,Map.Entry[] entries,String htmlString,int lineNumber) {
    TemplateMatcher tm=m_spin.m_templateMatchers[0];
    Template[] templates=tm.m_templates;
    HashMap map=new HashMap();
    for(int i=0;i<templates.length;i++) map.put(templates[i],new Integer(i));

    for(int i=0;i<entries.length;i++) {
      Template template=(Template)entries[i].getKey();
      int tindex=((Integer)map.get(template)).intValue();
      String tmp=Helpers.replaceInString(htmlString,"$TEMPLATE",template.explorerPrint());
      Vector[] v=(Vector[])entries[i].getValue();
      TemplateSorterTransition[] relsFrom=(TemplateSorterTransition[])v[0].toArray(new TemplateSorterTransition[v[0].size()]);
      TemplateSorterTransition[] relsTo=(TemplateSorterTransition[])v[1].toArray(new TemplateSorterTransition[v[1].size()]);
      StringBuffer relSb=new StringBuffer("<font color=\"darkred\">");
      for(int j=0;j<relsFrom.length;j++) relSb.append(relsFrom[j].getReasonAsString());
      relSb.append(" | ");
      for(int j=0;j<relsTo.length;j++) relSb.append(relsTo[j].getReasonAsString());
      relSb.append("</font>");
      tmp=Helpers.replaceInString(tmp,"$RELATIONS",relSb.toString());
      sb.append(tmp);
    }

  }

  StringBuffer templateDependencyPage(int tindex) {
    StringBuffer sb=new StringBuffer();
    String[] htmlText=Helpers.readHtmlFile("templateDependencyPage.html");

    String tmp=htmlText[0];
    sb.append(tmp);
    // Without a sorter graph only the parts at index 8 and 9 follow the header.
    if(m_spin.getTemplateSorterGraph()!=null) {
      TemplateMatcher tm=m_spin.m_templateMatchers[0];
      Template template=tm.m_templates[tindex];
      TemplateSorterGraphDependsOn templateSorter=
        m_spin.getTemplateSorterGraph().findUnmergedDependsOnGraph(template);

      sb.append(htmlText[1]); // table begin
      TemplateSorterState state=templateSorter.getState(tm.m_templates[tindex]);
      for(int i=0;i<state.m_templates.length;i++) {
        // title
        tmp=Helpers.replaceInString(htmlText[2],"$TEMPLATE",state.m_templates[i].explorerPrint());
        sb.append(tmp);
      }
      sb.append(htmlText[3]); // table end
      TemplateSorterTransition[][] from=new TemplateSorterTransition[1][],
        to=new TemplateSorterTransition[1][];
      // from and to are one-element arrays that getDependencies fills as output parameters.
      templateSorter.getDependencies(tm.m_templates[tindex],
        from,
        to);
      // The same transitions feed three tables: templates on both sides, templates on the from
      // side only, and templates on the to side only.
      Map.Entry[] fromEntries=groupEntries(from[0],true);
      Map.Entry[] toEntries=groupEntries(to[0],false);
      Map.Entry[] biEntries=getBiEntries(fromEntries,toEntries);
      printEntryWithRelations(sb,biEntries,htmlText[4],template.m_lineNumber);
      sb.append(htmlText[5]); // table end
      // output: inputs
      printEntryWithRelations(sb,fromEntries,htmlText[6],template.m_lineNumber);
      sb.append(htmlText[7]); // table end
      printEntryWithRelations(sb,toEntries,htmlText[8],template.m_lineNumber);
      sb.append(htmlText[9]); // table end
    } else {
      sb.append(htmlText[8]);
    }
    sb.append(htmlText[9]); // close
    return sb;
  }

  StringBuffer templateDetailsPage(int tindex) {
    TemplateMatcher tm=m_spin.m_templateMatchers[0];
    Template t=tm.m_templates[tindex];
    String[] htmlText=Helpers.readHtmlFile("templateDetailsPage.html");
    String tmp=htmlText[0];
    // The file name is fixed; only the line number comes from the template.
    tmp=Helpers.replaceInString(tmp,"$FILE","templates.tdl");
    tmp=Helpers.replaceInString(tmp,"$LINENUMBER",String.valueOf(t.m_lineNumber));
    tmp=Helpers.replaceInString(tmp,"$ANCHOR",t.m_anchor.toString());
    tmp=Helpers.replaceInString(tmp,"$ALTERNATIVE",String.valueOf(t.m_alternative));
    StringBuffer sut=new StringBuffer();
    // Joins the single-used tokens with ", " and no trailing separator.
    for(int i=0;i<t.m_singleUsedTokens.length;i++) {
      sut.append(t.m_singleUsedTokens[i]);
      if(i<t.m_singleUsedTokens.length-1) sut.append(", ");
    }
    tmp=Helpers.replaceInString(tmp,"$SINGLE_USED_TOKENS",sut.toString());
    tmp=Helpers.replaceInString(tmp,"$MAX_DISTANCE",String.valueOf(m_spin.m_templateSorterGraph.getMaxDistance(t)));
    tmp=Helpers.replaceInString(tmp,"$NO_ALTERNATIVES",String.valueOf(t.m_noAlternatives));
    return new StringBuffer(tmp);
  }

  /**
   * Writes a Java source file declaring class DataFiles, whose s_files holds {name, content}
   * pairs. Each content is a chain of string literals, one per line plus "\n". Its getFileContent
   * matches names by File.equals. Read errors are logged and end that file like end of input.
   */
  static void transformDataFilesToJava(File dir,String[] dataFiles,File javaFile) {
    StringBuffer sb=new StringBuffer();
    sb.append("package de.dfki.spin;\nimport java.io.File;\n");
    sb.append("class DataFiles {\n");
    sb.append("static String[][] s_files =  { ");
    for(int i=0;i<dataFiles.length;i++) {
      sb.append("{ \"").append(dataFiles[i]).append("\",");
      BufferedReader inFile=Helpers.fileBufferedReader(new File(dir,dataFiles[i]));
      String line=null;
      while(true) {
        try {
          line=inFile.readLine();
        } catch(java.io.IOException ioe) {
          Debug.println("read error");
          line=null;
        }
        if(line!=null) {
          // Backslashes must be escaped before quotes; otherwise the backslashes added for quotes
          // would be doubled. Example: a"b\c becomes "a\"b\\c\n"+.
          line=Helpers.replaceInString(line,"\\","\\\\");
          line=Helpers.replaceInString(line,"\"","\\\"");
          sb.append("\"").append(line).append("\\n\"+\n");
        } else {
          // The empty literal ends the + chain left open by the last line.
          sb.append("\"\"}");
          if(i+1!=dataFiles.length) sb.append(",\n");
          break;
        }
      }
    }
    sb.append(" };\n\n");
    sb.append("  static boolean fileExists(String filename) {\n");
    sb.append("          return getFileContent(filename)!=null;\n");
    sb.append("  }\n\n");
    sb.append("  static String getFileContent(String filename) {\n");
    sb.append("    for(int i=0;i<s_files.length;i++)\n");
    sb.append("              if (new File(s_files[i][0]).equals(new File(filename)))\n");
    sb.append("        return s_files[i][1];\n");
    sb.append("    return null; } }\n");
    Helpers.writeStringToFile(javaFile,sb.toString(),"UTF-8");
  }

  /**
   * Reads the examples file as blocks separated by empty lines. A line starting with @ sets the
   * label, with the last one winning. The first other line is the text, and later lines are file
   * lists. A block is rendered only when an empty line follows it, because reaching end of file
   * returns immediately.
   */
  StringBuffer examplePage() {
    m_textList=new Vector();
    String[] htmlText=Helpers.readHtmlFile("examplePage.html");
    StringBuffer sb=new StringBuffer(htmlText[0]);
    if(m_examplesFile==null)
      sb.append(htmlText[8]);
    else {
      XFileReader reader=new XFileReader(m_examplesFile);
      if(reader.exists()) {
        while(true) {
          String label=null;
          String text=null;
          Vector<String> files=new Vector<String>();
          boolean first=true;
          boolean gesture=false;
          String line=null;
          boolean pTag=false; // first "p" necessary
          while((line=reader.readLine(XFileReader.c_allLines))!=null) {
            if(line.length()==0) break;
            if(line.startsWith("@"))
              label=line.substring(1);
            else {
              if(first) {
                text=line;
                first=false;
              } else {
                files.add(line); // line = "file1 file2 file3..."
                // Any file line containing .gesture.xml makes the text render with the part at
                // index 3, without a link and without an entry in m_textList.
                if(line.indexOf(".gesture.xml")!=-1) gesture=true;
              }
            }
          }
          if(line==null) { // eof
            sb.append(htmlText[10]);
            return sb;
          }
          if((label!=null)||(text!=null)) {
            if(label!=null) sb.append(Helpers.replaceInString(htmlText[1],"$LABEL",label));
            if(text!=null) {
              pTag=true;
              String tmp;
              if(!gesture) {
                tmp=htmlText[2];
                tmp=Helpers.replaceInString(tmp,"$TEXT",text);
                // The link number is the size before adding, so it equals the text's index in
                // m_textList.
                tmp=Helpers.replaceInString(tmp,"$REFTEXT","/examples/text/"+m_textList.size());
                m_textList.add(text);
                sb.append(tmp);
              } else sb.append(Helpers.replaceInString(htmlText[3],"$TEXT",text));
              for(int i=0;i<files.size();i++) {
                // Each file line becomes one group of links, wrapped by the parts at index 4 and 6
                // only when it has at least one name.
                String[] fileNames=Helpers.splitString(files.get(i));
                if(fileNames.length>0) {
                  tmp=htmlText[4];
                  sb.append(tmp);
                }
                for(int j=0;j<fileNames.length;j++) {
                  tmp=htmlText[5];
                  tmp=Helpers.replaceInString(tmp,"$FILENAME",fileNames[j]);
                  tmp=Helpers.replaceInString(tmp,"$FILEREF","/examples/file/"+fileNames[j]);
                  sb.append(tmp);
                }
                if(fileNames.length>0)
                  sb.append(htmlText[6]);
              }
            }
            if(pTag) sb.append(htmlText[7]);
          }
        }
      } else {
        sb.append(Helpers.replaceInString(htmlText[9],"$FILENAME",m_examplesFile.getPath()));
      }
    }
    sb.append(htmlText[10]);
    return sb;
  }

  /**
   * For "text" the reference must be a decimal index into m_textList from the latest examplePage.
   * Otherwise parseInt or get throws. For "freeText" the reference is decoded as form input. Any
   * other type passes a null message to the handler.
   */
  StringBuffer handleExampleRequest(String type,String reference) {
    String infoText=null,message=null;
    if(type.equals("text")||type.equals("freeText")) {
      if(type.equals("text")) {
        int index=Integer.parseInt(reference);
        message=(String)m_textList.get(index);
      } else
        message=Helpers.transformHtmlFormString(reference);
    }
    if(m_examplesFileHandler!=null)
      infoText=m_examplesFileHandler.test(type,message);
    else
      infoText="Sorry, functionality not available";
    String[] informPage=Helpers.readHtmlFile("exampleInfoPage.html");
    informPage[0]=Helpers.replaceInString(informPage[0],"$INFOTEXT",infoText);
    return new StringBuffer(informPage[0]);
  }

  /**
   * Builds two sections, expected objects and externally available objects. Each section shows
   * either a list or its empty-case part, index 4 or 9.
   */
  StringBuffer handleExpectationRequest() {
    String[] htmlText=Helpers.readHtmlFile("expectationPage.html");
    StringBuffer sb=new StringBuffer(htmlText[0]);
    Expectation[] expectations=m_spin.getExpectations();
    if((expectations!=null)&&(expectations.length>0)) {
      sb.append(htmlText[1]);
      for(int i=0;i<expectations.length;i++) {
        sb.append(Helpers.replaceInString(htmlText[2],"$OBJECT_EXPECT",expectations[i].getExpectedObject().toString()));
      }
      sb.append(htmlText[3]);
    } else sb.append(htmlText[4]);
    TreeObject[] eaos=m_spin.getExternallyAvailableObjects();
    sb.append(htmlText[5]);
    if((eaos!=null)&&(eaos.length>0)) {
      sb.append(htmlText[6]);
      for(int i=0;i<eaos.length;i++) {
        sb.append(Helpers.replaceInString(htmlText[7],"$OBJECT_EXTERN",eaos[i].toString()));
      }
      sb.append(htmlText[8]);
    } else sb.append(htmlText[9]);
    sb.append(htmlText[10]);
    return sb;
  }

  /**
   * Paths are relative to the working directory: sources are read from etc and the output goes to
   * the source tree.
   */
  public static void main(String[] args) {
    System.out.println("generating new DataFiles.java");
    // files (dir: etc, package: spin):
    String[] dataFiles={
        "html/indexPage.html",
        "html/startPage.html",
        "html/resultPage.html",
        "html/detailPage.html",
        "html/altEntryPage.html",
        "html/templatePage.html",
        "html/templateDependencyPage.html",
        "html/templateDetailsPage.html",
        "html/exampleInfoPage.html",
        "html/examplePage.html",
        "html/expectationPage.html",
        "syn/syntax1.xml",
        "syn/syntax1.tdl",
      };
    // Overwrites DataFiles.java with the current contents of the listed files.
    transformDataFilesToJava(new File("etc"),dataFiles,new File("src/main/java/de/dfki/spin/DataFiles.java"));
  }
}
