/*
 * Mutable holder that pairs a Profilable with one invocation ID; either field may be null, and the
 * no-argument constructor leaves both null until the setters run.
 */
package com.sun.idm.profiler.common;

/**
    Pairs a Profilable with the invocation ID of one of its invocations.
*/


public class AsyncCallFrame {
    
    /** <code>code_id</code> */
    public static final String code_id = "$Id: AsyncCallFrame.java,v 1.3 2008/11/05 21:58:21 devuser Exp $";


    private Profilable _profilable;
    private String _invocationID;


    public AsyncCallFrame() {}

    /**
     * Stores both references as given, with no checks.
     */
    public AsyncCallFrame(Profilable profilable, String invocationID) {
        _profilable = profilable;
        _invocationID = invocationID;
    }

    public Profilable getProfilable() { return _profilable; }

    public void setProfilable(Profilable profilable) { _profilable = profilable; }

    public String getInvocationID() { return _invocationID; }

    public void setInvocationID(String invocationID) { _invocationID = invocationID; }
}
