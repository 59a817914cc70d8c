package com.garrefen.ui.editor.util;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A tabbed pane that can be notified of outside activity and can inform the
 * user with some visual cue.
 *
 */
public class NotificationTabbedPane extends JTabbedPane
{
    public static final String code_id = "$Id: NotificationTabbedPane.java,v 1.5 2008/11/05 21:57:19 kd229373 Exp $";

    /**
     * Per-tab flash state, keyed by tab index in _notificationInfo. An entry stays after its
     * flashes run out and is removed only by stopNotification.
     */
    private class NotificationInfo
    {
        public Color originalColor;
        public int remainingFlashes;
        public boolean isFlash;
    }

    private int _flashInterval = 500;
    private int _numFlashes = 5;
    private Color _flashColor = Color.blue;

    private Timer _flashTimer = null;
    private Map _notificationInfo = new HashMap();

    public NotificationTabbedPane()
    {
        this(TOP);
    }

    public NotificationTabbedPane(int tabPlacement)
    {
        super(tabPlacement);

        // Add a listener to let us know when we are on this tab
        // so that we can stop notifying when we are on this tab.
        getModel().addChangeListener(
            new ChangeListener()
            {
                // Fires on every selection change, so selecting a notified tab restores its
                // original background and ends its notification.
                public void stateChanged(ChangeEvent e)
                {
                    stopNotification(getSelectedIndex());
                }
            });
    }

    /**
     * Sets the interval in milliseconds between flashes.
     */
    public final void setFlashInterval(int millis)
    {
        _flashInterval = millis;
    }

    /**
     * Sets the number of flashes.
     */
    public final void setNumFlashes(int numFlashes)
    {
        _numFlashes = numFlashes;
    }

    /**
     * Sets the background color used while a tab is flashing.
     */
    public final void setFlashColor(Color color)
    {
        _flashColor = color;
    }

    /**
     * Starts notification. If the given tab is currently being shown, this method
     * has no effect. If notification is already in place for this tab, notification
     * is restarted.
     *
     * @param tab The tab to notify.
     */
    public final void startNotification(int tab)
    {
        if (getSelectedIndex() == tab)
        {
            // We are already there, so no notification is needed.
            return;
        }

        // If we are already notifying for this tab, cancel the old one.
        stopNotification(tab);

        Integer key = new Integer(tab);
        NotificationInfo info = new NotificationInfo();
        _notificationInfo.put(key, info);

        // Read only after stopNotification above has restored the color, so a restart never
        // records the flash color as the original.
        info.originalColor = getBackgroundAt(tab);
        info.remainingFlashes = _numFlashes - 1; // We are painting starting with
                                                 // the 2nd one, so take 1 off.
        info.isFlash = true;

        setBackgroundAt(tab, _flashColor);

        // Make sure that the flash timer is running.
        if (_flashTimer == null && info.remainingFlashes > 0)
        {
            // With _numFlashes of 1 or less no timer starts, and the tab keeps the flash color
            // until it is selected. A timer that is already running is shared by all tabs and
            // keeps the interval it was created with.
            _flashTimer = new Timer(_flashInterval,
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        boolean anyFlashesRemain = false;
                        Iterator it = _notificationInfo.entrySet().iterator();
                        while (it.hasNext())
                        {
                            Map.Entry entry = (Map.Entry) it.next();
                            Integer key = (Integer) entry.getKey();
                            NotificationInfo value = (NotificationInfo) entry.getValue();

                            // Finished entries are skipped and keep the color they ended on.
                            if (value.remainingFlashes > 0)
                            {
                                value.remainingFlashes--; // Take 1 from this, then paint it.
                                // With 5 flashes the tab starts in the flash color. Ticks then
                                // leave 3 (original), 2 (flash), 1 (original) and 0 (forced
                                // flash), so the last tick always lands on the flash color.
                                if (value.remainingFlashes == 0)
                                {
                                    value.isFlash = true;
                                }
                                else
                                {
                                    anyFlashesRemain = true;
                                    value.isFlash = !value.isFlash;
                                }

                                Color color = value.isFlash ? _flashColor : value.originalColor;
                                setBackgroundAt(key.intValue(), color);
                            }
                        }

                        // The timer stops once no entry has ticks left. A later startNotification
                        // creates a new one.
                        if (!anyFlashesRemain && _flashTimer != null)
                        {
                            _flashTimer.stop();
                            _flashTimer = null;
                        }
                    }
                });
            _flashTimer.setRepeats(true);
            _flashTimer.start();
        }
    }

    /**
     * Stops notifying if necessary.
     * @param tab The tab to stop notifying.
     */
    public final void stopNotification(int tab)
    {
        NotificationInfo info = (NotificationInfo) _notificationInfo.remove(new Integer(tab));
        if (info != null)
        {
            setBackgroundAt(tab, info.originalColor);

            // If there is no more notification and the flash timer is running, stop it.
            if (_notificationInfo.size() == 0 && _flashTimer != null)
            {
                _flashTimer.stop();
                _flashTimer = null;
            }
        }
    }
}
