package com.garrefen.object;

import com.garrefen.util.GarrefenException;

import java.util.List;

/**
 * The ObjectGroupLister identifies the names of all object groups that match
 * a set of conditions.
 */

public interface ObjectGroupLister {

    public static final String code_id = "$Id: ObjectGroupLister.java,v 1.3 2009/03/06 20:03:17 kd229373 Exp $";

    /**
     * Identify all object groups that match a set of conditions.
     * 
     * @param conds
     *            (in) see AttributeCondition.
     * @param options
     *            (in) see a class that implements this interface for specific
     *            specifications that control object group access and
     *            processing.
     */
    public List identifyObjectGroups(AttributeCondition conds[], Object options) throws GarrefenException;

}
