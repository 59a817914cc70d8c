package com.garrefen.object;

import com.sun.idm.object.IDMObjectClassAttribute;

/**
 * This is a data bag interface for holding attributes
 */
public interface AttributeBag {
    /*
     * Returns the WSAttribute object for the given IDMObjectClassAttribute
     */
    public WSAttribute getAttributeValues(IDMObjectClassAttribute attrDef);
}
