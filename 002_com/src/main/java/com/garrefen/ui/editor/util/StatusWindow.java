/*
 * Keeps a per-window stack of wait messages and shows the newest non-null one, centred on the
 * window's glass pane, with a wait cursor and key and mouse input held on the glass pane while any
 * entry is pushed. The public push and pop calls run their work on the event dispatch thread,
 * queuing it with invokeLater when called from another thread. The first push for a window shows
 * the glass pane and adds the listeners. The pop that empties the stack hides the pane, removes
 * the listeners and drops the map entry, so pushes and pops must be paired per window.
 */
package com.garrefen.ui.editor.util;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class StatusWindow
{
    public static final String code_id =
        "$Id: StatusWindow.java,v 1.8 2008/11/05 21:57:19 jdoe Exp $";

    /**
     * Consuming every key event keeps typing from acting on the window while the glass pane is up.
     */
    private static final KeyListener DUMMY_KEY_LISTENER = new KeyListener()
    {
        public void keyPressed(KeyEvent e)  { e.consume(); }
        public void keyReleased(KeyEvent e) { e.consume(); }
        public void keyTyped(KeyEvent e)    { e.consume(); }
    };

    /**
     * Registering a mouse listener, even an empty one, makes the glass pane the target of mouse
     * events, so clicks stop there instead of reaching the components below.
     */
    private static final MouseListener DUMMY_MOUSE_LISTENER =
        new MouseAdapter() {};

    private static final MouseMotionListener DUMMY_MOUSE_MOTION_LISTENER =
        new MouseMotionAdapter() {};

    /**
     * Maps each Window to its List of messages; an entry exists only between the first push and
     * the pop that empties it, and it is read and changed only from the internal methods.
     */
    private static Map _waitStatusStack = new HashMap();

    /**
     * When called off the event dispatch thread the push is only queued, so the glass pane may not
     * be showing yet when this returns.
     */
    public static void pushWaitStatus(final Window window, final String msg)
    {
        if (SwingUtilities.isEventDispatchThread())
            pushWaitStatusInternal(window, msg);
        else
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { pushWaitStatusInternal(window, msg); }
            });
    }

    private static void pushWaitStatusInternal(Window window, String msg)
    {
        Container glassPane = getGlassPane(window);
        List stack = (List)_waitStatusStack.get(window);
        // No stack yet means this is the outermost push for the window, so the glass pane is shown
        // and set up once here.
        if (stack == null) {
            glassPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            glassPane.setVisible(true);
            glassPane.addKeyListener(DUMMY_KEY_LISTENER);
            glassPane.addMouseListener(DUMMY_MOUSE_LISTENER);
            glassPane.addMouseMotionListener(DUMMY_MOUSE_MOTION_LISTENER);
            stack = new ArrayList();
            _waitStatusStack.put(window, stack);
        }

        // A null message still counts as a level of nesting, but the display falls back to an
        // earlier message: after pushing "Saving" and then null, "Saving" is still shown.
        stack.add(msg);
        setWaitStatusInternal(glassPane, getLastNonNull(stack));
    }

    /**
     * Rebuilds the glass pane's contents from scratch; glue on both sides of the label panel
     * centres the message horizontally, and a null message leaves the pane empty.
     */
    private static void setWaitStatusInternal(Container glassPane, String msg)
    {
        glassPane.removeAll();
        if (msg != null) {
            glassPane.setLayout(new BoxLayout(glassPane, BoxLayout.X_AXIS));
            glassPane.add(Box.createGlue());
            JPanel wrapper = new JPanel();
            wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.X_AXIS));
            wrapper.add(new JLabel(msg));
            glassPane.add(wrapper);
            glassPane.add(Box.createGlue());
        }
        // Validate even when msg is null so the glass pane stays in sync
        // with the sub-components cleared by removeAll above.
        L10N.localize(glassPane);
        glassPane.validate();
    }

    public static void popWaitStatus(final Window window)
    {
        if (SwingUtilities.isEventDispatchThread())
            popWaitStatusInternal(window);
        else
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { popWaitStatusInternal(window); }
            });
    }

    /**
     * A pop with no stack for the window prints a warning and returns, so an extra pop cannot hide
     * a pane it never set up.
     */
    private static void popWaitStatusInternal(Window window)
    {
        Container glassPane = getGlassPane(window);
        List stack = (List)_waitStatusStack.get(window);
        if (stack == null) {
            System.out.println("Warning: stack underflow: " + window);
            return;
        }
        // The last entry is removed whether or not it is null, matching the entry added by the
        // paired push.
        stack.remove(stack.size()-1);
        // Only when the last level is popped is the pane hidden, the cursor reset and the
        // listeners removed, so nested pushes keep input held until the outermost pop.
        if (stack.size() == 0) {
            glassPane.setVisible(false);
            glassPane.setCursor(null);
            glassPane.removeKeyListener(DUMMY_KEY_LISTENER);
            glassPane.removeMouseListener(DUMMY_MOUSE_LISTENER);
            glassPane.removeMouseMotionListener(DUMMY_MOUSE_MOTION_LISTENER);
            setWaitStatusInternal(glassPane, null);
            _waitStatusStack.remove(window);
        } else {
            setWaitStatusInternal(glassPane, getLastNonNull(stack));
        }
    }

    /**
     * Scans from the top of the stack down and returns null only if every entry is null.
     */
    private static String getLastNonNull(List stack)
    {
        for (int i = stack.size()-1; i >= 0; i--) {
            String cur = (String)stack.get(i);
            if (cur != null) return cur;
        }
        return null;
    }

    /**
     * Only JFrame and JDialog are handled; any other Window fails the JDialog cast with a
     * ClassCastException.
     */
    private static Container getGlassPane(Window window)
    {
        if (window instanceof JFrame)
            return (Container)((JFrame)window).getGlassPane();
        else
            return (Container)((JDialog)window).getGlassPane();
    }
}
