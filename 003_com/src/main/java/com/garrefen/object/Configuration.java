package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.garrefen.msgcat.Message;
import com.garrefen.util.StringUtil;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <code>Configuration</code> is created to hold an XML entity that stores Garrefen
 * system configuration parameters.
 */
public class Configuration extends PersistentObject
{
    public static final String code_id = "$Id: Configuration.java,v 1.22 2008/11/05 21:58:49 jdoe Exp $";

    private static final String CLASS = "com.garrefen.object.Configuration";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    public static final String ELEMENT = "Configuration";

    /**
     * The object's type.
     */
    Type _type;

    /**
     * The configuration type.
     */
    String _configType;

    /**
     * Instance of the extension object.
     */
    Object _extension;

    /**
     * Reference to a Form used by the configuration.
     */
    ObjectRef _formObjRef;

    /**
     * The schema associated with the configuration.
     */
    IDMSchemaConfiguration _schemaConfiguration;

    private static final String EL_EXTENSION = "Extension";
    private static final String EL_FORM_REF = "FormRef";
    private static final String EL_OBJECT_REF = "ObjectRef";
    
    private static final String ATT_WSTYPE = "wstype";
    
    public Configuration()
    {
        // The cast selects the IDMObjectClass overload of the superclass constructor, which a bare
        // null would leave ambiguous.
        super( (IDMObjectClass) null );
    }

    /**
     * Instantiate a Configuration object using XML
     *
     * @param e an XML Element containing an XML representation of a Configuration object
     *
     * @throws GarrefenException if the XML Element e has errors while parsing
     */
    public Configuration( Element e ) throws GarrefenException
    {
        super( (IDMObjectClass) null );
        parseXml( e );
    }

    public Type getType() 
    { 
        // _type is set only by setType or by a wstype attribute in parsed XML, so an object built
        // without either reports CONFIGURATION.
        return (_type != null) ? _type : Type.CONFIGURATION; 
    }
    
    public void setType( Type type )
    {
        _type = type;
    }
    
    /**
     * @see PersistentObject#visit(Visitor)
     */
    public void visit( Visitor v )
    throws GarrefenException
    {
        v.visitConfiguration( this );
    }
    
    /**
     * Get the Object's XML element name
     */
    public String getElementName()
    {
        return ELEMENT;
    }

    /**
     * Get the Garrefen configuration type.  This attribute is part of the XML
     * document (Configuration/@type).
     */
    public String getConfigurationType()
    {
        return _configType;
    }

    /**
     * Set the Garrefen configuration type.  This attribute is part of the XML
     * document (Configuration/@type).
     */
    public void setConfigurationType( String configType )
    {
        _configType = configType;
    }

    /**
     * Get an instance of the extension object or null of no extension is
     * configured.
     */
    public Object getExtension()
    {
        return _extension;
    }

    /**
     * Set the extension object.  If the object is an Extension, the owner will
     * be set to this configuration object.
     */
    public void setExtension( Object extension )
    {
        // Any object is accepted here. Only an Extension is told its owner, and only an Extension
        // is asked for extra attributes later.
        this._extension = extension;

        if ( extension instanceof Extension )
        {
            ( (Extension) extension ).setOwner( this );
        }
    }

    /**
     * Set a reference to a form used by this configuration.
     *
     * @param formObjRef The ObjectRef to the Form used by this configuration.
     */
    public void setFormObjectRef( ObjectRef formObjRef )
    {
        this._formObjRef = formObjRef;
    }
    
    public ObjectRef getFormObjectRef()
    {
        return _formObjRef;
    }

    /**
     * Sets the schema associated with this configuration.
     */
    public void setSchemaConfiguration( IDMSchemaConfiguration schemaConfiguration )
    {
        this._schemaConfiguration = schemaConfiguration;
    }

    /**
     * Return a COPY of the schema associated with this configuration.  A copy
     * is returned because this does not want the object's schema configuration
     * to change underneath the module.
     */
    public IDMSchemaConfiguration getSchemaConfiguration()
    {
        // Callers get null both when no schema is set and when cloning fails, so null does not
        // prove that no schema is configured.
        IDMSchemaConfiguration result = null;

        if ( _schemaConfiguration != null )
        {
            try
            {
                result = (IDMSchemaConfiguration) _schemaConfiguration.cloneObject();
            }
            catch( GarrefenException we )
            {
                // Could not clone the IDMSchemaConfig object; return null.
            }
        }

        return result;
    }

    /**
     * Return an List of attribute which are queryable for this object.
     */
    public List listQueryableAttributes()
    {
        List qattrs = super.listQueryableAttributes();

        // CONFIG_TYPE is added only if the superclass list lacks it, but EXTENSION_CLASS is always
        // appended.
        if ( ! qattrs.contains( Attribute.CONFIG_TYPE ) )
        {
            qattrs.add( Attribute.CONFIG_TYPE );
        }
        qattrs.add( Attribute.EXTENSION_CLASS );

        // The extension runs last, so it receives the superclass and Configuration entries and can
        // add to them.
        if ( _extension instanceof Extension )
        {
            // An extension can override this method to add additional queryable attributes.
            ( (Extension) _extension ).listQueryableAttributes( qattrs );
        }
        return qattrs;
    }

    /**
     * Return an list of attributes which will be displayed as part
     * of a summary display of this object.
     */
    public List listSummaryAttributes()
    {
        List sattrs = super.listSummaryAttributes();

        if ( ! sattrs.contains( Attribute.LAST_MOD ) )
        {
            sattrs.add( Attribute.LAST_MOD );
        }
        if ( ! sattrs.contains( Attribute.LAST_MODIFIER ) )
        {
            sattrs.add( Attribute.LAST_MODIFIER );
        }
        sattrs.add( Attribute.EXTENSION_CLASS );

        if ( _extension instanceof Extension )
        {
            // An extension can override this method to add additional summary attributes.
            ( (Extension) _extension ).listSummaryAttributes( sattrs );
        }
        return sattrs;
    }

    /**
     * Get a WSAttribute of named values which may be attributes of this object
     * and not attributes of a user.
     */
    protected WSAttribute getAttributeValues( String attrName )
    {
        final String METHOD = "getAttributeValues(String)";
        TRACE.entryMsg2( METHOD, "attrName={0}", attrName );

        WSAttribute wsa = null;

        // A null or blank name returns null without asking the extension or the superclass.
        if ( StringUtil.isNotBlank( attrName ) )
        {
            Attribute attr = Attribute.findAttribute( attrName );

            if ( Attribute.LAST_MOD.equals( attr ) )
            {
                long lastMod = getLastMod();

                // A last-modified time of zero or less counts as unset, and the result is null.
                if ( lastMod > 0 )
                {
                    wsa = new WSAttribute( Attribute.LAST_MOD, Util.toString( lastMod ) );
                }
            }
            else if ( Attribute.LAST_MODIFIER.equals( attr ) )
            {
                String lastModifier = getLastModifier();

                if ( Util.length( lastModifier ) > 0 )
                {
                    wsa = new WSAttribute( Attribute.LAST_MODIFIER, lastModifier );
                }
            }
            else if ( Attribute.CONFIG_TYPE.equals( attr ) )
            {
                String configType = getConfigurationType();

                // Check the extension if no type attribute was specified.
                if ( ( configType == null ) && ( _extension != null ) )
                {
                    configType = Util.getBaseName( _extension.getClass() );
                }
                if ( Util.length( configType ) > 0 )
                {
                    wsa = new WSAttribute( Attribute.CONFIG_TYPE, configType );
                }
            }
            else if ( Attribute.EXTENSION_CLASS.equals( attr ) )
            {
                if ( _extension != null )
                {
                    wsa = new WSAttribute( Attribute.EXTENSION_CLASS, Util.getBaseName( _extension.getClass() ) );
                }
            }
            else
            {
                // No more special cases.

                // If no value yet, ask the extension if it knows about the
                // attribute.
                if ( ( wsa == null ) && ( _extension instanceof Extension ) )
                {
                    // Attribute not found, ask the extension if it knows about it.
                    wsa = ( (Extension) _extension ).getAttributeValues( attrName );
                }

                // If still not found, call the base class.
                if ( wsa == null )
                {
                    wsa = super.getAttributeValues( attrName );
                }
            }
        }

        TRACE.exit2( METHOD, wsa );

        return wsa;
    }

    /**
     * Add this subclass' Attributes to the supplied XML buffer.
     */
    protected void addSubclassAttributes( StringBuffer b )
    {
        // wstype is written only when a type was set explicitly. The CONFIGURATION default is left
        // out, so a reparse leaves _type null again.
        if ( _type != null )
        {
            XmlUtil.addAttribute( b, ATT_WSTYPE, _type.getName() );            
        }
        Attribute.addAttribute( b, Attribute.TYPE, _configType );
    }

    /**
     * Add this subclass' XML elements to the supplied XML buffer.
     */
    protected void addSubclassElements( StringBuffer b )
    {
        // Elements are written in the order FormRef, Extension, schema. The parse loop accepts
        // them in any order.
        if ( _formObjRef != null )
        {
            XmlUtil.addStartTag( b, 2, EL_FORM_REF, true );
            XmlObjectFactory.toXml( b, 4, _formObjRef );
            XmlUtil.addEndTag( b, 2, EL_FORM_REF );
        }
        if ( _extension != null )
        {
            XmlUtil.addStartTag( b, 2, EL_EXTENSION, true );
            XmlObjectFactory.toXml( b, 4, _extension );
            XmlUtil.addEndTag( b, 2, EL_EXTENSION );
        }

        // Add the schema Definition.
        if ( this._schemaConfiguration != null )
        {
            // The schema is written without a wrapper element. parseSubclassElements therefore
            // recognizes it by its own tag, IDMSchemaConfiguration.
            XmlObjectFactory.toXml( b, 2, this.getSchemaConfiguration() );
        }
    }

    /**
     * Parse any subclass Attributes.
     *
     * @param e an XML Element containing all the attributes supplied in the XML
     * document.
     *
     * @throws GarrefenException if the wstype attribute names an unknown type
     */
    protected void parseSubclassAttributes( Element e )
        throws GarrefenException
    {
        String wstype = XmlUtil.getAttribute( e, ATT_WSTYPE );            
        // An absent wstype leaves _type as it was. A present but unknown one fails the whole
        // parse.
        if (wstype != null) {
            _type = Type.findType(wstype);
            if (_type == null) {
                Message msg = new Message("Unknown Garrefen type "+wstype);
                throw new GarrefenException(msg);
            }
        }
        // The configuration type is reassigned on every parse, whether or not the attribute is
        // present.
        _configType = Attribute.getAttribute( e, Attribute.TYPE );
    }

    /**
     * <p>Parse Subclass elements.  Includes parsing the elements, calling
     * the subclass extension, etc.</p>
     *
     * @param e an XML Element containing all the subclass elements supplied
     * in the XML document.
     */
    protected void parseSubclassElements( Element e )
    throws GarrefenException
    {
        if ( e != null )
        {
            // Only element children are examined, so text and comment nodes between elements are
            // skipped. If a tag repeats, the last occurrence wins.
            for ( Node node = e.getFirstChild(); node != null; node = node.getNextSibling() )
            {
                if ( node.getNodeType() == Node.ELEMENT_NODE )
                {
                    Element child = (Element) node;
                    String tag = child.getTagName();

                    if ( tag.equals( EL_EXTENSION ) )
                    {
                        // Only the first child element of Extension is used. An empty Extension
                        // leaves the current extension unchanged.
                        Element ext = XmlUtil.getChildElement( child );

                        if ( ext != null )
                        {
                            // Going through setExtension ensures a parsed Extension gets this
                            // object as its owner.
                            setExtension( XmlObjectFactory.create( ext ) );
                        }
                    }
                    else if ( tag.equals( EL_FORM_REF ) )
                    {
                        Node formRefChild = XmlUtil.getChildElement( child );

                        // If an ObjectRef was found, parse it.
                        if (    ( formRefChild != null )
                             && ( formRefChild.getNodeType() == Node.ELEMENT_NODE )
                             && ( EL_OBJECT_REF.equals( ( (Element) formRefChild ).getTagName() ) )
                           )
                        {
                            Element objRef = (Element) formRefChild;

                            setFormObjectRef( (ObjectRef) XmlObjectFactory.create( objRef ) );
                        }
                    }
                    else if ( tag.equals( "IDMSchemaConfiguration" ) )
                    {
                        setSchemaConfiguration( (IDMSchemaConfiguration) XmlObjectFactory.create( child ) );
                    }
                    else
                    {
                        // Unrecognized tags are passed to the common element parser shared with
                        // the superclass.
                        parseCommonElement( child );
                    }
                }
            }
        }
    }
}
