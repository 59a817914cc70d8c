package com.sun.idm.object;

/**
 * Single-valued REFERENCE attribute holding one ReferenceBean that points at another model.
 */
public interface ReferenceAttribute extends Attribute
{
  public static final String code_id = "$Id: ReferenceAttribute.java,v 1.5 2008/11/05 21:58:18 builder Exp $";

  long serialVersionUID = -5127905021214410325L;
    
  /**
   * getReference.
   *
   * @return object reference
   */
  ReferenceBean getReference();

  /**
   * setReference.
   * @param ref reference bean
   */
  void setReference(ReferenceBean ref);
    
  /** 
   * getId 
   * get the id of the referenced object
   * @return String the id of the referenced object
   */
  String getId();
}
