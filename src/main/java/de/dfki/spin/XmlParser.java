/*
 * Turns XML from a file path or a string into the root element of a DOM document, wrapping any
 * failure in SpinException. File parsing uses the disk copy when one exists and otherwise falls
 * back to DataFiles content through parseString; newDocument supplies an empty document for
 * building trees.
 */
package de.dfki.spin;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class XmlParser {

    public static Node parseFile(String uri) {
	return parseFile(uri, false);
    }

    public static Node parseFile(File file) {
	return parseFile(file.getPath());
    }

    static Node parseFile(String filename, boolean validate)
    {
	// Unlike XFileReader, the disk file is checked first and DataFiles only when it is missing.
	if (!new File(filename).exists()) {
	    if (DataFiles.fileExists(filename))
		return parseString(DataFiles.getFileContent(filename));

	    throw new SpinException("file " + filename + " not found");
	}

	String extUri = filename;

	// windows path with drive letter
	if (extUri.length() > 1 && extUri.charAt(1) == ':')
	    extUri = "file:///"+extUri;

	Node node = null;

	try {
	    // A JVM-wide property, so every later DocumentBuilderFactory.newInstance call, including
	    // those in parse and newDocument, selects the Xerces factory.
	    System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
			       "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");

	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

	    DocumentBuilder parser = factory.newDocumentBuilder();
	    Document document = parser.parse (extUri);

	    node = document.getDocumentElement();
	} catch (Exception e) {
	    throw new SpinException("file " + filename + ": " + e.getMessage());
	}
	return node;
    }

    public static Node parseString(String string) {
	return parse (new InputSource(new StringReader(string)));
    }

    /**
     * Returns null, after printing the message, if no builder can be configured.
     */
    static Document newDocument() {
        Document doc=null;
	try {
	    DocumentBuilder docBuild = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	    doc = docBuild.newDocument();
	} catch (ParserConfigurationException pce) {
	    System.err.println (pce.getMessage());
	}
	return doc;
    }


    /**
     * SAX errors are reported with line and column; all other failures keep only the exception
     * message.
     */
    static Node parse(InputSource is) {
	Node node = null;
	try {
	    // parse the document
	    DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	    Document document = parser.parse (is);
	    node = document.getDocumentElement();
	} catch (SAXParseException spe) {
	    // report parsing error
	    throw new SpinException ("sax parse exception in :" +
		spe.getLineNumber() + ":" + spe.getColumnNumber() + ": " + spe.getMessage()
	    );
	} catch (Exception e) {
	    throw new SpinException (e.getMessage());
	}
	return node;
    }
}
