package Language;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

// This class describes an individual word in the collection
class Word
{
    int type;
    String[] word;
    String[][] attributes;
	
    /**
     * Attribute names and values are lowercased. The words come from the text children, split on
     * ", ", and if there are several text children the last one wins. The do/while reads the first
     * child before testing it, so the element needs at least one child node.
     */
    public Word (Node w_node) throws LactException
    {
        type = -1;
        word=null;
        attributes=null;

        try
        {
            org.w3c.dom.NamedNodeMap attributemap = w_node.getAttributes();
            // Get attributes
            if (attributemap!=null)
            {
                // attributes stays null when getAttributes returns null, and then NumAttributes
                // cannot be used.
                attributes=new String[attributemap.getLength()][2];
                for (int i=0; i<attributemap.getLength(); i++)
                {
                    attributes[i][0]= attributemap.item(i).getNodeName().toLowerCase();
                    attributes[i][1]= attributemap.item(i).getNodeValue().toLowerCase();
                }
            }
        }
        catch (Exception e)
        {
            throw new LactException("Syntax error in <word> attribute", e);
        }

        // Get comma-delimited list of words from tag content
        Node n;
        n = w_node.getFirstChild();
        do
        {
            if (n.getNodeType() == Node.TEXT_NODE)
            {
                String content = n.getNodeValue();
                content = content.trim();
                // This splits only on a comma followed by one space, so "a,b" stays a single word.
                word= content.split(", "); // Split content on ", "
            }
            n = n.getNextSibling();
        } while (n != null);
    }

    // Method to update context variables from this synonym list
    public void UpdateContext(String synon, Context global, Context local) throws LactException
    {
        // Attributes are applied in order. The first one that Context.Set rejects throws, and the
        // updates already made stay applied.
        boolean success;

        for (int i=0; i<this.NumAttributes(); i++)
        {
            success=false;
            // The attribute "type" is a special case:
            //   type=person changes "him" to word[0] unless we're referring to ourself,
            //   type=object changes "it" to word[0], any other type sets the variable it names.
            // Otherwise, update as usual
            String attribute_name= this.AttributeName(i);
            String attribute_value= this.AttributeValue(i);
            if (attribute_name.equals("type") && attribute_value.equals("person"))
                if (word[0].equals(local.Get("me")))
                    ; // Do nothing
                else
                    global.Set("him", word[0]);
            else if (attribute_name.equals("type") && attribute_value.equals("object"))
                    global.Set("it", word[0]);
            else if (attribute_name.equals("type"))
            {
                // For any other type, the type value names the context variable, and it gets the
                // matched synonym rather than word[0].
                success=Context.Set(attribute_value, synon, global, local);
                if (success==false)
                    throw new LactException("Unrecognised context variable in synonym list "+word[0]+": type="+attribute_value);
            }
            else
            {
                success=Context.Set(attribute_name, attribute_value, global, local);
                if (success==false)
                    throw new LactException("Unrecognised context variable in synonym list "+word[0]+": "+attribute_name+"="+attribute_value);
            }
        }

    }

    public int NumAttributes() { return attributes.length; }
    public String AttributeName(int i)
    {
        return attributes[i][0];
    }
    public String AttributeValue(int i)
    {
        return attributes[i][1];
    }
}
