package com.garrefen.ui.editor.rule;

/**
 * Thrown when a style rejects an expression coercion.
 */
public class CoercionRejected extends Exception {

    /**
     * There is no message or field; the type alone signals the rejection.
     */
    public static final String code_id = "$Id: CoercionRejected.java,v 1.3 2009/03/06 20:16:50 devuser Exp $";

}
