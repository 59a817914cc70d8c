/*
 * Models one attribute value that a role assigns on a resource: a resource reference, an attribute
 * name, a value that is either a literal or a reference to a rule, and a requirement saying how
 * the value is applied. eval produces the value, resolving rule references through the attached
 * ObjectCache. setViewAttribute then writes it into a GenericObject view at a path according to
 * the requirement, and removeAuthoritativeValue later withdraws it. When the csv flag is set,
 * merged and reduced multi-valued results are kept as comma-encoded strings. Static helpers sort
 * attribute lists into evaluation order, detect conflicting assignments to the same target and
 * round-trip the object through XML, and the nested AttributeRequirement maps display names to the
 * ordinals that drive all of these choices.
 */
package com.garrefen.object;

import com.sun.idm.logging.trace.Trace;
import com.sun.idm.logging.trace.TraceManager;
import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.object.IDMObjectClassAttribute;
import com.sun.idm.util.IDMSchema;
import com.garrefen.expression.ExState;
import com.garrefen.util.AbstractXmlObject;
import com.garrefen.util.ListUtil;
import com.garrefen.util.Util;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.XmlObjectFactory;
import com.garrefen.util.XmlUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Natural order, from compareTo, is resource name, then attribute name, then value, all ignoring
 * case; evaluation order uses EvalComparator instead.
 */
public class RoleAttribute extends AbstractXmlObject
    implements Comparable, AttributeBag {

    public static final String code_id = "$Id: RoleAttribute.java,v 1.18.8.1 2009/05/25 05:32:00 builder Exp $";
    
    public static final String ELEMENT = "RoleAttribute";
    private static final String CLASS = "com.garrefen.object.RoleAttribute";
    private static final Trace TRACE = TraceManager.getTrace(CLASS);

    /**
     * Optional label written as the name XML attribute; it plays no part in compareTo, hashCode,
     * toString or the conflict keys.
     */
    String _name;
    private String _comments;
    private ObjectRef _resource;
    private String _attributeName;
    /**
     * Must be set before eval when the value is a rule reference, and is also used by
     * resolveResourceRef; toXml does not write it.
     */
    private ObjectCache _cache;
    /**
     * Used only to name the owner in messages built by buildErrorMsg, which reads the field
     * directly; toXml does not write it.
     */
    String _containerName;
    /**
     * Holds either an ObjectRef to a rule, resolved on every eval, or a literal such as a String,
     * List or Map built by XmlObjectFactory.
     */
    private Object _attributeValue;
    /**
     * When true, mergeValue and removeValue return multi-valued results as one comma-encoded
     * string rather than a List, and removeAuthoritativeValue decodes a string current value
     * before removing from it.
     */
    boolean _csv;
    
    /**
     * A null requirement makes isAuthoritative, isDefault and isClear false and selects the
     * default row of the conflict table, but setViewAttribute and removeAuthoritativeValue call
     * methods on it, so it must be set before they run.
     */
    private AttributeRequirement _requirement;
    
    private static final String ATT_NAME = "name";
    private static final String ATT_CSV = "csv";
    
    public static final String EL_RESOURCE = "ResourceRef";
    public static final String EL_REQUIREMENT = "Requirement";
    public static final String EL_VALUE = "AttributeValue";
    public static final String EL_VALUE_TYPE = "AttributeValueType";
    public static final String EL_COMMENT = "Comment";
    public static final String EL_ATTRIBUTE_NAME = "AttributeName";
    
    public RoleAttribute() {
    }
        
    /**
     * Fields that have no matching child element stay null, and csv is read from the element's csv
     * attribute.
     */
    public RoleAttribute(Element e) throws GarrefenException {
        parseXml(e);
    }
    
    /**
     * Literal-value form; setResource wraps the resource name or id in a resource ObjectRef, and
     * the value is returned as is by eval unless it is a one-element list.
     */
    public RoleAttribute(String resourceName, String attributeName,
                AttributeRequirement requirement,
                Object value)
    throws GarrefenException {
        this();
        setResource(resourceName);
        setAttributeName(attributeName);
        setRequirement(requirement);
        setAttributeValue(value);
    }
    
    /**
     * Rule form: the ObjectRef is stored as the value and resolved to a Rule through the cache
     * each time eval runs, so setCache must be called before evaluating.
     */
    public RoleAttribute(String resourceName, String attributeName,
                         AttributeRequirement requirement,
                         ObjectRef ruleRef)
    throws GarrefenException {
        this();
        setResource(resourceName);
        setAttributeName(attributeName);
        setRequirement(requirement);
        setAttributeValue(ruleRef);
    }
    
    public String getElementName() {
        return ELEMENT;
    }
    
    public String getName() {
        return _name;
    }
    
    public void setName(String name) {
        _name = name;
    }

    public String getComments() {
        return _comments;
    }
    
    public void setComments(String s) {
        _comments = s;
    }
    
    public String getAttributeName() {
        return _attributeName;
    }
    
    public void setAttributeName(String s) {
        _attributeName = s;
    }    
    
    public Object getAttributeValue() {
        return _attributeValue;
    }
    
    public void setAttributeValue(Object o) {
        _attributeValue = o;
    }    
    
    public AttributeRequirement getRequirement() {
        return _requirement;
    }
    
    public void setRequirement(AttributeRequirement ar) {
        _requirement = ar;
    }
    
    public static List getRequirements() {
        return AttributeRequirement.getRequirements();
    }

    /**
     * Returns display names and keys interleaved, name first: eight requirements give a
     * sixteen-element list whose entries 0 and 1 are the default display name and its key. The
     * argument is not read.
     */
    public static List getRequirementKeys(Object bogus) {
        List keys = AttributeRequirement.getRequirementKeys();
        List valuesList = new ArrayList(keys.size()*2);
        for(int i = 0; i < keys.size(); i++) {
            // Relies on REQ_NAMES_ARRAY and the key list having the same length and order, so
            // index i pairs a display name with its key.
            valuesList.add(AttributeRequirement.REQ_NAMES_ARRAY[i]);
            valuesList.add((String)keys.get(i));
        }
        return valuesList;
    }

    public static List getRequirementKeys() {
        // Copies into an ArrayList because Arrays.asList returns a fixed-size list; callers can
        // add to or remove from the copy.
        return new ArrayList(AttributeRequirement.getRequirementKeys());
    }
    
    public ObjectRef getResourceRef() {
        return _resource;
    }

    public String getResourceName() {
        // Returns null when no resource reference has been set, instead of throwing.
        return _resource != null ? _resource.getName() : null;
    }

    public void setResource(String nameOrId) {
        // Replaces any earlier reference, including one set through setResourceRef or read from
        // XML.
        _resource = new ObjectRef(Type.RESOURCE, nameOrId);
    }

    public void setResourceRef(ObjectRef or) {
        _resource = or;
    }
    
    public void setCache(ObjectCache cache) {
        _cache = cache;
    }
    
    public ObjectCache getCache() {
        return _cache;
    }
    
    public void setContainerName(String name) {
        _containerName = name;
    }

    public String getContainerName() {
        return _containerName;
    }
    
    /**
     * These three flag accessors return false when no requirement is set.
     */
    public boolean isAuthoritative() {
        return _requirement != null ? _requirement.isAuthoritative() : false;
    }
    
    public boolean isDefault() {
        return _requirement != null ? _requirement.isDefault() : false;
    }
    
    public boolean isClear() {
        return _requirement != null ? _requirement.isClear() : false;
    }
    
    public boolean isCSV() {
        return _csv;
    }
    
    public void setCSV(boolean b) {
        _csv = b;
    }
    
    /**
       Return the evaluated value
    */
    public Object eval(ExState state) throws GarrefenException {
        // An ObjectRef value is resolved through the cache and the resulting rule evaluated with
        // the state; a one-element List is unwrapped; anything else, including null, is returned
        // unchanged.
        Object value = null;
        if(_attributeValue instanceof ObjectRef) {
            // Without a cache a rule reference cannot be resolved, so evaluation fails with a
            // GarrefenException naming the referenced type and name.
            if(_cache == null) {
                ObjectRef ref = (ObjectRef)_attributeValue;
                String msg = "This object has no cache, it cannot resolve the reference to " +
                             ref.getType() + " object " + ref.getName() + ".";
                                        
                // throw an exception
                throw new com.garrefen.util.GarrefenException(msg);
            } else {
                // The resolved object is cast to Rule; if resolve returns null, the value stays
                // null rather than raising an error.
                Rule r = (Rule)_cache.resolve((ObjectRef)_attributeValue);
                if(r != null)
                    value = r.eval(state);
            }
        } else if (_attributeValue != null && 
                  (_attributeValue instanceof List) && 
                  ((List)_attributeValue).size() == 1) {
            // A one-element list such as [x] evaluates to x; empty lists and longer lists fall
            // through to the final branch and are returned whole.
            value = ((List)_attributeValue).get(0);
        } else
            value = _attributeValue;
    
        return value;
    }
    
    /**
     * Same resolution and unwrapping rules as eval(ExState), but the resolved rule is evaluated
     * against a plain Map of inputs.
     */
    private Object eval(Map map) throws GarrefenException {
        Object value = null;
        if(_attributeValue instanceof ObjectRef) {
            if(_cache == null) {
                ObjectRef ref = (ObjectRef)_attributeValue;
                String msg = "This object has no cache, it cannot resolve the reference to " +
                             ref.getType() + " object " + ref.getName() + ".";
                                        
                // throw an exception
                throw new com.garrefen.util.GarrefenException(msg);
            } else {
                Rule r = (Rule)_cache.resolve((ObjectRef)_attributeValue);
                if(r != null)
                    value = r.eval(map);
            }
        } else if (_attributeValue != null && 
                  (_attributeValue instanceof List) && 
                  ((List)_attributeValue).size() == 1) {
            value = ((List)_attributeValue).get(0);
        } else
            value = _attributeValue;
    
        return value;
    }

    /**
     * Same resolution and unwrapping rules as eval(ExState), with the resolved rule evaluated
     * against a WSUser.
     */
    private Object eval(WSUser user) throws GarrefenException {
        Object value = null;
        if(_attributeValue instanceof ObjectRef) {
            if(_cache == null) {
                ObjectRef ref = (ObjectRef)_attributeValue;
                String msg = "This object has no cache, it cannot resolve the reference to " +
                             ref.getType() + " object " + ref.getName() + ".";
                                        
                // throw an exception
                throw new com.garrefen.util.GarrefenException(msg);
            } else {
                Rule r = (Rule)_cache.resolve((ObjectRef)_attributeValue);
                if(r != null)
                    value = r.eval(user);
            }
        } else if (_attributeValue != null && 
                  (_attributeValue instanceof List) && 
                  ((List)_attributeValue).size() == 1) {
            value = ((List)_attributeValue).get(0);
        } else
            value = _attributeValue;
    
        return value;
    }
    
    /**
     * Combines the view's current value with this attribute's value: a null side yields the other
     * side, two Maps merge key-wise, and anything else becomes a de-duplicated list. Example
     * without csv: existing "x" and new "y" give the list [x, y].
     */
    private Object mergeValue(Object existing, Object newValue) {
        Object merged = null;
        boolean promoted = false;
        if(existing == null)
            merged = newValue;
        else if(newValue == null)
            merged = existing;
        else if(existing instanceof Map && newValue instanceof Map) {
            
            // Works on a copy so the existing map is not modified; on a key present in both maps
            // the new value's entry wins.
            Map newMap = new HashMap((Map)existing);
            newMap.putAll((Map)newValue);
            merged = newMap;
        }
        else { 
            // A scalar existing value is promoted to a list, by decoding it as a comma string
            // under csv or by wrapping it, and promoted records that it has to be re-encoded at
            // the end.
            if (!(existing instanceof List)) {
                promoted = true;
                if (_csv && (existing instanceof String))
                    existing = Util.decodeCommaString((String)existing);
                else {
                    List list = new ArrayList();
                    list.add(existing);
                    existing = list;
                }
            }
            // Copies the existing list so the view's own list object is not edited by the
            // additions below.
            List newList = new ArrayList((List)existing);
            if (_csv && (newValue instanceof String)) 
                newValue = Util.decodeCommaString((String)newValue);
            if (newValue instanceof List)
                newList.addAll((List)newValue);                
            else
                newList.add(newValue);
            // Entries equal ignoring case collapse, so merging "a" into [A] does not add a second
            // entry.
            ListUtil.removeDuplicatesIgnoreCase(newList);
            merged = newList;
        }
        // Only a value that did not start as a List is re-encoded. Example with csv: existing
        // "a,b" and new "c" decode to [a, b, c], which is written back as one comma string,
        // whereas an existing List stays a List.
        if (promoted && _csv)
            merged = Util.encodeCommaString((List)merged, true, false);
        return merged;
    }
    
    /**
     * Takes this attribute's value out of the view's current value and returns what should remain;
     * a null existing value stays null, and a null value to remove leaves existing unchanged.
     */
    private Object removeValue(Object existing, Object valueToRemove) {
        Object result = existing;
        if(existing == null)
            result = null;
        else if(valueToRemove == null)
            result = existing;
        else if(existing instanceof Map && valueToRemove instanceof Map) {            
            // Removal from a Map is by key only: every key of valueToRemove is dropped from a copy
            // of existing, whatever values those keys map to.
            Map newMap = new HashMap((Map)existing);
            Iterator it = ((Map)valueToRemove).keySet().iterator();
            while(it.hasNext()) {
                Object key = it.next();
                newMap.remove(key);
            }   
            result = newMap;
        }
        else { 
            // exlist is set only when csv is on and existing is a String; every other existing
            // value, including a List, goes through the whole-value tests below.
            List exlist = null;
            if (!(existing instanceof List)) {
                if (_csv && (existing instanceof String))
                    exlist = Util.decodeCommaString((String)existing);
            }
            if (exlist != null) {
                // The decoded list is copied before entries are removed, and the result becomes
                // the new list.
                List newList = new ArrayList(exlist);
                if (valueToRemove instanceof List)
                    ListUtil.removeAllListIgnoreCase((List)valueToRemove, newList);
                else
                    ListUtil.removeAllObjects(valueToRemove, newList);
                result = newList;
            } else if (valueToRemove instanceof List) {
                // For a non-decoded existing value, the whole value is cleared to null when
                // containsIgnoreCase matches it against the list to remove; otherwise it is kept.
                if (ListUtil.containsIgnoreCase(existing, (List)valueToRemove))
                    result = null;
            } else
                if (Util.equalsIgnoreCase(existing, valueToRemove))
                    result = null;
        }
        // Under csv a list result is written back as a comma string, so removing "b" from "a,b,c"
        // returns a string encoding a and c.
        if (_csv && result instanceof List)
            result = Util.encodeCommaString((List)result, true, false);
        return result;        
    }
    
    /**
     * Set view attribute if requirements met.
     * @param view  View to modify.
     * @param path  Path at which to set attribute.
     * @param value Value to apply.
     * @return True if a default or forced value changed the attribute.
     */
    public boolean setViewAttribute(GenericObject view,
                                                  String path,
                                                  Object value) {
        // Applies value at path according to the requirement: default fills only an empty slot,
        // either force overwrites, any merge combines, and remove subtracts. Only the default and
        // force branches can report a change.
        final String METHOD = "setViewAttribute";
        
        if (TRACE.level1(METHOD)) 
            TRACE.entry1(METHOD, new Object[] { view });
        
        // Without a resource or attribute name nothing is written; this return happens before the
        // exit trace runs.
        if (getResourceRef() == null || getAttributeName() == null) 
            return false;
            
        AttributeRequirement req = getRequirement();
        // Lookup target attribute in the view.
        Object o = view.get(path);
        boolean changed = false;
        // A default applies only when the current value is null, an empty List or Map, or renders
        // as an empty string; it then counts as a change only when the applied value is not null.
        if(req.isDefault()) {
            if( o == null ||                                     // no value
              (o instanceof List && ((List)o).size() == 0)    || // no values
              (o instanceof Map && ((Map)o).size() == 0)      || // no values
              o.toString().length() == 0 ) {                       // empty string
               
                view.put(path, value);
                changed = value != null;
            }
        }
        else if (req.isAnyForce()) {
            view.put(path, value);        
            // Force always writes, and the result reflects ViewUtil.compareValues on the old and
            // new values.
            changed = ViewUtil.compareValues(o, value);
        }
        else if (req.isAnyMerge()) {
            // An empty current value is first set to value, but the following put replaces it with
            // mergeValue of the original o and value, which is what the path finally holds;
            // changed stays false for merges.
            if (o == null || o.toString().length() == 0) 
                view.put(path, value);

            // note if value is null, original is unchanged, so is merge
            view.put(path, mergeValue(o, value));
        }
        else if(req.isRemove()) {
            // Remove writes the reduced value from removeValue and, like merge, leaves changed
            // false.
            view.put(path, removeValue(o, value));
        }
        
        if (TRACE.level3("setViewAttribute")) {
            TRACE.info(0L, "setViewAttribute", "original=" + o + ", value=" + value + ", requirement=" + req);
        }
        
        TRACE.exit1(METHOD,changed);
           
        return changed;
    }
    
    /**
     * remove view attribute according to requirement.
     * Does not detect changes, sets the view back to absent.
     * @param view  View to modify.
     * @param path  Path to remove.
     */
    public void removeAuthoritativeValue(GenericObject view,
                                                     String path,
                                                     Object value) {
        // Withdraws this attribute's contribution from the view: merge requirements remove just
        // their own values, while any other requirement clears the whole path to null.
        final String METHOD = "removeAuthoritativeValues";
        if (TRACE.level1(METHOD))
            TRACE.entry1(METHOD, new Object[] { view, path });
        AttributeRequirement req = getRequirement();
        if (req.isAnyMerge()) {
            Object current = view.get(path);
            boolean promoted = false;
            // A csv string is decoded to a list first, and promoted marks that the remaining
            // entries must be re-encoded before storing.
            if ( _csv && (current instanceof String)) {
                current = Util.decodeCommaString(current.toString(), true);
                promoted = true;
            }                
            if (current instanceof List) {
                List curlist= (List)current;
                if (value instanceof List) {
                    // When the value is the very list stored at the path, the path is cleared
                    // outright instead of removing the list's entries from itself.
                    if (value == curlist)
                        view.put(path, null);
                    else
                        ListUtil.removeAllListIgnoreCase((List)value, curlist);
                } else {
                    // A String value has all matches removed ignoring case; other non-list values
                    // are removed by object match.
                    if (value instanceof String)
                        ListUtil.removeAllStringsIgnoreCase((String)value, curlist);
                    else                    
                        ListUtil.removeAllObjects(value, curlist);
                }
                // These removals edit curlist itself; for a decoded csv string that list is a
                // separate copy, so a non-empty remainder is encoded and written back. Example:
                // "a,b,c" minus "B" becomes the encoding of a and c.
                if (promoted && curlist.size() != 0)
                    view.put(path, Util.encodeCommaString(curlist));
                // An emptied list is stored as null, so the path ends up absent rather than
                // holding an empty list.
                if (curlist.size() == 0)
                    view.put(path, null);
            } else if (current != null) {
                // A single current value is cleared only when it matches the value ignoring case,
                // either directly or through the list to remove; otherwise it is left as it is.
                if (value instanceof List) {
                    if (ListUtil.containsIgnoreCase(current, (List)value))
                        view.put(path, null);
                } else
                    if (Util.equalsIgnoreCase(current, value))
                        view.put(path, null);
            }
        } else
            view.put(path, null);
        TRACE.exit1(METHOD);        
    }    
    
    /**
     * Writes the element with name and csv attributes, then optional Comment, AttributeName,
     * value, Requirement and ResourceRef children. parseXml reads the same tag names back in any
     * order.
     */
    public void toXml(StringBuffer b, int indent) {
        XmlUtil.addOpenStartTag(b, indent, ELEMENT);
        XmlUtil.addAttribute(b, ATT_NAME, _name);
        XmlUtil.addAttribute(b, ATT_CSV, _csv);
        XmlUtil.closeStartTag(b);
        
        if(_comments != null) {
            XmlUtil.addElement(b, indent+2, EL_COMMENT, _comments);
        }

        if(_attributeName != null) {
            XmlUtil.addElement(b, indent+2, EL_ATTRIBUTE_NAME, _attributeName);
        }
        
        if(_attributeValue != null) {
            if(_attributeValue instanceof ObjectRef) {
                // A rule reference is written as AttributeValueRef; every other value goes through
                // XmlObjectFactory under AttributeValueString, which parseXml reverses.
                XmlUtil.addObject(b, indent+2, "AttributeValueRef", (ObjectRef)_attributeValue);
            }
            else {
                XmlObjectFactory.toXml(b,indent+2,"AttributeValueString", _attributeValue);         
            }
        }

        if(_requirement != null) {
            // The requirement is stored by its display name, which the AttributeRequirement
            // constructor matches ignoring case when parsing.
            XmlUtil.addElement(b, indent+2, EL_REQUIREMENT, _requirement.toString());
        }
        
        if(_resource != null) {
            XmlUtil.addObject(b, indent+2, EL_RESOURCE, _resource);
        } 
        
        XmlUtil.addEndTag(b, indent, ELEMENT);
    } 
    
    /**
     * Fills the fields from the element's attributes and child tags; unknown tags are ignored, and
     * a field with no matching tag keeps whatever value it already had.
     */
    public void parseXml(Element e) throws GarrefenException {
        _name = XmlUtil.getAttribute(e, ATT_NAME);
        _csv = XmlUtil.getBooleanAttribute(e, ATT_CSV);
        for (Element child = XmlUtil.getChildElement(e); child != null; child = XmlUtil.getNextElement(child)) {
            String tag = child.getTagName();
            if (tag.equals(EL_COMMENT)) {     
                _comments = XmlUtil.getContent(child);
            } else if (tag.equals(EL_ATTRIBUTE_NAME)) {
                _attributeName = XmlUtil.getContent(child);
            } else if (tag.equals(EL_REQUIREMENT)) {
                String req = XmlUtil.getContent(child);                
                // Requirement text that matches no known name gives a requirement with a null name
                // and the default ordinal.
                _requirement = new AttributeRequirement(req);
            }else if(tag.equals(EL_RESOURCE)) {
                _resource = ObjectRef.parseXmlWrapper(child);
            } else if(tag.equals("AttributeValueRef")) {
                _attributeValue = ObjectRef.parseXmlWrapper(child);
            } else if(tag.equals("AttributeValueString")) {
                // Only the first child element of AttributeValueString is used to rebuild the
                // value.
                Element hashel = XmlUtil.getChildElement(child);
                _attributeValue = XmlObjectFactory.create(hashel);
            }
        }
        
    }

    /**
     * Builds one RoleAttribute for each matching element; it returns null, not an empty list, when
     * none are found.
     */
    public static List<RoleAttribute> parseXmlList(Element e)
        throws GarrefenException {
        List<RoleAttribute> list = null;
        // getElementsByTagName searches all descendants in document order, so nested RoleAttribute
        // elements are collected as well as direct children.
        NodeList refs = e.getElementsByTagName(ELEMENT);
        int len = refs.getLength();
        for (int i = 0; i < len; ++i) {
            Element refel = (Element)refs.item(i);
            RoleAttribute ref = new RoleAttribute(refel);
            if (list == null) {
                list = new ArrayList<RoleAttribute>();
            }
            list.add(ref);
        }
        
        return list;
    }    

    /**
     * A null argument sorts before this object and a non-RoleAttribute after it. Both objects need
     * a resource reference, an attribute name and a value, because each is dereferenced without a
     * null check.
     */
    public int compareTo(Object o) {
        if (o == null) {
            return 1;
        }
        if (!(o instanceof RoleAttribute)) {
            return -1;
        }
        RoleAttribute in = (RoleAttribute)o;
        int cmp;
        
        cmp = getResourceRef().getName().compareToIgnoreCase(in.getResourceRef().getName());
        if (cmp != 0) return cmp;
        
        cmp = getAttributeName().compareToIgnoreCase(in.getAttributeName());
        if (cmp != 0) return cmp;

        // Rule references compare by referenced name and sort before literal values; two literal
        // values compare by toString ignoring case.
        if(getAttributeValue() instanceof ObjectRef) {
            if(in.getAttributeValue() instanceof ObjectRef) {
                ObjectRef a = (ObjectRef)getAttributeValue();
                ObjectRef b = (ObjectRef)in.getAttributeValue();
                return a.getName().compareToIgnoreCase(b.getName());
            }
            return -1;
        }
        else {
            if(in.getAttributeValue() instanceof ObjectRef)
                return 1;
            return getAttributeValue().toString().compareToIgnoreCase(in.getAttributeValue().toString());
        }
    }
    
    /**
     * Produces resource:attribute, or resource:qualifier:attribute when the resource reference has
     * a qualifier, for example AD:email. checkConflicts uses this text as its grouping key.
     */
    public String toString() {
        String resName = "Resource Name not set";
        String qualifierName = null;
        ObjectRef or = getResourceRef();
        if ( or!= null) {
            resName = or.getName();
            qualifierName = or.getQualifier();
        }

        String attrName = "Attribute Name not set";
        if ( getAttributeName() != null)
            attrName = getAttributeName();
        
        if ( qualifierName != null)
            return resName + ":" + qualifierName +":" + attrName;
        else
            return resName+":"+attrName;        
    }

    /**
     * One cell of the conflict table: whether the two attributes are allowed when their values
     * match, and the reason reported when they are not.
     */
    private static class AttributeConflict {
        boolean _valuesMustMatch;
        String _msg;

        public AttributeConflict(boolean valuesMustMatch, String msg) {
            _valuesMustMatch = valuesMustMatch;
            _msg = msg;
        }

        public boolean getValuesMustMatch() {
            return _valuesMustMatch;
        }

        public String getMessage() {
            return _msg;
        }

        public void setValuesMustMatch(boolean valuesMustMatch) {
            _valuesMustMatch = valuesMustMatch;
        }

        public void setMsg(String msg) {
            _msg = msg;
        }
    }
        
    /**
     * Rows and columns are indexed by getConflictOrdinal, from 0 to 3: default, force, merge,
     * remove. A null cell means the pair never conflicts; for example default never conflicts with
     * anything and two merges may coexist, while force with remove always conflicts.
     */
    private static AttributeConflict[][] conflicts =
        {{ null, null, null, null }, 
         { null, new AttributeConflict(true, "sets of the same attribute must have the same value"), 
               new AttributeConflict(true, "set and merge of the same attribute must have the same value"),
               new AttributeConflict(false, "set and remove may not specify the same attribute") 
         }, // sets
         { null, new AttributeConflict(true, "set and merge of the same attribute must have the same value"),
               null,
               new AttributeConflict(false, "merge and remove may not specify the same attribute") 
         }, // merge
         { null, new AttributeConflict(false, "set and remove may not specify the same attribute"), 
               new AttributeConflict(false, "merge and remove may not specify the same attribute"),
               null
         } // removes
    };

    /**
     * Collapses every requirement onto indexes 0 to 3: all merge variants map to merge, both force
     * variants to force, and the rest keep their own ordinal, which is default or remove; a null
     * requirement counts as default.
     */
    private static int getConflictOrdinal(RoleAttribute ra) {
        int ordinal = AttributeRequirement.REQ_DEFAULT_ORDINAL;
        AttributeRequirement req = ra.getRequirement();
        if (req != null) {
            if (req.isAnyMerge())
                ordinal = AttributeRequirement.REQ_MERGE_ORDINAL;
            else if (req.isAnyForce())
                ordinal = AttributeRequirement.REQ_FORCE_ORDINAL;
            else 
                ordinal = req.getOrdinal();
        }
        return ordinal;
    }
    
    /**
     * Returns null when the pair is allowed, or a message of the form Attribute x on resource r,
     * assigned with its container when set, conflicts with the second one, followed by the reason.
     */
    public static String checkConflict(RoleAttribute potentialConflict, RoleAttribute ra) {
        int ordinal1 = getConflictOrdinal(potentialConflict);
        int ordinal2 = getConflictOrdinal(ra);
        AttributeConflict ac = conflicts[ordinal1][ordinal2];
        String conflictString = null;
        if(ac != null) {
            if(ac.getValuesMustMatch()) {                
                // For cells that require matching values, the pair passes only when
                // ra.equals(potentialConflict) holds; other non-null cells always report their
                // message.
                if(ra.equals(potentialConflict)) {
                    // OK
                }
                else {
                    conflictString = ac.getMessage();
                }
            }
            else {
                conflictString = ac.getMessage();
             }
        }

        if ( conflictString != null) {
            // Create Err Msg.
            StringBuffer sb = new StringBuffer();
            buildErrorMsg(sb, potentialConflict);
            sb.append(" conflicts with ");
            buildErrorMsg(sb, ra);
            sb.append(": ");
            sb.append(conflictString);
            return sb.toString();
        } 
        return null;
    }
    
    /**
     * The attribute name is appended even when null, the resource becomes unknown without a
     * reference, and the container is named only when set.
     */
    static void buildErrorMsg(StringBuffer sb, RoleAttribute ra) {
        sb.append("Attribute ");
        sb.append(ra.getAttributeName());
        sb.append(" on resource ");
        if (ra.getResourceRef() != null)
            sb.append(ra.getResourceRef().getName()); 
        else
            sb.append("unknown");
        if (ra._containerName != null) {
            sb.append(" assigned with ");
            sb.append(ra._containerName); 
        }
    }

    /**
     * Hashes resource name, attribute name and either Rule: plus the referenced rule name or the
     * literal value's text, so the value must be set and all three parts are case-sensitive.
     */
    public int hashCode() {
        StringBuffer sb = new StringBuffer();
        sb.append(getResourceRef().getName());
        sb.append(getAttributeName());
        if(getAttributeValue() instanceof ObjectRef) {
            ObjectRef a = (ObjectRef)getAttributeValue();
            sb.append("Rule:");
            sb.append(a.getName());
        }
        else {
            sb.append(getAttributeValue().toString());
        }
        String str = sb.toString();
        if ( str == null)
            return super.hashCode();
        return str.hashCode();
    }

    /**
     * Groups attributes by toString key and checks each against the previous attribute with the
     * same key. With three entries A, B and C sharing a key, B is checked against A and C against
     * B, but A never against C. Returns null when nothing conflicts.
     */
    public static List checkConflicts(List attrs) {
        HashMap attrMap = new HashMap();
        List errors = null;
        Iterator it = attrs.iterator();
        while(it.hasNext()) {
            RoleAttribute ra = (RoleAttribute)it.next();
            String key = ra.toString();
            // HashMap.put returns the entry it replaced, which is the earlier attribute with this
            // key, and stores the current one for the next comparison.
            RoleAttribute potentialConflict = (RoleAttribute)attrMap.put(key, ra);
            if(potentialConflict != null) {
                // potential conflict
                String error = checkConflict(potentialConflict, ra);
                if (error != null) {
                    if (errors == null)
                        errors = new ArrayList();
                    errors.add(error);
                }
            }
        }
        return errors;
    }

    /**
     * Sorts the caller's list in place; every element needs a requirement, because EvalComparator
     * reads its sort order.
     */
    public static void sortToEvaluationOrder(List attrs) {
        Collections.sort(attrs, new EvalComparator());
    }
    
    /**
     * Orders nulls first, then by requirement precedence, then by resource name, attribute name
     * and toString, all case-sensitive.
     */
    static class EvalComparator implements Comparator, Serializable {
        public int compare(Object o1, Object o2) {
            RoleAttribute ra1 = (RoleAttribute)o1;
            RoleAttribute ra2 = (RoleAttribute)o2;

            if(ra1 == null || ra2 == null) {                
                if(ra1 == null && ra2 == null) {
                    return 0;
                }
                else if(ra1 == null) {
                    return - 1;
                }
                else {
                    return 1;
                }
            }
            int cmp1;

            // Lower precedence indexes sort first, so for example a merge, with sort order 1,
            // comes before a remove at 5 and a force at 6.
            cmp1 = AttributeRequirement.sortOrder(ra1.getRequirement());
            int cmp2 = AttributeRequirement.sortOrder(ra2.getRequirement());
            if (cmp1 != cmp2)
                return cmp1-cmp2;
            
            cmp1 = ra1.getResourceRef().getName().compareTo(ra2.getResourceRef().getName());
            if(cmp1 != 0) {
                return cmp1;
            }

            cmp1 = ra1.getAttributeName().compareTo(ra2.getAttributeName());
            if(cmp1 != 0) {
                return cmp1;
            }

            // By this point resource and attribute names are equal, so this mostly compares
            // qualifiers in toString's resource:qualifier:attribute form.
            cmp1 = ra1.toString().compareTo(ra2.toString());
                   
            return cmp1;
        }
        
        /**
         * All EvalComparator instances order the same way, so any two count as equal.
         */
        public boolean equals(Object obj) {
            if(obj instanceof EvalComparator) {                
                return true;
            }
            return false;
        }
    }
    
    /**
     * Compares resource and attribute names case-sensitively, unlike compareTo, and needs both
     * objects to have a resource reference and an attribute name.
     */
    public boolean isSameTargetAttribute(RoleAttribute ra) {
        return getResourceRef().getName().equals(ra.getResourceRef().getName()) &&
               getAttributeName().equals(ra.getAttributeName());
    }

    /**
     * Resolve resource ref in the cache; resolution failures are ignored.
     */
    public void resolveResourceRef() {
        // Runs only when both a resource reference and a cache exist; the resolved object is not
        // kept, and any GarrefenException is swallowed.
        if ( (_resource != null) && (_cache != null) ) {
            try {
                _cache.resolve(_resource);
            } catch (GarrefenException ex) {
                // Ignore.
            }
        }
    }

    /**
     * Looks up by the definition's name, so the result is the same as calling the string overload
     * with that name.
     */
    public WSAttribute getAttributeValues(IDMObjectClassAttribute attrDef) {
        return getAttributeValues(attrDef.getName());
    }
    
    /**
     * Returns the value of the named attribute of this
     * <code>RoleAttribute</code>.
     * 
     * @param attrName The attribute name 
     * @return The valid WSAttribute, <code>null</code> otherwise         
     *  
     */    
    protected WSAttribute getAttributeValues(String attrName) {
        final String METHOD = "getAttributeValues(String)";
        TRACE.entryMsg2(METHOD, "attrName={0}", attrName);
        
        WSAttribute wsa = null;

        // A null name skips every branch and returns null. Some branches compare the looked-up
        // Attribute and others compare the raw name.
        if (attrName != null) {
            Attribute attr = Attribute.findAttribute(attrName);
            
            if (Attribute.RESOURCE_ATTRIBUTE_NAME.equals(attr)) {
                String attributeName = getAttributeName();
                
                if (attributeName != null) {
                    // Reports the target attribute name, not the RoleAttribute's own label.
                    wsa = new WSAttribute(Attribute.RESOURCE_ATTRIBUTE_NAME, attributeName);
                }
            } 
            else if (Attribute.DESCRIPTION.equals(attr)) {
                String description = getComments();
                
                if (description != null) {
                    wsa = new WSAttribute(Attribute.DESCRIPTION, description);
                }
            }
            else if (Attribute.ROLE_ATTR_VALUE_ASSIGN_REQUIREMENT.equals(attrName)) {
                // The requirement is reported by its display name; a requirement whose name is
                // null yields no attribute.
                if (getRequirement() != null) {
                    String requirement = getRequirement().toString();
                    
                    if (requirement != null) {
                        wsa = new WSAttribute(Attribute.ROLE_ATTR_VALUE_ASSIGN_REQUIREMENT, requirement);
                    }
                }
            }
            else if (Attribute.RESOURCE_REF.equals(attrName)) {
                ObjectRef resourceRef = getResourceRef();
                if (resourceRef != null) {
                    // Only the resource reference's id is reported; a reference that has no id
                    // yields null.
                    if (resourceRef.getId() != null) {
                        wsa = new WSAttribute(Attribute.RESOURCE_REF, resourceRef.getId());
                    }
                }
            } 
            else if (Attribute.RULE_REF.equals(attrName)) {
                // Returns the rule reference's id only when the value is a rule reference; a
                // literal value yields null here.
                Object value = getAttributeValue();
                if (value instanceof ObjectRef) {
                    String id = ((ObjectRef)value).getId();
                    
                    if (id != null) {
                        wsa = new WSAttribute(Attribute.RULE_REF, id);
                    }
                }
            }
            else if (Attribute.VALUE.equals(attrName)) {
                Object value = getAttributeValue();
                // Throw away this value if it is an ObjectRef
                if (value != null && !(value instanceof ObjectRef)) {
                    wsa = new WSAttribute(Attribute.VALUE, value);
                }
            }
            else if (Attribute.PRIMARY_OBJECT_CLASS.equals(attr)) {
                // Both object-class branches look up the RoleAttributeValueAssignment schema class
                // and yield null when the schema does not define it.
                IDMObjectClass primaryObjectClass 
                    = IDMSchema.getObjectClass(
                        "RoleAttributeValueAssignment");

                if (primaryObjectClass != null) {
                    wsa = new WSAttribute(Attribute.PRIMARY_OBJECT_CLASS, primaryObjectClass);
                }
            }
            else if (Attribute.OBJECT_CLASS.equals(attr)) {
                IDMObjectClass primaryObjectClass 
                    = IDMSchema.getObjectClass(
                        "RoleAttributeValueAssignment");

                if (primaryObjectClass != null) {
                    // OBJECT_CLASS reports the whole class hierarchy with string syntax, whereas
                    // PRIMARY_OBJECT_CLASS reports the class object itself.
                    wsa = new WSAttribute(
                            Attribute.OBJECT_CLASS.getName(),
                            IDMSchema.getObjectClassHierarchy(primaryObjectClass),
                            Syntax.STRING);
                }
            }
            else {
                // Unrecognised names are only traced, and the method returns null.
                String msg = "Found no value for attribute: " + attrName;
                TRACE.info3(METHOD, msg);
            }
        }

        TRACE.exit2(METHOD, wsa);
        
        return wsa;
    }

    // --------------------------------------------
    //
    // AttributeRequirement
    //
    // --------------------------------------------
    
    /**
     * AttributeRequirement is used to define how an
     * attribute value for a role attribute will be
     * assigned to the user. This is used as a two part
     * class - on the RoleAttribute, the string representation
     * is used. Internally, the AttributeRequirement class
     * is used to determine how to interpret this string.
     */
    public static class AttributeRequirement {
        /**
         * Ordinals index REQ_NAMES_ARRAY and _ordinalToSortOrder and, after getConflictOrdinal
         * collapses them, the conflicts table, so they must stay 0 to 7 in the same order as the
         * names.
         */
        private static final int REQ_DEFAULT_ORDINAL                = 0;
        private static final int REQ_FORCE_ORDINAL                  = 1;
        private static final int REQ_MERGE_ORDINAL                  = 2;
        private static final int REQ_REMOVE_ORDINAL                 = 3;
        private static final int REQ_MERGE_CLEAR_ORDINAL            = 4;
        private static final int REQ_AUTHORITATIVE_FORCE_ORDINAL    = 5;
        private static final int REQ_AUTHORITATIVE_MERGE_ORDINAL    = 6;
        private static final int REQ_AUTHORITATIVE_MERGE_CLEAR_ORDINAL     = 7;
        /**
         * The display names double as the stored form: toXml writes toString, and the constructor
         * matches Requirement text against these entries ignoring case.
         */
        private static final String[] REQ_NAMES_ARRAY = { "Default value", "Set to value", "Merge with value",
        "Remove from value", "Merge with value, clear existing",
        "Authoritative set to value","Authoritative merge with value",
        "Authoritative merge with value, clear existing" };
        /**
         * These instances are declared after REQ_NAMES_ARRAY because static initializers run in
         * text order; declared earlier, they would read a null array.
         */
        public static final AttributeRequirement REQ_DEFAULT = new AttributeRequirement(REQ_NAMES_ARRAY[REQ_DEFAULT_ORDINAL]);
        public static final AttributeRequirement REQ_FORCE = new AttributeRequirement(REQ_NAMES_ARRAY[REQ_FORCE_ORDINAL]);
        public static final AttributeRequirement REQ_MERGE = new AttributeRequirement(REQ_NAMES_ARRAY[REQ_MERGE_ORDINAL]);
        public static final AttributeRequirement REQ_MERGE_CLEAR = new AttributeRequirement(REQ_NAMES_ARRAY[REQ_MERGE_CLEAR_ORDINAL]);
        public static final AttributeRequirement REQ_REMOVE = new AttributeRequirement(REQ_NAMES_ARRAY[REQ_REMOVE_ORDINAL]);
        public static final AttributeRequirement REQ_AUTHORITATIVE_FORCE = new AttributeRequirement(REQ_NAMES_ARRAY[REQ_AUTHORITATIVE_FORCE_ORDINAL]);
        public static final AttributeRequirement REQ_AUTHORITATIVE_MERGE = new AttributeRequirement(REQ_NAMES_ARRAY[REQ_AUTHORITATIVE_MERGE_ORDINAL]);
        public static final AttributeRequirement REQ_AUTHORITATIVE_MERGE_CLEAR = new AttributeRequirement(REQ_NAMES_ARRAY[REQ_AUTHORITATIVE_MERGE_CLEAR_ORDINAL]);
        
        /**
         * Both fields keep their defaults, a null name and ordinal 0, the default ordinal, when
         * the constructor's name matches nothing.
         */
        String _name = null;
        int _ordinal;
        
        /**
         * Matches the given text against each display name ignoring case and stores the canonical
         * spelling, so "set to value" becomes "Set to value" with ordinal 1.
         */
        public AttributeRequirement(String name) {
            if (isDefault(name)) {
                _name = REQ_NAMES_ARRAY[REQ_DEFAULT_ORDINAL];
                _ordinal = REQ_DEFAULT_ORDINAL;
            } else if (isForce(name)) {
                _name = REQ_NAMES_ARRAY[REQ_FORCE_ORDINAL];
                _ordinal = REQ_FORCE_ORDINAL;
            } else if (isMerge(name)) {
                _name = REQ_NAMES_ARRAY[REQ_MERGE_ORDINAL];
                _ordinal = REQ_MERGE_ORDINAL;
            } else if (isRemove(name)) {
                _name = REQ_NAMES_ARRAY[REQ_REMOVE_ORDINAL];
                _ordinal = REQ_REMOVE_ORDINAL;
            } else if (isMergeWithClear(name)) {
                _name = REQ_NAMES_ARRAY[REQ_MERGE_CLEAR_ORDINAL];
                _ordinal = REQ_MERGE_CLEAR_ORDINAL;
            } else if (REQ_NAMES_ARRAY[REQ_AUTHORITATIVE_FORCE_ORDINAL].equalsIgnoreCase(name)) {
                _name = REQ_NAMES_ARRAY[REQ_AUTHORITATIVE_FORCE_ORDINAL];
                _ordinal = REQ_AUTHORITATIVE_FORCE_ORDINAL;
            } else if (REQ_NAMES_ARRAY[REQ_AUTHORITATIVE_MERGE_ORDINAL].equalsIgnoreCase(name)) {
                _name = REQ_NAMES_ARRAY[REQ_AUTHORITATIVE_MERGE_ORDINAL];
                _ordinal = REQ_AUTHORITATIVE_MERGE_ORDINAL;
            } else if (REQ_NAMES_ARRAY[REQ_AUTHORITATIVE_MERGE_CLEAR_ORDINAL].equalsIgnoreCase(name)) {
                _name = REQ_NAMES_ARRAY[REQ_AUTHORITATIVE_MERGE_CLEAR_ORDINAL];
                _ordinal = REQ_AUTHORITATIVE_MERGE_CLEAR_ORDINAL;
            }
        }
        
        /**
         * Returns the display names in ordinal order as a fixed-size list.
         */
        public static List getRequirements() {
            String[] requirements = { REQ_NAMES_ARRAY[REQ_DEFAULT_ORDINAL],
                                      REQ_NAMES_ARRAY[REQ_FORCE_ORDINAL],
                                      REQ_NAMES_ARRAY[REQ_MERGE_ORDINAL],
                                      REQ_NAMES_ARRAY[REQ_REMOVE_ORDINAL],
                                      REQ_NAMES_ARRAY[REQ_MERGE_CLEAR_ORDINAL],
                                      REQ_NAMES_ARRAY[REQ_AUTHORITATIVE_FORCE_ORDINAL],
                                      REQ_NAMES_ARRAY[REQ_AUTHORITATIVE_MERGE_ORDINAL],
                                      REQ_NAMES_ARRAY[REQ_AUTHORITATIVE_MERGE_CLEAR_ORDINAL], };
            return Arrays.asList(requirements);
        }

        /**
         * Keys are listed in the same ordinal order as the display names, which
         * getRequirementKeys(Object) relies on to pair them.
         */
        public static List getRequirementKeys() {
            String[] requirements = { "UI_ROLES_JAVA_DEFAULT_NAME",
                                      "UI_ROLES_JAVA_FORCE_NAME",
                                      "UI_ROLES_JAVA_MERGE_NAME",
                                      "UI_ROLES_JAVA_REMOVE_NAME",
                                      "UI_ROLES_JAVA_MERGE_CLEAR_NAME",
                                      "UI_ROLES_JAVA_AUTHORITATIVE_FORCE_NAME",
                                      "UI_ROLES_JAVA_AUTHORITATIVE_MERGE_NAME",
                                      "UI_ROLES_JAVA_AUTHORITATIVE_MERGE_CLEAR_NAME", };
            return Arrays.asList(requirements);
        }

        
        /**
         * Returns the fixed precedence order used by sortOrder, from default through merges and
         * remove to the two forces.
         */
        public static List getRequirementsByPrecedence() {
            return Arrays.asList(_precedenceRequirements);
        }
        
        // sort attrs into eval order (Merges followed by Removes followed by Force).
        // Allows the Last one in the list to override any others set.
        // order within merges doesn't matter.
        private static AttributeRequirement[] _precedenceRequirements = {
            REQ_DEFAULT, 
            REQ_MERGE, REQ_AUTHORITATIVE_MERGE, REQ_MERGE_CLEAR, REQ_AUTHORITATIVE_MERGE_CLEAR, 
            REQ_REMOVE, 
            REQ_FORCE, REQ_AUTHORITATIVE_FORCE };
        /**
         * Maps each ordinal to that requirement's position in _precedenceRequirements; this block
         * runs after the array is built, because static initializers run in text order.
         */
        private static int[] _ordinalToSortOrder;
        static {
            _ordinalToSortOrder = new int[_precedenceRequirements.length];
            for(int i = 0; i < _precedenceRequirements.length; i ++) {
                // Example: REQ_FORCE has ordinal 1 and sits at position 6, so
                // _ordinalToSortOrder[1] is 6, while REQ_MERGE's ordinal 2 maps to 1.
                _ordinalToSortOrder[_precedenceRequirements[i].getOrdinal()] = i;
            }
        }
        
        /**
         * Needs a non-null requirement; a null argument throws NullPointerException on getOrdinal.
         */
        public static int sortOrder(AttributeRequirement ar) {
            // sort order depends on the position in _precedenceRequirements
            return _ordinalToSortOrder[ar.getOrdinal()];
        }
        
        public boolean isDefault() {
            return   _ordinal == REQ_DEFAULT_ORDINAL ;
        }
        
        public boolean isForce() {
            return   _ordinal == REQ_FORCE_ORDINAL ;
        }
        
        public boolean isMerge() {
            return  _ordinal == REQ_MERGE_ORDINAL ;
        }
        
        public boolean isMergeWithClear() {
            return _ordinal == REQ_MERGE_CLEAR_ORDINAL ;
        }
        
        public boolean isRemove() {
            return  _ordinal == REQ_REMOVE_ORDINAL ;
        }

        public boolean isAuthoritativeForce() {
            return  _ordinal == REQ_AUTHORITATIVE_FORCE_ORDINAL ;
        }

        public boolean isAuthoritativeMerge() {
            return _ordinal == REQ_AUTHORITATIVE_MERGE_ORDINAL; 
        }

        public boolean isAuthoritativeMergeWithClear() {
            return  _ordinal == REQ_AUTHORITATIVE_MERGE_CLEAR_ORDINAL;
        }

        /**
         * True for both plain and authoritative set.
         */
        public boolean isAnyForce() {
            return (_ordinal == REQ_FORCE_ORDINAL) ||
                   (_ordinal == REQ_AUTHORITATIVE_FORCE_ORDINAL);
        }

        /**
         * True for all four merge variants, with or without clear and authoritative.
         */
        public boolean isAnyMerge() {
            return (_ordinal == REQ_MERGE_ORDINAL) ||
                   (_ordinal == REQ_MERGE_CLEAR_ORDINAL) ||
                   (_ordinal == REQ_AUTHORITATIVE_MERGE_ORDINAL ||
                   (_ordinal == REQ_AUTHORITATIVE_MERGE_CLEAR_ORDINAL));
        }
        
        /**
         * True for the authoritative set and both authoritative merges.
         */
        public boolean isAuthoritative() {
            return (_ordinal == REQ_AUTHORITATIVE_FORCE_ORDINAL) ||
                   (_ordinal == REQ_AUTHORITATIVE_MERGE_ORDINAL) ||
                   (_ordinal == REQ_AUTHORITATIVE_MERGE_CLEAR_ORDINAL);
        }

        /**
         * True for both merge-with-clear variants, plain and authoritative.
         */
        public boolean isClear() {
            return  (_ordinal == REQ_MERGE_CLEAR_ORDINAL) || 
                    (_ordinal == REQ_AUTHORITATIVE_MERGE_CLEAR_ORDINAL);
        }

        /////////////////////////////
        //
        // static custom methods
        //
        /////////////////////////////
        
        /**
         * Is this requirement the default?
         * @param req the requirement name
         * @return true if the requirement is the default
         */
        public static boolean isDefault(String req) {
            // These name tests compare with the display name ignoring case, so a null argument
            // returns false.
            return REQ_NAMES_ARRAY[REQ_DEFAULT_ORDINAL].equalsIgnoreCase(req);
        } 
        
        /**
         * Is this requirement the force?
         * @param req the requirement name
         * @return true if the requirement is force
         */
        public static boolean isForce(String req) {
            return REQ_NAMES_ARRAY[REQ_FORCE_ORDINAL].equalsIgnoreCase(req);
        } 
        
        /**
         * Is this requirement the merge?
         * @param req the requirement name
         * @return true if the requirement is merge
         */
        public static boolean isMerge(String req) {
            return REQ_NAMES_ARRAY[REQ_MERGE_ORDINAL].equalsIgnoreCase(req);
        } 
        
        /**
         * Is this requirement the merge with clear?
         * @param req the requirement name
         * @return true if the requirement is merge with clear
         */
        public static boolean isMergeWithClear(String req) {
            return REQ_NAMES_ARRAY[REQ_MERGE_CLEAR_ORDINAL].equalsIgnoreCase(req);
        } 
        
        /**
         * Is this requirement the remove?
         * @param req the requirement name
         * @return true if the requirement is remove
         */
        public static boolean isRemove(String req) {
            return REQ_NAMES_ARRAY[REQ_REMOVE_ORDINAL].equalsIgnoreCase(req);
        } 
        
        /**
         * Is this requirement the default?
         * @param req the requirement instance
         * @return true if the requirement is the default
         */
        public static boolean isDefault(AttributeRequirement req) {
            // These instance tests go through equals, so they compare ordinals; a null argument
            // returns false because the constants have names.
            return REQ_DEFAULT.equals(req);
        } 
        
        /**
         * Is this requirement the force?
         * @param req the requirement instance
         * @return true if the requirement is force
         */
        public static boolean isForce(AttributeRequirement req) {
            return REQ_FORCE.equals(req);
        } 
        
        /**
         * Is this requirement the merge?
         * @param req the requirement instance
         * @return true if the requirement is merge
         */
        public static boolean isMerge(AttributeRequirement req) {
            return REQ_MERGE.equals(req);
        } 
        
        /**
         * Is this requirement the merge with clear?
         * @param req the requirement instance
         * @return true if the requirement is merge with clear
         */
        public static boolean isMergeWithClear(AttributeRequirement req) {
            return REQ_MERGE_CLEAR.equals(req);
        }   
        
        /**
         * Is this requirement the remove?
         * @param req the requirement instance
         * @return true if the requirement is remove
         */
        public static boolean isRemove(AttributeRequirement req) {
            return REQ_REMOVE.equals(req);
        } 
        
        /////////////////////////////
        //
        // overrides
        //
        /////////////////////////////
        
        public String toString() {
            // Returns the canonical display name, or null for a requirement built from
            // unrecognised text.
            return _name;
        }
        
        /**
         * Overriden to compare against the value, rather than the 
         * instance.
         * @param what the object to compare with
         * @return true if they are both the same
         */
        public boolean equals(Object what) {
            // Requirements match by ordinal; any other object matches when its toString equals
            // this name exactly; null matches only a requirement whose name is null.
            if (what == null)
                return _name == null;
            if (what instanceof AttributeRequirement)
                return getOrdinal() == ((AttributeRequirement)what).getOrdinal();
            return _name.equals(what.toString());
        }

        public int getOrdinal() {
            return _ordinal;
        }
    }

    
}
