package com.garrefen.expression;

import com.sun.idm.debugger.common.ExecutionStack;
import com.sun.idm.debugger.common.ExecutionStackFrame;
import com.sun.idm.debugger.common.ExecutionStackUtil;
import com.sun.idm.debugger.common.Locatable;
import com.sun.idm.debugger.common.VariableInfo;
import com.sun.idm.debugger.common.Variables;
import com.sun.idm.debugger.common.WatchExpression;
import com.sun.idm.debugger.common.WatchExpressionResult;
import com.sun.idm.debugger.instrumentation.AbstractBreakpointContext;
import com.sun.idm.profiler.common.Profilable;
import com.sun.idm.profiler.instrumentation.ProfilerMonitorRegistry;
import com.garrefen.object.GenericObject;
import com.garrefen.util.Reflection;
import com.garrefen.util.Util;
import com.garrefen.util.VariableResolver;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * ExState holds the state-dependent data needed to evaluate an
 * expression, such as scopes, resolvers, library functions and
 * trace settings, so that it doesn't have to be passed to each function.
 */
public class ExState implements VariableResolver {

    /** CVS ID. */
    public static final String code_id = "$Id: ExState.java,v 1.19.8.1 2009/05/07 00:23:49 builder Exp $";

    /**
     * Shared by every thread through the synchronized getState and freeState. The pool stays null
     * until the first freeState. freeState clears no field, so a reused state keeps its scopes,
     * resolvers, errors, libraries and trace settings.
     */
    private static LinkedList _statePool;
    private LinkedList _scopePool;
    private LinkedList _valuePool;
    private ArrayList _scopeStack;
    // Bindings of variables that are not inside any active scope.
    Map _globalScope;

    private boolean _trace;
    private int _traceIndent;
    private StringBuffer _tracebuf;
    private boolean _consoleTrace;
    private boolean _forceTrace;

    /**
     * Resolves a reference (variable) to an expression.
     *
     * @param name Name of reference.  
     *
     * @return Result of resolution, or null if no match is made.
     */
    public Object resolveReference(String name) throws GarrefenException { 
        return null;
    }

    /**
     * Resolves a top-level function to an expression.
     *
     * @param name   Name of intrinsic or pre-defined function.
     * @param args   Resolved arguments of the function.
     *
     * @return Result of resolution, or null if no match is made.
     */
    public Object resolveCall(String name, List args) throws GarrefenException { 
        return null;
    }

    /**
     * Resolves a rule to an expression.
     *
     * @param name   Name of library function.
     * @param args   Map containing name, value pairs for the rule's arguments.
     *
     * @return Result of resolution, or null if no match is made.
     */
    public Object resolveRule(String name, Map args) throws GarrefenException {
        return null;
    }

    /**
     * Optionally resolves the lvalue in a dotted reference.
     */
    public Object resolveObject(String path) throws GarrefenException {
        return null;
    }

    /**
     * Sets an external value.  This will be called when an
     * expression sets a value outside the
     * legitimate scope.
     *
     * @param name   Name of external value.
     * @param value  Value of external value.
     *
     */
    public void setExternal(String name, Object value) throws GarrefenException {
    }

    /**
     * Retrieves the arguments that were passed to a rule at this point
     * in the execution.  A null value will be returned if no rule
     * arguments apply.
     *
     * @return  The arguments to the rule.
     */
    public Map getRuleArguments() {
        return null;
    }

    private boolean _printEnabled = true;
    private PrintStream _printStream;

    boolean _breakSignaled;
    String _breakName;

    Map _defunLinks;

    boolean _allowExceptions;
    List _errors;
    Locale _locale;

    List _resolvers;
    ExResolver _primaryResolver;

    /**
     * Static and rewritten by every constructor call, so all instances, and the static println,
     * use whatever the most recently built state read from the properties.
     */
    static String _traceFile;
    static boolean traceFileOnly;

    // An invoke interceptor we can set.
    InvokeInterceptor _interceptor;
    
    /**
     * This is the helper that allows the containing application to compose
     * breakpoint contexts to expose the state/locatables in their desired
     * flavor(s) of a hierarchical stack trace.
     */
    private ExBreakpointContext _breakpointContext;

    /**
     * Constructor.
     */
    public ExState () {
        _scopePool = new LinkedList();
        _valuePool = new LinkedList();
        _scopeStack = new ArrayList(20);

        // The xpress.trace property turns tracing and console tracing on and locks them against
        // calls without force.
        _forceTrace = GarrefenProperties.getBoolean("xpress.trace");
        if (_forceTrace) {
            _trace = true;
            _consoleTrace = true;
            _tracebuf = new StringBuffer();
        }

        traceFileOnly = GarrefenProperties.getBoolean("xpress.traceFileOnly");
        _traceFile = GarrefenProperties.getString("xpress.traceFile");

        // Add any interceptor
        String interceptor = GarrefenProperties.getString("xpress.invokeInterceptor");
        // A class that fails to load or cast is reported and skipped. The state is still built,
        // without an interceptor.
        if ( interceptor != null ) {
            try {
                _interceptor =
                    (InvokeInterceptor)Reflection.instantiate(interceptor);
            } catch ( Throwable t ) {
                println("Unable to install InvokeInterceptor");
                println(t.toString());
            }
        }
    }

    /**
     * Returns a state object.  This method removes
     * the top item of the state pool and returns
     * it.  If the pool is empty, then a new 
     * ExState is created and returned.
     *
     * @return A new or unused ExState.
     */
    public static synchronized ExState getState() {
        ExState s = null;

        if ((_statePool != null) && (_statePool.size() > 0)) {
            s = (ExState)_statePool.removeFirst();
        }

        if (s == null) {
            s = new ExState();
        }

        return s;
    }

    /**
     * Returns a state object to the state pool so it
     * can be reused by getState.
     *
     * @param s  The state to free.
     */
    public static synchronized void freeState(ExState s) {
        if (_statePool == null) {
            _statePool = new LinkedList();
        }
        // addFirst with removeFirst in getState hands out the most recently freed state first.
        _statePool.addFirst(s);
    }

    /**
     * Convenience method for freeing a state.
     */
    public void free() {
        freeState(this);
    }

    /**
     * Sets the base locale used for any numeric or date
     * functions governed by the locale.
     * 
     * @param l  The locale of interest.
     */
    public void setLocale(Locale l) {
        _locale = l;
    }

    /**
     * Returns the base locale used for any numeric or date
     * functions governed by the locale.
     * 
     * @return Locale, or null if not set.
     */
    public Locale getLocale() {
        return _locale;
    }

    /**
     * Installs an outside resolver that
     * will be queried to help resolve references,
     * calls, functions, and values before internal
     * resolution.
     * 
     * @param re  The outside resolver.
     */
    public void setPrimaryResolver(ExResolver re) {
        _primaryResolver = re;
    }

    /**
     * Installs a resolver.  Resolvers added later are
     * queried first.
     * 
     * @param res  The outside resolver.
     */
    public void addResolver(Object res) {
        if (res != null) {
            if (_resolvers == null) {
                _resolvers = new ArrayList();
            }
            // Inserting at the front makes later resolvers answer before earlier ones.
            _resolvers.add(0, res);
        }
    }

    /**
     * Install the invocation interceptor that
     * will be used during function calls.
     */
    public void setInvokeInterceptor(InvokeInterceptor i) {
        _interceptor = i;
    }

    /**
     * Returns the invocation interceptor used
     * during function calls.
     * 
     * @return InvokeInterceptor, or null if not set.
     */
    public InvokeInterceptor getInvokeInterceptor() {
        return _interceptor;
    }

    /**
     * Removes the specified resolver.
     * 
     * @param res  The outside resolver.
     */
    public void removeResolver(Object res) {
        if ((res != null) && (_resolvers != null)) {
            _resolvers.remove(res);
        }
    }

    /**
     * Resolves a (non-hidden) reference to an expression.
     *
     * @param name Name of reference.
     *
     * @return Text result of node, or null if no match is made.
     */
    public Object resolveVariable(String name) throws GarrefenException {
        return resolveReference(name);
    }

    /**
     * Evaluates an external reference.  This function
     * is called when an ExReference cannot determine
     * its internal value.
     * 
     * @param node  Explicit ExReference node.
     * 
     * @return External value, or null if not defined.
     */
    protected Object externalReference(ExReference node) 
        throws GarrefenException {

        // PASS means "not handled" and is kept apart from null, which a resolver may return as a
        // real result. It is replaced by null before returning, so callers never see PASS.
        Object value = ExResolver.PASS;
        String name = node.getName();

        // Use the primary resolver, then resolvers in reverse order,
        // then use public resolution.  Note resolution may not be
        // successful.

        if (name != null) {
            if (_primaryResolver != null) {
                value = _primaryResolver.resolveReference(this, name);
            }

            // The primary resolver answers first. The list is consulted only while the result is
            // still PASS.
            if ((_resolvers != null) && (value == ExResolver.PASS)) {
                for (int i = 0; i < _resolvers.size(); i++) {
                    Object o = _resolvers.get(i);
                    if (o instanceof ExResolver) {
                        value =((ExResolver)o).resolveReference(this, name);
                    } else if (o instanceof Map) {
                        value = ((Map)o).get(name);
                    } else if (o instanceof VariableResolver) {
                        value = ((VariableResolver)o).resolveVariable(name);
                    }
                    // A Map or VariableResolver that has no entry returns null rather than PASS.
                    // That null ends the search, so resolvers after it, and this object's own
                    // resolveReference, are never asked for that name.
                    if (value != ExResolver.PASS) {
                        break;
                    }
                }
            }

            // The last fallback is this object's own method, which returns null here. Subclasses
            // may override it.
            if (value == ExResolver.PASS) {
                value = resolveReference(name);
            }
        }

        if (value == ExResolver.PASS) {
            value = null;
        }

        return value;
    }

    /**
     * Evaluates an external function.
     * 
     * @param name  Name of the function.
     * @param args  Resolved arguments of the function.
     * 
     * @return External value, or null if not defined.
     */
    protected Object externalCall(String name, List args) 
                throws GarrefenException {

        Object value = ExResolver.PASS;

        // Use the primary resolver, then resolvers in reverse order,
        // then use public resolution.  Note resolution may not be
        // successful.

        if (name != null) {
            if (_primaryResolver != null) {
                value = _primaryResolver.resolveCall(this, name, args);
            }
    
            // Only ExResolver entries take part in calls. Map and VariableResolver entries are
            // skipped.
            if ((_resolvers != null) && (value == ExResolver.PASS)) {
                for (int i = 0; i < _resolvers.size(); i++) {
                    Object o = _resolvers.get(i);
                    if (o instanceof ExResolver) {
                        value =((ExResolver)o).resolveCall(this, name, args);
                        if (value != ExResolver.PASS) {
                            break;
                        }
                    }
                }
            }
    
            if (value == ExResolver.PASS) {
                value = resolveCall(name, args);
            }
        }

        if (value == ExResolver.PASS) {
            value = null;
        }

        return value;
    }

    /**
     * Evaluates an external rule.
     * 
     * @param name  Name of the rule.
     * @param args  Arguments of the rule.
     * 
     * @return External value, or null if not defined.
     */
    public Object externalRule(String name, Map args) 
                throws GarrefenException {

        Object value = ExResolver.PASS;

        // Use the primary resolver, then resolvers in reverse order,
        // then use public resolution.  Note resolution may not be
        // successful.

        if (name != null) {
            if (_primaryResolver != null) {
                value = _primaryResolver.resolveRule(this, name, args);
            }
    
            if ((_resolvers != null) && (value == ExResolver.PASS)) {
                for (int i = 0; i < _resolvers.size(); i++) {
                    Object o = _resolvers.get(i);
                    if (o instanceof ExResolver) {
                        ExResolver r = (ExResolver)o;
                        value =r.resolveRule(this, name, args);
                        if (value != ExResolver.PASS) {
                            break;
                        }
                    }
                }
            }
    
            if (value == ExResolver.PASS) {
                value = resolveRule(name, args);
            }
        }

        if (value == ExResolver.PASS) {
            value = null;
        }

        return value;
    }

    /**
     * Evaluates external rule arguments.
     * 
     * @return The rule arguments, or null if none apply.
     */
    protected Map externalRuleArguments() throws GarrefenException {

        Map args = null;

        // Use the primary resolver, then the other resolvers,
        // then use public resolution.

        if (_primaryResolver != null) {
            args = _primaryResolver.getRuleArguments();
        }

        // Here null, not PASS, means "no arguments". The first non-null map found wins.
        if ((args == null) && (_resolvers != null)) {
            for (int i = 0; i < _resolvers.size(); i++) {
                Object o = _resolvers.get(i);
                if (o instanceof ExResolver) {
                    args = ((ExResolver)o).getRuleArguments();
                    if (args != null) {
                        break;
                    }
                }
            }
        }
        
        if (args == null) {
            args = getRuleArguments();
        }

        return args;
    }

    /**
     * Returns whether checked exceptions can be thrown 
     * (e.g., break from a 'while' loop).
     *
     * @return Whether checked exceptions can be thrown.
     */
    public boolean isAllowExceptions() {
        return _allowExceptions;
    }

    /**
     * Sets whether checked exceptions can be thrown 
     * (e.g., break from a 'while' loop).
     *
     * @param b  Set to true to allow; false to disallow.
     */
    public void setAllowExceptions(boolean b) {
        _allowExceptions = b;
    }

    /**
     * Resets the error array.
     */
     public void clearErrors() {
        _errors = null;
    }

    /**
     * Returns any captured errors encountered
     * during an expression evaluation.
     *
     * @return List of errors, or null if none.
     */
     public List getErrors() {
        return _errors;
    }

    /**
     * Adds an error.
     *
     * @param msg  Error message to record.
     */
    public void addError(Object msg) {
        if (msg != null) {
            if (_errors == null) {
                _errors = new ArrayList();
            }
    
            _errors.add(msg);
            // Each error is also echoed to standard out.
            System.out.println(msg.toString());            
        }
    }

    /**
     * Returns a pooled scope, or a new one if the pool is empty.
     */
    private ExScope newScope() {
        ExScope s = null;

        if ((_scopePool != null) && (_scopePool.size() > 0)) {
            s = (ExScope)_scopePool.removeFirst();
        }

        if (s == null) {
            s = new ExScope(this);
        }

        return s;
    }

    /**
     * Frees a scope.
     */
    private void freeScope(ExScope s) {
        if (_scopePool == null) {
            _scopePool = new LinkedList();
        }
        _scopePool.addFirst(s);
    }

    /**
     * Returns a pooled value, or a new one if the pool is empty.
     */
    public ExValue newValue() {
        ExValue v = null;

        if ((_valuePool != null) && (_valuePool.size() > 0)) {
            v = (ExValue)_valuePool.removeFirst();
        }

        if (v == null) {
            v = new ExValue();
        }

        // The count is reset to 1 for pooled and new values alike, so each newValue pairs with
        // exactly one free.
        v.setReferences(1);
        return v;
    }

    /**
     * Returns a pooled or new value holding the specified object.
     */
    public ExValue newValue(Object o) {
        ExValue v = newValue();
        // A failing setObject is ignored, and the value is still returned.
        try {
            v.setObject(o);
        } catch (GarrefenException e){}        
        return v;
    }

    /**
     * Returns a pooled or new value holding the specified integer.
     */
    public ExValue newValue(int i) {
        ExValue v = newValue();
        try {
            v.setInt(i);
        } catch (GarrefenException e){}        
        return v;
    }

    /**
     * Frees a value.
     */
    public void freeValue(ExValue s) {
        if (_valuePool == null) {
            _valuePool = new LinkedList();
        }
        _valuePool.addFirst(s);
    }

    /**
     * If value has more than one reference or is interned, 
     * a clone is returned.  Otherwise, the value is 
     * returned unmodified.
     */
    protected ExValue promoteValue(ExValue src) {
        ExValue v = null;

        if (src != null) {
            // A shared or interned value is copied so the caller can change the result without
            // touching other holders. src.free() then gives up the caller's reference to the
            // original.
            if (src.isInterned() || (src.getReferences() > 1)) {
                v = newValue();
                try {
                    v.setValue(src);
                } catch (GarrefenException e) {}            
                src.free();
            } else {
                v = src;
            }
        }

        return v;
    }

    /**
     * Initializes bindings by freeing up the scope stack.
     */
    public void initBindings() {
        // Each scope is cleared before it is pooled, so reused scopes start empty. Global bindings
        // are cleared too.
        int max = _scopeStack.size();
        for (int i = 0; i < max; i++) {
            ExScope s = (ExScope)_scopeStack.get(i);
            s.clearBindings();
            freeScope(s);
        }
        _scopeStack.clear();
        clearGlobalBindings();
    }

    /**
     * Enters a new scope, storing the specified values.  No checking
     * is done, so assuming good faith management of the scope stack.
     *
     *
     * @param node  Defining node for scope.  If null, no
     *              scope is entered.
     * @param arglist Optional argument list used for arg contexts.
     */
    protected void enterScope(ExNode node, ExNode[] arglist) {
        // A null node enters nothing, and leaveScope(null) leaves nothing, so the calls stay
        // paired.
        if (node != null) {
            ExScope s = newScope();
            s.initBindings(node, arglist);
            _scopeStack.add(s);
        } 
    }

    /**
     * Leaves a scope whose initial node matches the specified node.
     * Does nothing if the top scope doesn't match.
     *
     * @param node  Defining node for scope.  If non-null,
     *              was the object passed into enterScope.
     */
    protected void leaveScope(ExNode node) {
        if (node != null) {
            int topi = _scopeStack.size();
            if (topi != 0) {
                topi--;
                ExScope top = (ExScope)_scopeStack.get(topi);
                // Scopes are matched by node identity. If the top scope belongs to another node,
                // the stack is left unchanged and no deeper scope is searched.
                if ((top != null) && (top.getNode() == node)) {
                    _scopeStack.remove(topi);
                    top.clearBindings();
                    freeScope (top);

                    // Just leaving global scope.  Check for unraised
                    // variables (e.g., still broken).
                    if (topi == 0) {
                        freeBreakVariables();
                    }
                }
            }
        }
    }

    /**
     * Returns the binding indicated by the specified variable.
     * If the variable is not yet bound, it is evaluated and bound.
     *
     * @param var  ExDefvar giving the variable in question.
     */
    protected ExValue getBinding(ExDefvar var) throws GarrefenException {
        ExValue value = null;

        if (var != null) {
            // The node that has space reserved for the specified variable
            // is the one that is the parent.
            ExNode node = var.getParent();
            ExScope scope = null;

            // Look for the defining scope for the specified variable,
            // then the defined variable.
            for (int i = _scopeStack.size() - 1; i >= 0; i--) {
                ExScope s = (ExScope)_scopeStack.get(i);
                if (s.getNode() == node) {
                    scope = s;
                    break;
                }
            }

            // Not in a scope - use the global bindings.
            if ( scope == null )  {
                value = getGlobalBinding(var);

                if ( value == null ) {
                    value = var.call(this);
                    setGlobalBinding(var, value);
                }

                return value;
            }

            value = scope.getBinding(var.getOrdinal());
            // Bindings are filled lazily: the initializer runs on the first read, not when the
            // scope is entered.
            if (value == null) {
                // Bind if not already bound
                value = var.call(this);

                scope.setBinding(var.getOrdinal(), value);
            }
        }

        return value;
    }

    private ExValue getGlobalBinding(ExDefvar var) {
        ExValue value = null;

        if ( _globalScope != null ) {
            value = (ExValue)_globalScope.get(var);
        }

        return value;
    }

    private void setGlobalBinding(ExDefvar var, ExValue value) {
        if ( _globalScope == null ) {
            _globalScope = new HashMap();
        }

        if ( value == null ) {
            value = newValue();
        }

        // The replaced global value is freed because the map held the only reference to it.
        ExValue current = (ExValue)_globalScope.put(var, value);

        if ( current != null ) {
            current.free();
        }
    }

    public void clearGlobalBindings() {
        // The map is replaced only when it has entries. An empty or null map is left as it is.
        if ( (_globalScope != null) && (_globalScope.size() > 0) ) {
            _globalScope = new HashMap();
        }
    }

    /**
     * Sets the binding indicated by the specified variable.
     *
     * @param var  ExDefvar giving the position in question.
     * @param value  ExValue to set 
     */
    protected void setBinding(ExDefvar var, ExValue value) 
        throws GarrefenException {

        if (var != null) {
            ExNode node = var.getParent();
            ExScope scope = null;

            // Look for the defining scope for the specified variable,
            // then the defined variable.
            for (int i = _scopeStack.size() - 1; i >= 0; i--) {
                ExScope s = (ExScope)_scopeStack.get(i);
                if (s.getNode() == node) {
                    scope = s;
                    break;
                }
            }

            if ( scope != null ) {
                scope.setBinding(var.getOrdinal(), value);
            } else {
                // Not in a scope - use the global bindings.
                setGlobalBinding(var, value);
            }
        } else {
            // With no variable to hold the value, nothing else owns it, so it is freed here.
            if (value != null) {
                // Free the value if there's no place to set
                value.free();
            }
        }
    }

    /**
     * Identifies the initializer that corresponds to the 
     * specified argument.
     * 
     * @param arg   A temporary defvar that was called during
     *              an arg reference.
     * @param psn   Position of the arg, starting at 1.
     *
     * @return The initializer used for the variable, or 
     *         null if not defined.
     */
    protected ExNode getArgInitializer(ExDefvar arg, int psn) 
        throws GarrefenException {

        ExNode node = null;

        // Positions start at 1, so 0 or less is rejected. psn 1 selects args[0].
        if (psn <= 0) {
            String msg = "Unresolved argument with position " 
                + Util.itoa(psn) + ".";
            throw new GarrefenException(msg);
        }

        // Unwind one position before looking up.
        psn--;

        ExScope scope = null;
        for (int i = _scopeStack.size() - 1; i >= 0; i--) {
            ExScope s = (ExScope)_scopeStack.get(i);
            if (s.getNode() == arg.getParent()) {
                scope = s;
                break;
            }
        }
        if (scope != null) {
            ExNode[] args = scope.getArglist();
            // A position beyond the arglist, or a missing arglist, yields null rather than an
            // error.
            if ((args != null) && (psn < args.length)) {
                node = args[psn];
            }
        }

        return node;
    }

    /**
     * Can enable or disable the print function.
     *
     * @param b  Whether it should be enabled.
     */
    public void setPrintEnable(boolean b) {
        _printEnabled = b;
    }

    /**
     * Returns whether the print function is enabled.
     *
     * @return Whether it is enabled.
     */
    public boolean isPrintEnabled() {
        return _printEnabled;
    }

    /**
     * Installs a PrintStream for printing during execution.
     *
     * @param ps  PrintStream to use.
     */
    public void setPrintStream(PrintStream ps) {
        _printStream = ps;
    }

    /**
     * Enables tracing.
     */
    public void setTraceEnable(boolean t) {
        setTraceEnable(t, false);
    }

    /**
     * Enables tracing with strict override option. 
     *
     * @param t  Set to true to enable; false otherwise.
     * @param force  true to prevent any future overrides.
     */
    public void setTraceEnable(boolean t, boolean force) {
        // Once a forced setting is made, calls without force are ignored. For example, with
        // xpress.trace true, setTraceEnable(false) does nothing. setTraceEnable(false, true) turns
        // tracing off but leaves the setting locked, because force is stored as true again.
        if(!_forceTrace || force) {
            _forceTrace = force;
            _trace = t;
            // The buffer is created on first enable and kept when tracing is turned off.
            // beginTrace and endTrace rely on it being non-null whenever _trace is true.
            if (t && (_tracebuf == null)) {
                _tracebuf = new StringBuffer();
            }
        }
    }

    /**
     * Enables console tracing.
     */
    public void setConsoleTraceEnable(boolean t) {
        setConsoleTraceEnable(t, false);
    }

    /**
     * Enables console tracing with override option.  Forces tracing too.
     *
     * @param t  Set to true to enable; false otherwise.
     * @param force  true to prevent any future overrides.
     */
    public void setConsoleTraceEnable(boolean t, boolean force) {
        if(!_forceTrace || force) {
            _forceTrace = force;
            setTraceEnable(t, force);
            _consoleTrace = t;
        }
    }

    /**
     * Returns whether tracing is enabled.
     *
     * @return True if trace is enabled.
     */
    public boolean isTraceEnabled() {
        return _trace;
    }

    /**
     * Returns whether console tracing is enabled.
     *
     * @return True if console trace is enabled.
     */
    public boolean isConsoleTraceEnabled() {
        return (_consoleTrace);
    }

    /**
     * Returns the accumulated console trace, or null
     * if none are available.
     *
     * @return Console trace.
     */
    public String getTrace() {
        return (_tracebuf != null) ? _tracebuf.toString() : null;
    }

    public StringBuffer getTraceBuffer() {
        return (_tracebuf != null) ? _tracebuf : null;
    }

    /**
     * Clears any temporary trace buffers.
     */
    public void clearTrace() {
        if (_tracebuf != null) {
            _tracebuf.setLength(0);
        }
        _traceIndent = 0;
    }

    /**
     * Sends any temporary traced buffered text to standard out
     * and/or the trace file, then clears the buffer.
     */
    public void printTrace() {
        if (_tracebuf != null) {
            String msg = _tracebuf.toString();
            _tracebuf.setLength(0);
            // Output goes to standard out unless a trace file is set and file-only is on. If the
            // file append fails in file-only mode, the text falls back to standard out, so it is
            // never lost. In the other modes it was already printed.
            if ( (_traceFile == null) || ( traceFileOnly == false ) ) {
                System.out.print(msg);
            }

            if ( _traceFile != null ) {
                try {
                    Util.appendFile(_traceFile, "\n" + msg);
                } catch ( Throwable t ) {
                    if ( traceFileOnly == true ) {
                        System.out.println(msg);
                    }
                }
            }
        }
    }

    /**
     * Starts a trace, which may cause a console trace to be printed
     * if console trace is enabled.
     *
     * @param node  Node to trace.
     */
    protected void beginTrace(ExNode node) {
        if (_trace) {
            _tracebuf.append("\n");
            for (int i = 0; i < _traceIndent; i++) {
                _tracebuf.append(" ");
            }
            node.beginTrace(_tracebuf);
            // Each begin adds two spaces of indent and each end removes them. Unbalanced calls
            // shift all later trace lines.
            _traceIndent += 2;

            if (_consoleTrace) {
                printTrace();
            }
        }
    }
    
    /**
     * The actual method called during xpress method processing - this
     * contains both breakpoint processing and any tracing.
     */
    protected final void breakpointTraceAndProfileStart(ExNode node) {
        // Breakpoint and profiling start before the trace begins. breakpointTraceAndProfileEnd
        // reverses this order so the three stay properly nested.
        breakpointAndProfileStart(node);
        beginTrace(node);
    }

    /**
     * Starts a trace, which may cause a console trace to be printed
     * if console trace is enabled.
     *
     * @param context Context defining node type.
     */
    public void beginTrace(String context) {
        if (_trace) {
            _tracebuf.append("\n");
            for (int i = 0; i < _traceIndent; i++) {
                _tracebuf.append(" ");
            }
            _tracebuf.append(context);
            _traceIndent += 2;

            if (_consoleTrace) {
                printTrace();
            }
        }
    }

    /**
     * Ends a trace, which may cause a console trace to be printed
     * if console trace is enabled.
     *
     * @param node  Trace node.
     * @param retval  Return value.
     */
    protected void endTrace(ExNode node, ExValue retval) {
        if (_trace) {
            _traceIndent -= 2;
            // A literal's result goes on the same line as its begin text instead of a new indented
            // line.
            if (!node.isLiteral()) {
                _tracebuf.append("\n");
                for (int i = 0; i < _traceIndent; i++) {
                    _tracebuf.append(" ");
                }
            }
            node.endTrace(_tracebuf);
            _tracebuf.append(" --> ");
            if (retval == null) {
                _tracebuf.append("null");
            } else {
                retval.toString(_tracebuf);
            }

            if (_consoleTrace) {
                printTrace();
            }
        }
    }

    /**
     * The actual method called during xpress expression method 
     * processing - this contains both breakpoint processing and
     * any tracing.
     */
    protected final void breakpointTraceAndProfileEnd(ExNode node, ExValue retval) {
        endTrace(node, retval);
        // A null result is passed to the breakpoint as null rather than unwrapped.
        breakpointAndProfileEnd(node, (retval == null) ? null : retval.getObject());
    }

    /**
     * Ends a trace, which may cause a console trace to be printed
     * if console trace is enabled.
     *
     * @param context Context defining node type.
     * @param retval  Return value.
     */
    public void endTrace(String context, ExValue retval) {
        if (_trace) {
            _traceIndent -= 2;
            _tracebuf.append("\n");
            for (int i = 0; i < _traceIndent; i++) {
                _tracebuf.append(" ");
            }
            _tracebuf.append(context);
            _tracebuf.append(" --> ");
            if (retval == null) {
                _tracebuf.append("null");
            } else {
                retval.toString(_tracebuf);
            }

            if (_consoleTrace) {
                printTrace();
            }
        }
    }

    /**
     * Ends a trace, which may cause a console trace to be printed
     * if console trace is enabled.  This method must be used
     * to end a trace started with beginTrace(String).
     *
     * @param context Context defining node type.
     * @param retval  Return object.
     */
    public void endTrace(String context, Object retval) {
        if (_trace) {
            ExValue v = null;
            // With a null retval, v stays null and a null entry is pooled. newValue treats a null
            // entry like an empty pool and creates a fresh value.
            if (retval != null) {
                v = newValue(retval);
            }
            endTrace(context, v);
            freeValue(v);
        }
    }

    /**
     * Traces a message.
     *
     * @param msg  Message to trace.
     */
    protected void trace(String msg) {
        if (_trace) {
            _tracebuf.append(msg);
            _tracebuf.append("\n");

            if (_consoleTrace) {
                printTrace();
            }
        }
    }

    /**
     * Indicates that a break has been requested.
     *
     * @param name Section name to break, if any.
     */
    public void signalBreak(String name) {
        // A second request while one is pending is recorded as a warning. The first request and
        // its name are kept.
        if (_breakSignaled) {
            addError("WARNING: nested breaks detected");
        }
        else {
            _breakSignaled = true;
            _breakName = name;
        }
    }

    /**
     * Checks whether a break has been requested.
     *
     * @param name Section name to break, if any.
     *
     * @return Whether break has been requested.
     */
    public boolean checkBreak(String name) {
        boolean doBreak = _breakSignaled;

        if (doBreak) {
            // A break is reported to every check while it is pending, but it is consumed only by
            // an unnamed break or by the check whose name matches. For example, after
            // signalBreak("outer"), checkBreak("inner") returns true and leaves the break pending.
            // A later checkBreak("outer") returns true and clears it.
            if ((_breakName == null) || ((name != null) && name.equals(_breakName))) {
                _breakSignaled = false;
                _breakName = null;
            }
        }

        return doBreak;
    }

    /**
     * Returns the linked ExDefun with the specified name, or null.
     */
    protected ExDefun getLibraryFunction(String name) {
        ExDefun defun = null;

        if (_defunLinks != null) {
            defun = (ExDefun)_defunLinks.get(name);
        }

        return defun;
    }

    /**
     * Includes a library into the resolver table.
     *
     * @param env  ExEnvironment to include.
     */
    public void loadLibrary(ExEnvironment env) {
        if (env != null) {
            loadLibrary(env.getBlock());
        }
    }

    /**
     * Includes one-level deep defuns from a node.
     *
     * @param node  ExNode to include.
     */
    public void loadLibrary(ExNode node) {
        if (node != null) {
            if (node instanceof ExDefun) {
                linkDefun((ExDefun)node);
            } else {
                // Only direct children are examined. Defuns nested deeper are not linked.
                ExNode[] children = node.getChildren();
                if (children != null) {
                    for (int i = 0; i < children.length; i++) {
                        ExNode child = children[i];
                        if (child instanceof ExDefun) {
                            linkDefun((ExDefun)child);
                        }
                    }
                }
            }
        }
    }

    /**
     * Translates a list of loose ExDefuns into
     * a library.  Objects that aren't ExDefuns
     * are skipped.
     *
     * @param objects  List of parsed defuns.
     */
    public void loadLibrary(List objects) {
        if (objects != null) {
            Iterator it = objects.iterator();
            while (it.hasNext()) {
                Object o = it.next();
                if (o instanceof ExDefun) {
                    linkDefun((ExDefun)o);
                }
            }
        }
    }

    /**
     * Links a defun into the rule cache.
     *
     * @param defun  Defun to link.
     */
    private void linkDefun(ExDefun defun) {
        // The first defun with a given name is kept, and later ones are ignored.
        if ((defun != null) && (defun.getName() != null)) {
            if (_defunLinks == null) {
                _defunLinks = new HashMap();
                _defunLinks.put(defun.getName(), defun);
            }
            else {
                // If already there, second one is ignored.
                ExDefun current = (ExDefun)_defunLinks.get(defun.getName());
                if (current == null) {
                    _defunLinks.put(defun.getName(), defun);
                }
            }
        }
    }

    /**
     * Does nothing, but can be used for breaking execution.
     */
    public void breakpoint() {
        // Intentionally empty so a debugger breakpoint can be set on it.
        int x = 0;
    }

    /**
     * Prints a message to the print stream, or records it as an
     * error if no print stream is installed.
     */
    public void print(String msg) {
        if (_printEnabled) {
            if (_printStream == null) {
                // With no print stream installed, printed text goes to the error list, and so to
                // standard out.
                addError(msg);
            } else {
                _printStream.println(msg);
            }
        }
    }

    /**
     * Prints message to standard out and/or the trace file.
     */
    public static void println(String msg) {
        // Uses the static trace file settings, so it works without an instance. Standard out gets
        // no newline, and the file gets a leading one.
        if ( (_traceFile == null) || ( traceFileOnly == false ) ) {
            System.out.print(msg);
        }

        if ( _traceFile != null ) {
            try {
                Util.appendFile(_traceFile, "\n" + msg);
            } catch ( Throwable t ) {
                if ( traceFileOnly == true ) {
                    System.out.println(msg);
                }
            }
        }
    }


    /**
     * Returns an instance of the breakpoint context to use and/or create.
     */
    public final ExBreakpointContext getBreakpointContext() {
        // Created lazily through the overridable createBreakpointContext, once per state. Reused
        // states keep their context.
        if ( this._breakpointContext == null ) {
            this._breakpointContext = createBreakpointContext();
        }
        return this._breakpointContext;
    }

    // Calls that can be made by the location nodes themselves in either
    // dictating to profile/breakpoint only or to do both.

    public final void breakpointOnlyStart( Locatable locatable ) {
        getBreakpointContext().breakpointStart( locatable );
    }

    public final void breakpointOnlyEnd( Locatable locatable ) {
        getBreakpointContext().breakpointEnd( locatable );
    }

    public final void breakpointOnlyEnd( Locatable locatable,
                                         Object    lastValue ) {
        getBreakpointContext().breakpointEnd( locatable, lastValue );
    }

    public final void breakpointAndProfileStart( Profilable locatable ) {
        // Profiling starts before the breakpoint and ends after it, so breakpoint time falls
        // inside the profiled span.
        ProfilerMonitorRegistry.beginProfilable( locatable );
        breakpointOnlyStart( locatable );
    }

    public final void breakpointAndProfileEnd( Profilable locatable ) {
        breakpointOnlyEnd( locatable );
        ProfilerMonitorRegistry.endProfilable( locatable );
    }

    public final void breakpointAndProfileEnd( Profilable locatable,
                                               Object     lastValue ) {
        breakpointOnlyEnd( locatable, lastValue );
        ProfilerMonitorRegistry.endProfilable( locatable );
    }

    // Mark/unwind calls to isolate a call stack chain breakpoint-wise, and
    // profile-wise (separately combined and isolated).

    public final void markBreakpointOnlyStack() {
        getBreakpointContext().markBreakpointStack();
    }

    public final void markBreakpointAndProfileStack() {
        // Marks the profiler first and the breakpoint stack second.
        // unwindBreakpointAndProfileStack undoes them in reverse order.
        ProfilerMonitorRegistry.markProfilableStack();
        markBreakpointOnlyStack();
    }

    public final void unwindBreakpointOnlyStack() {
        getBreakpointContext().unwindBreakpointStack();
    }

    public final void unwindBreakpointAndProfileStack() {
        unwindBreakpointOnlyStack();
        ProfilerMonitorRegistry.unwindProfilableStack();
    }

    protected ExBreakpointContext createBreakpointContext() {
        return new ExBreakpointContext();
    }

// Breakpoint context for expression evaluation.
//
// The variables on the top stack frame are collected by walking
// from the last located node up to the root of the tree, picking
// up hidden variables and sibling defvars, and then from the
// primary resolver and the other resolvers.
    
    protected class ExBreakpointContext
    extends AbstractBreakpointContext {
        
        /**
         * Builds the execution stack, concatenating the top stack
         * fragment to the last active frame and populating that frame.
         */
        @Override
        public final ExecutionStack buildExecutionStack() {
            // The super stack comes first. The top fragment, null by default, is joined to the
            // last active frame, and only that frame gets variables.
            ExecutionStack stack = super.buildExecutionStack();

            // Overridable step.
            stack = ExecutionStackUtil.concatStackToLastActive(
                                              buildTopStackFragment(),
                                              stack );

            // Populate it.
            ExecutionStackFrame frame =
                ExecutionStackUtil.findLastActiveStackFrame( stack );
            if ( frame != null ) {
                populateLastFrame( frame );
            }

            return stack;
        }

        protected ExecutionStack buildTopStackFragment() {
            return null;
        }

        /**
         * Identify the variables for the top frame from a set from a few
         * different locatables.
         */
        protected void populateLastFrame( ExecutionStackFrame frame ) {
            Variables variables = new Variables();
            buildVariables( variables );
            frame.setVariables( variables );

            // Use the last value of the stack as the frame's last value.
            frame.setLastValue( getLastValue () );
        }

        protected void buildVariables( Variables variables ) {
            // Variables are gathered nearest first: the tree around the last located node, then
            // the primary resolver, then the resolvers in lookup order.
            if ( getLastLocatable () instanceof ExNode ) {
                buildVariables( variables, (ExNode )getLastLocatable () );
            }

            // Primary resolver.
            if ( _primaryResolver != null ) {
                _primaryResolver.buildVariables( variables );
            }

            // Common list of resolvers (at the same level as primary).
            if ( _resolvers != null ) {
                for ( int i = 0; i < _resolvers.size(); i++ ) {
                    Object o = _resolvers.get( i );
                    if ( o instanceof ExResolver ) {
                        ExResolver resolver = ( ExResolver )o;
                        resolver.buildVariables( variables );
                    } else if ( o instanceof Map ) {
                        Map m = ( Map )o;
                        Iterator it = m.entrySet().iterator();
                        while ( it.hasNext() ) {
                            Map.Entry entry = ( Map.Entry )it.next();
                            Object    key   = entry.getKey();
                            Object    value = entry.getValue();
                            if ( key instanceof String ) {
                                boolean hardNull = true;
                                // PASS in a map means "no value" and is shown as null. hardNull
                                // false tells it apart from an entry whose value is really null.
                                if ( value == ExResolver.PASS ) {
                                    value = null;
                                    hardNull = false;
                                }
                                VariableInfo info =
                                    new VariableInfo( (String )key,
                                                      value,
                                                      null,
                                                      true )
                                    .setScopeSupportsPathExpressions(
                                                  ( m instanceof GenericObject ) );
                                variables.addIfNotDefined( info, hardNull );
                            }
                        }
                    } else if ( o instanceof VariableResolver ) {
                        // Ignore this.
                    }
                }
            }
        }

        /**
         * Read-only twin of getBinding for the debugger. It never calls var.call or stores a
         * binding, so inspecting variables does not run initializers or change scope state. Lookup
         * failures become null.
         */
        private ExValue getBindingIfExists(ExDefvar var) {
            ExValue value = null;

            if (var != null) {
                // The node that has space reserved for the specified variable
                // is the one that is the parent.
                ExNode node = var.getParent();
                ExScope scope = null;

                // Look for the defining scope for the specified variable,
                // then the defined variable.
                for (int i = _scopeStack.size() - 1; i >= 0; i--) {
                    ExScope s = (ExScope)_scopeStack.get(i);
                    if (s.getNode() == node) {
                        scope = s;
                        break;
                    }
                }

                // Not in a scope - use the global bindings.
                if ( scope == null )  {
                    value = getGlobalBinding(var);
                    return value;
                }

                try {
                    value = scope.getBinding(var.getOrdinal());
                } catch (GarrefenException e) {
                    value = null;
                }
            }

            return value;
        }

        private void buildVariables( Variables variables,
                                     ExNode    node ) {
            ExNode parent = node.getParent();

            if ( parent != null ) {
                // Track the hidden variable.
                ExDefvar var = parent.getHiddenVariable();
                if ( var != null ) {
                    String name = var.getName();
                    ExValue value = getBindingIfExists( var );
                    if ( value != null ) {
                        variables.addHardNullIfNotDefined(
                                new VariableInfo( name,
                                                  value.getObject(),
                                                  parent,
                                                  true ) );
                    } else {
                        // Include the variable, but with out the value field
                        // specified.
                        variables.addHardNullIfNotDefined(
                                new VariableInfo( name,
                                                  null,
                                                  parent,
                                                  false ) );
                    }
                }

                // Track any siblings "defvars".
                ExNode sibs[] = parent.getChildren();
                for ( int i = 0; i < sibs.length; i++ ) {
                    ExNode sib = sibs[ i ];
                    if ( sib instanceof ExDefvar ) {
                        var = ( ExDefvar )sib;
                        String name = var.getName();
                        if ( name != null ) {
                            ExValue value = getBindingIfExists( var );
                            if ( value != null ) {
                                variables.addHardNullIfNotDefined(
                                        new VariableInfo( name,
                                                          value.getObject(),
                                                          sib,
                                                          true ) );
                            } else {
                                // Include the variable, but with out the
                                // 'value' field specified.
                                variables.addHardNullIfNotDefined(
                                        new VariableInfo( name,
                                                          null,
                                                          sib,
                                                          false ) );
                            }
                        }
                    }
                }

                // Recur to parent.
                buildVariables( variables, parent );
            }
        }

        @Override
        protected WatchExpressionResult evalWatchImpl( WatchExpression
                                                               expression ) {
            ExNode node = expression.getExpression();

            // Make the ExNode part of the current stack.
            Locatable locatable = getLastLocatable ();
            // The watch node takes the last located node as its parent so it resolves names in
            // that node's scope. It is post-processed after linking.
            if ( locatable instanceof ExNode ) {
                node.setParent( ( ExNode )locatable );
                node.postProcess();
            }

            Object result = null;
            String err    = null;

            try {
                result = node.evalToObject( ExState.this );
            } catch ( Throwable t ) {
                // Evaluation errors are returned as the result's message instead of being thrown
                // into the debugger.
                err = t.getMessage();
            }

            return new WatchExpressionResult( expression, result, err );
        }
    }

    /*
     * Cleans up after the entire execution has finished, looking for
     * stale breaks and recording a warning for a stale break name.
     */
    public void freeBreakVariables() {
        // Called when the outermost scope is left. A pending break is dropped silently, and a
        // leftover break name is recorded as an error.
        if ( _breakSignaled ) {
            _breakSignaled = false;
        }

        if ( _breakName != null ) {
            String error = "Resetting break name: " + _breakName +
                           ", check your xpress code";
            addError( error );
            _breakName = null;
        }
    }
}
