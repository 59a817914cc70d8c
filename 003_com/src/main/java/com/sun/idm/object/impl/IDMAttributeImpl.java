package com.sun.idm.object.impl;

import com.sun.idm.object.IDMAttribute;

/**
 * Immutable base attribute definition that object class attributes share through IDMSchema.
 */
public class IDMAttributeImpl implements IDMAttribute
{
  public static final String code_id = "$Id: IDMAttributeImpl.java,v 1.2 2008/11/05 21:58:20 builder Exp $";

  static final long serialVersionUID = -169118385005675412L;
    
  private final String     _name;
  private final String     _displayName;
  private final String      _description;
  private final Syntax     _syntax;
  private final boolean             _multiValued;
  private final String      _referencedObjectClass;

  public IDMAttributeImpl(final String            name, 
                          final String            displayName, 
                          final String             description, 
                          final Syntax      syntax, 
                          final boolean            multiValued, 
                          final String     referencedObjectClass) 
  {
    this._name = name;
    this._displayName = displayName;
    this._description = description;
    this._syntax = syntax;
    this._multiValued = multiValued;
    // The referenced class is kept only for REFERENCE syntax. Any other syntax, including a null
    // one, stores null whatever the caller passed.
    if (IDMAttribute.Syntax.REFERENCE.equals(syntax)) {
      this._referencedObjectClass = referencedObjectClass; 
    } else {
      this._referencedObjectClass = null;
    }

  }

  /*
   * getName
   *
   * @return String     - the name of the IDMAttribute
   */
  public String getName() {
    return _name;
  }
    

  /*
   * getDisplayName
   *
   * @return String    - the display name of the IDMAttribute
   */
  public String getDisplayName() {
    return _displayName;
  }

  /*
   * getDescription
   *
   * @return String     - the description of the IDMAttribute
   */
  public String getDescription() {
    return _description;
  }
    
  /*
   * getSyntax
   *
   * @return Syntax    - the Syntax of the IDMAttribute
   */
  public Syntax getSyntax() {
    return _syntax;
  }
    
  /*
   * isMultiValued 
   *
   * @return Boolean   - Does the IDMAttribute have multiple values.
   */
  public boolean isMultiValued() {
    return _multiValued;
  }
    
  /*
   * getReferencedObjectClass 
   *
   * @return String   - return the name of the referenced object class 
   */
  public String getReferencedObjectClass() {
    return _referencedObjectClass;
  }
}
