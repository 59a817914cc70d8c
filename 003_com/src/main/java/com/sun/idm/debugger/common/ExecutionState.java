/*
 * Snapshot returned by DebuggerControl.nextExecutionState: a flag saying whether debugging is on,
 * plus the list of JavaThreads. It converts to and from XML, with the flag as an attribute and
 * each thread as a child element built through XmlObjectFactory.
 */
package com.sun.idm.debugger.common;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An ExecutionState holds whether debugging is active and the list of
 * JavaThreads.
 *
 */

public final class ExecutionState
    extends AbstractXmlObject
{
    public static final String code_id =
        "$Id: ExecutionState.java,v 1.9 2008/11/05 21:57:59 devuser Exp $";

    private boolean _debugging;
    /**
     * Null after the no-argument constructor. After parsing it is always a list, empty when there
     * are no JavaThread children.
     */
    private List _javaThreads;

    public static final String ELEMENT = "ExecutionState";

    private static final String ATT_DEBUGGING = "debugging";

    public ExecutionState()
    {
    }

    public ExecutionState(Element element)
        throws GarrefenException
    {
        parseXml(element);
    }

    public boolean isDebugging()
    {
        return _debugging;
    }

    public void setDebugging(boolean debugging)
    {
        _debugging = debugging;
    }

    /**
     * Return a List of JavaThreads.
     *
     * @return List<JavaThread>
     */
    public List getJavaThreads()
    {
        return _javaThreads;
    }

    public void setJavaThreads(List threads)
    {
        _javaThreads = threads;
    }

    private void parseXml(Element element)
        throws GarrefenException
    {
        _debugging = XmlUtil.getBooleanAttribute(element, ATT_DEBUGGING);

        List javaThreads = new ArrayList();

        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getNodeType() == Node.ELEMENT_NODE)
            {
                Element child = (Element)n;
                // Every element child is built by the factory, but only JavaThread results are
                // kept, in document order; other elements are dropped.
                Object object = XmlObjectFactory.create(child);

                if (object instanceof JavaThread)
                {
                    javaThreads.add(object);
                }
            }
        }

        setJavaThreads(javaThreads);
    }

    public void toXml(StringBuffer b, int indent)
    {
        XmlUtil.addOpenStartTag(b, indent, getElementName());
        // The debugging attribute is always written, so parseXml reads back the same value.
        XmlUtil.addAttribute(b, ATT_DEBUGGING, _debugging);
        b.append(">\n");

        // With a null thread list only the debugging attribute is written, and parsing that back
        // yields an empty list, not null.
        if (getJavaThreads() != null)
        {
            for (Iterator it = getJavaThreads().iterator(); it.hasNext(); )
            {
                JavaThread thread = (JavaThread)it.next();
                XmlObjectFactory.toXml(b, indent+2, thread);
            }
        }

        XmlUtil.addEndTag(b, indent, getElementName());
    }


    public String getElementName()
    {
        return ELEMENT;
    }
}
