package com.sun.idm.debugger.common;

import com.sun.idm.profiler.common.Profilable;

/**
 * Helpers for Locatable objects.
 */
public final class LocatableUtil
{
    public static final String code_id = "$Id: LocatableUtil.java,v 1.1 2026/12/17 devuser Exp $";

    private LocatableUtil() {
    }

    /**
     * True when the debugger can stop at the object: only objects that are
     * evaluated through the breakpoint/profile hooks (expressions, form
     * items, rules, properties, workflow components, cycles) are Profilable.
     * Plain Locatables such as rule arguments only carry a location.
     */
    public static boolean isPotentialBreakpoint(Locatable locatable) {
        return locatable instanceof Profilable;
    }
}
