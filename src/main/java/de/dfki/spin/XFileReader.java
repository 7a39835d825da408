/*
 * Reads a text source line by line, stripping comments and optionally unlocking feature-guarded
 * lines, for the callers in this package. The constructor picks the source once: content held by
 * DataFiles, then the file on disk, otherwise no reader, which exists() reports. readLine combines
 * raw lines according to a mode, keeps a running line counter shared with getLineNumber and
 * getLineNumberOfFirstLine, and can hand back the untouched text. readRemainingLines drains the
 * rest in default mode.
 */
package de.dfki.spin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

public class XFileReader {
    /**
     * Modes for readLine: default passes blank lines and stops after the first non-blank line,
     * c_allLines stops after exactly one line even if blank, and c_multiLine joins lines with
     * newlines up to and including the first blank line.
     */
    static final int c_default = 0;
    static final int c_allLines = 1;
    static final int c_multiLine = 2;
    File m_file;
    int m_lineNumber = 0;
    /**
     * Set by each readLine call to the number of the first raw line it consumes, so multi-line
     * results can be located.
     */
    int m_lineNumberOfFirstLine = -1;
    BufferedReader m_reader;
    boolean m_commentsOnlyAtStartOfLine = false;
    String m_commentString;
    String[] m_features = null;

    /**
     * DataFiles content takes precedence over the disk file; if opening fails the exception is
     * printed and m_reader stays null.
     */
    public XFileReader (File file, String commentString, String[] features) {
        m_file = file;
        m_commentString = commentString;
        m_features = features;

        if (DataFiles.fileExists (file.getPath())) {
            StringReader sr = new StringReader (DataFiles.getFileContent (file.getPath()));
            m_reader = new BufferedReader (sr);
        } else if (!file.exists()) {
            m_reader = null;
        } else try {
            InputStreamReader isr = new InputStreamReader (new FileInputStream (file), "ISO-8859-1");
            m_reader = new BufferedReader (isr, 128*1024);
        } catch (Exception e) {
            e.printStackTrace (System.err);
        }
    }

    public XFileReader (File file, String commentString) {
        this (file, commentString, null);
    }

    public XFileReader (File file) {
        this (file, "#", null);
    }

    public void setCommentsOnlyAtStartOfLine(boolean value) {
        m_commentsOnlyAtStartOfLine = value;
    }

    public boolean exists() {
        if (m_reader!=null) return true;
        else return false;
    }

    public int getLineNumber() {
        return m_lineNumber;
    }

    public int getLineNumberOfFirstLine() {
        return m_lineNumberOfFirstLine;
    }

    public void close() {
        try {
            m_reader.close();
        } catch (Exception e) {
            e.printStackTrace (System.err);
        }
    }

    public String readLine() {
        return readLine (c_default);
    }

    public String readLine(int mode) {
        return readLine (mode, null);
    }

    public String readLine(int mode, String[] origString) {
        StringBuffer orig = new StringBuffer();

        StringBuffer result = new StringBuffer();

        m_lineNumberOfFirstLine = m_lineNumber+1;

        for (;;) {
            String line = null;
            boolean emptyLine=false;
            // Incremented before the read, so the counter also advances on the attempt that hits
            // end of input.
            m_lineNumber++;
            try {
                line = m_reader.readLine();
            } catch (Exception e) {
                e.printStackTrace (System.err);
            }
            if (line == null) break;

            orig.append (line).append ("\n");

            // Decided on the raw line before comment stripping, so a comment-only line counts as
            // non-blank and can end a default read.
            if (line.trim().length()==0) emptyLine = true;

            int index;

            // find the first comment string that is not inside quotes
            index=-1;
            // Accepts the first occurrence with an even number of both double and single quotes
            // before it, e.g. in a "#" b # c the first # is skipped and the second kept.
            if (m_commentString != null) for (int tmp=-1; true;) {
                tmp = line.indexOf (m_commentString, tmp+1);
                if (tmp == -1 ||
                tmp >= 0 &&
                Helpers.numberOfOccurences (line.substring (0, tmp), "\"")%2 == 0 &&
                Helpers.numberOfOccurences (line.substring (0, tmp), "'")%2 == 0)
                {
                    index = tmp;
                    break;
                }
            }

            for (;;) {
                boolean featureFound = false;
                if (index >= 0 && m_features != null) {

// commands for conditional compilation (used feature has to come after special comment character)
                    if (index+1 < line.length() && line.substring (index+1, index+2).equals ("+")) {

                        int endOfFeature = line.indexOf (" ", index);
                        if (endOfFeature >=0) {
                            String feature = line.substring (index+2, endOfFeature);

                            for (int i=0; i<m_features.length; i++) {
                                if (m_features[i].equals (feature)) {
                                    line = line.substring (endOfFeature+1);
                                    index = line.indexOf (m_commentString);
                                    featureFound = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                if (!featureFound) break;
            }



            if (result.length()>0 && !emptyLine) result.append ("\n");
            // With m_commentsOnlyAtStartOfLine set, only comments starting at column 0 are
            // removed.
            if (index==0 || index>0 && ! m_commentsOnlyAtStartOfLine) line = line.substring(0, index);
            result.append (line);

            if ((mode!=c_multiLine) && !emptyLine) {
                break;
            }
            if ( (mode == c_multiLine) && emptyLine) {
                break;
            }

            if ( (mode == c_allLines) && emptyLine) {
                break;
            }

        }

        if (origString != null) origString[0] = orig.toString();

        // Null only when nothing was read, i.e. at end of input; a comment-only line gives an
        // empty string.
        return orig.length()>0 ? result.toString() : null;
    }

    String errorMsg (String errMsg, int lineNumber, int column) {
        return m_file + ":" + lineNumber + "," + column + ": " + errMsg;
    }





    /**
     * Each default-mode result is followed by a newline; blank lines are absorbed into the next
     * result.
     */
    public String readRemainingLines() {
        StringBuffer sb = new StringBuffer();

        for(;;) {
            String line = readLine();

            if (line == null) return sb.toString();

            sb.append (line).append ("\n");
        }
    }
}
