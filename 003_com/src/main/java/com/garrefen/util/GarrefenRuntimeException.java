package com.garrefen.util;

import com.garrefen.msgcat.Message;

import java.util.Locale;

public class GarrefenRuntimeException extends RuntimeException implements GlobalizedException {

	public static final String code_id =
		"$Id: GarrefenRuntimeException.java,v 1.3 2008/11/05 21:58:58 devuser Exp $";

	private Message message;
	
	/**
	 * Creates a new runtime exception with the specified detailed error 
	 * message.
	 * 
	 * @param message The detailed error message.
	 */
	public GarrefenRuntimeException(Message message) {
		// The detail text is fixed from Message.toString at construction; a null message gives
		// null detail text.
		super(message != null ? message.toString() : null);
		this.message = message;
	}

	/**
	 * Creates a new runtime exception with the specified detailed error 
	 * message and cause.
	 * 
	 * @param message The detailed error message.
	 * @param cause The cause of this exception.
	 */
	public GarrefenRuntimeException(Message message, Throwable cause) {
		super(message != null ? message.toString() : null, cause);
		this.message = message;
	}
	
	/**
	 * The locale is ignored; the same Message, possibly null, is returned unlocalized.
	 */
	public Object getMessageObject(Locale locale) {
		return message;
	}
	
	public Object getMessageObject() {
		return message;
	}

}
