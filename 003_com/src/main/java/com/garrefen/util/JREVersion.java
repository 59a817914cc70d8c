package com.garrefen.util;

/**
 * FOR INTERNAL USE ONLY.
 * 
 * Determines the version of the running JRE.
 */
public class JREVersion {
    
    public static final String code_id = "$Id: JREVersion.java,v 1.5 2008/11/05 21:58:58 devuser Exp $"; 
    
    /* Cache the answer so that we don't need to determine it again. */
    private volatile static Boolean _isThisAtLeast1_4 = null;

    /**
     * Returns true if this class is running on JRE 1.4 or higher.
     * 
     * @return true if this code is running on JRE 1.4 or higher.
     */
    public static boolean isThisAtLeast1_4() {

        // Two threads may both run the check at the same time. They compute the same value, and
        // volatile makes the stored result visible to every thread.
        if (_isThisAtLeast1_4 == null) {
            try {
                // The java.lang.StackTraceElement class does not exist in JRE
                // 1.3.
                // If it exists, we are on JRE 1.4 or higher.
                // If we are on JRE 1.3 or below, this will fail.
                Class.forName("java.lang.StackTraceElement");

                // It exists - we are on JRE 1.4 or higher.
                // Cache the result so later calls skip this check.
                _isThisAtLeast1_4 = Boolean.TRUE;
            } catch (ClassNotFoundException e) {
                _isThisAtLeast1_4 = Boolean.FALSE;
            }
        }

        // Never null here, because both branches above assign it before this point.
        return _isThisAtLeast1_4.booleanValue();
    }
}
