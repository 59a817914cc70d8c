/*
 * Holds the settings of one attribute: name, display name, description, syntax, multi-valued flag
 * and, for reference attributes, the referenced object class. It writes these to, or reads them
 * from, a single empty XML element whose XML attributes carry the values. toXml and parseXml use
 * the same attribute keys, so an instance written by one can be rebuilt by the other. The
 * referenced class is written and read only when the syntax is REFERENCE.
 */
package com.garrefen.object;

import com.sun.idm.logging.syslog.Component;
import com.sun.idm.logging.syslog.Syslog;
import com.sun.idm.logging.syslog.SyslogManager;
import com.sun.idm.object.IDMAttribute;
import com.garrefen.msgcat.Message;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * An IDMAttributeConfiguration encapsulates a single attribute on an object class
 * configuration.
 * 
 */
public class IDMAttributeConfiguration extends AbstractXmlObject {
    public static final String code_id = "$Id: IDMAttributeConfiguration.java,v 1.4 2008/11/05 21:58:49 devuser Exp $";

    public static final String ELEMENT = "IDMAttributeConfiguration";


    private String _name;
    private String _displayName;
    private String _description;
    private IDMAttribute.Syntax _syntax;
    private boolean _multiValued;
    private String _referencedOC;

    /*
     * String constants used to denote attributes in the XML representation.
     */
    private static final String ATT_NAME = "name";
    private static final String ATT_DISPLAY_NAME = "displayName";
    private static final String ATT_DESCRIPTION = "description";
    private static final String ATT_SYNTAX = "syntax";
    private static final String ATT_MULTI_VALUED = "multiValued";
    private static final String ATT_REFERENCED_OC = "referencedObjectClass";


    /**
     * Default constructor.
     */
    public IDMAttributeConfiguration(){
    }

    /**
     * Create a new object from the specified XML.
     */
    public IDMAttributeConfiguration( Element e ){
        // Fills every field from the element's attributes through parseXml.
        parseXml( e );
    }

    public void setName(String name){
        _name = name;
    }

    public String getName(){
        return _name;
    }

    public String toString(){
        // Returns the name, so it is null until a name is set.
        return getName();
    }

    public void setDisplayName(String displayName){
        _displayName = displayName;
    }

    public String getDisplayName(){
        return _displayName;
    }

    public void setDescription(String description){
        _description = description;
    }

    public String getDescription(){
        return _description;
    }

    public void setSyntax(IDMAttribute.Syntax syntax){
        _syntax = syntax;
    }

    public IDMAttribute.Syntax getSyntax(){
        return _syntax;
    }

    public void setMultiValued(boolean multiValued){
        _multiValued = multiValued;
    }

    public boolean isMultiValued(){
        return _multiValued;
    }

    /**
     * Set the name of the object class that this attribute references.
     * Setting this implicitly sets the syntax as REFERENCE.
     */
    public void setReferencedObjectClass(String name){
        // Also forces the syntax, so toXml writes the referenced class unless a later setSyntax
        // call changes the syntax.
        _referencedOC = name;
        _syntax = IDMAttribute.Syntax.REFERENCE;
    }

    /**
     * Get the name of the object class that this attribute references.
     */
    public String getReferencedObjectClass(){
        return _referencedOC;
    }

    public String getElementName(){
        return ELEMENT;
    }

    /**
     * Append this as XML to the specified StringBuffer.
     */
    public void toXml( StringBuffer b, int indent ) {
        XmlUtil.addOpenStartTag( b, indent, ELEMENT );
        XmlUtil.addAttribute( b, ATT_NAME, getName() );
        XmlUtil.addAttribute( b, ATT_DISPLAY_NAME, getDisplayName() );
        XmlUtil.addAttribute( b, ATT_DESCRIPTION, getDescription() );
        XmlUtil.addAttribute( b, ATT_SYNTAX, getSyntax() );
        // The referenced class is written only for REFERENCE syntax; with any other syntax, a
        // referenced class set earlier is left out of the XML.
        if ( IDMAttribute.Syntax.REFERENCE.equals( getSyntax() ) ) {
            XmlUtil.addAttribute( b, ATT_REFERENCED_OC, getReferencedObjectClass() );
        }
        XmlUtil.addAttribute( b, ATT_MULTI_VALUED, isMultiValued() );
        // The element has no content; all the data sits in its attributes.
        XmlUtil.closeStartTagAndEndElement( b );
    }

    /**
     * Parse the specified XML.
     */
    public void parseXml( Element e ) {
        setName( XmlUtil.getAttribute( e, ATT_NAME ) );
        setDisplayName( XmlUtil.getAttribute( e, ATT_DISPLAY_NAME ) );
        setDescription( XmlUtil.getAttribute( e, ATT_DESCRIPTION ) );

        // The name is parsed first so the warning below can include it. An unrecognised syntax
        // string makes valueOf throw IllegalArgumentException; a warning is logged and the syntax
        // keeps its previous value, which is null on a new object.
        String syntaxString = XmlUtil.getAttribute( e, ATT_SYNTAX );
        try {
            setSyntax(IDMAttribute.Syntax.valueOf( syntaxString) );
        } catch (IllegalArgumentException ex) {
            Syslog syslog = SyslogManager.getLogger(Component.OBJECT_CLASS_SCHEMA);
            Message msg = new Message("OC_XML_ATTR_SYNTAX_INVALID", getName());
            syslog.warning("OCXML", msg);
        }

        // Checked only after the syntax is parsed, so the referenced class is read only for
        // REFERENCE attributes. setReferencedObjectClass sets REFERENCE again, which leaves the
        // syntax unchanged.
        if ( IDMAttribute.Syntax.REFERENCE.equals( getSyntax() ) ) {
            setReferencedObjectClass( XmlUtil.getAttribute( e, ATT_REFERENCED_OC ) );
        }

        setMultiValued( XmlUtil.getBooleanAttribute( e, ATT_MULTI_VALUED ) );
    }
    

}
