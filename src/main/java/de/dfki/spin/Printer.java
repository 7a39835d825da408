/*
 * Writes the best-scoring parse results for each utterance to a print stream, with one header line
 * per utterance and a blank line at the end. Each utterance's results are filtered through Spin,
 * and only those tied for the highest positive score are kept. The kept results are printed
 * sorted, with duplicates removed.
 */
package de.dfki.spin;

import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/** prints out modified input word lattice.<br>
 * 
 */
class Printer {

    // constants
    
    final static DecimalFormat c_scoreFormat =
            new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
    
    // class members

    PrintStream m_printStream;
    
    // methods
    
    Printer(PrintStream printStream) {
        m_printStream = printStream;
    }
    
    void reset() {
        // nothing to do
    }
    
    void flush() {
        if (m_printStream != null)
            m_printStream.flush();
    }
    
    
    TopNode[][] printResults
        (String[] utterances,
        TopNode[][] results,
        int maxReturnedResults,
        String turnStr,
        Spin spin
        ) {
        boolean trace = false;    
        for (int i = 0; i < results.length; i++) {
            m_printStream.println("######## " + utterances[i]);
            // Starting at 0 means the maximum is never negative, so results with zero or negative
            // scores can never count as best.
            double maxScore = 0;
            if (trace) {
                for (int j = 0; j < results[i].length; j++) {
                    Debug.println(results[i][j] + ":  " + results[i][j].getSpinScore());                
                }
            }
            TopNode[] filteredResults = spin.filterResults(results[i], null);            
            if (trace) {
                Debug.println("-------------------------------");
                for (int j = 0; j < filteredResults.length; j++) {
                    Debug.println(filteredResults[j] + ":  " + filteredResults[j].getSpinScore());
                }
            }
            for (int j = 0; j < filteredResults.length; j++) {
                maxScore = Math.max(maxScore, filteredResults[j].getSpinScore());
            }
            if (trace)
                Debug.println("maxScore: " + maxScore);
            ArrayList<String> strings = new ArrayList<String>();
            for (int j = 0; j < filteredResults.length; j++) {
               // A result is kept when its score is within 0.000001 of the maximum and above zero.
               // For scores 0.8, 0.8 and 0.5 the maximum is 0.8, and both 0.8 results become lines
               // starting "0.800".
               if (Math.abs(filteredResults[j].getSpinScore() - maxScore) < 0.000001 && filteredResults[j].getSpinScore() > 0.0) {
                    String scoreString = c_scoreFormat.format(filteredResults[j].getSpinScore());
                    strings.add(scoreString + "  " + filteredResults[j].toString());
                }
            }
            // When nothing was kept, for example because every score is zero or negative, a
            // placeholder line with score 0.000 and an empty top node is printed instead.
            if (strings.size() == 0)
                strings.add("0.000  1:top( )");
            String[] sortedStrings = strings.toArray(new String[strings.size()]);
            // Sorting puts identical strings next to each other, which the loop below relies on to
            // print each distinct line only once.
            Arrays.sort(sortedStrings);
            for (int j = 0; j < sortedStrings.length; j++)
                // skip duplicate lines
                if (j == 0 || !sortedStrings[j].equals(sortedStrings[j - 1]))
                    m_printStream.println(sortedStrings[j]);
        }
        m_printStream.println();
        m_printStream.flush();
        // The return value is always null.
        return null;
    }
    
}
