/*
 * Provides a base for persistent objects that carry an XML data type string, an optional Garrefen
 * Type and an optional extension object, and connects them to the PersistentObject attribute and
 * XML hooks. Serialization writes the wstype and data type attributes and wraps the extension in
 * an Extension element, and parsing reads them back. Attribute lookups are tried in order: the
 * last-modified fields, the data type attribute the subclass chooses, the extension, then the
 * parent. An extension that implements Extension gets this object as its owner and can add its own
 * queryable and summary attributes.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.garrefen.msgcat.Message;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This super class is used to support sub-type<br>
 * Two important parts of this class:<br>
 * <ul>
 * <li>Type<br>
 * The type of Xml data, stored as the data type attribute. </li>
 * <li>Extension</li>
 *</ul>
 */

public abstract class AbstractXmlData extends PersistentObject
{
    public static final String code_id =
        "$Id: AbstractXmlData.java,v 1.11 2008/11/05 21:58:49 devuser Exp $";
    
    private static final String CLASS = 
        "com.garrefen.object.AbstractXmlData";
    
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Optional; written as the wstype attribute only when non-null, and set from that attribute
     * when parsing.
     */
    Type _type;

    /**
     * Marked as a dataType. 
     */
    String _dataType;

    /**
     * May be any object XmlObjectFactory can serialize; only Extension instances take part in
     * attribute listing and lookup.
     */
    Object _extension;

    private static final String EL_EXTENSION = "Extension";
    private static final String ATT_WSTYPE = "wstype";

    public AbstractXmlData()
    {
        super( (IDMObjectClass) null );
    }

    public AbstractXmlData( Element e )
        throws GarrefenException
    {
        super( (IDMObjectClass) null );
        parseXml(e);
    }

    public void setType( Type t )
    {
        _type = t;
    }

    public String getXmlDataType()
    {
        // Derives the data type from the extension's class base name when none was set and caches
        // it. A later setExtension call therefore does not change it unless setXmlDataType(null)
        // clears it first.
        if ( ( _dataType == null ) && ( _extension != null ) ) {
            _dataType = Util.getBaseName( _extension.getClass() );
        }
        
        return _dataType;
    }

    public void setXmlDataType( String s )
    {
        _dataType = s;
    }

    public Object getExtension()
    {
        return _extension;
    }

    public void setExtension( Object o )
    {
        _extension = o;
        // Other objects are stored without an owner link.
        if ( o instanceof Extension ) {
            ( (Extension) o ).setOwner( this );
        }
    }

    @Override
    public List listQueryableAttributes()
    {
        final String METHOD = "listQueryableAttributes";
        
        TRACE.entry1(METHOD);
        
        // The parent's list is changed in place and returned.
        List qattrs = super.listQueryableAttributes();
        
        Attribute attr = getDataTypeAttribute();
        
        // Subclasses may return null, in which case no data type attribute is queryable.
        if ( null != attr) {
            qattrs.add( attr );
        }
        
        if ( _extension instanceof Extension ) {
            ( (Extension) _extension ).listQueryableAttributes( qattrs );
        }
        
        TRACE.exit1(METHOD, qattrs);
        
        return qattrs;
    }

    /**
     * @see     PersistentObject#getAttributeValues(java.lang.String)
     */
    @Override
    protected WSAttribute getAttributeValues( String attrName )
    {
        final String METHOD = "getAttributeValues(String)";
        
        TRACE.entryMsg2(
            METHOD,
            "attrName={0}", attrName);
        
        WSAttribute wsa = null;
        
        // A null name skips every branch and returns null.
        if (null != attrName) {
            
        Attribute attr = Attribute.findAttribute( attrName );
        
        if ( Attribute.LAST_MOD == attr ) {
            long lastMod = getLastMod();
            // A last-modified time of zero or less counts as unset, and null is returned without
            // asking the extension or parent.
            if ( lastMod > 0 ) {
                wsa = new WSAttribute( Attribute.LAST_MOD,
                                        Util.toString( lastMod ) );
            }
        } else if ( Attribute.LAST_MODIFIER == attr ) {
            String lastModifier = getLastModifier();
            if ( Util.length( lastModifier ) > 0 ) {
                wsa = new WSAttribute( Attribute.LAST_MODIFIER,
                                        lastModifier );
            }
        } else {
            // For any other name the first non-null answer wins: the data type, then the
            // extension, then the parent. An empty data type falls through to the next source.
            Attribute dataTypeAttribute = getDataTypeAttribute();
            
            if (dataTypeAttribute == attr) {
                String ctype = getXmlDataType();
                if ( Util.length( ctype ) > 0 ) {
                    wsa = new WSAttribute( dataTypeAttribute, ctype );
                }
            }
            
            if ( wsa == null && _extension instanceof Extension ) {
                wsa = ( (Extension) _extension ).getAttributeValues( attrName );
            }
            if ( wsa == null ) {
                wsa = super.getAttributeValues( attrName );
            }
        }
        }
        
        TRACE.exit2(METHOD, wsa);
        
        return wsa;
    }

    @Override
    public List listSummaryAttributes()
    {
        
        final String METHOD = "listSummaryAttributes";
        
        TRACE.entry1(METHOD);
        
        List sattrs = super.listSummaryAttributes();
        
        // The contains checks keep a parent that already lists these attributes from getting
        // duplicates.
        if ( !sattrs.contains(Attribute.LAST_MOD)) {
            sattrs.add( Attribute.LAST_MOD );
        }
        
        if ( !sattrs.contains(Attribute.LAST_MODIFIER)) {
            sattrs.add( Attribute.LAST_MODIFIER );
        }
        
        if ( _extension instanceof Extension ) {
            ((Extension) _extension).listSummaryAttributes( sattrs );
        }
        
        TRACE.exit1(METHOD, sattrs);
        
        return sattrs;
    }

    protected abstract Attribute getDataTypeAttribute();

    /**
     * @see     PersistentObject#addSubclassAttributes( StringBuffer )
     */
    @Override
    protected void addSubclassAttributes( StringBuffer b )
    {
    	// Without a Type, no wstype attribute is written.
    	if ( _type != null ) {
            XmlUtil.addAttribute( b, ATT_WSTYPE, _type.getName() );
        }
        // Writes the stored _dataType rather than getXmlDataType(), so a type derived only from
        // the extension's class is not written here.
        Attribute.addAttribute( b, Attribute.TYPE, _dataType );
    }

    /**
     * @see     PersistentObject#addSubclassElements( StringBuffer )
     */
    @Override
    protected void addSubclassElements( StringBuffer b )
    {
        if ( _extension != null ) {
            // The Extension tag is written at indent 2 and the extension's own XML at indent 4
            // inside it.
            XmlUtil.addStartTag( b, 2, EL_EXTENSION, true );
            XmlObjectFactory.toXml( b, 4, _extension );
            XmlUtil.addEndTag( b, 2, EL_EXTENSION );
        }
    }

    /**
     * @see     PersistentObject#parseSubclassAttributes( Element )
     */
    @Override
    protected void parseSubclassAttributes( Element e )
        throws GarrefenException
    {
        String wstype = XmlUtil.getAttribute( e, ATT_WSTYPE );
        if ( wstype != null ) {
            // A wstype name that Type.findType does not recognize throws GarrefenException. A
            // missing attribute leaves _type as it was.
            _type = Type.findType( wstype );
            if ( _type == null ) {
                Message msg = new Message(
                                    "Unknown Garrefen type " + wstype );
                throw new GarrefenException( msg );
            }
        }
        _dataType = Attribute.getAttribute( e, Attribute.TYPE );
    }

    /**
     * @see     PersistentObject#parseSubclassElements( Element )
     */
    @Override
    protected void parseSubclassElements( Element e )
        throws GarrefenException
    {
        // Scans only direct children of e, and a null element is ignored.
        if ( e != null ) {
            for ( Node n = e.getFirstChild(); n != null; n = n.getNextSibling() )
            {
                if ( n.getNodeType() == Node.ELEMENT_NODE ) {
                    Element child = (Element) n;
                    String tag = child.getTagName();
                    if ( tag.equals( EL_EXTENSION ) ) {
                        // An Extension element with no child element leaves the extension
                        // unchanged. If several Extension elements appear, the last one parsed
                        // replaces the earlier ones.
                        Element ext = XmlUtil.getChildElement( child );
                        if ( ext != null ) {
                            // Going through setExtension makes a parsed Extension get its owner
                            // set, as it does when set in code.
                            setExtension( XmlObjectFactory.create( ext ) );
                        }
                    } else {
                        // Every other child element is handed to the shared parser for common
                        // elements.
                        parseCommonElement( child );
                    }
                }
            }
        }
    }

}
