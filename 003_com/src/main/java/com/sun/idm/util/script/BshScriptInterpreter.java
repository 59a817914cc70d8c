/*
 * Runs BeanShell source through the one Interpreter that each instance holds. Variables set with
 * setVariable are therefore visible to later eval calls, and values that scripts assign can be
 * read back with getVariable. Library errors become ConfigurationError for bad source and
 * InternalError for failures while reading, writing or running.
 */
package com.sun.idm.util.script;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.ParseException;
import bsh.Parser;
import bsh.TargetError;

import com.garrefen.msgcat.MessageBuilder;
import com.garrefen.util.ConfigurationError;
import com.garrefen.util.InternalError;

import java.io.Reader;
import java.lang.reflect.UndeclaredThrowableException;

public class BshScriptInterpreter implements ScriptInterpreter {

    public static final String code_id =
	    "$Id: BshScriptInterpreter.java,v 1.5 2008/11/05 21:58:34 devuser Exp $";

    public void validate(Reader rdr) throws ConfigurationError,
	    InternalError {
	assert rdr != null;
	Parser parser = new Parser(rdr);
	parser.setRetainComments(true);

	try {
	    // Parser.Line returns true at end of input. Each parsed statement node is popped, so the
	    // syntax is checked without running anything or keeping the tree.
	    while (!parser.Line())
		parser.popNode();
	} catch (Exception ex) {
	    throw new ConfigurationError(ex);
	}
    }

    public Script compile(Reader rdr) throws ConfigurationError, InternalError {
	// Precompiled BeanShell scripts are not offered, so callers must use eval.
	throw new UnsupportedOperationException();
    }

    public Object getVariable(String name) throws InternalError {
	assert name != null;
	Object ret = null;
	try {
	    ret = _interpreter.get(name);
	} catch (EvalError e) {
	    MessageBuilder bld = new MessageBuilder();
	    bld.setMessageId("EXECUTOR_GETVAR_ERROR");
	    bld.addParameter(name);
	    InternalError ierr = new InternalError(e);
	    ierr.addMessage(bld.getErrorMessage());
	    throw ierr;
	}
	return ret;
    }

    public void setVariable(String name, Object value) throws InternalError {
	assert name != null;
	try {
	    _interpreter.set(name, value);
	} catch (EvalError e) {
	    MessageBuilder bld = new MessageBuilder();
	    bld.setMessageId("EXECUTOR_SETVAR_ERROR");
	    bld.addParameter(name);
	    InternalError ierr = new InternalError(e);
	    ierr.addMessage(bld.getErrorMessage());
	    throw ierr;
	}
    }

    public Object eval(Reader rdr) throws ConfigurationError, InternalError {
	assert rdr != null;
	Object result = null;

	try {
	    result = _interpreter.eval(rdr);
	} catch (UndeclaredThrowableException uthe) {
	    throw new InternalError(uthe.getCause());
	} catch (ParseException px) {
	    throw new ConfigurationError(px);
	} catch (EvalError err) {
	    Throwable target = err.getCause();
	    // For a TargetError the exception that the script itself threw becomes the cause. When
	    // there is no cause at all, the EvalError itself is kept.
	    if (err instanceof TargetError) {
		target = ((TargetError) err).getTarget();
	    }
	    if (target == null) {
		target = err;
	    }
	    MessageBuilder bld = new MessageBuilder();
	    bld.setMessageId("EXECUTOR_EXECUTION_ERR");
	    bld.addParameter(err.getErrorText());
	    bld.addParameter(err.getErrorLineNumber());
	    bld.addParameter(0);
	    InternalError ierr = new InternalError(target);
	    ierr.addMessage(bld.getErrorMessage());
	    throw ierr;
	} catch (Exception ex) {
	    throw new InternalError(ex);
	}

	return result;

    }

    /**
     * Created with the instance and shared by eval, getVariable and setVariable; its state carries
     * over from one call to the next.
     */
    final Interpreter _interpreter = new Interpreter();
}
