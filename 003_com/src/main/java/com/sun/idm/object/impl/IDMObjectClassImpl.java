/*
 * Builds an object class from a name, display name, description, optional parent and attribute
 * definitions, kept in a map keyed by attribute name without regard to case. With a parent, its
 * attributes are inherited, and a child definition of the same name is merged with the inherited
 * one into a new IDMObjectClassAttributeImpl. The map is filled only in the constructor.
 * getObjectClassAttributes lists only visible definitions in name order, while
 * getObjectClassAttribute finds any definition, visible or not.
 */
package com.sun.idm.object.impl;

import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.object.IDMObjectClassAttribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * @see com.sun.idm.object.IDMObjectClass
 */
public final class IDMObjectClassImpl implements IDMObjectClass
{
  public static final String code_id = "$Id: IDMObjectClassImpl.java,v 1.6 2008/11/05 21:58:20 builder Exp $";

  static final long serialVersionUID = -187187586739145387L;
    
  private final String                                  _name;
  private final String                                   _displayName;
  private final String                                   _description;
  private final IDMObjectClass                           _parent;
  /**
   * Case-insensitive ordering makes "Email" and "email" one key, so a later put replaces the
   * earlier one and lookups ignore case.
   */
  private final Map<String, IDMObjectClassAttribute>     _attributeMap = new TreeMap<String, IDMObjectClassAttribute>(String.CASE_INSENSITIVE_ORDER);
    
  /**
   * The parent is typed as the implementation class because its private _attributeMap is read
   * directly; a null parent skips inheritance.
   */
  public IDMObjectClassImpl(final String                             name, 
                            final String                              displayName, 
                            final String                              description, 
                            final IDMObjectClassImpl                   parent, 
                            final Collection<IDMObjectClassAttribute>  attributeDefinitions) 
  {
    this._name = name;
    this._displayName = displayName;
    this._description = description;
    this._parent = parent;
        
    Collection<IDMObjectClassAttribute> ocAttrCollection = attributeDefinitions;
    // A null collection means no own attributes, so the class still inherits all parent
    // attributes.
    if (ocAttrCollection == null) {
      ocAttrCollection = new ArrayList<IDMObjectClassAttribute>();
    }
    if (parent != null) {
      Map<String, IDMObjectClassAttribute> combinedAttributes = new TreeMap<String, IDMObjectClassAttribute>(String.CASE_INSENSITIVE_ORDER);
      Collection<IDMObjectClassAttribute> allParentOCAttrs = parent._attributeMap.values();
            
      // Parent attributes go in first so each child definition can be checked against them and
      // overwrite them.
      for (IDMObjectClassAttribute ocAttr:allParentOCAttrs) {
        combinedAttributes.put(ocAttr.getName(), ocAttr);
      }
            
      for (IDMObjectClassAttribute ocAttr:ocAttrCollection) {
        if (combinedAttributes.containsKey(ocAttr.getName())) {
          //Merge some of the properties of the inherited and the child attribute
          IDMObjectClassAttribute inheritedOCAttr = combinedAttributes.get(ocAttr.getName());
          // Summary, queryable and visible are ORed, so a child can turn them on but never off;
          // extended, introduced and deprecated come from the parent only. Example: parent
          // summary=false, visible=true and child summary=true, visible=false give summary=true,
          // visible=true. The rebuild repeats the IDMSchema lookup and BAG checks.
          IDMObjectClassAttribute newOCAttr = 
              new IDMObjectClassAttributeImpl(inheritedOCAttr.getName(),
                                              (inheritedOCAttr.isSummary() || ocAttr.isSummary()),
                                              (inheritedOCAttr.isQueryable() || ocAttr.isQueryable()),
                                              inheritedOCAttr.isExtended(), // child cannot modify extended
                                              (inheritedOCAttr.isVisible() || ocAttr.isVisible()),
                                              inheritedOCAttr.getIntroduced(), // child cannot modify introduced
                                              inheritedOCAttr.getDeprecated()  // child cannot modify deprecated
          );
          combinedAttributes.put(ocAttr.getName(), newOCAttr);
        } else {
          //No conflict
          combinedAttributes.put(ocAttr.getName(), ocAttr);
        }
            
      }
            
      //Now we have all of the attributes in our map
      ocAttrCollection = new ArrayList<IDMObjectClassAttribute>(combinedAttributes.values());
    }
        
    //Lock down our object class attributes
    for (IDMObjectClassAttribute ocAttr:ocAttrCollection) {
        // Names equal apart from case collapse to one entry, with the last one put kept.
        _attributeMap.put(ocAttr.getName(), ocAttr);
    }
  }
    
  public List<IDMObjectClassAttribute> getObjectClassAttributes() {
    List<IDMObjectClassAttribute> result= new ArrayList<IDMObjectClassAttribute>();
    // Iteration follows the TreeMap's case-insensitive key order; hidden attributes are dropped
    // and a new unmodifiable list is returned on each call.
    for (String ocAttrName : _attributeMap.keySet()) {
      IDMObjectClassAttribute ocAttr = _attributeMap.get(ocAttrName);
      if (ocAttr.isVisible()) {
        result.add(ocAttr);
      }
    }
    return Collections.unmodifiableList(result);
  }

    
  public IDMObjectClassAttribute getObjectClassAttribute(String name) {
    // Lookup ignores case and also returns hidden attributes; an unknown name gives null.
    return _attributeMap.get(name);
  }
    
  /**
   * getName
   *
   * @return String the name of the IDMObjectClass.
   */
  public String getName() {
    return _name;
  }
    
  /**
   * getDisplayName
   *
   * @return String the display name of an IDMObjectClass.
   */
  public String getDisplayName() {
    return _displayName;
  }
    
  /**
   * getDescription
   *
   * @return String the description of an IDMObjectClass.
   */
  public String getDescription() {
    return _description;
  }
    
  /**
   * getParent
   *
   * @return Return the parent of an IDMObjectClass.
   */
  public IDMObjectClass getParent() {
    return _parent;
  }
    
  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return getName();
  }
}
