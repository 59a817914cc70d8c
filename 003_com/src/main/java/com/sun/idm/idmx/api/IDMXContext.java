package com.sun.idm.idmx.api;

import com.garrefen.object.LighthouseContext;

/** 
 * A Lighthouse context that also exposes the IDMX constants.
 */
public interface IDMXContext extends LighthouseContext, IDMXConstants {

	/** The id */
    public static final String code_id = "$Id: IDMXContext.java,v 1.5 2008/11/05 21:58:07 devuser Exp $";
}
