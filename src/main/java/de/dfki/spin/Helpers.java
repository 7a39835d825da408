/*
 * Collects static helpers used across the package: string replacement and splitting on top of
 * StringTokenizer, line-oriented and raw file reading, writing and copying, lookups in DOM trees
 * by tag-name paths, parsing of date, duration and range strings, and fixed-width number
 * formatting. The methods share no state except the two date formats. Many helpers build on lower
 * ones, for example readFileToString on fileBufferedReader, removeInnerBlanks on splitString, and
 * the typed node readers on getNode. Stream factories print the stack trace and return null on
 * failure, some copy and write helpers rethrow as RuntimeException, and several parsing helpers
 * throw SpinException carrying the offending text.
 */
package de.dfki.spin;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Some utility functions.
 */
public class Helpers {

    /**
     * Used by getDate and dateToString; the second pattern adds a three-digit millisecond field
     * after a literal dot.
     */
    final static SimpleDateFormat s_simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    final static SimpleDateFormat s_simpleDateFormatMilliSec = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS");

    /**
     * Replaces every occurrence of in by out, scanning left to right. After each replacement the
     * search resumes just past the inserted text, so replacement text is never rescanned: source
     * "aXa", in "a", out "aa" gives "aaXaa" and stops.
     */
    public static String replaceInString(String source, String in, String out) {
        String target = source;
        int p = 0;
        while (true) {
            int index = target.indexOf(in, p);
            if (index == -1)
                break;
            String tmp = target.substring(0, index);
            tmp += out;
            p = tmp.length();
            tmp += target.substring(index + in.length());
            target = tmp;
        }
        return target;
    }

    /**
     * Applies the same replacement in place: the buffer is emptied and refilled with the result,
     * so callers holding the buffer see the change.
     */
    static void replaceInString(StringBuffer source, String in, String out) {
        String replaced = replaceInString(source.toString(), in, out);
        source.setLength(0);
        source.append(replaced);
    }

    /**
     * Surrounds each character listed in splitChars with single spaces, one character at a time,
     * so "a,b" with "," becomes "a , b".
     */
    static String insertSpaces(String source, String splitChars) {
        String newString = source;
        for (int i = 0; i < splitChars.length(); i++) {
            String c = splitChars.substring(i, i + 1);
            newString = replaceInString(newString, c, " " + c + " ");
        }
        return newString;
    }

    /**
     * Advances the search by one character after each hit, so overlapping matches count: "aaa"
     * with "aa" yields 2.
     */
    static int numberOfOccurences(String string, String pattern) {
        int count = 0;
        int index = -1;
        while (true) {
            index = string.indexOf(pattern, index + 1);
            if (index == -1)
                break;
            count++;
        }
        return count;
    }

    static PrintStream filePrintStream(File file) {
        return filePrintStream(file, false);
    }

    /**
     * Opens a buffered stream without autoflush, so output reaches the file only on flush or
     * close; with append false an existing file is truncated. On failure the stack trace goes to
     * System.err and null is returned.
     */
    static PrintStream filePrintStream(File file, boolean append) {
        PrintStream ps = null;
        try {
            ps = new PrintStream(
                    new BufferedOutputStream(new FileOutputStream(file, append)),
                    false);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return ps;
    }
    
    /**
     * Opens a UTF-8 writer, truncating any existing file; returns null after printing the stack
     * trace if opening fails.
     */
    static PrintWriter fileUTF8PrintStream(String filename) {        
        PrintWriter pw = null;
        try {
            pw =
                    new PrintWriter(
                            new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"));            
        } catch (Exception e) {
          e.printStackTrace(System.err);  
        }
        return pw;
    }

    /**
     * Defaults to ISO-8859-1, which maps every byte to one character, so decoding never fails on
     * arbitrary bytes.
     */
    public static BufferedReader fileBufferedReader(File file) {
        return fileBufferedReader(file, "ISO-8859-1");
    }

    /**
     * Returns null, after printing the stack trace, if the file cannot be opened or the encoding
     * is unknown.
     */
    public static BufferedReader fileBufferedReader(File file, String encoding) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return br;
    }

    public static String readFileToString(File file) {
        return readFileToString(file, "ISO-8859-1");
    }

    /**
     * Returns null only when the file does not exist. Each line is re-terminated with a single
     * "\n", so "\r\n" endings become "\n" and a last line without terminator still gets one.
     */
    public static String readFileToString(File file, String encoding) {
        if (!file.exists())
            return null;
        StringBuffer sb = new StringBuffer();
        BufferedReader source = fileBufferedReader(file, encoding);
        while (true) {
            String line = null;
            try {
                // A read error leaves line null, which ends the loop and returns what was read so
                // far.
                line = source.readLine();
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
            if (line == null)
                break;
            sb.append(line);
            sb.append("\n");
        }
        try {
            source.close();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return sb.toString();
    }

    /**
     * println appends the platform line separator after text; close both flushes the non-autoflush
     * stream and releases the file.
     */
    public static void writeStringToFile(File file, String text) {
        PrintStream ps = filePrintStream(file);
        ps.println(text);
        ps.close();
    }

    /**
     * Checked exceptions from an unknown encoding or an unopenable file are rethrown unchecked.
     */
    public static void writeStringToFile(File file, String text, String encoding) {
        try {
            PrintStream ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(file)), false, encoding);
            ps.println(text);
            ps.close();
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Writes text plus a line separator in UTF-8 through fileUTF8PrintStream.
     */
    public static void writeStringToUtf8File(String filename, String text) {    
        PrintWriter pw = fileUTF8PrintStream(filename);
        pw.println(text);
        pw.close();
    }

    static void copyTextFile(File sourceFile, File destFile) {
        // Equal files are skipped because opening the destination truncates it, which would erase
        // the source before it is read.
        if (sourceFile.equals(destFile))
            return;
        // Lines are read as ISO-8859-1 and written back with the platform line separator.
        BufferedReader source = fileBufferedReader(sourceFile);
        PrintStream dest = filePrintStream(destFile);
        while (true) {
            String line = null;
            try {
                line = source.readLine();
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
            if (line == null)
                break;
            dest.println(line);
        }
        try {
            source.close();
            dest.close();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static void copyFile(String sourceFilename, String destFilename) {
        try {
            // Same reasoning as in copyTextFile: truncating the destination would destroy the
            // source if both were the same file.
            if (sourceFilename.equals(destFilename))
                return;
            RandomAccessFile source = new RandomAccessFile(sourceFilename, "r");
            RandomAccessFile dest = new RandomAccessFile(destFilename, "rw");
            // drop any old content of the destination
            dest.setLength(0);
            // Copies in 4 MiB chunks; read returns -1 at end of file and may return fewer bytes
            // than the buffer holds, hence the write of exactly bytesRead.
            byte[] buffer = new byte[4 * 1024 * 1024];
            while (true) {
                int bytesRead = source.read(buffer);
                if (bytesRead == -1)
                    break;
                dest.write(buffer, 0, bytesRead);
            }
            source.close();
            dest.close();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Keeps the part after the last '/' and then after the last '\\'; when no separator is found,
     * lastIndexOf gives -1 and substring(0) keeps the whole string. Example: "dir/sub\\x.txt"
     * gives "x.txt".
     */
    static String extractFilename(String filename) {
        String result = filename;
        int index = result.lastIndexOf("/");
        if (index != 0)
            result = result.substring(index + 1);
        index = result.lastIndexOf("\\");
        if (index != 0)
            result = result.substring(index + 1);
        return result;
    }

    public static void deleteFilesInDirectory(File dir, String ending) {
        deleteFilesInDirectory(dir, null, ending);
    }

    /**
     * Deletes each file directly in dir whose name ends with ending and, when beginning is
     * non-null, also starts with it.
     */
    public static void deleteFilesInDirectory(File dir, String beginning, String ending) {
        class LocalFileFilter implements FileFilter {
            String m_beginning;
            String m_ending;

            LocalFileFilter(String beginning, String ending) {
                m_beginning = beginning;
                m_ending = ending;
            }

            @Override
            public boolean accept(File path) {
                // A null beginning disables the prefix test; the suffix test applies in every
                // case.
                if (m_beginning != null && !path.getName().startsWith(m_beginning) || !path.getName().endsWith(m_ending))
                    return false;
                return true;
            }
        }
        File[] files = dir.listFiles(new LocalFileFilter(beginning, ending));
        // listFiles returns null when dir is not a directory or cannot be read; nothing is deleted
        // then.
        if (files == null)
            return;
        for (File file : files)
            file.delete();
    }

    /**
     * Looks the file up through DataFiles under the html/ prefix first and falls back to reading
     * filename from the file system; the text is then split into parts at each '§', with empty
     * parts dropped.
     */
    public static String[] readHtmlFile(String filename) {
        String tmp = DataFiles.getFileContent("html/" + filename);
        if (tmp == null)
            tmp = readFileToString(new File(filename));
        return splitString(tmp, "§");
    }

    /**
     * Returns -1, 0 or 1 by comparison rather than subtraction, so extreme values cannot overflow.
     */
    static int compare(int first, int second) {
        if (first < second)
            return -1;
        if (first > second)
            return 1;
        return 0;
    }

    static int min(int first, int second) {
        if (first < second)
            return first;
        return second;
    }

    static int max(int first, int second) {
        if (first > second)
            return first;
        return second;
    }

    /**
     * Splits on whitespace (space, tab, newline, carriage return, form feed); runs of whitespace
     * produce no empty tokens.
     */
    public static String[] splitString(String string) {
        StringTokenizer st = new StringTokenizer(string);
        ArrayList<String> result = new ArrayList<String>();
        while (st.hasMoreTokens())
            result.add(st.nextToken());
        return result.toArray(new String[result.size()]);
    }

    public static String[] splitString(String string, String delim) {
        return splitString(string, delim, false);
    }

    /**
     * Each token becomes a File; no check is made that the path exists.
     */
    public static File[] splitStringToFiles(String string, String delim) {
        String[] tmp = splitString(string, delim);
        File[] result = new File[tmp.length];
        for (int i = 0; i < result.length; i++)
            result[i] = new File(tmp[i]);
        return result;
    }

    /**
     * Every character of delim is a separate delimiter; with returnTokens true the delimiters
     * themselves appear as one-character tokens. countTokens is taken before any token is
     * consumed, so the array size matches.
     */
    public static String[] splitString(String string, String delim, boolean returnTokens) {
        StringTokenizer st = new StringTokenizer(string, delim, returnTokens);
        int len = st.countTokens();
        String[] result = new String[len];
        for (int i = 0; i < len; i++)
            result[i] = st.nextToken();
        return result;
    }

    /**
     * Keeps empty fields between adjacent delimiters: "a,,b" with "," gives tokens a , , b and the
     * result a, "", b. A run of k delimiters yields k-1 empty strings wherever it occurs, so ",a,"
     * gives just a. Delimiter tokens are recognized by equality with the whole delim, so this
     * holds for a one-character delim.
     */
    static String[] splitStringEx2(String string, String delim) {
        String[] tmp = splitString(string, delim, true);
        int len = 0;
        for (int i = 0; i < tmp.length; i++) {
            boolean isDelim = tmp[i].equals(delim);
            if (!isDelim)
                len++;
            else if (i > 0 && tmp[i - 1].equals(delim))
                len++;
        }
        // The second pass repeats the counting rules exactly, so index ends equal to len.
        String[] result = new String[len];
        int index = 0;
        for (int i = 0; i < tmp.length; i++) {
            boolean isDelim = tmp[i].equals(delim);
            if (!isDelim)
                result[index++] = tmp[i];
            else if (i > 0 && tmp[i - 1].equals(delim))
                result[index++] = "";
        }
        return result;
    }

    /**
     * Delimiter tokens are kept, then every token is trimmed and blank ones dropped, so whitespace
     * delimiters vanish but others stay: "x; y" with ";" and addEmptyStrings 1 gives x, ";", y,
     * "". The extra addEmptyStrings slots are filled with empty strings at the end.
     */
    static String[] splitStringEx(String string, String delim, int addEmptyStrings) {
        String[] tmp = splitString(string, delim, true);
        for (int i = 0; i < tmp.length; i++)
            tmp[i] = tmp[i].trim();
        int ni = 0;
        for (int i = 0; i < tmp.length; i++)
            if (tmp[i].length() > 0)
                ni++;
        String[] result = new String[ni + addEmptyStrings];
        ni = 0;
        for (int i = 0; i < tmp.length; i++)
            if (tmp[i].length() > 0)
                result[ni++] = tmp[i];
        while (ni < result.length)
            result[ni++] = "";
        return result;
    }

    static String[] splitStringEx(String string, String delim) {
        return splitStringEx(string, delim, 0);
    }

    /**
     * Follows the splitStringEx2 rule for "\n": a run of k newlines yields k-1 empty lines
     * wherever it occurs, so a single leading or trailing newline adds nothing; "\r" characters
     * stay in the lines.
     */
    public static String[] splitStringIntoLines(String string) {
        ArrayList<String> array = new ArrayList<String>();
        String delim = "\n";
        StringTokenizer st = new StringTokenizer(string, delim, true);
        String last = null;
        while (st.hasMoreTokens()) {
            String tmp = st.nextToken();
            if (!tmp.equals(delim))
                array.add(tmp);
            else if (last != null && last.equals(delim))
                array.add("");
            last = tmp;
        }
        return array.toArray(new String[array.size()]);
    }

    /**
     * Parses "min..max" into minMax[0] and minMax[1]: "2..5" gives 2 and 5, "3..u" or
     * "3..unbounded" gives 3 and -1 as the open upper bound. A bare "7" gives 0 and 7 only when
     * oneNumberAllowed; otherwise false is returned and minMax is left untouched. Non-numeric
     * parts throw NumberFormatException.
     */
    static boolean getRange(String text, int[] minMax, boolean oneNumberAllowed) {
        text = text.trim();
        int index = text.indexOf("..");
        if (index != -1) {
            minMax[0] = Integer.parseInt(text.substring(0, index));
            String max = text.substring(index + 2);
            if (max.equals("unbounded") || max.equals("u"))
                minMax[1] = -1;
            else
                minMax[1] = Integer.parseInt(max);
        } else {
            if (!oneNumberAllowed)
                return false;
            minMax[0] = 0;
            minMax[1] = Integer.parseInt(text);
        }
        return true;
    }

    /**
     * Removes duplicates by reference identity, keeping the first occurrence and the original
     * order. Duplicates are marked with null in an array copy, so the input list is not modified
     * and null elements are dropped too.
     */
    static ArrayList<WlTransition> uniqueArrayList(ArrayList<WlTransition> v) {
        WlTransition[] tmp = v.toArray(new WlTransition[v.size()]);
        ArrayList<WlTransition> nv = new ArrayList<WlTransition>();
        for (int i = 0; i < tmp.length; i++) {
            if (tmp[i] != null) {
                nv.add(tmp[i]);
                for (int j = i + 1; j < tmp.length; j++) {
                    if (tmp[i] == tmp[j])
                        tmp[j] = null;
                }
            }
        }
        return nv;
    }

    public static Node getNode(Node node, String[] path) {
        return getNode(node, path, 0);
    }

    public static Node getNode(Node node, String tag) {
        String[] path = new String[1];
        path[0] = tag;
        return getNode(node, path, 0);
    }

    /**
     * Walks path from index on: at each level the first child whose node name equals the path
     * element is taken and the walk continues below it; later siblings with the same name are
     * never tried. Returns null as soon as one level has no match.
     */
    public static Node getNode(Node node, String[] path, int index) {
        NodeList nl = node.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeName().equals(path[index])) {
                if (path.length - 1 == index)
                    return nl.item(i);
                return getNode(nl.item(i), path, index + 1);
            }
        }
        return null;
    }

    public static String getNodeValue(Node node, String tag) {
        return getNodeValue(node, new String[]{tag});
    }

    /**
     * The found node's first child, expected to be a text node, supplies the value, trimmed; a
     * missing node gives null.
     */
    public static String getNodeValue(Node node, String[] path) {
        Node resultNode = getNode(node, path);
        if (resultNode != null)
            return resultNode.getFirstChild().getNodeValue().trim();
        return null;
    }

    public static String getNodeValue(Node node) {
        return node.getFirstChild().getNodeValue().trim();
    }

    public static int getNodeValueInt(Node node, String tag) {
        String[] path = new String[1];
        path[0] = tag;
        return getNodeValueInt(node, path);
    }

    /**
     * A missing node reaches parseInt as null, which also throws NumberFormatException, so both
     * absent and malformed values end as SpinException. The message lists the path, e.g. "path: {a
     * b } cannot parse : |x|", and looks the value up a second time.
     */
    public static int getNodeValueInt(Node node, String[] path) {
        int result = 0;
        try {
            result = Integer.parseInt(getNodeValue(node, path));
        }
        catch (NumberFormatException nfe) {
            String pathString = "{";
            for (int i = 0; i < path.length; i++)
                pathString += path[i] + " ";
            throw new SpinException("path: " + pathString + "} cannot parse : |" + getNodeValue(node, path) + "|");
        }
        return result;
    }

    static Double getNodeValueDouble(Node node, String tag) {
        return getNodeValueDouble(node, new String[]{tag});
    }

    /**
     * Unlike getNodeValueInt, a missing node gives null here and only malformed text throws.
     */
    static Double getNodeValueDouble(Node node, String[] path) {
        String value = getNodeValue(node, path);
        Double result = null;
        if (value != null) {
            try {
                result = Double.valueOf(value);
            }
            catch (NumberFormatException nfe) {
                String pathString = "{";
                for (int i = 0; i < path.length; i++)
                    pathString += path[i] + " ";
                throw new SpinException("path: " + pathString + "} cannot parse : |" + getNodeValue(node, path) + "|");
            }
        }
        return result;
    }

    /**
     * getAttributes is null for nodes other than elements; both that and a missing attribute give
     * null.
     */
    static String getAttrValue(Node node, String name) {
        String result = null;
        NamedNodeMap attrs = node.getAttributes();
        if (attrs != null) {
            Attr attr = (Attr) attrs.getNamedItem(name);
            if (attr != null)
                result = attr.getValue();
        }
        return result;
    }

    /**
     * Values stored under id must be Object arrays; each call copies the old array into one a slot
     * longer with object at the end, and a new id starts from an empty array.
     */
    static void addInMap(Map<Object, Object> map, String id, Object object) {
        Object[] os = (Object[]) map.get(id);
        if (os == null)
            os = new Object[0];
        Object[] tmp = new Object[os.length + 1];
        System.arraycopy(os, 0, tmp, 0, os.length);
        tmp[os.length] = object;
        map.put(id, tmp);
    }

    /**
     * Prepends six zeros and keeps the last len characters: "42" with len 5 gives "00042", and
     * "1234567" with len 3 gives "567". len may be at most str.length() plus 6.
     */
    public static String addLeadingZeros(String str, int len) {
        String tmp = "000000" + str;
        return tmp.substring(tmp.length() - len);
    }

    /**
     * Compares by reference, not equals; a null array contains nothing.
     */
    static boolean arrayContains(Object[] os, Object o) {
        if (os != null) {
            for (int i = 0; i < os.length; i++)
                if (os[i] == o)
                    return true;
            return false;
        } else
            return false;
    }

    /**
     * Collapses whitespace runs to one space and strips the ends: "  a \t b " gives "a b".
     */
    static String removeInnerBlanks(String string) {
        String[] tokens = splitString(string);
        String result = "";
        for (int i = 0; i < tokens.length; i++) {
            if (i != 0)
                result += " ";
            result += tokens[i];
        }
        return result;
    }

    /**
     * withMilliSec selects the pattern with the ".SSS" part; a ParseException becomes a
     * SpinException carrying errMsg and the input.
     */
    static Date getDate(String dateString, String errMsg, boolean withMilliSec) {
        Date date = null;
        try {
            if (withMilliSec)
                date = s_simpleDateFormatMilliSec.parse(dateString);
            else
                date = s_simpleDateFormat.parse(dateString);
        }
        catch (java.text.ParseException pe) {
            throw new SpinException(errMsg + ": " + dateString);
        }
        return date;
    }

    /**
     * Writes milliseconds in every case, so the output parses back with getDate and withMilliSec
     * true.
     */
    static String dateToString(Date date) {
        return s_simpleDateFormatMilliSec.format(date);
    }

    /**
     * Extracts the number just before the final character and returns it in milliseconds: the scan
     * starts at the second-to-last character and moves left over digits and dots. Example:
     * "PT1.5S" stops at 'T', keeps "1.5S", drops the trailing "S" and gives 1500. Unparsable text
     * yields 200.
     */
    static int getDuration(String durationString, String errMsg) {

        int duration = -1;
        durationString = durationString.trim();
        int index;
        for (index = durationString.length() - 2;
             index >= 0 && (Character.isDigit(durationString.charAt(index)) || durationString.charAt(index) == '.');
             index--) ;
        durationString = durationString.substring(index + 1);
        if (durationString.length() > 1)
            durationString = durationString.substring(0, durationString.length() - 1);
        try {
            double dd = Double.parseDouble(durationString);
            duration = (int) (dd * 1000);
        } catch (NumberFormatException nfe) {
            duration = 200;
        }
        return duration;
    }

    /**
     * Formats milliseconds as "PT<seconds>.<mmm>S": the remainder is padded with three leading and
     * two trailing zeros and the three digits before the trailing pair are kept, so 1500 gives
     * "PT1.500S" and 7 gives "PT0.007S".
     */
    static String durationToString(long duration) {
        StringBuffer sb = new StringBuffer();
        String tmp = "000" + (duration % 1000) + "00";
        tmp = tmp.substring(tmp.length() - 5, tmp.length() - 2);
        sb.append("PT").append(duration / 1000).append(".").append(tmp).append("S");
        return sb.toString();
    }

    /**
     * The system property wins over defaultDir; if both are null a SpinException is thrown. A '/'
     * is appended to a non-empty result lacking one, so callers can append file names directly; an
     * empty string stays empty.
     */
    static String getDirFromProperty(String property, String defaultDir) {
        String dir = System.getProperty(property);
        if (dir == null)
            dir = defaultDir;
        if (dir == null)
            throw new SpinException("property " + property + " not found");
        if (dir.length() > 0 && dir.charAt(dir.length() - 1) != '/')
            dir += "/";
        return dir;
    }

    /**
     * Decodes '+' to space and a fixed set of percent escapes (backslash, apostrophe, and German
     * umlauts and sharp s as single Latin-1 codes); other escapes remain as they are. Each pair is
     * applied over the whole string in table order.
     */
    static String transformHtmlFormString(String text) {
        String[][] rs = {
                {"+", " "},
                {"%5C", "\\"},
                {"%E4", "\u00e4"},
                {"%F6", "\u00f6"},
                {"%FC", "\u00fc"},
                {"%DF", "\u00df"},
                {"%C4", "\u00c4"},
                {"%D6", "\u00d6"},
                {"%DC", "\u00dc"},
                {"%27", "'"},
        };
        String tmp = text;
        for (int i = 0; i < rs.length; i++)
            tmp = replaceInString(tmp, rs[i][0], rs[i][1]);
        return tmp;
    }

    /**
     * Removes every span from pl to the next pr, delimiters included, and trims the result: "x (y)
     * z" gives "x  z". Nesting is not tracked, since the first pr after pl closes the span; a pl
     * without a following pr throws SpinException. Resuming at indexRight + 1 skips exactly one
     * character of pr.
     */
    static String removeContentInParenthesis(String input, String pl, String pr) {
        int pos = 0;
        String result = "";
        while (true) {
            int indexLeft = input.indexOf(pl, pos);
            if (indexLeft == -1) {
                result += input.substring(pos);
                break;
            }
            result += input.substring(pos, indexLeft);
            int indexRight = input.indexOf(pr, indexLeft + 1);
            if (indexRight == -1)
                throw new SpinException("right parenthesis " + pr + " in " + input + " not found");
            pos = indexRight + 1;
        }
        return result.trim();
    }

    /**
     * The pattern is "0." followed by n zeros, so n runs from 1 to 8; US symbols fix '.' as the
     * separator. Example: 3.14159 with n 2 gives "3.14".
     */
    public static String formatDouble(double value, int n) {
        DecimalFormat df =
                new DecimalFormat("0.00000000".substring(0, n + 2), new DecimalFormatSymbols(Locale.US));
        return df.format(value);
    }

    /**
     * Positive values get a leading space and negative ones a '-', both with at least two integer
     * digits and n decimals (n up to 6), so columns line up: with n 2, 3.5 gives " 03.50" and -3.5
     * gives "-03.50". Default-locale symbols are used here.
     */
    public static String formatSignedDouble(double value, int n) {
        DecimalFormat df =
                new DecimalFormat(" 00.000000".substring(0, n + 4) + ";-00.000000".substring(0, n + 5));
        return df.format(value);
    }

    /**
     * Left-pads with zeros up to n characters; longer numbers are returned whole.
     */
    public static String formatInt(int x, int n) {
        String result = String.valueOf(x);
        int len = result.length();
        for (int i = 0; i < n - len; i++)
            result = "0" + result;
        return result;
    }

    public static void main(String[] args) {
        // Prints what getDuration extracts from a sample string; by the scan described there this
        // prints 510.
        Debug.println("duration: " + getDuration("PT00H:00M:00S.511", "so ne scheisse"));
    }
}
