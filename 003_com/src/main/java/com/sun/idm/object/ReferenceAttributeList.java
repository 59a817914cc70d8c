package com.sun.idm.object;

import java.util.List;

/**
 * Multi-valued REFERENCE attribute, created when the definition is multi-valued.
 */
public interface ReferenceAttributeList extends Attribute
{
  public static final String code_id = "$Id: ReferenceAttributeList.java,v 1.4 2008/11/05 21:58:18 builder Exp $";

  long serialVersionUID = -990367082525978370L;

  /**
   * Set the references for a multi-valued reference attribute.
   */
  void setReferences(List<ReferenceBean> references);
  
  /**
   * Get the references for a multi-valued reference attribute.
   */
  List<ReferenceBean> getReferences();
}
