/*
 * Wraps one FieldDisplay together with four placement flags and converts it to and from a
 * ResultFieldDisplay XML element. toXml writes only the flags that are true, as attributes, and
 * nests the display inside; parseXml reads the flags back, turns on top placement when no other
 * placement is set, and builds the display through XmlObjectFactory.
 */
package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class ResultFieldDisplay extends AbstractXmlObject
{
    public static final String code_id = "$Id: ResultFieldDisplay.java,v 1.3 2009/03/06 20:02:12 dev2 Exp $";
    
    public static final String ELEMENT = "ResultFieldDisplay";
    
	public static final String ITEM_TYPE = "field display";
    
    private FieldDisplay _value;
    
    /**
     * Placement flags are independent of each other, so several can be true at once.
     */
    boolean _renderAtTop;
    boolean _renderAtMiddle;
    boolean _renderAtBottom;
    boolean _renderWithButtons;

    public static final String ATT_FIELD_DISPLAY = "FieldDisplay";
    
    public ResultFieldDisplay()
    {
    }
    
    public ResultFieldDisplay(FieldDisplay item)
    {
        _value = item;
    }
    
    public ResultFieldDisplay(Element e) throws GarrefenException
    {
        parseXml(e);
    }
    
    public String getElementName()
    {
        return ELEMENT;
    }

    public boolean renderAtTop() {
        return _renderAtTop;
    }

    public boolean renderAtMiddle() {
        return _renderAtMiddle;
    }

    public boolean renderAtBottom() {
        return _renderAtBottom;
    }

    public boolean renderWithButtons() {
        return _renderWithButtons;
    }

    public void setRenderAtTop(boolean flag) {
        _renderAtTop = flag;
    }

    public void setRenderAtMiddle(boolean flag) {
        _renderAtMiddle = flag;
    }

    public void setRenderAtBottom(boolean flag) {
        _renderAtBottom = flag;
    }

    public void setRenderWithButtons(boolean flag) {
        _renderWithButtons = flag;
    }
    
    public Object getValue() {
        return _value;
    }
        
    /**
     * A non-null value must be a FieldDisplay or the cast throws ClassCastException; null clears
     * the value.
     */
    public void setValue(Object value) {
        _value = (FieldDisplay)value;
    }
    
    public void toXml(StringBuffer b, int indent) 
    {
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        
        // False flags are left out rather than written, so the element carries only the placements
        // in effect.
        if (_renderAtTop) {
            XmlUtil.addAttribute(b, "renderAtTop", _renderAtTop);
        }

        if (_renderAtMiddle) {
            XmlUtil.addAttribute(b, "renderAtMiddle", _renderAtMiddle);
        }

        if (_renderAtBottom) {
            XmlUtil.addAttribute(b, "renderAtBottom", _renderAtBottom);
        }

        if (_renderWithButtons) {
            XmlUtil.addAttribute(b, "renderWithButtons", _renderWithButtons);
        }

        b.append(">\n"); 

        int indent2 = indent + 2;

        if (_value != null) {
            _value.toXml(b, indent2);
        }

        XmlUtil.addEndTag(b, indent, ELEMENT);        
    }
    
    private void parseXml(Element e) throws GarrefenException
    {
        ArrayList messages = null;
        ArrayList errors = null;
        
        _renderAtTop = XmlUtil.getBooleanAttribute(e, "renderAtTop");
        _renderAtMiddle = XmlUtil.getBooleanAttribute(e, "renderAtMiddle");
        _renderAtBottom = XmlUtil.getBooleanAttribute(e, "renderAtBottom");
        _renderWithButtons = XmlUtil.getBooleanAttribute(e, "renderWithButtons");
        
        // Without any explicit placement, render at the top.
        if (!_renderAtMiddle && !_renderAtBottom && !_renderWithButtons) {
            // Top is forced on whatever its attribute says: an element where all four flags read
            // false comes back with top true, while one with only renderAtBottom keeps top as
            // read.
            _renderAtTop = true;
        }
        
        for (Element child = XmlUtil.getChildElement(e); 
             child != null; child = XmlUtil.getNextElement(child)) {
        
            String tag = child.getTagName();
            // Only Display children are used, the last one winning when there are several; the
            // factory result is cast, so a Display element that does not produce a FieldDisplay
            // throws ClassCastException.
            if (tag.equals("Display")) {
	        	_value = (FieldDisplay) XmlObjectFactory.create(child);
	        } 
        }
        
    }
    
}
