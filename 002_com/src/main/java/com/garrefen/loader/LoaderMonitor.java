/*
 * Prints a load's progress on standard output: one line per user loaded with its action, one per
 * failure marked "error:", and the load's messages. It suits runs where the result is read from a
 * console, such as the command line.
 */
package com.garrefen.loader;

import com.garrefen.msgcat.Message;
import com.garrefen.object.PersistentObject;
import com.garrefen.task.AbstractMonitor;

/**
 * Shows the progress of a load on standard output.
 */
public class LoaderMonitor extends AbstractMonitor {

    public static final String code_id =
        "$Id: LoaderMonitor.java,v 1.1 2026/12/17 devuser Exp $";

    public LoaderMonitor() {
    }

    public void monitorOutputData(PersistentObject po, String actionTaken) {
        System.out.println(po.getName() + ": " + actionTaken);
    }

    public void monitorErrorData(PersistentObject po, String str) {
        System.out.println(po.getName() + ": error: " + str);
    }

    public void monitorOutputMsg(String str) {
        System.out.println(str);
    }

    public void monitorOutputMsg(Message msg) {
        System.out.println(msg.toString());
    }

    public void monitorErrorMsg(String msg) {
        System.out.println("error: " + msg);
    }
}
