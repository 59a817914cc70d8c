/*
 * Holds the thread data the debugger client sees: a name, an execution state, and an optional
 * execution stack. It converts these to and from XML. The state is written as an attribute using
 * its enum name and is read back by a lookup on that name. The stack is nested as a child element
 * through XmlObjectFactory, both when writing and when reading.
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
 * The VirtualThread class represents the thread meta-data
 * seen by the debugger client
 */
public class VirtualThread
    extends AbstractXmlObject
{

    public final static String code_id = "$Id: VirtualThread.java,v 1.9 2008/11/05 21:57:59 devuser Exp $";

    /**
     * The name of the thread
     */
    private String _threadName;

    /**
     * The execution State
     */
    private VirtualThreadExecutionState _threadExecutionState;
    
    /**
     * The execution Stack of the thread
     */
    private ExecutionStack _executionStack;

    public VirtualThread() {
        // xmlobjectfactory
    }

    /**
     * All fields come from the element's attributes and child elements, as done in parseXml.
     */
    public VirtualThread(Element elt) throws GarrefenException {
        parseXml(elt);
    }

    public VirtualThreadExecutionState getThreadExecutionState() {
        return _threadExecutionState;
    }

    public void setThreadExecutionState(VirtualThreadExecutionState executionState) {
        _threadExecutionState = executionState;
    }

    /**
     * Get thread execution stack.
     *
     * @return Thread execution stack.
     */
    public ExecutionStack getExecutionStack() {
        return _executionStack;
    }

    public void setExecutionStack(ExecutionStack stack) {
        _executionStack = stack;
    }

    /**
     * Get thread name.
     *
     * @return Thread name.
     */
    public String getThreadName() {
        return _threadName;
    }

    public void setThreadName(String threadName) {
        _threadName = threadName;
    }

    /**
     * parseXml and toXml both use these attribute names, so they must stay the same for a round
     * trip to work.
     */
    private static final String ATT_THREAD_EXECUTION_STATE = "threadExecutionState";
    private static final String ATT_THREAD_NAME = "threadName";
    
    private void parseXml(Element elt) 
        throws GarrefenException
    {
        String executionState = XmlUtil.getAttribute(elt, ATT_THREAD_EXECUTION_STATE);
        // If the attribute is missing, the state stays null. toXml leaves the attribute out when
        // the state is null, so a round trip keeps it null.
        VirtualThreadExecutionState  threadExecutionState = null;
        if ( executionState != null ) 
            threadExecutionState = (VirtualThreadExecutionState )
                Enum.getEnumByName(VirtualThreadExecutionState.class,
                                   executionState);  
        _threadExecutionState = threadExecutionState;
        _threadName = XmlUtil.getAttribute(elt, ATT_THREAD_NAME);
        // Text and whitespace nodes are skipped. Every element child is built through the factory,
        // but only an ExecutionStack is kept, and if there are several, the last one wins.
        for (Node n = elt.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element)n;
                Object object = XmlObjectFactory.create(child);
                if ( object instanceof ExecutionStack )  {
                    _executionStack = (ExecutionStack)object;
                }
            }
        }
    }

    // ----------------------------------
    //
    // XMLObject methods
    //
    // ----------------------------------
    public final static String ELEMENT = "VirtualThread";

    public void toXml(StringBuffer buf, int indent) {
        // The start tag is left open so attributes can be added; the ">" below closes it.
        XmlUtil.addOpenStartTag(buf, indent, getElementName());
        if ( _threadExecutionState != null ) {
          XmlUtil.addAttribute(buf, ATT_THREAD_EXECUTION_STATE,
                               _threadExecutionState.getName());
        }
        XmlUtil.addAttribute(buf, ATT_THREAD_NAME, _threadName);
        buf.append(">\n");
        // The stack is indented two spaces deeper than this element. When the stack is null, only
        // the empty open and close tags are written.
        if ( _executionStack != null )
            XmlObjectFactory.toXml(buf, indent + 2, _executionStack);
        XmlUtil.addEndTag(buf, indent, getElementName());
    }

    public String getElementName() {
        return ELEMENT;
    }
}
