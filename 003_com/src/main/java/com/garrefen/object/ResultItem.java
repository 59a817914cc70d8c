/*
 * Carries one named, typed result value with an OK, warning or error status and converts it to and
 * from a ResultItem XML element. isError, isMessage and isReport classify the item from its type
 * string, the runtime class of its value and, for errors, its status, while getMessage turns any
 * value into a Message for display. toXml writes name, type and status as attributes with the
 * value nested inside, and parseXml reads that layout back.
 */
package com.garrefen.object;

import com.garrefen.msgcat.ErrorMessage;
import com.garrefen.msgcat.Message;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.Report;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.Locale;

import org.w3c.dom.Element;

public class ResultItem extends AbstractXmlObject
{
    public static final String code_id = "$Id: ResultItem.java,v 1.8 2008/11/05 21:58:49 dev2 Exp $";
    
    public static final String ELEMENT = "ResultItem";
    
	/**
	 * Known type strings; isMessage, isError and isReport compare the type against MESSAGE, ERROR
	 * and REPORT.
	 */
	public static final String MESSAGE = "message";
	
	public static final String ERROR = "error";
	
	public static final String REPORT = "report";
	
	public static final String TABLE = "table";
	
	public static final String DATA = "data";
	
	/**
	 * A fixed set of three instances behind a private constructor, so statuses can be compared
	 * with ==. The ordinal ranks severity from 0 for OK to 2 for ERROR, and toString gives the
	 * display key that toXml writes.
	 */
	public static class Status {
		public static final Status OK = new Status("ok", "UI_MSG_SEVERITY_OK", 0);
		
		public static final Status WARNING = new Status("warning", "UI_MSG_SEVERITY_WARNING", 1);
		
		public static final Status ERROR = new Status("error", "UI_MSG_SEVERITY_ERROR", 2);
		
		private String _name;
		
		private String _display;
		
		private int _ordinal;
		
		private Status(String name, String display, int ordinal) {
			_name = name;
			_display = display;
			_ordinal = ordinal;
		}
		
		public String toString() {
			return _display;
		}
		
		public int getOrdinal() {
			return _ordinal;
		}
		
		/**
		 * Accepts the short name or the display key, so the status attribute written by toXml, for
		 * example UI_MSG_SEVERITY_WARNING, parses back to WARNING; null or any other string gives
		 * null.
		 */
		public static Status fromString(String s) {
			if (s == null) {
				return null;
			}

			if (OK._name.equals(s) || OK._display.equals(s)) {
				return OK;
			}

			if (WARNING._name.equals(s) || WARNING._display.equals(s)) {
				return WARNING;
			}

            if (ERROR._name.equals(s) || ERROR._display.equals(s)) {
                return ERROR;
            }

            return null;
		}
	}
    
    String _name;
    
    String _type;
    
    Object _value;
    
    /**
     * Starts as OK and setStatus keeps it non-null, but parseXml sets it to null when the status
     * attribute matches no Status; toXml then omits the attribute.
     */
    Status _status = Status.OK;

    private static final String ATT_NAME = "name";
    
    private static final String ATT_TYPE = "type";
    
    public ResultItem()
    {
    }
    
    public ResultItem(Element e) throws GarrefenException
    {
        parseXml(e);
    }
    
    public String getElementName()
    {
        return ELEMENT;
    }
    
    public String getName() {
        return _name;
    }
    
    public void setName(String s) {
        _name = s;
    }
    
    public String getType() {
        return _type;
    }

    public void setType(String s) {
        _type = s;
    }
    
    public Object getValue() {
        return _value;
    }
    
    public String getString() {
        return (_value != null) ? _value.toString() : null;
    }
    
    public void setValue(Object o) {
        _value = o;
    }

    /**
     * Any one condition is enough: a ResultError value with status OK and type "message" still
     * counts as an error, and isMessage is true for it as well.
     */
    public boolean isError() {
        boolean error = (_value instanceof ErrorMessage) || (_value instanceof ResultError) ||
                		(_status == Status.ERROR) ||
        				((_type != null) && _type.equals(ResultItem.ERROR));
        return error;
    }

    /**
     * A Message value counts only when no type is set, so an item of type "error" holding a
     * Message is an error but not a message.
     */
    public boolean isMessage() {
        return ((_type != null) && _type.equals(ResultItem.MESSAGE)) ||
               ((_type == null) && (_value instanceof Message));
    }

    public boolean isReport() {
        return (_value instanceof Report) ||
               ((_type != null) && _type.equals(ResultItem.REPORT));
    }
    
    public Message getMessage() {
    	return getMessage(null);
    }

    /**
     * A Message is returned as it is, a ResultError is flattened into its indented multi-line text
     * for the given locale, and any other value is wrapped through toString; a null value gives
     * null.
     */
    public Message getMessage(Locale locale) {
        Message msg = null;
        if (_value != null) {
            if (_value instanceof Message) {
                msg = (Message)_value;
            } else if (_value instanceof ResultError) {
            	String s = ((ResultError) _value).getMessage(locale);
            	msg = new Message(s);
            } else {
                msg = new Message(_value.toString());
            }
        }
        return msg;
    }

    public String getMessageText() {
    	return getMessageText(null);
    }
    
    public String getMessageText(Locale locale) {
        String text = null;
        Message msg = getMessage(locale);
        if (msg != null) {
            text = msg.getMessage(locale);
        }
        return text;
    }

    /** Return the status of this item. */
    public Status getStatus() {
        return _status;
    }

    /** Set the status of this item; null means OK. */
    public void setStatus(Status status) {
        if (status == null) {
            _status = Status.OK;
        } else {
            _status = status;
        }
    }

    public void toXml(StringBuffer b, int indent) 
    {
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_NAME, _name);
        XmlUtil.addAttribute(b, ATT_TYPE, _type);
        
        if (_status != null)
            XmlUtil.addAttribute(b, "status", _status.toString());
        
        b.append(">\n"); 

        int indent2 = indent + 2;
        if (_value != null) {
            XmlObjectFactory.toXml(b, indent2, _value);
        }

        XmlUtil.addEndTag(b, indent, ELEMENT);        
    }
    
    /**
     * Each child element replaces _value, so only the last recognized child counts. An object
     * child is read by its class attribute: none or an unknown class gives the text content,
     * Integer parses the content, and PersistentObject builds from its first child element,
     * keeping the previous value when there is none. Other tags go to XmlObjectFactory, and a null
     * element leaves the item unchanged.
     */
    public void parseXml(Element e) throws GarrefenException
    {
        if (e != null) {
		    _name = XmlUtil.getAttribute(e, ATT_NAME);
		    _type = XmlUtil.getAttribute(e, ATT_TYPE);
		    _status = Status.fromString(e.getAttribute("status"));

            for (Element child = XmlUtil.getChildElement(e); 
                 child != null; child = XmlUtil.getNextElement(child)) {

                String tag = child.getTagName();
			    if (tag.equals("object")) {
		            String classname = XmlUtil.getAttribute(child, "class");
		            if (classname == null) {
		                // string
		                _value = XmlUtil.getContent(child);
		            } else {
		                if (classname.equals("Integer")) {
		                    try {
			                    _value = Integer.valueOf(XmlUtil.getContent(child));
			                } catch (NumberFormatException nfe) {
			                    // A malformed Integer is rethrown as a GarrefenException, the only
			                    // checked exception this method declares.
			                    throw new GarrefenException(nfe);
			                }
		                } else if (classname.equals("PersistentObject")) { 
		                    Element poe = XmlUtil.getChildElement(child);
		                    if (poe != null) {
		                        _value = PersistentObject.create(poe);
		                    }
		                } else {
                            // Assume string
                            _value = XmlUtil.getContent(child);
                        }
                    }
                } else { 
				    _value = XmlObjectFactory.create(child);
                }
            }
        }
    }
}
