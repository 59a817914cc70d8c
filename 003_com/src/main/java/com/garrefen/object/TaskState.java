/*
 * Defines six task states as shared singleton instances, each holding a lowercase name that
 * toString returns. fromString turns a stored name back into its singleton, and getDisplayNameKey
 * turns a name into a UI message key, so callers can compare states by reference.
 */
package com.garrefen.object;

public class TaskState {

	public static final String code_id = "$Id: TaskState.java,v 1.3 2009/03/06 20:03:17 builder Exp $";

	public static final TaskState READY     = new TaskState("ready");
	public static final TaskState EXECUTING = new TaskState("executing");
	public static final TaskState SUSPENDED = new TaskState("suspended");
	public static final TaskState FINISHED  = new TaskState("finished");
	public static final TaskState SCHEDULED = new TaskState("scheduled"); 
    public static final TaskState EXTENDED = new TaskState("extended");

	/**
	 * Lists all six states in declaration order, for callers that need to enumerate them.
	 */
	public static final TaskState[] ITEMS = { READY, EXECUTING, SUSPENDED,
	                                          FINISHED, SCHEDULED, EXTENDED };

	private String _name;

	/**
	 * Private, so the constants above are the only instances and states can be compared with ==.
	 */
	private TaskState(String name) {
	    _name = name;
	}

	public String toString() {
	    return _name;
	}

	/**
	 * Matching is exact and case-sensitive, so null or any other string such as "Ready" yields
	 * null rather than an exception.
	 */
	public static TaskState fromString(String name) {
	    if (name == null) return null;

	    if (name.equals("ready")) return READY;
	    if (name.equals("executing")) return EXECUTING;
	    if (name.equals("suspended")) return SUSPENDED;
	    if (name.equals("finished")) return FINISHED;
	    if (name.equals("scheduled")) return SCHEDULED;
        if (name.equals("extended")) return EXTENDED;

	    return null;
	}

	public String getDisplayNameKey() {
	    // Delegates to the static form with this state's own name, so both forms always agree.
	    return getDisplayNameKey(_name);
	}    

	public static String getDisplayNameKey(String name) {
	    if (name == null) return null;    
    
	    if ( name.equals("ready"))     return "UI_TASKSTATE_JAVA_READY";
	    if ( name.equals("executing")) return "UI_TASKSTATE_JAVA_EXECUTING";
	    if ( name.equals("suspended")) return "UI_TASKSTATE_JAVA_SUSPENDED";
	    if ( name.equals("finished"))  return "UI_TASKSTATE_JAVA_FINISHED";
	    if ( name.equals("scheduled")) return "UI_TASKSTATE_JAVA_SCHEDULED";
	    if ( name.equals("extended"))  return "UI_TASKSTATE_JAVA_EXTENDED";    

	    return null;
	}    
}
