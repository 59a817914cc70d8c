/*
 * Shows a modal, undecorated dialog with a message and an animated Thermometer while a Runnable
 * runs on its own thread. The task starts only once the window has opened. When it ends, normally
 * or by throwing, doFinished runs on the event dispatch thread, stops the thermometer and disposes
 * the dialog, which ends the modal display.
 */
package com.garrefen.ui.editor.util;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ProgressDialog extends JDialog
{
    public static final String code_id = "$Id: ProgressDialog.java,v 1.6 2008/11/05 21:57:19 kd229373 Exp $";

    /**
     * Any owner that is not a Frame is cast to Dialog, so a different kind of Window fails the
     * cast; a null owner passes through as a null Dialog.
     */
    public static ProgressDialog getDialog(Window owner, String msg, Runnable task)
    {
        if (owner instanceof Frame)
        {
            return new ProgressDialog((Frame)owner, msg, task);
        }
        else
        {
            return new ProgressDialog((Dialog)owner, msg, task);
        }
    }

    public static void run(Window owner, String msg, Runnable task)
    {
        ProgressDialog dialog = getDialog(owner, msg, task);
        dialog.run();
    }

    private Runnable _task;
    private Thermometer _thermometer;

    public ProgressDialog(Frame owner, String msg, Runnable task)
    {
        // Modal, so while the dialog is shown input to the owner is blocked until doFinished
        // disposes it.
        super(owner, true);
        init(msg, task);
    }

    public ProgressDialog(Dialog owner, String msg, Runnable task)
    {
        super(owner, true);
        init(msg, task);
    }

    private void init(String msg, Runnable task)
    {
        _task = task;

        JPanel root = new JPanel();
        getContentPane().add(root, BorderLayout.CENTER);
        root.setLayout(new BoxLayout(root, BoxLayout.X_AXIS));

        root.add(new JLabel(msg));

        root.add(Box.createHorizontalStrut(20));

        _thermometer = new Thermometer();
        _thermometer.setMinimumSize(new Dimension(150, 15));
        _thermometer.setPreferredSize(new Dimension(150, 15));
        root.add(_thermometer);

        // Starting the task in windowOpened means it cannot finish and dispose the dialog before
        // the dialog is visible.
        addWindowListener(new WindowAdapter()
            {
                public void windowOpened(WindowEvent e)
                {
                    doWindowOpened();
                }
            });

        setResizable(false);
        // The user cannot close the dialog; the only dismissal is doFinished.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setUndecorated(true);

        setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    private void doWindowOpened()
    {
        _thermometer.start();
        Thread thread = new Thread()
            {
                public void run()
                {
                    try
                    {
                        _task.run();
                    }
                    finally
                    {
                        // The finally block closes the dialog even if the task throws; the
                        // exception still ends the worker thread.
                        SwingUtilities.invokeLater(
                            new Runnable()
                            {
                                 public void run() { doFinished(); }
                            });
                    }
                }
            };
        thread.start();
    }

    private void doFinished()
    {
        _thermometer.stop();
        dispose();
    }

    public void run()
    {
        L10N.localize(this);
        // Packs after localization, so the size fits the translated message.
        pack();
        SwingUtil.showWindow(this);
    }

}
