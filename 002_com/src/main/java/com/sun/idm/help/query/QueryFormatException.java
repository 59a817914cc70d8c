/*
 * A checked exception with an optional message and no state of its own.
 */
package com.sun.idm.help.query;

public class QueryFormatException extends Exception {

    public static final String code_id = "$Id: QueryFormatException.java,v 1.4 2008/11/05 21:56:32 builder1 Exp $";

    public QueryFormatException() {
    }

    public QueryFormatException(String msg) {
        super(msg);
    }

}
