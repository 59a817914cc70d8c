package com.garrefen.expression;

import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * The "block" function evaluates its children in order, in a scope of its
 * own, and yields the value of the last one. A break stops it early; a
 * named break stops only the block of that name. The "then" and "else"
 * branches of a condition are blocks too.
 */
public class ExBlock extends ExNode {

    /** Element name, "block", "then" or "else". */
    private String      _elName;
    /** Name a break can refer to. */
    private String      _name;

    public ExBlock() {
    }

    public String getFunctionName() {
        return ((_elName != null) ? _elName : "block");
    }

    public void parseXml(Element el) throws GarrefenException {
        _elName = el.getTagName();
        _name = XmlUtil.getAttribute(el, "name");
        super.parseXml(el);
    }

    public void toXmlAttributes(StringBuffer b) {
        XmlUtil.addAttribute(b, "name", _name);
    }

    protected ExValue evalInternal(ExState state) throws GarrefenException {
        ExValue value = null;
        state.enterScope(this, null);
        try {
            if (_children != null) {
                for (int i = 0; i < _children.length; i++) {
                    if (value != null) {
                        value.free();
                    }
                    value = _children[i].eval(state);
                    if (state.checkBreak(_name)) {
                        break;
                    }
                }
            }
        }
        finally {
            state.leaveScope(this);
        }
        return value;
    }
}
