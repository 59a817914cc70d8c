/*
 * Holds a call stack as an ordered list of ExecutionStackFrame objects and converts it to and from
 * XML. toXml writes each frame as a child element, and parsing rebuilds frames from child elements
 * through XmlObjectFactory.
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
 * An execution stack is a list of ExecutionStackFrames representing
 * a call stack.
 *
 */

public class ExecutionStack
    extends AbstractXmlObject
{
    public static final String code_id =
        "$Id: ExecutionStack.java,v 1.10 2008/11/05 21:57:59 devuser Exp $";

    /**
     * Null after the no-argument constructor, but after parsing XML it is always a list, possibly
     * empty.
     */
    private List _executionStackFrames;

    public static final String ELEMENT = "ExecutionStack";

    public ExecutionStack()
    {
    }

    public ExecutionStack(Element element)
        throws GarrefenException
    {
        parseXml(element);
    }

    /**
     * Return the execution stack frames.
     *
     * @return List<ExecutionStackFrame>
     */
    public List getExecutionStackFrames()
    {
        return _executionStackFrames;
    }

    public void setExecutionStackFrames(List frames)
    {
        _executionStackFrames = frames;
    }

    private void parseXml(Element element)
        throws GarrefenException
    {
        List executionStackFrames = new ArrayList();

        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getNodeType() == Node.ELEMENT_NODE)
            {
                Element child = (Element)n;

                // Every element child is built by the factory, but only ExecutionStackFrame
                // results are kept, in document order. Other elements are dropped and text nodes
                // are skipped.
                Object childObject = XmlObjectFactory.create(child);

                if (childObject instanceof ExecutionStackFrame)
                {
                    executionStackFrames.add(childObject);
                }
            }
        }

        setExecutionStackFrames(executionStackFrames);
    }

    public void toXml(StringBuffer b, int indent)
    {
        XmlUtil.addOpenStartTag(b, indent, getElementName());
        b.append(">\n");

        // A null frame list yields an element with no children, which parses back as an empty list
        // rather than null.
        if (_executionStackFrames != null)
        {
            for (Iterator it = _executionStackFrames.iterator(); it.hasNext(); )
            {
                ExecutionStackFrame frame = (ExecutionStackFrame)it.next();
                // Each frame is indented two spaces deeper than this element.
                XmlObjectFactory.toXml(b, indent+2, frame);
            }
        }

        XmlUtil.addEndTag(b, indent, getElementName());
    }


    public String getElementName()
    {
        return ELEMENT;
    }
}
