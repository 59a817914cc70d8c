/*
 * Carries a catalog Message built either directly or from the name of the stopped report.
 */
package com.garrefen.exception;

import com.garrefen.msgcat.Message;
import com.garrefen.util.GarrefenException;

/**
 * Exception thrown when a report is terminated.
 */
public class ReportTerminated extends GarrefenException
{
    public static final String code_id = "$Id: ReportTerminated.java,v 1.6 2008/11/05 21:58:43 builder Exp $";

    public ReportTerminated(String reportName)
    {
        // The report name is the sole argument of the UI_REPTS_JAVA_TERMINATED entry.
        super(new Message("UI_REPTS_JAVA_TERMINATED", reportName));
    }

    public ReportTerminated(Message msg)
    {
        super(msg);
    }
}
