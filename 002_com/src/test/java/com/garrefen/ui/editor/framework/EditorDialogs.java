/*
 * Runs a step on the Swing event thread while a background thread polls every 200 ms for newly
 * showing dialogs. Each such dialog is answered and its title recorded. A progress dialog is never
 * touched. The step's throwable is carried back to the caller and rethrown from run.
 */
package com.garrefen.ui.editor.framework;

import com.garrefen.ui.editor.util.ObjectDialog;
import com.garrefen.ui.editor.util.ProgressDialog;

import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Runs steps on the event thread and answers the dialogs the editor shows meanwhile: an object
 * dialog is confirmed with OK, a progress dialog is left to close itself, any other dialog is
 * closed. The titles of the answered dialogs are kept.
 */
class EditorDialogs {

    /**
     * Unlike Runnable, a step may throw checked exceptions.
     */
    interface Step {
        void run() throws Exception;
    }

    /**
     * Titles from every call to run build up here and are never cleared, so tests can compare
     * counts before and after a step.
     */
    final List titles = new ArrayList();

    void run(final Step step) throws Exception {
        final Throwable[] error = new Throwable[1];
        // Dialogs already handled in this call, so one still showing while its answer waits in the
        // queue is not answered twice.
        final List answered = new ArrayList();
        Thread answerer = new Thread() {
            public void run() {
                while (!isInterrupted()) {
                    for (final Window w : Window.getWindows()) {
                        // Progress dialogs are skipped because they close themselves.
                        if (w instanceof Dialog && !(w instanceof ProgressDialog) && w.isShowing()
                            && !answered.contains(w)) {
                            answered.add(w);
                            titles.add(((Dialog) w).getTitle());
                            // The step holds the event thread, so this answer runs only once that
                            // thread pumps events again. A modal dialog does this while it is
                            // shown, so a blocking dialog is answered from inside the step.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    if (w instanceof ObjectDialog)
                                        ((ObjectDialog) w).buttonOK();
                                    else
                                        w.dispose();
                                }
                            });
                        }
                    }
                    try {
                        Thread.sleep(200);
                    }
                    catch (InterruptedException e) {
                        // An interrupt that lands during the sleep ends the poll loop at once.
                        return;
                    }
                }
            }
        };
        // As a daemon, the poller never keeps the JVM running.
        answerer.setDaemon(true);
        answerer.start();
        try {
            // Every throwable from the step is caught and stored here, so invokeAndWait returns
            // normally and the step's own exception can be rethrown below.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        step.run();
                    }
                    catch (Throwable t) {
                        error[0] = t;
                    }
                }
            });
        }
        finally {
            // The interrupt is in a finally block, so the poller stops even when invokeAndWait
            // itself throws.
            answerer.interrupt();
        }
        // The stored throwable is rethrown with its own type: an Exception as is, and anything
        // else cast to Error.
        if (error[0] instanceof Exception)
            throw (Exception) error[0];
        if (error[0] != null)
            throw (Error) error[0];
    }
}
