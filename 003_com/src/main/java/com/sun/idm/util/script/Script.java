/*
 * A compiled script that runs with the given map of variables and returns the script's result.
 */
package com.sun.idm.util.script;

import com.garrefen.util.ConfigurationError;
import com.garrefen.util.InternalError;

import java.util.Map;

public interface Script {
    public static final String code_id = "$Id: Script.java,v 1.5 2008/11/05 21:58:34 devuser Exp $";
    public Object exec(Map variables) throws ConfigurationError, InternalError;
}
