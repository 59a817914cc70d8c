/*
 * Carries the state of one call-stack frame and converts it to and from XML. That state is the
 * current Location, the Variables, watch expression results, the last computed value, an anonymous
 * source expression, a Java stack trace, a workflow case and any virtual threads. parseXml routes
 * the three local elements by tag name and everything else by the type of the object
 * XmlObjectFactory builds from it. toXml writes the same pieces back, so a frame survives an XML
 * round trip apart from its two transient fields. ExecutionStackUtil reads the virtual threads and
 * the active index to descend into the innermost running stack.
 */
package com.sun.idm.debugger.common;

import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExParser;
import com.garrefen.object.WFCase;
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
 * An execution stack frame represents the
 * mutable variable state and instruction location/source.
 *
 */

public class ExecutionStackFrame
    extends AbstractXmlObject
{
    public static final String code_id =
        "$Id: ExecutionStackFrame.java,v 1.20 2008/11/05 21:57:59 devuser Exp $";

    /**
     * The locatable and line number mapping are transient and are neither written by toXml nor
     * read by parseXml, so a frame rebuilt from XML has both null.
     */
    private transient Locatable _locatable;
    private transient LineNumberMapping _lineNumberMapping;
    private Location _location;
    private Variables _variables;
    private List _watchExpressionResults;
    private Object _lastValue;
    private String _javaStackTrace;
    private Object _anonymousSource;
    private WFCase _wfcase;
    private List _virtualThreads;
    /**
     * Index into _virtualThreads of the active thread, or -1 for none. ExecutionStackUtil treats
     * any value of 0 or more as a list index, so with two virtual threads the index must be 0 or
     * 1.
     */
    private int _activeVirtualThreadIndex = -1;

    public static final String ELEMENT = "ExecutionStackFrame";

    private static final String ELEMENT_LAST_VALUE = "LastValue";
    private static final String ELEMENT_JAVA_STACK_TRACE = "JavaStackTrace";
    private static final String ELEMENT_ANONYMOUS_SOURCE = "AnonymousSource";

    private static final String ATT_ACTIVE_VIRTUAL_THREAD = "activeVirtualThread";

    public ExecutionStackFrame()
    {
    }

    public ExecutionStackFrame(Element element)
        throws GarrefenException
    {
        parseXml(element);
    }

    /**
     * Return the anonymous source which is an anonymous object representing
     * the executing code.
     */
    public Object getAnonymousSource()
    {
        return _anonymousSource;
    }

    public void setAnonymousSource(Object anonymousSource)
    {
        _anonymousSource = anonymousSource;
    }

    /**
     * Return the locatable containing the source code for this execution stack
     * frame.
     *
     * @return The locatable containing the source code for this execution stack
     *         frame.
     */
    public Locatable getLocatable()
    {
        return _locatable;
    }

    public void setLocatable(Locatable locatable)
    {
        _locatable = locatable;
    }

    public Location getLocation()
    {
        return _location;
    }

    public void setLocation(Location location)
    {
        _location = location;
    }

    public Variables getVariables()
    {
        return _variables;
    }

    public void setVariables(Variables variables)
    {
        _variables = variables;
    }

    /**
     * Return the last value computed in this stack frame.
     */
    public Object getLastValue()
    {
        return _lastValue;
    }

    public void setLastValue(Object value)
    {
        _lastValue = value;
    }

    /**
     * Return a Java stack trace if this frame threw a Java exception or null
     * otherwise.
     */
    public String getJavaStackTrace()
    {
        return _javaStackTrace;
    }

    public void setJavaStackTrace(String trace)
    {
        _javaStackTrace = trace;
    }

    public WFCase getWorkflowCase()
    {
        return _wfcase;
    }

    public void setWorkflowCase(WFCase wfcase)
    {
        _wfcase = wfcase;
    }

    public List getVirtualThreads()
    {
        return _virtualThreads;
    }

    public void setVirtualThreads(List virtualThreads)
    {
        _virtualThreads = virtualThreads;
    }

    public int getActiveVirtualThreadIndex()
    {
        return _activeVirtualThreadIndex;
    }

    public void setActiveVirtualThreadIndex(int i)
    {
        _activeVirtualThreadIndex = i;
    }

    public LineNumberMapping getLineNumberMapping()
    {
        return _lineNumberMapping;
    }

    public void setLineNumberMapping(LineNumberMapping lineNumberMapping)
    {
        _lineNumberMapping = lineNumberMapping;
    }

    public List getWatchExpressionResults()
    {
        return _watchExpressionResults;
    }

    public void setWatchExpressionResults(List results)
    {
        _watchExpressionResults = results;
    }

    private void parseXml(Element element)
        throws GarrefenException
    {
        // A missing attribute defaults to -1, meaning no active virtual thread; toXml always
        // writes the attribute, even when it is -1.
        _activeVirtualThreadIndex =
            XmlUtil.getIntAttribute(element, ATT_ACTIVE_VIRTUAL_THREAD, -1);

        // Both lists are created fresh, so after parsing they are never null, although a frame
        // made with the no-argument constructor has both null.
        List virtualThreads = new ArrayList();
        List watchExpressionResults = new ArrayList();

        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getNodeType() == Node.ELEMENT_NODE)
            {
                Element child = (Element)n;
                String tag = child.getTagName();
                if (tag.equals(ELEMENT_LAST_VALUE))
                {
                    // toXml writes the value as the child of a LastValue element, and
                    // createWrappered is handed that wrapper element.
                    setLastValue(XmlObjectFactory.createWrappered(child));
                }
                else if (tag.equals(ELEMENT_ANONYMOUS_SOURCE))
                {
                    // Each element child is parsed as an expression by ExParser. If there are
                    // several, the last one wins because each call replaces the one before.
                    for (Node n2 = child.getFirstChild(); n2 != null; n2 = n2.getNextSibling())
                    {
                        if (n2.getNodeType() == Node.ELEMENT_NODE)
                        {
                            Element child2 = (Element)n2;
                            setAnonymousSource(ExParser.parseAnything(child2));
                        }
                    }
                }
                else if (tag.equals(ELEMENT_JAVA_STACK_TRACE))
                {
                    setJavaStackTrace(XmlUtil.getContent(child));
                }
                else
                {
                    // Anything else is built by XmlObjectFactory and routed by its type. Location,
                    // Variables and WFCase replace any earlier value of the same kind, while
                    // virtual threads and watch results accumulate in document order. Objects of
                    // any other type are dropped.
                    Object object = XmlObjectFactory.create(child);

                    if (object instanceof Location)
                    {
                        setLocation((Location)object);
                    }
                    else if (object instanceof Variables)
                    {
                        setVariables((Variables)object);
                    }
                    else if (object instanceof WFCase)
                    {
                        setWorkflowCase((WFCase)object);
                    }
                    else if (object instanceof VirtualThread)
                    {
                        // Document order matters here, because the activeVirtualThread attribute
                        // indexes into this list.
                        virtualThreads.add(object);
                    }
                    else if (object instanceof WatchExpressionResult)
                    {
                        watchExpressionResults.add(object);
                    }
                }

            }
        }

        setWatchExpressionResults(watchExpressionResults);
        setVirtualThreads(virtualThreads);
    }

    public void toXml(StringBuffer b, int indent)
    {
        XmlUtil.addOpenStartTag(b, indent, getElementName());
        XmlUtil.addAttribute(b, ATT_ACTIVE_VIRTUAL_THREAD, _activeVirtualThreadIndex);
        b.append(">\n");

        // Each part is written only when it is non-null. The order written here is not needed when
        // parsing, because parseXml dispatches by tag name and type.
        if (getVariables() != null)
        {
            XmlObjectFactory.toXml(b, indent+2, getVariables());
        }

        if (getVirtualThreads() != null)
        {
            for (Iterator it = getVirtualThreads().iterator(); it.hasNext(); )
            {
                VirtualThread thread = (VirtualThread)it.next();
                XmlObjectFactory.toXml(b, indent+2, thread);
            }
        }

        if (getWatchExpressionResults() != null)
        {
            for (Iterator it = getWatchExpressionResults().iterator(); it.hasNext(); )
            {
                WatchExpressionResult result = (WatchExpressionResult)it.next();
                XmlObjectFactory.toXml(b, indent+2, result);
            }
        }

        if (getLastValue() != null)
        {
            XmlUtil.addStartTag(b, indent+2, ELEMENT_LAST_VALUE, true);
            XmlObjectFactory.toXml(b, indent+4, getLastValue());
            XmlUtil.addEndTag(b, indent+2, ELEMENT_LAST_VALUE);
        }

        if (getAnonymousSource() != null)
        {
            XmlUtil.addStartTag(b, indent+2, ELEMENT_ANONYMOUS_SOURCE, true);
            // An ExNode writes its own XML, which parseXml feeds back to ExParser. Other objects
            // go through the factory.
            if (getAnonymousSource() instanceof ExNode)
            {
                ExNode node = (ExNode)getAnonymousSource();
                node.toXml(b, indent+4);
            }
            else
            {
                XmlObjectFactory.toXml(b, indent+4, getAnonymousSource());
            }
            XmlUtil.addEndTag(b, indent+2, ELEMENT_ANONYMOUS_SOURCE);
        }

        if (getLocation() != null)
        {
            XmlObjectFactory.toXml(b, indent+2, getLocation());
        }

        if (getJavaStackTrace() != null)
        {
            // The trace goes in as element content, which parseXml reads back with
            // XmlUtil.getContent.
            XmlUtil.addElement(b, indent + 2, ELEMENT_JAVA_STACK_TRACE,
                               getJavaStackTrace());
        }

        if (getWorkflowCase() != null)
        {
            // On parsing, the workflow case is recognized only if XmlObjectFactory builds a WFCase
            // from this element.
            XmlObjectFactory.toXml(b, indent+2, getWorkflowCase());
        }

        XmlUtil.addEndTag(b, indent, getElementName());
    }


    public String getElementName()
    {
        return ELEMENT;
    }
}
