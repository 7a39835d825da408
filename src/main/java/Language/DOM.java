package Language;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * An XML file read into a DOM document.
 */
public class DOM
	{
	private Document	document;

	public DOM(File file) throws Exception
		{
		document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		}

	// The first child of the named element (of the root element when name is null)
	public Node EnterRootNode(String name)
		{
		Node root = document.getDocumentElement();
		if(name != null)
			root = document.getElementsByTagName(name).item(0);
		// The first child can be a whitespace text node rather than an element.
		return root.getFirstChild();
		}
	}
