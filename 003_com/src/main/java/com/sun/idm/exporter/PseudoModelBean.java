package com.sun.idm.exporter;

import com.sun.idm.object.Attribute;
import com.sun.idm.object.EntityStateModel;
import com.sun.idm.object.ReferenceAttribute;
import com.sun.idm.object.ReferenceAttributeList;
import com.sun.idm.object.ReferenceBean;
import com.sun.idm.object.ScalarAttribute;
import com.sun.idm.object.ScalarAttributeList;

import java.util.List;

/**
 * This class represents a bean that has a referenceID and an associated
 * EntityStateModel. Attribute values of the bean are read from and written
 * to that model.
 */
public class PseudoModelBean extends ReferenceBean {

 	public static final String code_id =
			"$Id: PseudoModelBean.java,v 1.4 2008/11/05 21:58:05 jdoe Exp $";

    // Serialization ID.
    static final long serialVersionUID = 784567987401L;

	public PseudoModelBean() {
		// the no-argument constructor
		super();
	}

	/**
	 * bean must not be null.
	 */
	public PseudoModelBean(ReferenceBean bean) {
		// constructor used to convert a bean into a pseudo-model bean

		// copy the bean's id and model
		setId(bean.getId());
		setModel(bean.getModel());
	}

    protected Object internalGetAttribute(String attributeName) {
		// use the EntityStateModel to implement getters for bean attributes

        Object val = null;
        EntityStateModel esm = getModel();

        // No model means no attributes, so null is returned rather than an error.
        if (esm == null) return val;

        Attribute attr = esm.getAttribute(attributeName);

        if (attr == null) return val;

        // Each attribute kind exposes its value differently; a kind not listed here yields null,
        // as a missing attribute does.
        if (attr instanceof ScalarAttribute) {
            val = ((ScalarAttribute)attr).getValue();
        }
        else if (attr instanceof ScalarAttributeList) {
            val = ((ScalarAttributeList)attr).getValues();
        }
        else if (attr instanceof ReferenceAttribute) {
            val = ((ReferenceAttribute)attr).getReference();
        }
        else if (attr instanceof ReferenceAttributeList) {
            val = ((ReferenceAttributeList)attr).getReferences();
        }
        return val;
    }

    protected boolean internalGetBooleanAttribute(String attributeName) {
		// get a Boolean bean attribute

        Object obj = internalGetAttribute(attributeName);
        // A missing attribute, or one holding a non-Boolean value, reads as false.
        if ((obj!=null) && (obj instanceof Boolean)) {
            Boolean b = (Boolean)obj;
            return b.booleanValue();
        }
        return false;
    }

    protected void internalSetAttribute(String attributeName, Object val) {
		// store the attribute value on the underlying model

        EntityStateModel esm = getModel();

        // Without a model the value is dropped silently, and a later read returns null.
        if (esm == null) return;

		((Model.EntityModel)esm).addAttribute(attributeName, val);
    }

	public void setObjectClass(List<String> val) {
	}

    public List<String> getObjectClass() {
		// Unchecked cast: if the model holds something other than a List under this name, a
		// ClassCastException is thrown.
		return (List) internalGetAttribute("objectClass");
	}

	public void setPrimaryObjectClass(String val) {
	}

	public String getPrimaryObjectClass() {
		return (String) internalGetAttribute("primaryObjectClass");
	}
}
