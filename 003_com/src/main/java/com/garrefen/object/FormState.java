package com.garrefen.object;

import com.sun.idm.debugger.common.FormCycle;
import com.sun.idm.debugger.common.Locatable;
import com.sun.idm.debugger.common.ObjectLocation;
import com.sun.idm.debugger.common.ObjectLocationDynamicLookup;
import com.sun.idm.debugger.common.VariableInfo;
import com.sun.idm.debugger.common.Variables;
import com.garrefen.expression.ExNode;
import com.garrefen.expression.ExState;
import com.garrefen.msgcat.Message;
import com.garrefen.util.EncryptedData;
import com.garrefen.util.Util;
import com.garrefen.util.VariableExpander;
import com.garrefen.util.VariableResolver;
import com.garrefen.util.GarrefenException;
import com.garrefen.util.GarrefenProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An instance of this class is attached to a Form object
 * during evaluation to track field defaults and expansions.
 *
 */

public class FormState extends ExState implements VariableResolver
{  

    /* cvs id */
    public static final String code_id = "$Id: FormState.java,v 1.23 2008/11/10 22:25:05 devuser Exp $";
    
	/** Form being evaluated **/
	Form _form;

    /** Cache used to look up rules **/
    ObjectCache _cache;

    RuleExecutor _ruleExecutor;        

	/** Forms pulled in through includes **/
	List _includes;
	
	/** Map for fields resolved through indirect references **/
	Map _resolvedFields;

	/** Contains all form input fields in a form model **/
	Map _inputs;

    /** Preexisting output or a new map for collecting all output fields **/
    Map _outputs;

    /** variables **/
    GenericObject _variables;
    Map _bindings;
    
	/** Include input values with output **/
	boolean _includeInputs;

    /** Include any form inputs not matching fields also as output **/
    boolean _includeUnknowns;
    
    /** Validation mode */
    boolean _tolerateInvalid;
    
    /** Maximum number of iterations for expansion **/
    int _maxIterations = 1;

	/** Have all form includes been resolved? **/
	boolean _includesResolved;

	/** Current field iterator **/        
	FieldIterator _fieldIterator;

	/** Default base context **/
	String _baseContext;

    /** Value that stands for null in derived and expanded results **/
    String _nullValue;

    LighthouseContext _context;

	/** State in a cycle. Used to implement variable bindings */
	private static class Binding {
		/**
		 * One entry in a per-name stack of shadowed variable values. bindVariable pushes the value
		 * it replaces, and unbindVariable pops it back.
		 */
		Object value;
		Binding prev;
		public Binding(Object o, Binding b) {
			value = o;
			prev = b;
		}
	}

	/**
	 * Includes are resolved when the state is created, and tolerant validation is on by default.
	 */
	public FormState(Form form, ObjectCache cache) throws GarrefenException
	{
		_form = form;
        _cache = cache;
		_tolerateInvalid = true;

		resolveIncludes();

		// Tracing can be switched on by the global property or by the form itself. Neither setting
		// turns it off.
		if ( GarrefenProperties.getBoolean("form.trace") )
			setConsoleTraceEnable(true);

		if ( _form.isTrace() ) {
            setConsoleTraceEnable(true);
        }
    }


    /**
     * When set, resolveRule passes every call to this executor instead of looking rules up in the
     * cache.
     */
    public void setRuleExecutor(RuleExecutor re)
    {
        _ruleExecutor = re;
    }


    public void setContext(LighthouseContext lc)
    {
        _context = lc;
    }


    /**
     * Marker value that derivation and expansion turn into a null output.
     */
    public void setNullValue(String s)
    {
        _nullValue = s;
    }


	// ----------------------------------
	//
	// State Management
	//
	// ----------------------------------

    public void setInputs(Map inputs)
	{
        // Bindings are reinitialised only when a different map instance is passed. Passing the
        // same map again keeps the current state.
        if (inputs != _inputs) {
            _inputs = inputs;
            initBindings();
        }
	}

	public void setOutputs(Map map)
	{
		_outputs = map;
	}

    /**
     * Inputs and outputs become the same map. Every `_inputs != _outputs` check below is then
     * false, so input copying and includeUnknowns do nothing.
     */
    public void setView(GenericObject view)
    {
        setInputs(view);
        setOutputs(view);
    }        

	public void resetOutputs()
	{
		_outputs = null;
	}

	public void reset()
	{
        _inputs = null;
		_outputs = null;
        _variables = null;
        _bindings = null;
	}

	public void setTrace(boolean t)
	{
		setTraceEnable(t);
	}

	public void setIncludeInputs(boolean b)
	{
		_includeInputs = b;
	}

    public void setIncludeUnknowns(boolean b)
    {
        _includeUnknowns = b;
    }

	public void setTolerateInvalid(boolean b)
	{
		_tolerateInvalid = b;
	}

	public void setMaxIterations(int i)
	{
		_maxIterations = i;
	}

	public void setBaseContext(String bc)
	{
		_baseContext = bc;
	}


    // ---------------------------------------
    //
    // Variable Support 
    //
    // The state level variable support is used for
    // non-repeat iterations like recursive includes
    // or transition functions that have their own context.
    //
	// ---------------------------------------

	public void clearVariables()
	{
		_variables = null;
		_bindings = null;
	}

	/**
	 * Binds a scoped value. If the name already has a value, that value is saved so a matching
	 * unbindVariable can restore it. Null names are ignored.
	 */
	public void bindVariable(String name, Object value)
	{
		if ( name != null ) {
			if ( _variables == null )
				_variables = new GenericObject();
			// Only an existing name pushes a Binding. Binding a new name and then unbinding it
			// leaves the name absent, not set to null.
			if ( _variables.containsKey(name) ) {
				if ( _bindings == null )
					_bindings = new HashMap();
				Binding b = new Binding(_variables.get(name), (Binding)_bindings.get(name));
				_bindings.put(name, b);
			}
			_variables.put(name, value);
		}
	}

	/**
	 * Overwrites without saving the old value. A later unbindVariable therefore restores the value
	 * saved by the last bindVariable and discards this one.
	 */
	public void setVariable(String name, Object value)
	{
        if (name != null) {
            if (_variables == null) 
                _variables = new GenericObject();
            _variables.put(name, value);
        }
    }

	/**
	 * Removes the current value, then restores the most recently shadowed one, if any.
	 */
	public void unbindVariable(String name)
	{
		if ( name != null && _variables != null ) {
			_variables.remove(name);
			if ( _bindings != null ) {
				Binding b = (Binding)_bindings.get(name);
				// When there is no saved value, the name just stays removed. After the last saved
				// value is popped, the map entry holds null.
				if ( b != null ) {
					_variables.put(name, b.value);
					_bindings.put(name, b.prev);
				}
			}
		}
	}

    public Map getOutputs()
    {
        return _outputs;
	}

    public Object getOutput(String name)
    {
        return (_outputs != null) ? _outputs.get(name) : null;
    }


	public boolean isTolerateInvalid() {
		return _tolerateInvalid;
	}

	/** 
	 * These are purposely hidden since inputs and outputs
	 * should be accessed using variable expressions. This is
	 * just here for setting up state
	 **/

	protected Map getInputs()
	{                                                    
		return _inputs;
	}

	public Form getForm() {
		return _form;
	}

	// -------------------------------------------
	//
	// Includes & Field Iteration
	//
	// --------------------------------------------

	public FieldIterator iterate()
		throws GarrefenException
	{
		// -- Clear bindings since we are not recursive
		clearVariables();

		// Variables are cleared before iterating, so anything bound with bindVariable before this
		// call is lost.
		return new FieldIterator(this);
	}


  // ----------------------------------------------
  //
  // MAIN FORM OPERATIONS
  //
  // These are the main entry points. All of these methods assume that
  // form state was previously initialized.
  //
  // ---------------------------------------------
	
	/**
	 * Substitute variables in a string.  This handles implied references
	 **/
	public String expandVariables(String src)
        throws GarrefenException
    {
        return VariableExpander.expand(src, this);
	}


  	public void resolveIncludes()
       throws GarrefenException
    {
		// The flag is set only after loading succeeds. If an include fails, a later call tries
		// again.
		if ( !_includesResolved && _form != null ) {
			loadLibrary(_form.getEnvironment());
			resolveIncludes(_form);
			_includesResolved = true;
		}
	}

	private void resolveIncludes(Form form)
       throws GarrefenException
    {
		if ( form != null ) {
			// Includes are walked depth-first. A nested form is added to _includes after the form
			// that includes it, and its environment is loaded before that form's own.
			List includes = form.getResolvedIncludes();
			if ( includes != null ) {
				for ( int i = 0; i < includes.size(); i++ ) {
					Object obj = includes.get(i);
					if ( obj instanceof Library ) {
						loadLibrary(((Library)obj).getEnvironment());

					} else if ( obj instanceof Form ) {
						if ( _includes == null )
							_includes = new ArrayList();
						_includes.add((Form)obj);

						// -- Look for functions defined in nested includes
						resolveIncludes((Form)obj);
						loadLibrary(((Form)obj).getEnvironment());
					}
				}
			}
		}
    }

	public com.garrefen.object.Form.Field resolve(Form.FieldRef ref)
        throws GarrefenException
    {
		String name = ref.getName(this);

		// -- Expand references to iteration variables in deferred expressions.
		name = expandVariables(name);

		return getField(name);
	}

	public Form.Field getField(String name)
        throws GarrefenException
    {
		Form.Field field = null;

		// Lookups use the expanded name. The main form is searched first, then the includes in the
		// order they were added, and the first match wins.
		if ( _resolvedFields != null )
			field = (Form.Field)_resolvedFields.get(name);

		if ( field == null ) {
			field = _form.getField(name);
			if ( field == null && _includes != null ) {
				for ( int i = 0; i < _includes.size() && (field == null); i++ ) {
					Form form = (Form)_includes.get(i);
					field = form.getField(name);
				}
			}	

			// Only hits are cached, so a missing name is searched again on every call. Nothing in
			// this class clears the cache.
			if ( field != null ) {
				if ( _resolvedFields == null )
					_resolvedFields = new HashMap();
				_resolvedFields.put(name, field);
			}
		}

		return field;
	}

	public Form resolve(Form.FormRef ref)
        throws GarrefenException
    {
		Form form = null;

		String name = ref.getName(this);

		// -- Expand references to iteration variables in deferred expressions.
		name = expandVariables(name);

		// Only included forms are searched, never _form itself. A name with no exact match gives
		// null.
		if ( _includes != null ) {
			for ( int i = 0; i < _includes.size() && (form == null); i++ ) {
				Form f = (Form)_includes.get(i);
				if ( f.getName() != null && f.getName().equals(name) )
					form = f;
			}
		}	

        return form;
    }

	private Object getInput(String name)
	{
		return (_inputs != null ) ? _inputs.get(name) : null;
	}


	public void setInput(String name, Object value)
	{
		if ( _inputs == null ) 
			_inputs = new HashMap();
		_inputs.put(name, value);
	}


	/**
	 * Returns 1 when the stored value changes and 0 otherwise; expand uses this count to decide
	 * whether to run another pass.
	 */
	private int addOutput(String name, Object value)
	{
		int changes = 0;

		if ( isTraceEnabled() )
			println("FormState.addOutput " + name + " = " + 
							(( value == null ) ? "null" : value.toString() ));

		if ( _outputs == null )
			_outputs = new HashMap();

		Object existing = _outputs.get(name);
		// A null written over a missing or null entry still counts as one change.
		if ( existing == null || !existing.equals(value) ) {
        	_outputs.put(name, value);
			changes++;
		}

		return changes;
	}


    /**
     * Include any form inputs which do not match fields as output.
     **/
    private void includeUnknowns()
    {
        if (_includeUnknowns) {

            // -- Copy all form inputs which don't match a field as output
            //	  assuming that we are not operating on the same map.                            
            if ( _inputs != null && _form != null && _inputs != _outputs ) {
					Iterator it = _inputs.entrySet().iterator();
					while ( it.hasNext() ) {
						Map.Entry e = (Map.Entry)it.next();
						Object key = e.getKey();
						Object value = e.getValue();

						Form.Field f = _form.getField((String)key);
						if ( f == null ) {
							if ( _outputs == null )
								_outputs = new HashMap();
							// Never overwrites a non-null output, so values produced by expansion
							// win over raw inputs.
							Object current = _outputs.get(key);
							if ( current == null )
								_outputs.put(key, value);
						}	
					}
			}
		}
	}


	// ----------------------------------------------
	//
	// VALIDATION 
	//
	// ---------------------------------------------

    /**
     * Options for the validation cycle.
     */
    public static class ValidationOptions
    {
        private boolean _validate;
        private List _validationFilter;

        /**
         * Constructor.
         * 
         * @param  validate  Whether to validate or not.
         * @param  validationFilter  A list of field names to include in the
         *                           validation or null to include all fields.
         *                           This is ignored if validation is false.
         */
        public ValidationOptions(boolean validate,
                                 List validationFilter)
        {
            _validate = validate;
            _validationFilter = validationFilter;
        }

        public boolean getValidate()
        {
            return _validate;
        }

        public List getValidationFilter()
        {
            return _validationFilter;
        }
    }


	public List validate()
        throws GarrefenException
    {
        // Validate every field.
        return validate(new ValidationOptions(true, null));
    }


	/**
	 * Returns null both when validation is turned off and when there are no errors; an empty list
	 * is never returned.
	 */
	public List validate(ValidationOptions options)
        throws GarrefenException
    {
        // See if we are supposed to do validation.
        if (!options.getValidate()) {
            return null;
        }
        
        try {
            markBreakpointAndProfileStack();
        
            List errors = new ArrayList();
        
            if (isTraceEnabled()) 
                println("FormState: validating");
            
            // -- Postprocess all expressions
            _form.resolveExpressions();
        
            // Set up the formcycle diagnostics
            FormCycle formCycle =
                formCycleBreakpointAndProfileStart(FormCycle.Phase.VALIDATION);
        
            // -- Iterate through form fields checking for errors.
            FieldIterator it = iterate();
            try {
                while (it.hasNext()) {
                    Form.Field field = it.next();
                
                    String fieldName = expandVariables(it.getFieldName());

                    // See if we should skip this field.
                    List filter = options.getValidationFilter();
                    // The filter is compared with the expanded field name, not the raw name in the
                    // form.
                    if ((filter != null) && !filter.contains(fieldName)) {
                        continue;
                    }

                    // validate required fields
                    if ( field.isRequired(this) && field.getConfirmation() == null ) {
                        // Fields that have a confirmation are skipped by this required check. An
                        // empty string is not treated as missing, only null or an empty List.
                        Object value = getInput(fieldName);

                        // A null value or an empty List counts as missing
                        boolean isEmpty = false;

                        if (value == null) {
                            isEmpty = true;
                        }
                        else if (value instanceof List) {
                            List l = (List) value;
                            isEmpty = (l.size() == 0);
                        }

                        if (isEmpty) {
                            // The prompt is used in the message. It falls back to the field name
                            // when the prompt is absent or expands to null.
                            String name = expandVariables(field.getPrompt());

                            if (name == null) {
                                name = fieldName;
                            }

                            Message msg = new Message("UI_MISSING_REQUIRED_FIELD", name);

                            msg.setOwner(fieldName);
                            errors.add(msg);
                        }
                    }

                    // User defined validation expression
                    ExNode validator = field.getValidationExpression();
                    if (validator != null) {
                        // Field validation scripts are given
                        // the string value even if the input is
                        // encrypted.
                        EncryptedData encrypted = null;
                        Object current = getInput(fieldName);
                        if (current instanceof EncryptedData) {
                            encrypted = (EncryptedData) current;
                            // The decrypted string is written into the inputs only while the
                            // validator runs, so the script can compare plain text.
                            setInput(fieldName, encrypted.decryptToString());
                        }

                        String errmsg = validator.evalToString(this);

                        // Put back an encrypted input as necessary.
                        if (encrypted != null) {
                            setInput(fieldName, encrypted);
                        }

                        if (errmsg != null) {
                            Message msg = new Message(errmsg);
                            msg.setOwner(fieldName);
                            errors.add(msg);
                        }
                    }
                }
            } finally {
                it.close();
            }
        
            // remove breakpoint event
            formCycleBreakpointAndProfileEnd(formCycle);

            // remove duplicate messages
            List errList = new ArrayList();
            // Removes duplicates based on Message equality. The first occurrence of each is kept
            // in its original order.
            Iterator i = errors.iterator();
            while (i.hasNext()) {
                Object msg = i.next();
                if (!errList.contains(msg)) {
                    errList.add(msg);
                }
            }
            errors = errList;

            if (isTraceEnabled())
                println("FormState: validation complete with " + Util.itoa(errors.size()) + " errors");
        
            if (errors.size() == 0) {
                errors = null;
            }
        
            return errors;
        } finally {
            unwindBreakpointAndProfileStack();
        }
    }


	/**
	 * All-in-one processing.  This does the following:
	 *
	 *		set inputs
	 *		set outputs
	 *		derive defaults
	 *		expand fields
	 **/
	public void cycle(Map object)
        throws GarrefenException
    {
		// One map serves as both inputs and outputs. Derivation runs first, so expansion
		// expressions see the derived values.
		setInputs(object);
		setOutputs(object);
		derive();
		expand();
	}


	// ----------------------------------------------
	//
	// EXPANSION
	//
	// ---------------------------------------------
	public static class MissingRequiredField extends GarrefenException
    {
		public MissingRequiredField(String name)
        {
			Message msg =
				new Message("Missing value for required field '" + name + "'.");
			addMessage(msg);
		}
	} // end of 'public static class MissingRequiredField extends GarrefenException'


	/**
	 * Expand all fields, merging output values into the output map.
	 **/
	public void expand()
		throws MissingRequiredField, GarrefenException
    {
        try {
            markBreakpointAndProfileStack();
            
            if (isTraceEnabled())
                println("FormState: expanding"); 
            
            // -- Postprocess all expressions
            _form.resolveExpressions();
            
            // Iterate while values change, up to the maximum number
            // of iterations.
            int iterations = 0;
            int changes = 0;
            
            // Set up the formcycle diagnostics
            FormCycle outerExpansionCycle =
                formCycleBreakpointAndProfileStart(FormCycle.Phase.EXPANSION);
            
            // At least one pass always runs, even when _maxIterations is zero or less. With the
            // default maximum of 1, exactly one pass is made.
            do {
                changes = 0;
                FormCycle innerExpansionCycle =
                    formCycleBreakpointAndProfileStart(FormCycle.Phase.EXPANSION, iterations);

                FieldIterator it = iterate();
                
    
                try {
                    while (it.hasNext()) {
                        Form.Field field = it.next();
                        
                        String name = expandVariables(it.getFieldName());
                        if (name != null) {
                            changes += expandField(field, name);
                        }
                
                    } // end of 'while'
                } finally {
                    it.close();
                }
            
                iterations++;

                // remove breakpoint event
                formCycleBreakpointAndProfileEnd(innerExpansionCycle);

                if (isTraceEnabled())
                    println("Iteration " +
                     Util.itoa(iterations) + " changed " + Util.itoa(changes) + " values.");
            } while (changes > 0 && iterations < _maxIterations);
    
            // -- Copy all form inputs which don't match a field as output
            //	  assuming that we are not operating on the same map.
            includeUnknowns();
            
            // remove breakpoint event
            formCycleBreakpointAndProfileEnd(outerExpansionCycle);
            
            if (isTraceEnabled())
                println("FormState: expansion complete");
        } finally {
            unwindBreakpointAndProfileStack();
        }
    } // end of 'public void expand()'


	private int expandField(Form.Field f, String fieldName)
        throws GarrefenException
    {
        int changes = 0;

        // Rules for this field: an expansion expression always takes precedence. A default is
        // evaluated only when there is no expansion and no input.
        Object value = getInput(fieldName);

        // Get expansion expression
        ExNode expansion = f.getExpansionExpression();

        // Evaluate expansion expression
        if (expansion != null) {
            value = expansion.evalToObject(this);
        }

        // Evaluate default value expression
        else if (value == null) {
            ExNode exp = f.getDefaultExpression();
			// The default is stored as an input rather than an output. Later passes and references
			// then see it as the value the user supplied.
			if ( exp != null ) {
                value = exp.evalToObject(this);

                // Record the default as the input value.
                setInput(fieldName, value);
            }
        }

        // Validate, transform and expand field based on its expansion value
        if ( expansion != null ) {
            // Without a null marker, every expansion result is written, including null.
            if ( _nullValue == null ) {
                changes += addOutput(fieldName, value);

            } else {
                // With a null marker, a null result leaves the existing output untouched. A result
                // equal to the marker is stored as null. For example, with marker "NULL", the
                // result "NULL" becomes a null output.
                if ( value != null ) {
					if ( _nullValue.equals(value) )
						value = null;
                    changes += addOutput(fieldName, value);
                }
            }

        } else if ( value != null ) {
            Form.Value[] vals = f.getFixedValues();
            if ( vals == null ) {
                // A field with no fixed values reaches the outputs here only when inputs are
                // copied and the maps differ.
                if ( _inputs != _outputs && _includeInputs ) {
                    changes += addOutput(fieldName, value);
                }
            } else {
                changes += validateAndExpand(f, fieldName, value, vals);
            }
		}

        return changes;
	}


	private int validateAndExpand(Form.Field f, String fieldName, Object value, Form.Value[] expansions)
        throws GarrefenException
    {
        int changes = 0;

		// A List input expands every matching fixed value. A single input expands only the one
		// value it matches.
		if ( value instanceof List ) {
			Form.Value[] matches = f.getValues(this, (List)value, expansions);

            // Include the input values as outputs if requested and only if
            // inputs are not the outputs.
            if (_inputs != _outputs && _includeInputs) {
				changes += addOutput(fieldName, value);
            }
			
			if ( matches != null ) {
				for ( int i = 0; i < matches.length; i++ ) {
					changes += expandValues(matches[i]);
                }
			}

		} else {
			Form.Value v = f.getValue(this, value, expansions);

            // Include the input values as outputs if requested and only if
            // inputs are not the outputs.
            if (_inputs != _outputs && _includeInputs) {
				changes += addOutput(fieldName, value);
            }

			changes += expandValues(v);
		}

        return changes;
    }


	/**
	 * Expand a list of subfields.
	 **/
	private int expandValues(Form.Value fieldValue)
        throws GarrefenException
    {
        int changes = 0;

		Form.ExpansionGroup[] groups = fieldValue.getExpansions();
		if ( groups != null ) {
			for ( int i = 0; i < groups.length; i++ ) {
				Form.ExpansionGroup g = groups[i];
				// Only active groups contribute outputs. Each subfield name is expanded first, so
				// names can depend on iteration variables.
				if ( g.isActive(this) ) {
					Form.Expansion[] expansions = g.getExpansions();
					if ( expansions != null ) {
						for ( int j = 0; j < expansions.length; j++ ) {
							Form.Expansion e = expansions[j];
							String ename = e.getName();

							// -- Substitute variables in subfield names
							ename = expandVariables(ename);

							// Each subfield is written even when its value is null.
							changes += addOutput(ename, e.getValue(this));

						} // end of 'for'

					} // end of 'if'

				} // end of 'isActive(this)'

			} // end of 'for'

		} // end of 'if'

        return changes;
    }


	// -------------------------------------------------
	//
	// DERIVATION AND DEFAULTING
    //
    // Derivation is executed by either of the following:
	//
	//      1) An explicit derivation expression. Defaulting
    //         is assumed.
	//		2) No input value and a field with a fixed default.
	//
	// -------------------------------------------------

	public void derive()
        throws GarrefenException
    {
        try {
            markBreakpointAndProfileStack();
        
            if (isTraceEnabled()) 
                println("FormState: derivation");
            
            // -- Postprocess all expressions
            _form.resolveExpressions();
        
            // Set up the formcycle diagnostics
            FormCycle formCycle =
                formCycleBreakpointAndProfileStart(FormCycle.Phase.DERIVATION);
        
            FieldIterator it = iterate();
        
            try {
                while (it.hasNext()) {
                    Form.Field field = it.next();
                
                    // Fields without a name are skipped during derivation.
                    if (field.getName() != null) {
                        String name = expandVariables(it.getFieldName());
                    
                        // -- Call user function for derivation.
                        ExNode derivation = field.getDerivationExpression();
                    
                        if (derivation != null) {
                            Object value = derivation.evalToObject(this);
                        
                            // Check field being defined against nullValue, if present.
                            if (_nullValue == null) {
                                // The change count is ignored here, because derivation makes a
                                // single pass.
                                addOutput(name, value);
                            }
                        
                            else if (value != null) {
                                if (_nullValue.equals(value)) {
                                    value = null;
                                }
                                addOutput(name, value);
                            }
                        }
                    
                        else {
                            // -- If no input value was provided, then take any
                            // 	  fixed defaults.
                            Object current = null;
                        
                            // A fixed default applies only when the input is missing or null.
                            // Unlike expansion defaults, it is written to the outputs, not the
                            // inputs.
                            if (_inputs != null) {
                                current = _inputs.get(name);
                            }
                        
                            if (current == null) {
                                Object value = field.getDefault(this);
                                if (value != null) {
                                    addOutput(name, value);
                                }
                            }
                        }
                    }
                }
            } finally {
                it.close();
            }
        
            // remove breakpoint event
            formCycleBreakpointAndProfileEnd(formCycle);
        
            if (isTraceEnabled())
                println("FormState: derivation complete");
        }
        finally {
            unwindBreakpointAndProfileStack();
        }
    }


	// -------------------------------------------------------
	//
	// Expression State Implementation 
	//
	// -------------------------------------------------------


	public void setExternal(String name, Object value) 
		throws GarrefenException
	{
		if ( name != null ) {
			// A name that is a current variable updates only that variable. Outputs and inputs are
			// left unchanged.
			if ( _variables != null && _variables.containsKey(name) )
				_variables.put(name, value);
			else {
				// A leading ':' marks an absolute name. The colon is stripped, and neither the
				// full-name mapping nor a base context is applied.
				if ( name.startsWith(":") )
					name = name.substring(1);
				else {
					name = _form.getFullname(name);

                    FieldIterator it = getFieldIterator();
                    // The active iterator's base context takes precedence. _baseContext is used
                    // only when there is no iterator at all, not when the iterator's context is
                    // null. For example, name "x" with base context "b" becomes "b.x".
                    if (it != null) {
                        String baseContext = it.getBaseContext();
                        if (baseContext != null) {
                            name = baseContext + "." + name;
                        }
                    }
                    else if (_baseContext != null) {
						name = _baseContext + "." + name;
                    }
                }

				// -- expand references to iteration variables
				name = expandVariables(name);

				// -- When setting values, always write to outputs....
				addOutput(name, value);

				// -- Purposely make input changes because they are backup values
				setInput(name, value);
			}

			// At this point the value has been written to both outputs and inputs under the final
			// name, so later reads of either map agree.
			if ( isTraceEnabled() )
				println("Set " + name + " to " + 
						( ( value != null ) ? value.toString() : "null"));
		}
	}


	public Object resolveReference(String name)
	    throws GarrefenException
	{
		Object value = null;

		if ( name != null ) {
            // Lookup order: "context" when a context is set, then variables, then outputs, then
            // inputs. Name mapping follows the same rules as setExternal.
            if (_context != null && name.equals("context")) {
                value = _context;
            }
            else if ( _variables != null && _variables.containsKey(name) ) {
				value = _variables.get(name);
            }
            else {
				if ( name.startsWith(":") ) {
					name = name.substring(1);
                }
				else {
					name = _form.getFullname(name);

                    FieldIterator it = getFieldIterator();
                    if (it != null) {
                        String baseContext = it.getBaseContext();
                        if (baseContext != null) {
                            name = baseContext + "." + name;
                        }
                    }
                    else if (_baseContext != null) {
						name = _baseContext + "." + name;
                    }
                }

				// -- expand references to iteration variables
				name = expandVariables(name);

                // Output always wins
                if (_outputs != null) {
					value = _outputs.get(name);
                }
                // Inputs are read only when no output exists, and only when the two are different
                // maps.
                if ((value == null) && (_inputs != null) && (_inputs != _outputs)) {
					value = _inputs.get(name);
                }
            }

			if ( value == null ) {
				// Checked last, against the mapped name. A real value under these names takes
				// precedence, and a base context prefix stops the match unless the name starts
				// with ':'.
				if ( name.equals("form_inputs") )
					value = _inputs;
				else if ( name.equals("form_outputs") )
					value = _outputs;
			}

			if ( isTraceEnabled() )
				println("Resolved " + name + " to " + 
						( ( value != null ) ? value.toString() : "null"));
		}

		return value;
	}


    /**
     * Resolve a variable.
     * The reference might contain path expressions (e.g., view.User.accountId)
     * or simply be a name.
     */
    public Object resolveVariable(String reference)
        throws GarrefenException
    {
        return resolveReference(reference);
    }


	public Object resolveCall(String name, List arglist)
        throws GarrefenException
    {
		Object value = null;

		try {
            // Failures are recorded with addError and the call returns null instead of throwing.
            // With no cache, null is returned and no error is recorded.
            if (_cache != null) {
                Rule rule = Rule.findRule(_cache, name);
                if (rule != null) {
                    Map args = Rule.convertRuleArguments(arglist);
                    value = rule.eval(this, args);
                }
                else
                    addError("Unresolved rule: " + name);
            }
		} catch ( Throwable t ) { addError(t.getLocalizedMessage()); }

		return value;
	}


    /**
     * Resolve a rule by the given name.
     * The arguments should be a Map of argument names to argument values.
     */
    public Object resolveRule(String name, Map args)
        throws GarrefenException
    {
        Object value = null;

        // If we have a rule executor, use that.
        if (_ruleExecutor != null) {
            // When an executor is set, it handles every rule call, and its exceptions are not
            // caught here.
            value = _ruleExecutor.callRule(this, name, args);
        }
        else {
            try {
                if (_cache != null) {
                    Rule rule = Rule.findRule(_cache, name);

                    if (rule == null) {
						// Thrown only to be caught below, so a missing rule becomes a recorded
						// error and a null result.
						throw new GarrefenException("Unresolved rule: " + name);
                    }
                    value = rule.eval(this, args);
                }
            } catch ( Throwable t ) { addError(t.getLocalizedMessage()); }
        }

		return value;
	}


	public void setFieldIterator(FieldIterator it) {
		_fieldIterator = it;
	}

	public FieldIterator getFieldIterator() {
		return _fieldIterator;
	}


	// ----------------------------------------------------
	//
	// Debugger -- Add ExState breakpoint and profiling methods 
	// to store master form for objects in debugger
	//
	// ----------------------------------------------------

    public FormCycle formCycleBreakpointAndProfileStart(FormCycle.Phase phase) {
		// An iteration of -1 marks a whole-phase event, as opposed to one numbered expansion pass.
		return formCycleBreakpointAndProfileStart(phase, -1);
    }

	public FormCycle formCycleBreakpointAndProfileStart(FormCycle.Phase phase, int iteration) {
		ObjectLocation ol = (ObjectLocation)ObjectLocationDynamicLookup.getStaticOrCachedDynamicLocation(_form);
        FormCycle cycle = new FormCycle(ol, phase, iteration);
        breakpointAndProfileStart(cycle);
        return cycle;
    }

	public void formCycleBreakpointAndProfileEnd(FormCycle cycle) {
		breakpointAndProfileEnd(cycle);
    }

	protected ExBreakpointContext createBreakpointContext()
    {
		return new FormBreakpointContext();
    }

	private class FormBreakpointContext extends ExBreakpointContext
    {
		private FormBreakpointContext() {
			super();
        }

		/**
		 * Entries are added in the same precedence order that resolveReference uses: context,
		 * variables, outputs, inputs, then the form_inputs and form_outputs maps.
		 */
		protected void buildVariables(Variables variables)
        {
			super.buildVariables(variables);

			FieldIterator fieldIt = getFieldIterator();
			String baseContext;
			if (fieldIt != null) {
				baseContext = fieldIt.getBaseContext();
            }
			else {
				baseContext = _baseContext;
            }
			if (baseContext != null) {
				// If expansion fails, the unexpanded base context is reported.
				try {
					// Expand the base context, which may reference variables.
					baseContext = expandVariables(baseContext);
                } catch (GarrefenException we) {
					// We couldn't expand.
                }
            }


            variables.setExpandedBaseContext(baseContext);

            variables.addSoftNullIfNotDefined(new VariableInfo("context", _context, null, true).setBaseContextApplicable(false).setScopeSupportsPathExpressions(false));

			// Add the variables; unset ones get hard null values.
			if ( _variables != null ) {
				Iterator it = _variables.entrySet().iterator();
				 while (it.hasNext()) {
					Map.Entry entry = (Map.Entry)it.next();
					if ( entry.getKey() instanceof String) {
						String key = (String)entry.getKey();
						Object value = entry.getValue();
                        Locatable locatable = _form;

                        // While iterating, each variable is located at its definition in the
                        // iterator instead of at the form as a whole.
                        if (_fieldIterator != null) {
                            locatable =
                                _fieldIterator.getVariableDefinition(key);
                        }

						variables.addHardNullIfNotDefined(new VariableInfo(key, value, locatable, true).setBaseContextApplicable(false).setScopeSupportsPathExpressions(true));
					}
				}
            }

			// Add inputs and outputs
			mergeMapSoftNulls(_outputs, variables, _form);
			// Inputs are merged only when they are a separate map, so shared entries are not added
			// twice.
			if ( _inputs != _outputs ) {
				mergeMapSoftNulls(_inputs, variables, _form);
            }

			// Could someone reference the inputs and outputs maps by name
			// instead of as inputs and outputs? If so, just call
			// mergeMapSoftNulls.
			variables.addSoftNullIfNotDefined(new VariableInfo("form_inputs", _inputs, null, true).setBaseContextApplicable(true).setScopeSupportsPathExpressions(false));
			variables.addSoftNullIfNotDefined(new VariableInfo("form_outputs", _outputs, null, true).setBaseContextApplicable(true).setScopeSupportsPathExpressions(false));
        }

		private void mergeMapSoftNulls(Map src, Variables variables, Locatable locatable)
        {
			if ( src != null ) {
				Iterator it = src.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry)it.next();
					if ( entry.getKey() instanceof String) {
						String key = (String)entry.getKey();
						// Non-String keys are skipped. Path expressions are allowed only inside
						// GenericObject maps.
						variables.addSoftNullIfNotDefined(new VariableInfo(key, entry.getValue(), locatable, true).setBaseContextApplicable(true).setScopeSupportsPathExpressions(src instanceof GenericObject));
                    }
                }
            }
        }

	} // end of nested class 'FormBreakpointContext'

} // end of class 'FormState'
