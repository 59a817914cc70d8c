package com.garrefen.util;

/**
 * Throw an instance of this exception to signal a requested server
 * shutdown.
 */
public class Shutdown extends GarrefenException {
	public static final String code_id = "$Id: Shutdown.java,v 1.3 2009/03/06 20:02:07 devuser Exp $";

	/**
	 * Without a message, the exception type alone signals the shutdown.
	 */
	public Shutdown() {
		super();
	}

	public Shutdown(String s) {
		super(s);
	}
}
