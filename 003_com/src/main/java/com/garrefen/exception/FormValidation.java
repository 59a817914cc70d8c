/*
 * Signals failed form validation; the no-argument form fills in the UI_FORM_VALIDATION catalog
 * message with a null argument.
 */
package com.garrefen.exception;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

public class FormValidation extends GarrefenException
{
    public static final String code_id = "$Id: FormValidation.java,v 1.3 2009/03/06 20:03:18 builder Exp $";

    public FormValidation() {
        super(new Message("UI_FORM_VALIDATION", null));
    }
    public FormValidation(Message err) {
        super(err);
    }
}
