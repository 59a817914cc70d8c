/*
 * Reads a value by name. A plain ref whose name is bound at postProcess time to a visible variable
 * definition reads that variable's binding from the state, while an unbound name or an extref goes
 * to state.externalReference. When the element holds child elements instead of plain text, the
 * children are evaluated on every run and their strings joined to form the name. That joined name
 * is tried as a variable first and as an external reference otherwise. Values taken from
 * non-interned bindings get their reference count raised, because callers free what they receive.
 */
package com.garrefen.expression;

import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * This class represents a 'ref' or 'extref' element in XPRESS.  Using this
 * element you can fetch the value of a variable or an external reference.
 * <p>
 * It is possible to embed other xpress elements within this one to
 * calculate the reference name.
 *
 */
public class ExReference extends ExNode
{
    public static final String code_id = "$Id: ExReference.java,v 1.6 2009/03/06 20:02:09 devuser Exp $";

    /**
     * Null when the name is calculated from child expressions.
     */
    private String _name;
    /**
     * Filled once in postProcess for non-external references with a fixed name; external
     * references never get one.
     */
    private ExDefvar _defvar;
    private boolean _external;

    public ExReference() { }

    public ExReference(String name)
    {
        _name = name;
    }

    public void setName(String s)
    {
        _name = s;
    }

    public void setExternal(boolean b)
    {
        _external = b;
    }

    /**
     * Child elements and the text around them are parsed with allowText true, so text pieces
     * become string literals. For example, <ref>accounts[<ref>i</ref>].name</ref> gives three
     * children, text, a nested ref and text, which evaluate to a name such as "accounts[3].name".
     */
    public void parseXml(Element el) throws GarrefenException
    {
        String tag = el.getTagName();
        if (tag.equals("extref"))
        {
            _external = true;
        }

        // If there is a child element, recursively parse it and add it
        // to this ExNode.  In this case this represents a calculated
        // reference to some ExNode.
        // 
        // Otherwise the content of this element (if any) is the unqualified
        // reference name.

        Element e = XmlUtil.getChildElement(el);
        if (e == null)
        {
            _name = XmlUtil.getContent(el);
        }
        else
        {
            setChildren(ExParser.parseChildren(el, true));
        }

        parseCommonAttributes(el);
    }

    /**
     * All content stays on one line. String literal children are appended as their raw text, and
     * other children are written at indent 0 with their trailing newline cut off so they sit
     * inline.
     */
    public void toXml(StringBuffer b, int indent)
    {
        String tag = getFunctionName();

        XmlUtil.addIndent(b, indent);
        b.append("<");
        b.append(tag);

        addCommonAttributes(b);
        b.append(">");

        if (_children == null)
        {
            if (_name != null)
            {
                XmlUtil.addContent(b, _name);
            }
        }
        else
        {
            for (int i = 0; i < _children.length; i++)
            {
                ExNode child = _children[i];
                String pcdata = null;
                if (child instanceof ExValueNode)
                {
                    ExValueNode vn = (ExValueNode) child;
                    ExValue v = vn.getValue();
                    if (v.isString())
                    {
                        pcdata = v.getString();
                    }
                }
                if (pcdata != null)
                {
                    b.append(pcdata);
                }
                else
                {
                    child.toXml(b, 0);
                    int len = b.length();
                    if ((len > 0) && (b.charAt(len - 1) == '\n'))
                    {
                        b.setLength(len - 1);
                    }
                }
            }
        }

        b.append("</");
        b.append(tag);
        b.append(">\n");
    }

    /**
     * Must run after the tree is linked, because resolveVariable climbs through the parents. The
     * call to super then resets the binding count and postProcesses the children.
     */
    public void postProcess()
    {
        if (!_external)
        {
            if ((_name != null) && (_defvar == null))
            {
                _defvar = resolveVariable(_name);
                if (_defvar == null)
                {
                    // variables should be resolved at this time
                }
            }
        }
        super.postProcess();
    }

    public String getFunctionName()
    {
        return (_external ? "extref" : "ref");
    }

    public String getName()
    {
        return _name;
    }

    public ExDefvar getDefvar()
    {
        return _defvar;
    }

    public boolean isExternal()
    {
        return _external;
    }

    /**
     * The cases are tried in order: a bound variable first, then a calculated name, then an
     * external lookup under the fixed name. A calculated name is resolved again on every
     * evaluation and is never cached in _defvar.
     */
    protected ExValue evalInternal(ExState state) throws GarrefenException
    {
        ExValue value = null;

        if (_defvar != null)
        {
            value = state.getBinding(_defvar);
            if ((value != null) && (!value.isInterned()))
            {
                value.incReferences();
            }
        }
        else if (_children != null)
        {
            // When no child contributes any text, the name is null and the result stays null.
            String calcname = getCalculatedReference(state);
            if (calcname != null)
            {
                ExDefvar defvar = resolveVariable(calcname);
                if (defvar != null)
                {
                    value = state.getBinding(defvar);
                    if ((value != null) && (!value.isInterned()))
                    {
                        value.incReferences();
                    }
                }
                else
                {
                    // _name is swapped to the calculated name for the duration of the call, so
                    // that externalReference sees it through this node. The finally block restores
                    // it even if the lookup throws.
                    String saveName = _name;
                    try
                    {
                        _name = calcname;
                        value = resolveExternal(state);
                    }
                    finally
                    {
                        _name = saveName;
                    }
                }
            }
        }
        else if (_external)
        {
            value = resolveExternal(state);
        }
        else
        {
            value = resolveExternal(state);
        }

        return value;
    }

    /**
     * An ExValue result is passed through, except that one holding null is freed and becomes null.
     * Any other non-null object is wrapped by state.newValue. A null name skips the lookup.
     */
    private ExValue resolveExternal(ExState state) throws GarrefenException
    {
        ExValue value = null;
        if (_name != null)
        {
            Object o = state.externalReference(this);
            if (o instanceof ExValue)
            {
                value = (ExValue) o;
                if (value.isNull())
                {
                    state.freeValue(value);
                    value = null;
                }
            }
            else if (o != null)
            {
                value = state.newValue(o);
            }
        }
        return value;
    }

    /**
     * Each child's value is freed after its string has been appended; children that return null
     * contribute nothing.
     */
    private String getCalculatedReference(ExState state) throws GarrefenException
    {
        String calcname = null;
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < _children.length; i++)
        {
            ExValue v = _children[i].eval(state);
            if (v != null)
            {
                b.append(v.getString(state));
                v.free();
            }
        }
        if (b.length() > 0)
        {
            calcname = b.toString();
        }
        return calcname;
    }

    /**
     * True only when the name is fixed in the element's text rather than calculated.
     */
    public boolean isLiteral()
    {
        return (_name != null);
    }

    /**
     * With a fixed name, the whole element is written here and endTrace writes nothing. With a
     * calculated name, the tag is left open so that the children's trace output falls inside it.
     */
    public void beginTrace(StringBuffer b)
    {
        b.append("<");
        b.append(getFunctionName());
        b.append(">");
        if (_name != null)
        {
            b.append(_name);
            b.append("</");
            b.append(getFunctionName());
            b.append(">");
        }
    }

    public void endTrace(StringBuffer b)
    {
        if (_name == null)
        {
            b.append("</");
            b.append(getFunctionName());
            b.append(">");
        }
    }
}
