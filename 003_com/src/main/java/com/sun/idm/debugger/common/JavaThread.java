/*
 * Holds a snapshot of one Java thread for the debugger, namely its execution state, id, name and
 * execution stack, and converts it to and from XML. parseXml reads the three attributes from an
 * element and takes the execution stack from its child elements. toXml writes the same attributes
 * and nests the stack inside the element. The fields are plain mutable values, set either by the
 * setters or by parsing.
 */
package com.sun.idm.debugger.common;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.Enum;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represents a java.lang.Thread.
 */
public final class JavaThread 
    extends AbstractXmlObject
{
    public static final String code_id = "$Id: JavaThread.java,v 1.7 2008/11/05 21:57:59 devuser Exp $";

    public JavaThread()
    {
        super();
    }

    public JavaThread( Element element )
        throws GarrefenException
    {
        super();
        // All four fields are filled from the element before the constructor returns.
        parseXml(element);
    }

    public JavaThreadExecutionState getThreadExecutionState() 
    { 
        return _threadExecutionState;
    }

    public void setThreadExecutionState( JavaThreadExecutionState state )
    {
        _threadExecutionState = state;
    }
        
    public String getThreadID()
    {
       return _threadID;
    }

    public void setThreadID( String threadID )
    {
        _threadID = threadID;
    }

    public String getThreadName() 
    { 
        return _threadName;
    }

    public void setThreadName( String name )
    {
        _threadName = name;
    }

    public ExecutionStack getExecutionStack() 
    { 
        return _executionStack;
    }

    public void setExecutionStack( ExecutionStack stack )
    {
        _executionStack = stack;
    }

    private void parseXml( Element element )
        throws GarrefenException
    {
        String executionState = XmlUtil.getAttribute(element, ATT_THREAD_EXECUTION_STATE);
        JavaThreadExecutionState threadExecutionState = null;
        // If the state attribute is missing, the state stays null, and toXml then leaves that
        // attribute out, so a missing state round-trips.
        if (executionState != null)
        {
            threadExecutionState = 
            (JavaThreadExecutionState)Enum.getEnumByName(JavaThreadExecutionState.class,
                                                         executionState);
        }
        _threadExecutionState = threadExecutionState;

        // The id and name are copied as read, with no check.
        _threadID              = XmlUtil.getAttribute(element, ATT_THREAD_ID);
        _threadName            = XmlUtil.getAttribute(element, ATT_THREAD_NAME);

        // only element children are considered; anything but an ExecutionStack is ignored
        for ( Node n = element.getFirstChild() ; null != n ; n = n.getNextSibling() )
        {
            if (Node.ELEMENT_NODE == n.getNodeType())
            {
                Element child = (Element)n;
                // Each element child is built into an object by XmlObjectFactory, and only
                // ExecutionStack results are kept. If several children are stacks, the last one
                // wins because each overwrites the field.
                Object object = XmlObjectFactory.create(child);
                if (object instanceof ExecutionStack)
                {
                    _executionStack = (ExecutionStack)object;
                }
            }
        }
    }

    public void toXml( StringBuffer b, int indent )
    {
        // JavaThread
        XmlUtil.addOpenStartTag(b, indent, getElementName());
        // The state attribute is written only when set, which matches the null handling in
        // parseXml.
        if(_threadExecutionState != null)
        {
            XmlUtil.addAttribute(b, ATT_THREAD_EXECUTION_STATE, _threadExecutionState.getName());
        }
        // The id and name are written whatever their value, including null.
        XmlUtil.addAttribute(b, ATT_THREAD_ID, _threadID);
        XmlUtil.addAttribute(b, ATT_THREAD_NAME, _threadName);
        // Closes the start tag after the attributes; the stack, if any, is nested two spaces
        // deeper.
        b.append(">\n");
        {
            if(_executionStack != null)
            {
                XmlObjectFactory.toXml(b, indent+2, _executionStack);
            }
        }
        // The end tag is written even when there is no stack, so the element is never
        // self-closing.
        XmlUtil.addEndTag(b, indent, getElementName());
    }

    public String getElementName()
    {
        return ELEMENT;
    }

    private JavaThreadExecutionState _threadExecutionState;
    private String                   _threadID;
    private String                   _threadName;
    private ExecutionStack           _executionStack;

    public final static String ELEMENT = "JavaThread";

    private static final String ATT_THREAD_EXECUTION_STATE = "threadExecutionState";
    private static final String ATT_THREAD_ID              = "threadID";
    private static final String ATT_THREAD_NAME            = "threadName";

}
