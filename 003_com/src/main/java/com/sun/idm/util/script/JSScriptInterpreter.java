/*
 * Runs JavaScript with Rhino. The interpreter lazily creates one JSScript whose scope is shared by
 * eval, getVariable and setVariable, while compile and validate build a separate JSScript for each
 * reader. Every Rhino call is bracketed by Context.enter and Context.exit. Wrapped Java results
 * are unwrapped by trying the registered supported types in order, and thrown script values become
 * InternalError causes.
 */
package com.sun.idm.util.script;

import com.garrefen.msgcat.MessageBuilder;
import com.garrefen.util.ConfigurationError;
import com.garrefen.util.InternalError;
import com.garrefen.util.ListUtil;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;

public class JSScriptInterpreter implements ScriptInterpreter {
    public static final String code_id = "$Id: JSScriptInterpreter.java,v 1.6 2008/11/05 21:58:34 devuser Exp $";

    public void validate(Reader rdr) throws ConfigurationError,
	    InternalError {
	// Compiling is the check, and the resulting script is discarded.
	new JSScript(rdr);
    }

    public Script compile(Reader rdr) throws ConfigurationError, InternalError {
	return new JSScript(rdr);
    }

    public Object getVariable(String name) throws InternalError {
	return getScript().getVariable(name);
    }

    public void setVariable(String name, Object value) throws InternalError {
	getScript().setVariable(name, value);
    }

    public Object eval(Reader rdr) throws ConfigurationError, InternalError {
	return getScript().eval(rdr);
    }

    public void addSupportedType(Class value) throws InternalError {
	getScript().addSupportType(value);
    }

    /**
     * Created on first use and reused afterwards. A ConfigurationError from construction is
     * rethrown as InternalError.
     */
    JSScript getScript() throws InternalError {
	if (_script == null) {
	    try {
		_script = new JSScript();
	    } catch (ConfigurationError e) {
		throw new InternalError(e);
	    }
	}
	return _script;
    }

    static class JSScript implements Script {


	JSScript() throws InternalError, ConfigurationError {
	   this(null);
	}

	JSScript(Reader rdr) throws InternalError, ConfigurationError {
	    Context context = Context.enter();
	    _supportedTypes = new ArrayList();
            // Runnable is always tried first in convertType, before any type added later through
            // addSupportType.
            _supportedTypes.add(Runnable.class);
	    try {
		// initStandardObjects(null) builds a fresh top-level scope with the standard JavaScript
		// objects. Compiled code and variables all share this scope.
		_scope = context.initStandardObjects(null);
		if (rdr != null) compile(rdr);

	    } finally {
		Context.exit();
	    }
	}


	public Object exec(Map variables) throws ConfigurationError,
				InternalError {
	    Object ret = null;
	    Context context = Context.enter();
	    try {
		// Variables are written into the shared scope and stay there after exec returns, so later
		// runs see them.
		setVariables(variables);
		ret = _script.exec(context, _scope);
		ret = convertType(ret);
	    } catch(JavaScriptException jse) {

		throw new InternalError(convertJSException(jse));

	    } catch (Exception e1) {
		throw new InternalError(e1);
	    } finally {
		Context.exit();
	    }
	    return ret;
	}

	void compile(Reader rdr) throws InternalError, ConfigurationError {
	    Context context = Context.enter();

	    try {
		// Line numbering starts at 1 so that error positions match the source lines.
		_script = context.compileReader(_scope, rdr, null, 1,
			null);
	    } catch(EcmaError err) {
		throw handleError(err);
	    } catch (Exception ex) {
		throw new InternalError(ex);
	    } finally {
		Context.exit();
	    }
	}

	Object eval(Reader rdr) throws ConfigurationError, InternalError {
	    Object ret = null;
	    Context context = Context.enter();
	    try {
		ret = context.evaluateReader(_scope, rdr,null, 1,
			null);
		ret = convertType(ret);
	    } catch(JavaScriptException jse) {
		throw new InternalError(convertJSException(jse));

	    } catch(EcmaError err) {

		throw handleError(err);

	    } catch (Exception e1) {
		throw new InternalError(e1);
	    } finally {
		Context.exit();
	    }
	    return ret;
	}

	/**
	 * A null map is treated as empty, and keys are cast to String.
	 */
	void setVariables(Map values) {
	    Map vars = ListUtil.nullAsEmpty(values);
	    Iterator iter = vars.entrySet().iterator();
	    Map.Entry entry;
	    while(iter.hasNext()) {
		entry = (Map.Entry) iter.next();
		Object value = entry.getValue();
		String key = (String) entry.getKey();
		setVariable(key, value);
	    }
	}


	void setVariable(String key, Object value) {
	    Context.enter();
	    try {
		Object svalue = null;
		// A null value is stored as it is. Any other value is wrapped for JavaScript by
		// Context.toObject against the shared scope.
		if (value != null) {
		    svalue = Context.toObject(value, _scope);
		}

		_scope.put(key, _scope, svalue);
	    } finally {
	       Context.exit();
	    }
	}

	Object getVariable(String key) {
	    Object ret = _scope.get(key, _scope);
	    // A missing variable and one set to null both yield null.
	    return ((ret != Scriptable.NOT_FOUND))
			?  convertType(ret) : null;
	}

	Object convertType(Object obj) {
	    Object ret = obj;
	    Iterator iter = _supportedTypes.iterator();
            // Stops at the first type whose conversion returns a different object. For example, a
            // wrapped Java Runnable is unwrapped on the first pass, while a plain string comes
            // back unchanged after all types are tried.
            while ( (iter.hasNext() ) && ( ret == obj ) ) {
		ret = convertType((Class) iter.next(), obj);
	    }
	    return ret;
	}

	Object convertType(Class clazz, Object obj) {
	    Object ret = obj;

	    if ((obj != null) &&
		(obj instanceof NativeJavaObject) &&
		(NativeJavaObject.canConvert(obj, clazz)) ) {
		// Coerce only wrapped Java objects that can be
		// converted to the requested type

		ret = NativeJavaObject.coerceType(clazz, obj);
	    }
	    return ret;

           		
	}

	/**
	 * A thrown Java Throwable is used directly and a wrapped one is unwrapped. Any other thrown
	 * value, such as a JavaScript string, leaves the JavaScriptException itself as the cause.
	 */
	Throwable convertJSException(JavaScriptException jse) {
	    Throwable ret = jse;
	    Object obj = jse.getValue();
	    if (obj != null) {
	        if (obj instanceof Throwable) {
		    ret = (Throwable) obj;
		} else if (obj instanceof NativeJavaObject) {
		   Object converted = convertType(Throwable.class, obj);
		   if (converted instanceof Throwable) {
			ret = (Throwable) converted;
		   }

		}
	    }

	    return ret;
	}


	void addSupportType(Class clazz) {
	    assert clazz != null;
	    _supportedTypes.add(clazz);
	}

	/**
	 * The source line, line number and column reported by Rhino become message parameters, and the
	 * EcmaError is kept as the cause.
	 */
	ConfigurationError handleError(EcmaError err) {

	    MessageBuilder bld = new MessageBuilder();
	    bld.setMessageId("EXECUTOR_COMPILE_ERR");
	    bld.addParameter(err.getLineSource());
	    bld.addParameter(err.getLineNumber());
	    bld.addParameter(err.getColumnNumber());
	    ConfigurationError ex = new ConfigurationError(err);
	    ex.addMessage(bld.getErrorMessage());
	    return ex; 
	}

	org.mozilla.javascript.Script _script;
	List  _supportedTypes;
	final Scriptable _scope;
    }

    JSScript _script;
}
