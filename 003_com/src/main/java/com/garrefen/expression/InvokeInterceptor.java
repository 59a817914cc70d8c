package com.garrefen.expression;

import java.util.List;

/**
 * The InvokeInterceptor allows a host application to intercept an invocation and
 * optionally substitute the result or override the behavior entirely.
 */
public interface InvokeInterceptor {

	public static final String code_id = "$Id: InvokeInterceptor.java,v 1.5 2008/11/05 21:58:45 kd229373 Exp $";

	
    /**
     * These come in pairs: isNewIntercepted with instantiate for object creation, and
     * isIntercepted with invoke for method calls.
     */
    public boolean isNewIntercepted(String className, List args);
	
	public Object instantiate(String className, List args)
		throws Exception;
	
	public boolean isIntercepted(String className, String methodName, List args);
	
	public Object invoke(String className, String methodName, List args)
	    throws Exception;

}
