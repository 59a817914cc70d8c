/*
 * Represents a catalog message as an id plus an optional array of parameters, turns it into
 * localized text through Catalog, and writes and reads it as XML. getMessage and toString pass the
 * id, the parameters and the skip-encode flag to Catalog.format. parseXml reads the attributes and
 * child elements that toXml writes, and both call four empty protected hooks at fixed points so
 * subclasses can add their own attributes and children. Equality looks only at the id and the
 * parameters, never at the owner or the skip-encode flag.
 */
package com.garrefen.msgcat;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

/**
 * Middle-level class for Messages -- essentially a String Id
 * plus a set of parameters that will be scanned individually and
 * replaced in the message.
 */
public class Message extends AbstractXmlObject
{
    //--------------------------------------------------------------------
    //
    // Constants
    //
    //--------------------------------------------------------------------

    static final public String code_id = "$Id: Message.java,v 1.5 2009/03/06 20:02:11 devuser Exp $";

    public static final String ELEMENT = "Message";
    
    /**
     * Ids of the four severity messages below; Severity.fromString matches incoming ids against
     * exactly these strings.
     */
    static final String MSG_ID_SEVERITY_OK  = "ok";
    static final String MSG_ID_SEVERITY_WARNING = "warning";
    static final String MSG_ID_SEVERITY_ERROR = "error";
    static final String MSG_ID_SEVERITY_FATAL = "fatal";

    /**
     * With a bare null argument Java picks the more specific Object[] overload over Object, so
     * these messages keep _parameters null rather than holding a one-element array.
     */
    static final Message SEVERITY_OK    = 
        new Message (MSG_ID_SEVERITY_OK, null);
    static final Message SEVERITY_WARNING = 
        new Message(MSG_ID_SEVERITY_WARNING, null);
    static final Message SEVERITY_ERROR  = 
        new Message(MSG_ID_SEVERITY_ERROR, null);
    static final Message SEVERITY_FATAL = 
        new Message(MSG_ID_SEVERITY_FATAL, null);

    static final public String ATTR_ID = "id";
    static final public String ATTR_PARAMS = "params";

    /**
     * Catalog key for the text; when it has no underscore toXml writes it as literal Text content
     * instead of an id attribute, and when it is null getMessage returns null.
     */
    String _id;
    /**
     * parseXml and MessageBuilder store null rather than an empty array when there are no
     * parameters, which matters for equals.
     */
    Object[] _parameters;
    /**
     * Written and read as the owner attribute; equals ignores it.
     */
    String _owner;

    /**
     * Only passed on to Catalog.format, which decides what skipping encoding changes.
     */
    boolean _skipEncode;

    //--------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------

    public Message( Element e )
        throws GarrefenException
    {
        // Fields start at their defaults, so anything parseXml does not find stays null or false.
        parseXml( e );
    }
    
    public Message( String msgId )
    {
        _id = msgId;
    }

    public Message( String msgId, Object[] parameters )
    {
        _id = msgId;
        _parameters = parameters;
    }

    public Message( String msgId, Object parm1 )
    {
        _id = msgId;
        // Each fixed-arity constructor keeps every argument, null included, in its own slot, so
        // new Message(id, a, null) has two parameters.
        _parameters = new Object[1];
        _parameters[0] = parm1;
    }

    public Message( String msgId, Object parm1, Object parm2 )
    {
        _id = msgId;
        _parameters = new Object[2];
        _parameters[0] = parm1;
        _parameters[1] = parm2;
    }

    public Message( String msgId, Object parm1, Object parm2, Object parm3 )
    {
        _id = msgId;
        _parameters = new Object[3];
        _parameters[0] = parm1;
        _parameters[1] = parm2;
        _parameters[2] = parm3;
    }

    public Message( String msgId, Object parm1, Object parm2, Object parm3, Object parm4 )
    {
        _id = msgId;
        _parameters = new Object[4];
        _parameters[0] = parm1;
        _parameters[1] = parm2;
        _parameters[2] = parm3;
        _parameters[3] = parm4;
    }

    public Message( String msgId, Object parm1, Object parm2, Object parm3, Object parm4, Object parm5 )
    {
        _id = msgId;
        _parameters = new Object[5];
        _parameters[0] = parm1;
        _parameters[1] = parm2;
        _parameters[2] = parm3;
        _parameters[3] = parm4;
        _parameters[4] = parm5;
    }
    
    public Message( String msgId, Object parm1, Object parm2, Object parm3, Object parm4, Object parm5, Object parm6 )
    {
        _id = msgId;
        _parameters = new Object[6];
        _parameters[0] = parm1;
        _parameters[1] = parm2;
        _parameters[2] = parm3;
        _parameters[3] = parm4;
        _parameters[4] = parm5;
        _parameters[5] = parm6;
    }
    
    //--------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------

    public void setOwner(String owner)
    {
        _owner = owner;
    }
    
    public String getElementName()
    {
        return ELEMENT;
    }

    public String getId()
    {
        return _id;
    }

    public Object[] getParameters()
    {
        return _parameters;
    }

    /**
     * The array is stored as given, so later changes to the caller's array show up in this
     * message.
     */
    public void setParameters( Object[] parameters )
    {
        _parameters = parameters;
    }

    public void setSkipEncode( boolean skipEncode )
    {
        _skipEncode = skipEncode;
    }

    public boolean getSkipEncode( )
    {
        return _skipEncode;
    }

    /** Resolve the message text using the current locale. */
    public String getMessage()
    {
        return getMessage( null );
    }

    /** 
     * Resolve the message text using the specified locale.
     */
    public String getMessage( Locale locale )
    {
        String msg = null;

        // No id gives a null result; otherwise the id is passed both as the lookup key and as the
        // last argument of Catalog.format.
        if ( _id != null )
        {
            Catalog.getCatalog();
            msg = Catalog.format( locale, _id, _parameters, _skipEncode, _id );
        }

        return msg;
    }

    /* Returns the message text. */
    public String toString()
    {
        // Same as getMessage(null), so it returns null when the id is null.
        return getMessage( null );
    }

    /** Returns the message text. */
    public String toString( Locale locale )
    {
        return getMessage( locale );
    }

    /** Recipient owner of this message */
    public String getOwner()
    {
        return _owner;
    }

    /**
     * Called by toXml right after the element name is opened, before the id and owner attributes.
     */
    protected void addSubclassAttributes( StringBuffer b )
    {
    	// Override me
    }

    /**
     * Called by toXml after all parameters are written, at the child indent.
     */
    protected void addSubclassElements( StringBuffer b, int indent )
    {
    	// Override me
    }

    /**
     * Called by parseXml after the id, owner and text attributes are read and before child
     * elements are scanned.
     */
    protected void parseSubclassAttributes( Element e )
        throws GarrefenException
    {
    	// Override me
    }

    /**
     * Called last by parseXml, after _parameters has been set.
     */
    protected void parseSubclassElements( Element e )
        throws GarrefenException
    {
    	// Override me
    }

    public void toXml( StringBuffer b, int indent )
    {
        XmlUtil.addOpenStartTag( b, indent, getElementName() );
        addSubclassAttributes( b );
        boolean literalText = false;
        if ( _id != null )
        {
            // The Message class has an id that starts with module_ (i.e. WS_ or UI_)
            int under = _id.indexOf("_");
            // An id such as "Disk full" has no underscore and goes into a Text child element;
            // "UI_SAVE" goes into the id attribute.
            if ( under < 0 ) {
                literalText = true;
            } else {
                XmlUtil.addAttribute( b, ATT_ID, getId() );
            }
        }
        // Owner is passed even when null; XmlUtil.addAttribute decides what to write for it.
        XmlUtil.addAttribute( b, ATT_OWNER, _owner );
        XmlUtil.closeStartTag( b );
        // Children sit two columns deeper than the element; the end tag uses indent - 2 to return
        // to the element's own column.
        indent += 2;
        if ( literalText ) {
            XmlUtil.addStartTag( b, indent, EL_TEXT, false );
            XmlUtil.addContent( b, _id );
            XmlUtil.addEndTag( b, 0, EL_TEXT );
        }
        Object[] msgParams = getParameters();
        for (int i = 0;  msgParams != null && i < msgParams.length;  ++i )
        {
            Object value = msgParams[i];
            // Null parameters are written as empty strings, since XmlObjectFactory.toXml is handed
            // the value itself.
            if ( value == null ) {
                value = "";
            }
            XmlObjectFactory.toXml( b, indent, value );
        }

        addSubclassElements( b, indent );

        XmlUtil.addEndTag( b, indent - 2, getElementName() );
    }

    static final public String ATT_ID = "id";
    static final public String ATT_TEXT = "text";
    static final public String ATT_OWNER = "owner";
    static final public String EL_TEXT = "Text";
    static final public String EL_VALUE = "value";
    static final public String EL_OBJECT = "object";
    static final public String ATT_CLASS = "class";

    public void parseXml( Element e )
        throws GarrefenException
    {
        // The id comes from the first source found, in order: id attribute, text attribute, Text
        // child, then a leading String parameter.
        _id = XmlUtil.getAttribute( e, ATT_ID );
        _owner = XmlUtil.getAttribute( e, ATT_OWNER );
        if ( _id == null ) {
            _id = XmlUtil.getAttribute( e, ATT_TEXT );
        }
        parseSubclassAttributes( e );
        List parameters = null;
        for ( Element child = XmlUtil.getChildElement( e );
                      child != null;
                      child = XmlUtil.getNextElement( child ) )
        {
            String tag = child.getTagName();
            Object parameter = null;
            // A Text child counts only while no id is known; either way it adds no parameter.
            if (tag.equals( EL_TEXT )) {
                if ( _id == null ) {
                    _id = XmlUtil.getContent( child );
                }
            } else if (tag.equals( EL_OBJECT )) {
                String s = XmlUtil.getContent( child );
                String oclass = XmlUtil.getAttribute( child, ATT_CLASS );
                // Only class "Integer" is converted. Non-numeric content fails with
                // GarrefenException, and any other class value is kept as a String.
                if ( oclass != null && oclass.equals( "Integer" )) {
                    try {
                        parameter = new Integer( s );
                    } catch (NumberFormatException nfe) {
                        throw new GarrefenException( nfe );
                    }
                } else {
                    // Empty content becomes "" so the element still keeps its parameter slot.
                    parameter = s;
                    if ( parameter == null ) {
                        parameter = "";
                    }
                }
            } else if (tag.equals( EL_VALUE )) {
                parameter = XmlUtil.getContent( child );
                if ( parameter == null ) {
                    parameter = "";
                }
            } else {
                // Any other tag is built by XmlObjectFactory; a null result is dropped rather than
                // kept as a slot.
                parameter = XmlObjectFactory.create( child );
            }
            // The list is created only when something is added, so a non-null list always has at
            // least one element, which makes get(0) below safe.
            if ( parameter != null ) {
                if ( parameters == null ) {
                    parameters = new ArrayList();
                }
                parameters.add( parameter );
            }
        }
        // If id was not specified then try the first parm being the string message id.
        if ( _id == null && parameters != null ) {
            // Example: <Message><value>Disk full</value><value>C:</value></Message> gives id "Disk
            // full" and parameters ["C:"]; a non-String first parameter such as an Integer leaves
            // the id null.
            Object o = parameters.get( 0 );
            if ( o instanceof String ) {
                _id = (String) o;
                parameters.remove( 0 );
            }
        }
        // An empty list leaves _parameters as it was, which is null for a newly constructed
        // message.
        if ( parameters != null && parameters.size() > 0 ) {
            _parameters = new Object[parameters.size()];
            parameters.toArray( _parameters );
        }
        
        parseSubclassElements( e );
    }

    /**
     * Serializes the whole message starting at indent 0.
     */
    public String toXml()
    {
        StringBuffer sb = new StringBuffer();
        toXml( sb, 0 );
        return sb.toString();
    }


    /** Compare arguments of one message to another. */
    public boolean equals( Object o )
    {
        if ( this == o ) {
            return true;
        }

        if ( !(o instanceof Message ) ) {
            return false;
        }
        
        // presume that other is derived from this class

        Message m = (Message) o;
        // Null-safe id comparison: two null ids match.
        if ( _id == null ? m._id != null : !_id.equals( m._id ) ) {
            return false;
        }
        // A null array equals only another null array, so new Message(id) differs from new
        // Message(id, new Object[0]).
        if ( _parameters == null ) {
            if ( m._parameters == null ) {
                return true;
            }
            return false;
        }
        if ( m._parameters == null ) {
            return false;
        }
        if ( _parameters.length != m._parameters.length ) {
            return false;
        }
        boolean foundbadegg = false;
        // Compares slot by slot with each element's equals, treating two nulls as equal, and stops
        // at the first mismatch.
        for (int i = 0;  i < _parameters.length;  ++i ) {
            if ( _parameters[i] == null ? m._parameters[i] != null
                    : !_parameters[i].equals( m._parameters[i] ) ) {
                foundbadegg = true;
                break;
            }
        }
        return !foundbadegg;
    }

    public int hashCode()
    {
        // Uses only the id, which keeps it consistent with equals; messages that differ only in
        // parameters share a hash code.
        int code = _id == null ? 0 : _id.hashCode();

        return code;
    }

} // Message
