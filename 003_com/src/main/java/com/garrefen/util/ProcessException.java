/*
 * Runtime exception that carries an integer error code, either given directly or derived from its
 * cause. IllegalArgumentException maps to ERR_INVALID. A cause whose class or superclass name
 * contains one of three login-related names maps to an access, disabled-user or invalid-password
 * code.
 */
package com.garrefen.util;

/**
 * Exception carrying an error code derived from its cause.
 *
 */
public class ProcessException
	extends RuntimeException
{
	private static final long serialVersionUID = 1L;	// To satisfy Serializable.

	/** Our source code revision number. */
	public static final String  code_id = "$Id: ProcessException.java,v 1.6 2008/11/05 21:58:58 builder Exp $";
	
	public static final int ERR_NONE = 0;
	public static final int ERR_IO = 1;
	public static final int ERR_ACCESS = 2;
	public static final int ERR_INVALID = 3;
	public static final int ERR_INVALID_PWD = 4;
	public static final int ERR_DISABLED_USR = 5;

	/**
	 * Stays ERR_IO when the cause matches no rule.
	 */
	private int _err = ProcessException.ERR_IO;
	
	public ProcessException(int err) {
		_err = err;
	}
	
	/**
	 * Constructor.
	 * @param cause A <code>Throwable</code> representing the error.
	 */
	public ProcessException(Throwable cause)
	{
		super(cause);
		
		setError(cause);
		
	}

	public int getError() {
		return _err;
	}
	
	private void setError(Throwable t)
	{
		if (t instanceof IllegalArgumentException)
		{
			_err = ProcessException.ERR_INVALID;
		}
		else
		{
			Class<?> exClazz = t.getClass();
			
			// The first match wins, so a class extending both of two matching names gets the
			// earlier code.
			if (isInstanceOf(exClazz, "WSFailedLoginException")) {
				_err = ProcessException.ERR_ACCESS;
			}
			else if (isInstanceOf(exClazz, "WSUserDisabledException")) {
				_err = ProcessException.ERR_DISABLED_USR;
			}
			else if (isInstanceOf(exClazz, "WSLoginException")) {
				_err = ProcessException.ERR_INVALID_PWD;
			}
		}
	}
	
	/**
	 * Matches by substring of the class name, walking superclasses until null; interfaces are not
	 * checked.
	 */
	private boolean isInstanceOf(Class<?> c, String s) {
		assert(c != null && s != null);
		if (c.getName().indexOf(s) != -1) return true;
		else {
			c = c.getSuperclass();
			return (c == null) ? false : isInstanceOf(c, s);
		}
	}
}
