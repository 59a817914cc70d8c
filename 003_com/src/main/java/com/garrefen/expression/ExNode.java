/*
 * Provides the base for an expression tree in which every node keeps a parent link and an array of
 * children, reads itself from a DOM element and writes itself back as indented XML. Evaluation
 * goes through eval, which brackets the subclass's evalInternal with breakpoint, trace and profile
 * hooks on the shared ExState. The evalTo* and evalChild* helpers wrap eval and free the
 * intermediate value. Name lookup climbs the parent chain, scanning each level's children for
 * function and variable definitions. Parents must therefore be linked through setChildren,
 * addChild or addChildren before postProcess resolves any names.
 */
package com.garrefen.expression;

import com.sun.idm.debugger.common.Location;
import com.sun.idm.debugger.common.ObjectLocation;
import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.profiler.common.Profilable;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.w3c.dom.Element;

/**
 * The ExNode class represents a single XPRESS function
 * in the XPRESS language.
 * 
 */

public abstract class ExNode implements Profilable
{
    public static final String code_id = "$Id: ExNode.java,v 1.10 2008/11/05 21:58:45 devuser Exp $";

    private static final String CLASS = "com.garrefen.expression.ExNode";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Set only through setParent, which the child-changing methods below call. It is null on a
     * root, and that null is where resolveFunction and resolveVariable stop climbing.
     */
    protected ExNode _parent;
    /**
     * A null array means the node has no children: toXml then writes a self-closing tag, while an
     * empty array still produces separate open and close tags. The add and remove methods always
     * replace this array with a new one and never change it in place.
     */
    protected ExNode[] _children;
    /**
     * postProcess resets this to zero; outside that, it is only read and written through its
     * accessors.
     */
    protected int _bindingCount;
    protected ExDecoration _decoration;
    /**
     * Filled from the element's attributes by parseCommonAttributes and written back by
     * addCommonAttributes; when it is null, no location attribute is written.
     */
    private ObjectLocation _location;
    
    /**
     * Transient, so it is not serialized with the node; it is only stored and returned.
     */
    private transient Location _cachedLocation;
    
    private transient Object _filteredBoolean;
    
    /**
     * Can hold any object. It is set through the instance setter or the null-tolerant static
     * helpers at the end of the class.
     */
    private Object _owner;
   
    /**
     * Computes this node's value. Callers go through eval so that the debugging and profiling
     * hooks surround every evaluation.
     */
    protected abstract ExValue evalInternal(ExState state) throws GarrefenException;

    public abstract String getFunctionName();

    /**
     * The stack is marked before the start hook runs, so the unwind in the finally block can
     * return to that mark even if evalInternal or a hook throws. The end hook, which receives the
     * value, runs only on a normal return.
     */
    public ExValue eval(ExState state) throws GarrefenException
    {
        ExValue value;
        try
        {
            state.markBreakpointAndProfileStack();
        
            state.breakpointTraceAndProfileStart(this);
        
            value = evalInternal(state);
            
            state.breakpointTraceAndProfileEnd(this, value);
        }
        finally
        {
            state.unwindBreakpointAndProfileStack();
        }
        
        return value;
    }

    /**
     * Writes the indent, then "<" and the function name, the location attribute and any subclass
     * attributes, with children indented two spaces deeper. For example, a node named add with two
     * leaf children at indent 0 writes "<add>\n", each child at indent 2, then "</add>\n".
     */
    public void toXml(StringBuffer b, int indent)
    {
        String func = this.getFunctionName();
        
        XmlUtil.addIndent(b, indent);
        b.append("<");
        b.append(func);
        addCommonAttributes(b);
        toXmlAttributes(b);
        if (_children == null)
        {
            b.append("/>\n");
        }
        else
        {
            b.append(">\n");
            toXmlChildren(b, indent);
            XmlUtil.addIndent(b, indent);
            b.append("</");
            b.append(func);
            b.append(">\n");
        }
    }

    /**
     * A non-null wrapper encloses the node in start and end tags of that name and pushes the node
     * itself two spaces deeper. A null wrapper writes the node bare.
     */
    public void toXml(StringBuffer b, int indent, String wrapper)
    {
        if (wrapper == null)
        {
            this.toXml(b, indent);
        }
        else
        {
            XmlUtil.addStartTag(b, indent, wrapper, true);
            this.toXml(b, indent + 2);
            XmlUtil.addEndTag(b, indent, wrapper);
        }
    }

    /**
     * Hook for subclasses to add their own attributes; the default adds none. beginTrace uses it
     * as well.
     */
    public void toXmlAttributes(StringBuffer b)
    {
    }

    protected final void addCommonAttributes(StringBuffer b)
    {
        if (_location != null)
        {
            _location.addLocationAttribute(b);
        }
    }

    /**
     * Replaces whatever location was set earlier, including one passed to setLocation.
     */
    protected final void parseCommonAttributes(Element el) throws GarrefenException
    {
        _location = ObjectLocation.forElement(el);
    }

    public void toXmlChildren(StringBuffer b, int indent)
    {
        if (_children != null)
        {
            int indent2 = indent + 2;
            for (int i = 0; i < _children.length; i++)
            {
                _children[i].toXml(b, indent2);
            }
        }
    }

    /**
     * Produces a complete document: an XML declaration, a DOCTYPE and an "expression" root, which
     * ExParser.parseElement unwraps when the text is read back.
     */
    public String toXml()
    {
        StringBuffer b = new StringBuffer();
        b.append("<?xml version='1.0' encoding='UTF-8'?>\n");
        b.append("<!DOCTYPE expression PUBLIC 'garrefen.dtd' 'garrefen.dtd'>\n");
        b.append("<expression>\n");
        this.toXml(b, 0);
        b.append("</expression>\n");
        
        return b.toString();
    }

    /**
     * Every child element is parsed as a subexpression, and text is ignored because allowText is
     * false. When nothing is parsed, parseChildren returns null and any existing children are
     * kept.
     */
    public void parseXml(Element el) throws GarrefenException
    {
        ExNode[] children = ExParser.parseChildren(el, false);
        if (children != null)
        {
            setChildren(children);
        }
        parseCommonAttributes(el);
    }

    protected ExNode()
    {
    }

    public ExNode getParent()
    {
        return _parent;
    }

    public void setParent(ExNode parent)
    {
        _parent = parent;
    }

    public Object getOwner()
    {
        return _owner;
    }

    public void setOwner(Object owner)
    {
        _owner = owner;
    }

    public int getBindingCount()
    {
        return _bindingCount;
    }

    public void setBindingCount(int c)
    {
        _bindingCount = c;
    }

    public ExNode[] getChildren()
    {
        return _children;
    }

    public ExDefvar getHiddenVariable()
    {
        return null;
    }

    public ExNode getChild()
    {
        return (((_children != null) && (_children.length > 0)) ? _children[0] : null);
    }

    /**
     * Old children are detached before the new ones are attached, so a node that appears in both
     * arrays ends up with this node as its parent, since the attach loop runs second. The array is
     * stored as given.
     */
    public void setChildren(ExNode[] nodes)
    {
        if (_children != null)
        {
            for (int i = 0; i < _children.length; i++)
            {
                _children[i].setParent(null);
            }
        }
        if (nodes != null)
        {
            for (int i = 0; i < nodes.length; i++)
            {
                nodes[i].setParent(this);
            }
        }
        _children = nodes;
    }

    /**
     * Builds a new array holding the old children followed by the new ones. A null argument
     * changes nothing.
     */
    public void addChildren(ExNode[] nodes)
    {
        if (nodes != null)
        {
            for (int i = 0; i < nodes.length; i++)
            {
                nodes[i].setParent(this);
            }
            ArrayList al = new ArrayList();
            if (_children != null)
            {
                al.addAll(Arrays.asList(_children));
            }
            al.addAll(Arrays.asList(nodes));
            _children = (ExNode[]) al.toArray(new ExNode[al.size()]);
        }
    }

    /**
     * Works like addChildren for a single node; a null node is ignored.
     */
    public void addChild(ExNode node)
    {
        if (node != null)
        {
            ArrayList al = new ArrayList();
            if (_children != null)
            {
                al.addAll(Arrays.asList(_children));
            }
            node.setParent(this);
            al.add(node);
            _children = (ExNode[]) al.toArray(new ExNode[al.size()]);
        }
    }

    /**
     * ArrayList.remove drops only the first element that is equal to the node. The node's parent
     * is cleared whether or not it was found.
     */
    public void removeChild(ExNode node)
    {
        if ((node != null) && (_children != null))
        {
            ArrayList al = new ArrayList();
            al.addAll(Arrays.asList(_children));
            al.remove(node);
            node.setParent(null);
            _children = (ExNode[]) al.toArray(new ExNode[al.size()]);
        }
    }

    public ExDecoration getDecoration()
    {
        return _decoration;
    }

    public void setDecoration(ExDecoration d)
    {
        _decoration = d;
    }

    /**
     * Hook with no behaviour here.
     */
    public void setEnvironment(ExEnvironment env)
    {

    }


    /**
     * Set Location object describing the current location
     * 
     * @param l Location object
     */
    
    public void setLocation(Location l)
    {
        // The argument must be an ObjectLocation or null, or the cast throws ClassCastException.
        _location = (ObjectLocation)l;
    }

    /**
     * Return Location object describing the current location
     *  
     * @return Location object
     */
    
    public Location getLocation()
    {
        return _location;
    }

    /**
     * Set Location object describing the cached location
     * 
     * @param l Location object
     */
    
    public void setCachedLocation(Location l)
    {
        _cachedLocation = l;
    }

    /**
     * Return Location object describing the cached location
     *  
     * @return Location object
     */
    
    public Location getCachedLocation()
    {
        return _cachedLocation;
    }
    
    /**
     * Set filtered boolean value
     * 
     * @param f filtered boolean value
     */
    
    public void setFilteredBoolean(Object f)
    {
        _filteredBoolean = f;
    }
    
    /**
     * Return filtered boolean value
     *  
     * @return Filtered boolean value
     */
    
    public Object getFilteredBoolean()
    {
        return _filteredBoolean;
    }
    
    /**
     * The string is read before the value is freed, because free is the last use of v. A null
     * result yields null.
     */
    public String evalToString(ExState state) throws GarrefenException
    {
        String s = null;
        ExValue v = this.eval(state);
        if (v != null)
        {
            s = v.getString(state);
            v.free();
        }
        return s;
    }

    /**
     * A null result counts as false.
     */
    public boolean evalToBoolean(ExState state) throws GarrefenException
    {
        boolean b = false;
        ExValue v = this.eval(state);
        if (v != null)
        {
            b = v.isTrue();
            v.free();
        }
        return b;
    }

    /**
     * A null result yields 0.
     */
    public int evalToInt(ExState state) throws GarrefenException
    {
        int i = 0;
        ExValue v = this.eval(state);
        if (v != null)
        {
            i = v.getInt();
            v.free();
        }
        return i;
    }

    public Object evalToObject(ExState state) throws GarrefenException
    {
        Object o = null;
        ExValue v = this.eval(state);
        if (v != null)
        {
            o = v.getObject();
            v.free();
        }
        return o;
    }

    /**
     * Returns null when there are no children or the index is past the end. The returned value is
     * not freed here, so the caller takes ownership of it.
     */
    public ExValue evalChild(ExState state, int childIndex) throws GarrefenException
    {
        ExValue v = null;
        if ((_children != null) && (childIndex < _children.length))
        {
            ExNode node = _children[childIndex];
            v = node.eval(state);
        }
        return v;
    }

    /**
     * Evaluates one child and frees its value after reading the string. A missing child or a null
     * value gives null.
     */
    public String evalChildToString(ExState state, int childIndex) throws GarrefenException
    {
        String s = null;
        if ((_children != null) && (childIndex < _children.length))
        {
            ExNode node = _children[childIndex];
            ExValue v = node.eval(state);
            if (v != null)
            {
                s = v.getString(state);
                v.free();
            }
        }
        return s;
    }

    public Object evalChildToObject(ExState state, int childIndex) throws GarrefenException
    {
        Object o = null;
        if ((_children != null) && (childIndex < _children.length))
        {
            ExNode node = _children[childIndex];
            ExValue v = node.eval(state);
            if (v != null)
            {
                o = v.getObject();
                v.free();
            }
        }
        return o;
    }

    /**
     * Checks the parent's children, which are this node and its siblings, for an ExDefun with the
     * given name; the first match in array order wins. Only after that does it climb to the
     * grandparent. For example, a call inside a block finds a defun declared anywhere in that same
     * block, even one after the call, before it looks in the enclosing block.
     */
    public ExDefun resolveFunction(String name)
    {
        ExDefun defun = null;
        if (_parent != null)
        {
            ExNode[] nodes = _parent.getChildren();
            for (int i = 0; i < nodes.length; i++)
            {
                ExNode sib = nodes[i];
                if (sib instanceof ExDefun)
                {
                    ExDefun d = (ExDefun) sib;
                    String dname = d.getName();
                    if ((dname != null) && (dname.equals(name)))
                    {
                        defun = d;
                        break;
                    }
                }
            }
            if (defun == null)
            {
                defun = _parent.resolveFunction(name);
            }
            return defun;
        }
        return defun;
    }

    /**
     * At each level it checks the parent's hidden variable first, then the defvars among the
     * parent's children, then it recurses upward. A null name never matches, because equals(null)
     * is false.
     */
    public ExDefvar resolveVariable(String name)
    {
        ExDefvar defvar = null;
        if (_parent != null)
        {
            ExDefvar d = _parent.getHiddenVariable();
            String dname;
            if (d != null)
            {
                dname = d.getName();
                if ((dname != null) && (dname.equals(name)))
                {
                    defvar = d;
                }
            }
            if (defvar == null)
            {
                ExNode[] nodes = _parent.getChildren();
                if (nodes != null)
                {
                    for (int i = 0; i < nodes.length; i++)
                    {
                        ExNode sib = nodes[i];
                        if (sib instanceof ExDefvar)
                        {
                            d = (ExDefvar) sib;
                            dname = d.getName();
                            if ((dname != null) && (dname.equals(name)))
                            {
                                defvar = d;
                                break;
                            }
                        }
                    }
                }
            }
            if (defvar == null)
            {
                defvar = _parent.resolveVariable(name);
            }
        }
        return defvar;
    }

    /**
     * After parsing, reset the binding count and post-process the
     * hidden variable and all children.
     */
    
    public void postProcess()
    {
        _bindingCount = 0;
        ExDefvar d = getHiddenVariable();
        if (d != null)
        {
            d.postProcess();
        }
        if (_children != null)
        {
            for (int i = 0; i < _children.length; i++)
            {
                _children[i].postProcess();
            }
        }
    }

    public boolean isLiteral()
    {
        return false;
    }

    /**
     * Unlike toXml, this writes no indent, no location attribute and no newline. endTrace closes
     * the same tag.
     */
    public void beginTrace(StringBuffer b)
    {
        b.append("<");
        b.append(getFunctionName());
        toXmlAttributes(b);
        b.append(">");
    }

    public void endTrace(StringBuffer b)
    {
        b.append("</");
        b.append(getFunctionName());
        b.append(">");
    }
    
    /**
     * Static helpers that do nothing on a null node, so callers can pass optional expressions
     * without checking them first.
     */
    public static void setOwner(ExNode node, Object owner)
    {
        if (node != null)
        {
            node.setOwner(owner);
        }
    }

    public static void clearOwner(ExNode node)
    {
        if (node != null)
        {
            node.setOwner(null);
        }
    }
}
