/*
 * Turns XML text or DOM elements into expression trees. Each element's tag picks a node class, and
 * that node parses its own content, often by calling back into parseChildren. The finished root is
 * postProcessed once, so names resolve only after the whole tree is linked. A tag that no branch
 * matches goes to ExFunction.parse, then to XmlObjectFactory to be wrapped as a value node, and
 * otherwise raises an error when raiseError is set. Text between elements can become string
 * literals, and adjacent literal text is merged.
 */
package com.garrefen.expression;

import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Parse XML in to a ExNode.
 */
public abstract class ExParser
{
    public static final String code_id = "$Id: ExParser.java,v 1.5 2009/03/06 20:02:10 devuser Exp $";

    /**
     * Matches the root element that ExNode.toXml() writes, so such output parses back to the same
     * root node.
     */
    public static final String WRAPPER_ELEMENT = "expression";

    /**
     * Parse a XML string and returns the root 'Expression'.
     */
    
    public static ExNode parse(String xml, boolean validate) throws GarrefenException
    {
        ExNode node = null;
        
        XmlUtil xu = XmlUtil.getDefault();
        
        Document d = xu.parseString(xml, validate);
        if (d != null)
        {
            Element e = d.getDocumentElement();
            if (e != null)
            {
                node = parse(e);                            
            }
        }

        return node;
    }

    /**
     * Parse a dom element and returns the root 'ExNode'.
     */
    
    public static ExNode parse(Element el) throws GarrefenException
    {
        return parse(el, true);
    }

    /**
     * Parse a dom element and returns the root 'ExNode'.
     */
    
    public static ExNode parse(Element el, boolean raiseError) throws GarrefenException
    {
        ExNode node = null;
        
        if (el != null)
        {
            node = parseElement(el, raiseError);
            if (node != null)
            {
                node.postProcess();
            }
        }
        
        return node;
    }

    /**
     * Parse a element and returns the root 'ExNode' as an object.
     */
    
    public static Object parseAnything(Element el) throws GarrefenException
    {
        Object result = parse(el);
        if (result instanceof ExValueNode)
        {
            ExValueNode evn = (ExValueNode) result;
            ExValue ev = evn.getValue();
            if (ev != null)
            {
                result = ev.getObject();
            }
            else
            {
                result = null;
            }
        }
        return result;
    }

    /**
     * Parse a element and returns the root 'ExNode'.
     */
    
    protected static ExNode parseElement(Element el, boolean raiseError) throws GarrefenException
    {
        ExNode node = null;
        String elname = el.getTagName();
        if (elname.equals(WRAPPER_ELEMENT))
        {
            // Recurse into this element, returning the matching ExNode.
            
            Element child = XmlUtil.getChildElement(el);
            if (child != null)
            {
                node = parseElement(child, raiseError);
            }
        }
        else if (elname.equals("s") || elname.equals("i") || elname.equals("o"))
        {
            node = new ExValueNode();
            node.parseXml(el);
        }
        else if (elname.equals("null"))
        {
            // The element's children and attributes are not read for "null"; the result is a value
            // node holding no value.
            node = new ExValueNode();
        }
        else if (elname.equals("ref") || elname.equals("extref"))
        {
            node = new ExReference();
            node.parseXml(el);
        }
        else if (elname.equals("set"))
        {
            node = new ExSet(elname);
            node.parseXml(el);
        }
        else if (elname.equals("setvar"))
        {
            node = new ExSetVar();
            node.parseXml(el);
        }
        else if (elname.equals("putmap"))
        {
            node = new ExPutMap();
            node.parseXml(el);
        }
        else if (elname.equals("setlist"))
        {
            node = new ExSetList();
            node.parseXml(el);
        }
        else if (elname.equals("get"))
        {
            node = new ExGet();
            node.parseXml(el);
        }
        else if (elname.equals("new"))
        {
            node = new ExNew();
            node.parseXml(el);
        }
        else if (elname.equals("invoke"))
        {
        	node = new ExInvoke();
            node.parseXml(el);        	
        }
        else if (elname.equals("block") || elname.equals("then") || elname.equals("else"))
        {
            // These three tags all build the same block node class.
            node = new ExBlock();
            node.parseXml(el);
        }
        else if (elname.equals("call"))
        {
            node = new ExCall();
            node.parseXml(el);
        }
        else if (elname.equals("rule"))
        {
            node = new ExRule();
            node.parseXml(el);
        }
        else if (elname.equals("argument"))
        {
            node = new ExRule.Argument();
            node.parseXml(el);
        }
        else if (elname.equals("print"))
        {
            node = new ExPrint();
            node.parseXml(el);
        }
        else if (elname.equals("defun"))
        {
            node = new ExDefun();
            node.parseXml(el);
        }
        else if (elname.equals("defvar") || elname.equals("defarg"))
        {
            node = new ExDefvar();
            node.parseXml(el);
        }
        else if (elname.equals("script"))
        {
            node = new ExScript();
            node.parseXml(el);
            
        }
        else
        {
            // We parse anything else as a function and let that factory
            // class figure out what to do with it.
            
            node = ExFunction.parse(el);
        }

        // Also reached when ExFunction.parse returned null for a tag it does not handle.
        if ((node == null) && (XmlObjectFactory.isXmlObject(el.getTagName())))
        {
            Object o = XmlObjectFactory.create(el);
            node = new ExValueNode(o);
        }

        if ((node == null) && raiseError)
        {
            throw new GarrefenException("Invalid XPRESS/XmlObject element: " + el.getTagName());
        }

        return node;
    }

    /**
     * Parse any children of the given node and return them in an array.
     */
    
    protected static ExNode[] parseChildren(Node domnode, boolean allowText) throws GarrefenException
    {
        return parseChildren(domnode, null, allowText);
    }

    /**
     * Parse any children of the given node and return them in an array.  This
     * method takes in an already parsed 'first' ExNode.
     */
    
    protected static ExNode[] parseChildren(Node domnode, ExNode first, boolean allowText) throws GarrefenException
    {
        ExNode[] nodes = null;
        if ((first != null) || (domnode.getFirstChild() != null))
        {
            List list = new ArrayList();
            if (first != null)
            {
                list.add(first);
            }
            ExParser.parseChildren(domnode, allowText, list);
            if (list.size() > 0)
            {
                nodes = (ExNode[]) list.toArray(new ExNode[list.size()]);
            }
        }
        return nodes;
    }

    /**
     * Child elements always raise an error on an unknown tag. Node types other than element and
     * text are skipped, and so is text when allowText is false.
     */
    protected static void parseChildren(Node domnode, boolean allowText, List nodes) throws GarrefenException
    {
        Node child = null;
        ExNode node = null;
        ExNode prev = null;
        for (child = domnode.getFirstChild(); child != null; child = child.getNextSibling())
        {
            node = null;
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                node = parseElement((Element) child, true);
            }
            else if (allowText && (child.getNodeType() == Node.TEXT_NODE))
            {
                String s = ((Text) child).getData();
                if (s != null)
                {
                    // Each text piece is trimmed on its own before any merging, so the pieces "a "
                    // and " b" combine into "ab".
                    s = s.trim();
                    if (s.length() == 0)
                    {
                        s = null;
                    }
                }
                if (s != null)
                {
                    // Text that directly follows a literal value node is appended to that node
                    // rather than added as a new one. For example, <s>x</s> followed by the text y
                    // yields one literal "xy".
                    if ((prev instanceof ExValueNode) && (((ExValueNode) prev).getValue() != null))
                    {
                        ExValueNode vn = (ExValueNode) prev;
                        ExValue last = vn.getValue();
                        // The value is marked not interned while its string changes and marked
                        // interned afterwards, so a merged value always ends up interned.
                        last.setInterned(false);
                        last.setString(last.getString() + s);
                        last.setInterned(true);
                    }
                    else
                    {
                        ExValueNode vn = new ExValueNode();
                        vn.setValue(new ExValue(s));
                        node = (ExNode) vn;
                    }
                }
            }
            // Only nodes actually added update prev. Skipped or whitespace-only pieces leave the
            // previous literal open for merging.
            if (node != null)
            {
                nodes.add(node);
                prev = node;
            }
        }
    }
}
