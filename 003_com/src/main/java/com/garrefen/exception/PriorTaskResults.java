package com.garrefen.exception;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

/**
 * If results exist for a task and we attempt to run it again this exception
 * will be thrown.
 */
public class PriorTaskResults extends GarrefenException
{
    public static final String code_id = "$Id: PriorTaskResults.java,v 1.3 2009/03/06 20:03:18 builder Exp $";

    public PriorTaskResults(String taskName) {
        super(new Message("Unable to launch task " + taskName + ". Prior results exist."));
    }

    public PriorTaskResults(Message err) {
        super(err);
    }
}
