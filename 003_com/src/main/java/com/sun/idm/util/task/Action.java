package com.sun.idm.util.task;

/**
 * 
 * Action is used as a place holder object to return an "action" that a task 
 * might reference.
 *
 */
public class Action
{
    /**
     * Carries no fields or behaviour beyond this identifier string.
     */
    static final public String code_id = "$Id: Action.java,v 1.5 2008/11/05 21:58:36 devuser Exp $";
}
