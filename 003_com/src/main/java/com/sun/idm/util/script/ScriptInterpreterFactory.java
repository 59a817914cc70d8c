/*
 * Type-safe enum of the supported script languages, with each constant tying a name and a short
 * prefix to an interpreter class. Lookup accepts either, case-insensitively, and
 * newScriptInterpreter falls back to reflection for strings that match neither.
 */
package com.sun.idm.util.script;

import com.garrefen.util.ConfigurationError;
import com.garrefen.util.Enum;
import com.garrefen.util.InternalError;
import com.garrefen.util.Reflection;
import com.garrefen.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScriptInterpreterFactory extends Enum {

    ScriptInterpreterFactory(String name, String prefix, String display,
			Class clazz) {
	super(name, display, null);
	assert StringUtil.isNotBlank(name);
	assert StringUtil.isNotBlank(display);
	assert StringUtil.isNotBlank(prefix);
	assert clazz != null;
	_class = clazz;
	// The map has no initializer, so the first constant to be built creates it. An initializer
	// would run after the constants and drop their entries.
	if (_prefixMap == null) {
	    _prefixMap = new HashMap();
	}
	_prefixMap.put(prefix.toUpperCase(), this);
    }

    /**
     * Each call builds a new interpreter through the no-argument constructor, so interpreters
     * never share variables.
     */
    public ScriptInterpreter getInstance() throws ConfigurationError {
	try {
	    return (ScriptInterpreter)
		_class.newInstance();
	} catch (Exception ex) {
	    throw new ConfigurationError(ex);
	}

    }

    public static final ScriptInterpreterFactory BeanShell =
	new ScriptInterpreterFactory("BEANSHELL", "bsh",
		"EX_BEANSHELL",BshScriptInterpreter.class);

    public static final ScriptInterpreterFactory JavaScript =
	new ScriptInterpreterFactory("JAVASCRIPT", "js",
		"EX_JAVASCRIPT",JSScriptInterpreter.class);


    static ScriptInterpreterFactory get(String name) {

	assert StringUtil.isNotBlank(name);

	String sname = name.toUpperCase();
	ScriptInterpreterFactory ret = null;
	ret = (ScriptInterpreterFactory)
		getEnumByName(ScriptInterpreterFactory.class, sname);
	// Names are tried before prefixes: "javascript" matches the enum name JAVASCRIPT, while "js"
	// misses it and is found under JS in the prefix map.
	if (ret == null) {
	    ret = (ScriptInterpreterFactory)
			_prefixMap.get(sname);
	}

	return ret;
    }



    static ScriptInterpreter getInstance(String name) throws
			ConfigurationError {

	String uname = name.toUpperCase();
	ScriptInterpreterFactory em = get(uname);
	return (em != null) ?  em.getInstance() : null;
    }

    public static List getScriptInterpreterEnums() {
	return getEnums(ScriptInterpreterFactory.class);
    }

    public static Map toMap() {
	return Enum.toMap(ScriptInterpreterFactory.class);
    }

    public static ScriptInterpreter newScriptInterpreter(String typePrefixClassName) throws ConfigurationError, InternalError {
        ScriptInterpreter ret = ScriptInterpreterFactory.getInstance(typePrefixClassName);
        if (ret == null) {
            try {
                // The string is passed unchanged, without the upper-casing used for lookup.
                ret = (ScriptInterpreter)Reflection.instantiate(typePrefixClassName);
            } catch (Exception e) {
                throw new ConfigurationError(e);
            }
        }
        return ret;
    }

    private Class _class;
    private static Map _prefixMap;
}
