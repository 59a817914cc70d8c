/*
 * Reports an exceeded limit, with constructors for plain text, a catalog Message, a cause, or
 * either kind of message paired with a cause, each passed straight to GarrefenException.
 */
package com.garrefen.exception;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

public class LimitExceeded extends GarrefenException
{
    public static final String code_id = "$Id: LimitExceeded.java,v 1.3 2009/03/06 20:03:18 builder Exp $";

    public LimitExceeded()
    {
       
    }

    public LimitExceeded(String err)
    {
        super(err);
    }

    public LimitExceeded(Message err)
    {
        super(err);
    }

    public LimitExceeded(Throwable th)
    {
        super(th);
    }

    public LimitExceeded(String err, Throwable th)
    {
        super(err, th);
    }

    public LimitExceeded(Message err, Throwable th)
    {
        super(err, th);
    }
    

}
