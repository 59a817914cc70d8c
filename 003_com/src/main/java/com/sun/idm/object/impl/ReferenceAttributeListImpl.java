package com.sun.idm.object.impl;

import com.sun.idm.object.IDMObjectClassAttribute;
import com.sun.idm.object.ReferenceAttributeList;
import com.sun.idm.object.ReferenceBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class implements a <code>ReferenceAttributeList</code>.
 */

public final class ReferenceAttributeListImpl extends AttributeImpl 
implements ReferenceAttributeList {
  public static final String code_id = "$Id: ReferenceAttributeListImpl.java,v 1.5 2008/11/05 21:58:20 devuser Exp $";

  /** <code>serialVersionUID</code> */
  static final long serialVersionUID = -2055050486719769350L;

  private List<ReferenceBean> _references;
    
   /**
   * Constructs a new <code>ReferenceAttributeListImpl</code>
   * with the specified attribute definition.
   *
   * @param attrDef - attribute definition
   */  
  public ReferenceAttributeListImpl(IDMObjectClassAttribute attrDef) {
    super(attrDef);
    // The list starts empty and read-only, so getReferences never returns null.
    _references = Collections.unmodifiableList(new ArrayList<ReferenceBean>());
  }
  
  /**
   * Sets the references.
   *
   * @param references - list of reference beans
   */
  public void setReferences(List<ReferenceBean> references) {
    if ( references == null ) {
      references = new ArrayList<ReferenceBean>();
    }
    // The list is copied before it is wrapped, so later changes to the caller's list are not seen
    // here and the returned list rejects modification. A null argument stores an empty list.
    _references = Collections.unmodifiableList(new ArrayList<ReferenceBean>(references));
  }

  /**
   * Gets list of references.
   *
   * @return - the list of reference beans
   */
  public List<ReferenceBean> getReferences() {
    return _references;
  }   
}
