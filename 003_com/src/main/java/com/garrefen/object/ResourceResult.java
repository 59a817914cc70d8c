package com.garrefen.object;

import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlUtil;

import java.util.List;

import org.w3c.dom.Element;

/**
 * A simple class that contains information about the operation
 * performed on a resource and the result returned by the resource.
 * Some of the more important fields are listed below:
 * <UL>
 *  <LI> name - The name of the resource.
 *  <LI> op - The operation performed on the resource (one of create,
 *            update, delete, fetch, or none).
 *  <LI> result - The GarrefenResult returned by the resource.
 * </UL>
 *
 */
public class ResourceResult extends AbstractXmlObject
{

    /** SCCS ID **/
    public static final String code_id = "$Id: ResourceResult.java,v 1.8 2008/11/05 21:58:49 devuser Exp $";

    //////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    //////////////////////////////////////////////////////////////////////

    public static final String ELEMENT = "ResourceResult";
    public static final String ITEM_TYPE = "Xresource";

    //////////////////////////////////////////////////////////////////////
    //
    // Members
    //
    //////////////////////////////////////////////////////////////////////

    String _name;        // name of the resource 
    String _displayName; // display name of the resource 
    String _accountId;   // IDM identity that has an account on this resource
    Operation _op;       // operation performed on the resource
    boolean _protected;  // true if protected
    
    GarrefenResult _result; // Task result object with errors and messages and other data

    WSUser _user;  // The user that contains this result.

    public static final String ATT_NAME = "name";
    public static final String ATT_DISPLAYNAME = "displayName";
    public static final String ATT_ACCOUNTID = "accountId";
    public static final String ATT_OP = "operation";
    public static final String ATT_ERROR = "error";
    public static final String ATT_PROTECTED = "protected";

    //////////////////////////////////////////////////////////////////////
    //
    // Operations
    //
    //////////////////////////////////////////////////////////////////////

    public static class Operation {
        private String _name;
        private Operation(String name) {
            _name = name;
        }
        public String toString() {
            return _name;
        }

        /**
         * Matching is exact and case-sensitive. Null and unknown names give null, which
         * getOperation then reports as UPDATE.
         */
        public static Operation fromString(String name) {
            Operation op;
            if (name == null)
                op = null;
            else if (name.equals("create")) 
                op = CREATE;
            else if (name.equals("update"))
                op = UPDATE;
            else if (name.equals("delete"))
                op = DELETE;
            else if (name.equals("fetch"))
                op = FETCH;
            else if (name.equals("none"))
                op = NONE;
            else
                op = null;
            return op;
        }

        public static final Operation CREATE = new Operation("create");
        public static final Operation UPDATE = new Operation("update");
        public static final Operation DELETE = new Operation("delete");
        public static final Operation FETCH  = new Operation("fetch");
        public static final Operation NONE  = new Operation("none");

        public static final Operation[] ITEMS = { CREATE, UPDATE, DELETE, FETCH, NONE };
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////

    public ResourceResult()
    {
    }

    public ResourceResult(Element e) throws GarrefenException {
        parseXml(e);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // Superclass Overrides
    //
    //////////////////////////////////////////////////////////////////////

    public String getElementName() { return ELEMENT; }
    
    //////////////////////////////////////////////////////////////////////
    //
    // Accessors
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Get the name of the resource for this result.
     * @return The resource name.
     */
    public String getName()
    {
        return _name;
    }
    
    /**
     * Get the display name of the resource for this result.
     */
    public String getDisplayName() {
        // Falls back to the resource name, so this returns null only when both are unset.
        if ( _displayName == null )
            return _name;
        else
            return _displayName;
    }

    /**
     * Set the name of the resource.
     */
    public void setName(String s) {
        _name = s;
    }
    
    /**
     * Set the display name of the resource.
     */
    public void setDisplayName(String s) {
        _displayName = s;
    }
    
    /**
     * Set the account id on the resource.
     */
    public void setAccountId(String s) {
        _accountId = s;
    }
    
    /**
     * Get the account id for this result.
     */
    public String getAccountId() {
        return _accountId;
    }

    /**
     * Get the operation performed on the resource.
     * @return The operation, or {@link Operation#UPDATE} if none was set.
     */
    public Operation getOperation() {
        // An unset operation reads as UPDATE, and toXml writes that value. A result saved without
        // an operation therefore reloads with UPDATE stored explicitly.
        return (_op != null) ? _op : Operation.UPDATE;
    }

    public void setOperation(Operation o) {
        _op = o;
    }

    /**
     * Return true if the resource is protected.
     */
    public boolean isProtected() {
        return _protected;
    }

    public void setProtected(boolean b) {
        _protected = b;
    }

    /**
     * Return the WSUser that contains the results for this resource.
     */
    public WSUser getUser() {
        return _user;
    }

    public void setUser(WSUser user) {
        _user = user;
    }

    public ResultTable getResultTable() {
        ResultTable t = null;
        if ( _result != null ) {
            t = _result.getResultTable();
        }
        return t;
    }

    /**
     * Get the GarrefenResult object that contains the result from
     * the resource operation.
     */
    public GarrefenResult getResult() {
        return _result;
    }

    public void setResult(GarrefenResult res) {
        _result = res;
    }
   
    /**
     * Add a result to the collection of results for this resource result.
     */
    public void add(Object result) {
        // Null is ignored, and the GarrefenResult is created only once there is something to add.
        if ( result != null ) {
            if ( _result == null ) {
                _result = new GarrefenResult();
            }
            _result.add(result);
        }
    }

    /**
     * Assimilate a GarrefenResult object in this result.
     */ 
    public void assimilate(GarrefenResult res) {
        // The first result is adopted by reference rather than merged, so later additions here
        // also change the caller's res.
        if ( res != null ) {
            if ( _result == null )
                _result = res;
            else
                _result.assimilate(res);
        }
    }

    /**
     * Add a result object to this resource result.
     */
    public void addResult(String type, Object value) {
        // Unlike add, this creates the GarrefenResult even when value is null.
        if ( _result == null ) {
            _result = new GarrefenResult();
        }
        _result.addResult(type, value);
    }

    /**
     * Add a named result object to this resource result.
     */
    public void addNamedResult(String name, String type, Object value) {
        if ( _result == null ) {
            _result = new GarrefenResult();
        }
        _result.addNamedResult(name, type, value);
    }

    /**
     * Add a simple object to the results.
     */
    public void addNamedResult(String name, Object value) {
        addNamedResult(name, "data", value);
    }


    /**
     * Add an exception to the results.
     */
    public void addException(Throwable t) {
        add(t);
    }

    /**
     * Get any errors that were recorded while processing this resource.
     */
    public List getErrors() {
        // Returns null, not an empty list, when nothing has been recorded.
        return (_result != null) ? _result.getErrors() : null;
    }

    /**
     * Get any errors that were recorded while processing this resource.
     */
    public void getErrors(List errors) {
        // Appends into the caller's list and leaves it untouched when there is no result.
        if ( _result != null ) {
            _result.getErrors(errors);
        }
    }

    /**
     * Return true if an error was recorded in any of the results.
     */
    public boolean hasError() {
        return (_result != null) ? _result.hasError() : false;
    }


    //////////////////////////////////////////////////////////////////////
    //
    // XML Methods
    //
    //////////////////////////////////////////////////////////////////////

    public void toXml(StringBuffer b, int indent) {
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_NAME, _name);
        XmlUtil.addAttribute(b, ATT_DISPLAYNAME, _displayName);
        XmlUtil.addAttribute(b, ATT_ACCOUNTID, _accountId);
        XmlUtil.addAttribute(b, ATT_OP, getOperation());
        XmlUtil.addAttribute(b, ATT_PROTECTED, _protected);
        // Without a result the element is self-closing. _user is never written here or read back
        // by parseXml, so a parsed result has no user until setUser is called.
        if (_result == null) {
            b.append("/>\n");
        } else {
            b.append(">\n");
            _result.toXml(b, indent+2);
            XmlUtil.addEndTag(b, indent, ELEMENT);
        }
    }


    private void parseXml(Element e) throws GarrefenException {
        _name = XmlUtil.getAttribute(e, ATT_NAME);
        _displayName = XmlUtil.getAttribute(e, ATT_DISPLAYNAME);
        _accountId = XmlUtil.getAttribute(e, ATT_ACCOUNTID);
        _op = Operation.fromString(XmlUtil.getAttribute(e, ATT_OP));
        _protected = XmlUtil.getBooleanAttribute(e, ATT_PROTECTED);
        
        // Only the child returned by getChildElement is examined. If it is not a GarrefenResult, no
        // result is loaded.
        Element child = XmlUtil.getChildElement(e);
        if ( child != null ) {
            if ( child.getTagName().equals("GarrefenResult") )
                _result = new GarrefenResult(child);
        }
    }
}
