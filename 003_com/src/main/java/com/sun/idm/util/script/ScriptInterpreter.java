/*
 * Common contract for script engines: check source with validate, compile it into a reusable
 * Script, run it with eval, and read or write the named variables that eval sees.
 */
package com.sun.idm.util.script;

import com.garrefen.util.ConfigurationError;
import com.garrefen.util.InternalError;

import java.io.Reader;

public interface ScriptInterpreter {
    public static final String code_id = "$Id: ScriptInterpreter.java,v 1.5 2008/11/05 21:58:34 devuser Exp $";

    public void validate(Reader rdr) throws ConfigurationError, InternalError;
    public Script compile(Reader rdr) throws ConfigurationError, InternalError;
    public Object getVariable(String name) throws InternalError;
    public void setVariable(String name, Object value) throws InternalError;
    public Object eval(Reader rdr) throws ConfigurationError, InternalError;
}
