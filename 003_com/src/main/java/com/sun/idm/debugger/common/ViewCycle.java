/*
 * Describes one point in a view lifecycle as a name/value location. It holds the phase name, the
 * view ID and, optionally, the instrumented class and method, plus a begins flag that goes to the
 * superclass. The constructors pass these to the superclass as key/value pairs. The getters read
 * them back under the same keys, and getPhase turns the stored name back into a Phase constant.
 * Instances can also be built from an XML element, or as an empty object created by the nested
 * binary serializer.
 */
package com.sun.idm.debugger.common;

import com.garrefen.util.Enum;
import com.garrefen.util.GarrefenException;

import org.w3c.dom.Element;

/**
 * The ViewCycle represents a location in a view lifecycle.
 */
public final class ViewCycle
    extends NameValueLocation
{

    public final static String code_id = "$Id: ViewCycle.java,v 1.12 2008/11/05 21:57:59 devuser Exp $";

    /**
     * These keys are the names the superclass stores values under. The constructor and the getters
     * must use the same strings, because data stored under an old key would not be found after a
     * rename.
     */
    private static final String PHASE_KEY = "phase";
    private static final String VIEW_ID_KEY = "viewID";
    private static final String CLASS_NAME_KEY = "className";
    private static final String METHOD_NAME_KEY = "methodName";

    /**
     * The viewcycle phases
     */
    public static final class Phase extends Enum {
        
        /**
         * getPhase resolves the stored name back to its constant, so the name is the identity of
         * each phase. The other three strings are display keys: one for the phase itself and one
         * each for its pre and post variants, which only this subclass keeps.
         */
        private Phase(String name,
                      String displayName,
                      String preDisplayName,
                      String postDisplayName)
        {
            super(name, displayName, null);
            _preDisplayName = preDisplayName;
            _postDisplayName = postDisplayName;
        }

        /**
         * Returns the key for the pre-phase display text; getPostDisplayName does the same for the
         * post-phase text.
         */
        public String getPreDisplayName() {
          return _preDisplayName;
        }

        public String getPostDisplayName() {
          return _postDisplayName;
        }

        private String _preDisplayName;
        private String _postDisplayName;

        /**
         * Each constant follows one pattern: name X, display key UI_DEBUGGER_VIEW_PHASE_X, and
         * PRE_X and POST_X for the two variants.
         */
        public final static Phase CREATE = new Phase
          ("CREATE", "UI_DEBUGGER_VIEW_PHASE_CREATE",
           "UI_DEBUGGER_VIEW_PHASE_PRE_CREATE",
           "UI_DEBUGGER_VIEW_PHASE_POST_CREATE");
        public final static Phase GET = new Phase
          ("GET", "UI_DEBUGGER_VIEW_PHASE_GET",
           "UI_DEBUGGER_VIEW_PHASE_PRE_GET",
           "UI_DEBUGGER_VIEW_PHASE_POST_GET");
        public final static Phase CHECKOUT = new Phase
          ("CHECKOUT", "UI_DEBUGGER_VIEW_PHASE_CHECKOUT",
           "UI_DEBUGGER_VIEW_PHASE_PRE_CHECKOUT",
           "UI_DEBUGGER_VIEW_PHASE_POST_CHECKOUT");
        public final static Phase CHECKIN = new Phase
          ("CHECKIN", "UI_DEBUGGER_VIEW_PHASE_CHECKIN",
           "UI_DEBUGGER_VIEW_PHASE_PRE_CHECKIN",
           "UI_DEBUGGER_VIEW_PHASE_POST_CHECKIN");
        public final static Phase COMMIT = new Phase
          ("COMMIT", "UI_DEBUGGER_VIEW_PHASE_COMMIT",
           "UI_DEBUGGER_VIEW_PHASE_PRE_COMMIT",
           "UI_DEBUGGER_VIEW_PHASE_POST_COMMIT");
        public final static Phase UNLOCK = new Phase
          ("UNLOCK", "UI_DEBUGGER_VIEW_PHASE_UNLOCK",
           "UI_DEBUGGER_VIEW_PHASE_PRE_UNLOCK",
           "UI_DEBUGGER_VIEW_PHASE_POST_UNLOCK");
        public final static Phase REFRESH = new Phase
          ("REFRESH", "UI_DEBUGGER_VIEW_PHASE_REFRESH",
           "UI_DEBUGGER_VIEW_PHASE_PRE_REFRESH",
           "UI_DEBUGGER_VIEW_PHASE_POST_REFRESH");
        public final static Phase DELETE = new Phase
          ("DELETE", "UI_DEBUGGER_VIEW_PHASE_DELETE",
           "UI_DEBUGGER_VIEW_PHASE_PRE_DELETE",
           "UI_DEBUGGER_VIEW_PHASE_POST_DELETE");
        public final static Phase CUSTOM = new Phase
          ("CUSTOM", "UI_DEBUGGER_VIEW_PHASE_CUSTOM",
           "UI_DEBUGGER_VIEW_PHASE_PRE_CUSTOM",
           "UI_DEBUGGER_VIEW_PHASE_POST_CUSTOM");
    }

    /** For serialization only. */
    ViewCycle() { }

    public ViewCycle(Element elt)
        throws GarrefenException {
        super(elt);
    }

    /**
     * Same as the full constructor, with null passed for the instrumented class and method.
     */
    public ViewCycle(Phase phase, String viewID, boolean begins) {
        this(phase, viewID, null, null, begins);
    }

    public ViewCycle(Phase phase, String viewID,
        String instrumentedClass, String instrumentedMethod, boolean begins) {
        // Only the phase name is stored, so the value stays a plain string. A null phase throws
        // NullPointerException here. For example, Phase.CHECKIN is stored as "CHECKIN", and
        // getPhase later maps it back to Phase.CHECKIN.
        super(PHASE_KEY, phase.getName(), VIEW_ID_KEY, viewID,
            CLASS_NAME_KEY, instrumentedClass, METHOD_NAME_KEY,
            instrumentedMethod, begins);
    }

    public Phase getPhase() {
        // The stored name is resolved by Enum.getEnumByName against the Phase constants declared
        // above.
        return (Phase) Enum.getEnumByName(Phase.class, getValue(PHASE_KEY));
    }
    public String getViewID() {
        return getValue(VIEW_ID_KEY);
    }

    public String getClassName() {
        return getValue(CLASS_NAME_KEY);
    }

    public String getMethodName() {
        return getValue(METHOD_NAME_KEY);
    }

    // ----------------------------------
    //
    // XMLObject methods
    //
    // ----------------------------------
    public static final String ELEMENT = "ViewCycle";

    /**
     * The XML element name the superclass uses for this location type.
     */
    public String getElementName() {
        return ELEMENT;
    }

    // ----------------------------------
    //
    // BinarySerializer
    //
    // ----------------------------------
    static class BinarySerializer extends NameValueLocation.BinarySerializer {
        /**
         * Supplies the empty instance that the inherited serializer works on, using the
         * package-private no-argument constructor.
         */
        protected NameValueLocation createObject() { return new ViewCycle(); }
        /**
         * The class name that ties this serializer to ViewCycle objects.
         */
        public String getHandledClass() {
            return ViewCycle.class.getName();
        }
    }

}
