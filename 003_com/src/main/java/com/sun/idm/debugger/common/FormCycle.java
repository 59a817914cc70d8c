/*
 * Describes a point in form processing as three name/value entries held by the NameValueLocation
 * base: the URL-encoded form location, the phase name, and an iteration number, all stored as
 * strings. Constructors write these entries, and the getters read them back on each call and
 * convert them to an ObjectLocation, a Phase or an int. Phase is a fixed set of seven constants,
 * and each carries three display keys: one for the phase itself, one for before it and one for
 * after it. A transient filtered value is kept alongside but is not one of the stored entries. The
 * nested BinarySerializer supplies empty instances for the base serializer.
 */
package com.sun.idm.debugger.common;

import com.sun.idm.profiler.common.Profilable;
import com.garrefen.util.Enum;
import com.garrefen.util.GarrefenException;

import org.w3c.dom.Element;

/**
 * Represents a location within the phases of form processing.
 */
public final class FormCycle extends NameValueLocation implements Profilable
{
    public static final String code_id = "$Id: FormCycle.java,v 1.12 2008/11/05 21:57:59 devuser Exp $";

    /**
     * Each enum represents a phase of form processing.
     */
    public static final class Phase extends Enum
    {
        /** Registers a new enum with this class */
        private Phase( String name, String displayName,
                       String preDisplayName, String postDisplayName)
        { 
            // Only the main display key goes to the base Enum; the pre and post keys are kept in
            // this subclass and returned by their own getters.
            super(name, displayName, null);
            _preDisplayName = preDisplayName;
            _postDisplayName = postDisplayName;
        }

        public String getPreDisplayName()
        {
            return _preDisplayName;
        }

        public String getPostDisplayName()
        {
            return _postDisplayName;
        }

        private String _preDisplayName;
        private String _postDisplayName;

        /**
         * Each constant's first argument is the name stored under the phase key and later looked
         * up by getEnumByName, so renaming a constant means stored FormCycles holding the old name
         * no longer match it.
         */
        public static final Phase DERIVATION
            = new Phase("DERIVATION", 
                              "UI_DEBUGGER_FORM_PHASE_DERIVATION",
                              "UI_DEBUGGER_FORM_PHASE_PRE_DERIVATION", 
                              "UI_DEBUGGER_FORM_PHASE_POST_DERIVATION");
        public static final Phase EXPANSION
            = new Phase("EXPANSION", 
                               "UI_DEBUGGER_FORM_PHASE_EXPANSION",
                               "UI_DEBUGGER_FORM_PHASE_PRE_EXPANSION", 
                               "UI_DEBUGGER_FORM_PHASE_POST_EXPANSION");
        public static final Phase VALIDATION
            = new Phase("VALIDATION", 
                               "UI_DEBUGGER_FORM_PHASE_VALIDATION",
                               "UI_DEBUGGER_FORM_PHASE_PRE_VALIDATION", 
                               "UI_DEBUGGER_FORM_PHASE_POST_VALIDATION");
        public static final Phase CONFIRMATION
            = new Phase("CONFIRMATION", 
                               "UI_DEBUGGER_FORM_PHASE_CONFIRMATION",
                               "UI_DEBUGGER_FORM_PHASE_PRE_CONFIRMATION", 
                               "UI_DEBUGGER_FORM_PHASE_POST_CONFIRMATION");
        public static final Phase ASSIMILATION
            = new Phase("ASSIMILATION", 
                               "UI_DEBUGGER_FORM_PHASE_ASSIMILATION",
                               "UI_DEBUGGER_FORM_PHASE_PRE_ASSIMILATION", 
                               "UI_DEBUGGER_FORM_PHASE_POST_ASSIMILATION");
        public static final Phase ROOT_COMPONENT_GENERATION
            = new Phase("ROOT_COMPONENT_GENERATION", 
                               "UI_DEBUGGER_FORM_PHASE_ROOT_COMPONENT_GENERATION",
                               "UI_DEBUGGER_FORM_PHASE_PRE_ROOT_COMPONENT_GENERATION", 
                               "UI_DEBUGGER_FORM_PHASE_POST_ROOT_COMPONENT_GENERATION");
        public static final Phase SUB_COMPONENT_GENERATION
            = new Phase("SUB_COMPONENT_GENERATION", 
                               "UI_DEBUGGER_FORM_PHASE_SUB_COMPONENT_GENERATION",
                               "UI_DEBUGGER_FORM_PHASE_PRE_SUB_COMPONENT_GENERATION", 
                               "UI_DEBUGGER_FORM_PHASE_POST_SUB_COMPONENT_GENERATION");
    }

    /**
     * Represents an empty <code>FormCycle</code>
     */
    FormCycle()
    {
        // Package-private, so only code in this package can create an empty instance;
        // BinarySerializer.createObject uses it before the base serializer fills in the entries.
        super();
    }

    public FormCycle( Element element )
        throws GarrefenException
    {
        // Reading the entries from the element is left entirely to the base class.
        super(element);
    }

    /**
     * A <code>FormCycle</code> is formed from an <code>ObjectLocation</code>
     * and a <code>FormCycle.Phase</code>.
     */
    public FormCycle( ObjectLocation formLocation,
                      FormCycle.Phase phase )
    {
        // -1 marks that no iteration was given, and getIterationNumber hands it back as -1.
        this(formLocation, phase, -1);
    }

    public FormCycle( ObjectLocation formLocation,
                      FormCycle.Phase phase,
                      int iteration)
    {
        // Every value is turned into a string before it is stored: the location by URL encoding,
        // the phase by its name, and the iteration by String.valueOf, so 3 becomes "3" and the
        // default becomes "-1". A null location or phase throws NullPointerException here.
        super(FORM_LOCATION_KEY, formLocation.toURLEncoded(),
              PHASE_KEY,   phase.getName(),
              ITERATION_KEY, String.valueOf(iteration),
              true);
    }

    /**
     * Returns the <code>ObjectLocation</code> of the form associated
     * with this <code>FormCycle</code>
     */
    public ObjectLocation getFormLocation()
    {
        // Each call parses a new ObjectLocation from the stored string, so changing the returned
        // object does not change this FormCycle.
        String formLocationEncoded = getValue(FORM_LOCATION_KEY);
        if (null == formLocationEncoded)
        {
            // With no location entry, the caller gets null rather than an empty ObjectLocation.
            return null;
        }
        else
        {
            try 
            {
                ObjectLocation rv = new ObjectLocation();
                rv.parseURLEncoded(formLocationEncoded);
                return rv;
            }
            catch (RuntimeException re)
            {
                // Runtime exceptions pass through unchanged, and checked exceptions from
                // parseURLEncoded are wrapped, so the getter needs no throws clause.
                throw re;
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Returns the <code>FormCycle.Phase</code> of this <code>FormCycle</code>.
     */
    public FormCycle.Phase getPhase()
    {
        String phaseName = getValue(PHASE_KEY);
        // The stored phase name is resolved back to one of the Phase constants on every call.
        return (FormCycle.Phase)Enum.getEnumByName(FormCycle.Phase.class,
                                                   phaseName);
    }

    /**
     * Returns the iteration number of this <code>FormCycle</code>;
     * -1 when none was given.
     */
    public int getIterationNumber()
    {
        String iterationName = getValue(ITERATION_KEY);
        // The stored string "-1" parses back to -1. If the entry is absent (null) or not a number,
        // Integer.parseInt throws NumberFormatException.
        return Integer.parseInt(iterationName);
    }

    public void setFilteredBoolean(Object f)
    {
        // The value is held as a plain Object and never read or interpreted by this class.
        _filteredBoolean = f;
    }

    public Object getFilteredBoolean()
    {
        return _filteredBoolean;
    }

    public String getElementName()
    {
        return ELEMENT;
    }

    public final static String ELEMENT = "FormCycle";

    /**
     * Keys for the three entries; the constructor and getters must use the same keys for values to
     * round-trip.
     */
    private static final String FORM_LOCATION_KEY = "formLocation";
    private static final String PHASE_KEY         = "phase";
    private static final String ITERATION_KEY     = "iteration";

    /**
     * Transient, so standard Java serialization skips it, and it is not one of the name/value
     * entries written by the base class.
     */
    private transient Object _filteredBoolean;

    /**
     * Registers FormCycle with the base binary serializer: createObject supplies the empty
     * instance, and getHandledClass names the class it handles.
     */
    static class BinarySerializer extends NameValueLocation.BinarySerializer {
        protected NameValueLocation createObject() {
            return new FormCycle();
        }
        public String getHandledClass() {
            return FormCycle.class.getName();
        }
    }

}
