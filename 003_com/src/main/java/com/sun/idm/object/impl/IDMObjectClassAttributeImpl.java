/*
 * Builds an object class attribute definition by pairing a base IDMAttribute, looked up by name in
 * IDMSchema, with per-class flags for summary, queryable, extended and visible plus introduced and
 * deprecated strings. Name, display name, description, syntax and multi-valuedness are delegated
 * to the base attribute, while the flags are kept in final fields here. The constructor rejects
 * empty names, names unknown to IDMSchema and BAG attributes flagged summary, queryable or
 * extended. createAttribute turns the syntax and multi-valuedness into a new value holder, and
 * getReferencedObjectClass resolves reference targets through IDMSchema.
 */
package com.sun.idm.object.impl;

import com.sun.idm.object.Attribute;
import com.sun.idm.object.IDMAttribute;
import com.sun.idm.object.IDMObjectClass;
import com.sun.idm.object.IDMObjectClassAttribute;
import com.sun.idm.util.IDMSchema;

/**
 * An object class attribute definition.  Object class attributes have a name, 
 * description, syntax, and a isMultiValued and isSummary property. 
 * Object class attributes are immutable.
 */
public class IDMObjectClassAttributeImpl implements IDMObjectClassAttribute
{
  public  static final String code_id = "$Id: IDMObjectClassAttributeImpl.java,v 1.3 2008/11/05 21:58:20 builder Exp $";

  static final long serialVersionUID = 4465699853964923948L;
    
  /**
   * Base attribute found in IDMSchema; name, display name, description, syntax and isMultiValued
   * all come from it rather than from constructor arguments.
   */
  private final IDMAttribute _attribute;
    
  private final boolean _summary;
  private final boolean _queryable;
  private final boolean _extended;
  private final boolean _visible;
  private final String  _introduced;
  private final String  _deprecated;

  private final static String UNKNOWN_ATTRIBUTE;
  private final static String NAME_REQUIRED_EXCEPTION;
  private final static String BAG_CANT_BE_MULTIVALUED;
  private final static String BAG_CANT_BE_SUMMARY;
  private final static String BAG_CANT_BE_QUERYABLE;
  private final static String BAG_CANT_BE_EXTENDED;
    
  static {
    UNKNOWN_ATTRIBUTE = "Unknown IDMAttribute - ";
    NAME_REQUIRED_EXCEPTION = "AttributeDefinition requires a nonempty name";
    BAG_CANT_BE_MULTIVALUED = "Bag Attributes can contain only one bag";
    BAG_CANT_BE_SUMMARY = "Bag Attribute can not be a summary attribute";
    BAG_CANT_BE_QUERYABLE = "Bag Attribute can not be queryable";
    BAG_CANT_BE_EXTENDED = "Bag Attribute can not be extended";
  }
    
  public IDMObjectClassAttributeImpl(final String     name, 
                                     final boolean    summary, 
                                     final boolean    queryable,
                                     final boolean    extended,
                                     final boolean    visible,
                                     final String     introduced,
                                     final String     deprecated
                    
                                     )
    
  {
    // Null and empty names both fail here, before any schema lookup, so "" throws with
    // NAME_REQUIRED_EXCEPTION.
    if ( name == null || name.length()     == 0) {
      throw new IllegalArgumentException(NAME_REQUIRED_EXCEPTION);
    }
        
    //Check that the base attribute is defined
    final IDMAttribute     attribute = com.sun.idm.util.IDMSchema.getAttribute(name);
    // A name IDMSchema does not return an attribute for fails with that name appended to the
    // message, so no definition is built without a base attribute.
    if ( attribute == null) {
      throw new IllegalArgumentException(UNKNOWN_ATTRIBUTE + name);
    }
    //Meta attributes of bags must be false
        
    this._attribute = attribute;
    // For BAG syntax, summary, queryable and extended must each be passed false; the first true
    // flag, checked in that order, throws. Visibility, introduced and deprecated are not
    // restricted for bags.
    if (IDMAttribute.Syntax.BAG.equals(attribute.getSyntax())) {
            
      if (summary) {
        throw new IllegalArgumentException(BAG_CANT_BE_SUMMARY);
      } else {
        this._summary = false;
      }
            
      if (queryable) {
        throw new IllegalArgumentException(BAG_CANT_BE_QUERYABLE);
      } else {
        this._queryable = false;
      }
            
      if (extended) {
        throw new IllegalArgumentException(BAG_CANT_BE_EXTENDED);
      } else {
        this._extended = false;
      }
    } else
    {
      this._summary = summary;
      this._queryable = queryable;
      this._extended = extended;
    }
        
    this._visible = visible;
    this._introduced = introduced;
    this._deprecated = deprecated;
  }
    
  /**
   * @see com.sun.idm.object.IDMObjectClassAttribute#getName()
   */
  public String getName() {
    // The name is read from the schema attribute found for the constructor argument, not stored
    // from the argument itself.
    return _attribute.getName();
  }

  /**
   * @see IDMObjectClassAttribute#getDisplayName()
   */
  public String getDisplayName() {
    return _attribute.getDisplayName();
  }
    
  /**
   * @see IDMObjectClassAttribute#getDescription()
   */
  public String getDescription() {
    return _attribute.getDescription();
  }
    
  /**
   * @see IDMObjectClassAttribute#getSyntax()
   */
  public IDMAttribute.Syntax getSyntax() {
    return _attribute.getSyntax();
  }
    
  /**
   * @see IDMObjectClassAttribute#isMultiValued()
   */
  public boolean isMultiValued() {
    // Multi-valuedness is fixed by the base attribute and cannot be set per object class;
    // createAttribute uses it to choose list or single holders.
    return _attribute.isMultiValued();
  }
    
  /**
   * @see IDMObjectClassAttribute#isSummary()
   */
  public boolean isSummary() {
    return _summary;
  }
    
  /**
   * @see IDMObjectClassAttribute#isQueryable()
   */
  public boolean isQueryable() {
    return _queryable;
  }

  /**
   * @see IDMObjectClassAttribute#getIntroduced()
   */
  public String getIntroduced() {
    return _introduced;
  }
    
  /**
   * @see IDMObjectClassAttribute#getDeprecated()
   */
  public String getDeprecated() {
    return _deprecated;
  }
    
  /**
   * @see IDMObjectClassAttribute#isExtended()
   */
  public boolean isExtended() {
    return _extended;
  }
    
  /**
   * @see IDMObjectClassAttribute#isVisible()
   */
  public boolean isVisible() {
    return _visible;
  }
    
  /**
   * @see IDMObjectClassAttribute#getReferencedObjectClass()
   */
  public IDMObjectClass getReferencedObjectClass() {
    IDMObjectClass result = null;
    // Only REFERENCE syntax resolves a target, by the class name held on the base attribute; any
    // other syntax returns null. IDMSchema is queried on every call and nothing is cached here.
    if (IDMAttribute.Syntax.REFERENCE.equals(this.getSyntax())) {
      result  =  IDMSchema.getObjectClass(_attribute.getReferencedObjectClass());
    }
    return result;
  }
    
  /*
   * IDMObjectClassAttribute#createAttribute
   * @see IDMObjectClassAttribute#createAttribute()
   */
  public Attribute createAttribute() {
    Attribute result = null;
    // Each syntax maps to a new holder: BAG to a bag whatever the multi-valuedness, REFERENCE to
    // reference holders, and STRING, INT, BOOLEAN and DATE to scalar holders typed String,
    // Integer, Boolean and Object. Multi-valued definitions get the list variants. A null syntax
    // makes this switch throw NullPointerException.
    switch(this.getSyntax()) {
        case BAG:
            result = new BagAttributeImpl(this);
            break;
        case STRING:
          if (this.isMultiValued()) {
            result = new ScalarAttributeListImpl<String>(this);
          }
          else {
            result = new ScalarAttributeImpl<String>(this);
          }
          break;
        case INT:
          if (this.isMultiValued()) {
            result = new ScalarAttributeListImpl<Integer>(this);
          }
          else {
            result = new ScalarAttributeImpl<Integer>(this);
          }
          break;
        case BOOLEAN:
          if (this.isMultiValued()) {
            result = new ScalarAttributeListImpl<Boolean>(this);
          }
          else {
            result = new ScalarAttributeImpl<Boolean>(this);
          }
          break;
        case REFERENCE:
          if (this.isMultiValued()) {
            result = new ReferenceAttributeListImpl(this);
          }
          else {
            result = new ReferenceAttributeImpl(this, null);
          }
          break;
        case DATE:
          if (this.isMultiValued()) {
            // DATE holders are typed Object, so no particular date class is imposed on their
            // values.
            result = new ScalarAttributeListImpl<Object>(this);
          }
          else {
            result = new ScalarAttributeImpl<Object>(this);
          }
          break;
    }
    return result;
  }

}
