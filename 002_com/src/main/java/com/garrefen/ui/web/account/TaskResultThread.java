/*
 * Runs a TaskResultStream on its own thread, writing the task's CSV output into the given stream.
 * This lets another thread read that stream at the same time.
 */
package com.garrefen.ui.web.account;

import com.garrefen.session.Session;
import com.garrefen.util.GarrefenException;

import java.io.OutputStream;

public class TaskResultThread extends Thread {

    public static final String code_id =
            "$Id: TaskResultThread.java,v 1.4 2008/11/05 21:57:26 devuser Exp $";

    private OutputStream os;

    private Session session;

    private String taskId;

    public TaskResultThread(OutputStream os, String taskId,
            Session session) {
        this.os = os;
        this.taskId = taskId;
        this.session = session;
    }

    @Override
    public void run() {
        try {
            TaskResultStream trs =
                    new TaskResultStream(taskId, session);
            trs.createOutput(os);
        } catch (GarrefenException e) {
            // A failed fetch is only printed, and the thread ends.
            e.printStackTrace();
        }
    }

}
