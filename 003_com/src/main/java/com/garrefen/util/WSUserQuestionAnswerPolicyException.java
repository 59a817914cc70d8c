/*
 * A WSLoginException subtype that also carries either a list of login interfaces or one login
 * interface name, set by the matching constructor or later through the public setters. The Message
 * constructors call super() and then addMessage, so no login error map is created. The setter
 * keeps the list it is given rather than a copy, and whichever field the chosen constructor does
 * not set stays null.
 */
package com.garrefen.util;

import com.garrefen.msgcat.Message;

import java.util.List;

public class WSUserQuestionAnswerPolicyException extends WSLoginException {
    
    public static final String code_id = "$Id: WSUserQuestionAnswerPolicyException.java,v 1.4 2008/11/05 21:58:58 devuser1 Exp $";
    private List _interfaces;
    private String _interface;
    
    public void setLoginInterfacesList(List i) {
        _interfaces = i;
    }
    
    public List getLoginInterfacesList() {
        return _interfaces;
    }

    /**
     * The login interface name.
     */
    public void setLoginInterface(String i) {
        _interface = i;
    }
    
    public String getLoginInterface() {
        return _interface;
    }
    
    public WSUserQuestionAnswerPolicyException() {
        super();
    }
    
    public WSUserQuestionAnswerPolicyException( Message msg ) {
        super();
        addMessage( msg );
    }
    
    public WSUserQuestionAnswerPolicyException( Message msg, List loginInterfaces ) {
        super();
        addMessage( msg );
        
        setLoginInterfacesList(loginInterfaces);
    }
    
    public WSUserQuestionAnswerPolicyException( Message msg, String loginInterface ) {
        super();
        addMessage( msg );
        
        setLoginInterface(loginInterface);
    }

    public WSUserQuestionAnswerPolicyException( String msg ) {
        super( msg );
    }
}
