package de.dfki.spin;

import java.io.File;

/**
 * represents a parser exception in a template file.<br>
 */
public class ParseException extends Exception {
        
    static final long serialVersionUID = 19;
    Token m_errorToken;
    
    
    /**
     * parser exception at the file position given by errorToken.<br>
     * 
     * @param errMsg The error message to print
     * @param errorToken The error position
     */
    ParseException(String errMsg, Token errorToken) {
        super(errMsg);
        m_errorToken = errorToken;
    }

    
    /**
     * file parser exception.<br>
     * 
     * @param errMsg The error message to print
     * @param file The file with the error
     * @param lineNumber The line of the error
     */
    ParseException(String errMsg, File file, int lineNumber) {
        super(file.getName() +  ":" + lineNumber + ": " + errMsg);
        // Uses column 1 and a null first argument, so file-level errors still answer getFile,
        // getLineNumber and getColumn through the same token.
        m_errorToken = new Token(null, file, lineNumber, 1);
    }
    
    
    /**
     * gets the error position.<br>
     * 
     * @return File position.
     */
    Token getErrorToken() {
        return m_errorToken;
    }
    
    
    /**
     * gets the file of the error.<br>
     * 
     * @return File.
     */
    public File getFile() {
        // Requires a non-null error token; the same holds for the other getters.
        return m_errorToken.getFile();
    }

    
    /**
     * gets the line number of the error.<br>
     * 
     * @return Line number.
     */
    public int getLineNumber() {
        return m_errorToken.getLineNumber();
    }
    
    
    /**
     * gets the column of the error.<br>
     * 
     * @return Column index.
     */
    public int getColumn() {
        return m_errorToken.getColumn();
    }
    
    
    /**
     * prints the error message.<br>
     * 
     * @return Error message.
     */
    public String printMessage() {
        String filename = new String();
        // A token from the first constructor may have no file. The name then stays empty and the
        // text starts with ":".
        if (m_errorToken.getFile() != null) filename = m_errorToken.getFile().getName();
        return filename + ":" + m_errorToken.getLineNumber() + "," +
            m_errorToken.getColumn() + ": " + getMessage();
   }
    
}
