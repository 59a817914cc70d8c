/*
 * Exception thrown to signal a canceled checkin, always carrying the fixed message "Checkin
 * canceled."
 */
package com.garrefen.ui.editor.lighthouse;

import com.garrefen.util.GarrefenException;

public class CheckinCanceled extends GarrefenException {
	public static final String code_id = "$Id: CheckinCanceled.java,v 1.4 2009/03/06 20:16:03 jdoe Exp $";
	
	public CheckinCanceled() {
		super("Checkin canceled.");
	}
}
