package com.sun.idm.object;

import java.io.Serializable;

/**
 * Points at another object by id and can also carry that object's loaded model. getRefId and
 * setRefId just mirror getId and setId.
 */
public class ReferenceBean implements Serializable {

  public final static String code_id = "$Id: ReferenceBean.java,v 1.11 2008/11/05 21:58:18 builder Exp $";

  static final long serialVersionUID = -5194407961905887374L;

  private String _id;
  private EntityStateModel _model;

  /**
   * setId
   * set the id of the referenced object
   * @param String id of the referenced object
   */
  public void setId(String id) {
    _id = id;
  }

  /**
   * getId 
   * get the id of the referenced object
   * @return String the id of the referenced object
   */
  public String getId() {
    return _id;
  }
    
  /**
   * getRefId 
   * get the id of the referenced object
   * @return String the id of the referenced object
   * 
   * @see com.garrefen.object.ObjectReference
   */
  public String getRefId() {
    return getId();
  }
    
  /**
   * setRefId 
   * set the id of the referenced object
   * 
   * @see com.garrefen.object.ObjectReference
   */
  public void setRefId(String refId) {
    setId(refId);
  }
    
  /**
   * setModel
   * set the model of the referenced object
   * @param EntityStateModel model of the referenced object
   */
  public void setModel(EntityStateModel esm) {
    _model = esm;
  }

  /**
   * getModel
   * get the model of the referenced object
   * @return EntityStateModel model of the referenced object
   */
  public EntityStateModel getModel() {
    return _model;
  }

  /**
   * toString
   * @return String a useful representation of the ReferenceBean
   */
  public String toString() {
    // Gives an empty string when neither id nor model is set. For example, id "42" with a model of
    // class "User" gives "(id=42)(User)".
    StringBuffer sb = new StringBuffer();
    String id = this.getId();
    if (id != null) {
      sb.append("(id=").append(id).append(")");
    }
    EntityStateModel model = getModel();
    if (model != null) {
      IDMObjectClass oc = model.getObjectClass();
      if (oc != null) {
        sb.append("(").append(model.getObjectClass().getName()).append(")");
      }
      else {
        sb.append("(model present)");
      }
    }
    return sb.toString();
  }
    
  /**
   * hashCode
   * @return int hash of the id
   */
  public int hashCode() {
    // The hash depends on the id only, so setting the id after the
    // bean is stored in a hashed collection changes its hash.
    return (_id == null) ? 0 : _id.hashCode();
  }
    
  /**
   * equals
   * @return boolean true if the other bean has the same id, or both ids are null
   */
  public boolean equals(Object o) {
    boolean rc = false;
    if (o instanceof ReferenceBean) {
      ReferenceBean bean = (ReferenceBean) o;
      if ((_id == null) ? (bean.getId() == null) : _id.equals(bean.getId())) {
        rc = true;
      }
    }
    return rc;
  }
}
