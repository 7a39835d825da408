/*
 * Forwards discourse requests to an arbitrary object by calling its String-to-String methods
 * through reflection. Without that object, every call yields null. resolveAnaphora always returns
 * a fixed XML response, and userIntention only logs.
 */
package de.dfki.spin;

import java.lang.reflect.Method;

/*******************************************************************************
 * calls an external discourse component by reflection
 *******************************************************************************/

class Dim {

    Object m_jansDim = null;

    Dim (Object obj) {
        m_jansDim = obj;
    }

    /**
     * Looks up a public method with this name that takes one String parameter and invokes it with
     * msg. Any failure, such as a missing method, an exception thrown inside it or a non-String
     * result, is printed and turned into null.
     */
    String callDimMethod (String methode, String msg) {
        if (m_jansDim == null) {
            return null;
        }
        String result = null;
        try {
            Class c = m_jansDim.getClass();
            Class argList[] = new Class[1];
            argList[0] = new String ().getClass();
            Method dimMethod = c.getMethod(methode, argList);
            Object arglist[] = new Object[1];
            arglist[0] = msg;
            result = (String)dimMethod.invoke(m_jansDim, arglist);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return result;
    }

    // the answer of the component is only logged, a fixed response is returned
    String resolveAnaphora (String msg) {
        Debug.println("DIM request: " + msg);
        String result = callDimMethod("resolveAnaphora", msg);
        Debug.println("  return value: " + result);
        result = "<discourseResponse>" +
                "<possibleReferent>" +
                "<discourseObject>" +
                "<type>person</type>" +
                "<attributes>" +
                "<name>Maier</name>" +
                "<email>sinnlos</email>" +
                "</attributes>" +
                "<attributes>" +
                "<name>Maier</name>" +
                "<email>sinnlos</email>" +
                "</attributes>" +
                "</discourseObject>" +
                "<priority>1.0</priority>" +
                "</possibleReferent>" +
                "</discourseResponse>";
        return result;
    }

    void userIntention (String msg) {
        Debug.println("DIM userIntention: " + msg);
        String result = callDimMethod("userIntention", msg);
        Debug.println(" return value: " + result);
    }
}
