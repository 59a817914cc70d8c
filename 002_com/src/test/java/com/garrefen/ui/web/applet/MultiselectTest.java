/*
 * Runs the multiselect applet without a browser: a stub feeds it two unselected options and one
 * selected option, the applet is laid out in a frame and started, and its move buttons are fired
 * as action events so both lists can be read back as comma-joined strings.
 */
package com.garrefen.ui.web.applet;

import static org.junit.Assert.assertEquals;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.AWTError;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assume;
import org.junit.Test;

/**
 * The multiselect applet, hosted the way a browser hosted it: an AppletStub
 * giving the page's parameters (URL-encoded options) and the applet in a
 * frame (it needs a display: DISPLAY=:99 under Xvfb).
 */
public class MultiselectTest
{
    @Test
    public void buttonsMoveTheOptionsBetweenTheLists() throws Exception
    {
        // A headless JVM cannot build a Frame, so the test is skipped here rather than failing.
        Assume.assumeFalse("the applet needs a display", GraphicsEnvironment.isHeadless());
        Frame frame;
        try {
            frame = new Frame("Roles");
        }
        catch (AWTError e) {
            // With a display variable set but no X server answering, creating the frame throws
            // AWTError; assumeNoException turns that into a skipped test, and the return lets the
            // compiler see frame as assigned below.
            Assume.assumeNoException("no X server at DISPLAY", e);
            return;
        }
        // The option values are URL-encoded as the page writes them; the first assertion shows the
        // applet turns the %20 into a space.
        final Map params = new HashMap();
        params.put("unselectedoption0", "Clerk");
        params.put("unselectedoption1", "Help%20Desk");
        params.put("selectedoption0", "Auditor");
        multiselect applet = new multiselect();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return (String)params.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        try {
            frame.add(applet);
            applet.init();
            frame.pack();
            applet.start();
            assertEquals("Clerk,Help Desk", applet.getAvailableItems(","));

            // ">>" takes every option, kept in order; "<<" gives them all back
            applet.actionPerformed(new ActionEvent(applet, ActionEvent.ACTION_PERFORMED, "moveAllSelected"));
            assertEquals("", applet.getAvailableItems(","));
            assertEquals("Auditor,Clerk,Help Desk", applet.getSelectedItems(","));
            applet.actionPerformed(new ActionEvent(applet, ActionEvent.ACTION_PERFORMED, "<<"));
            assertEquals("", applet.getSelectedItems(","));
            assertEquals("Auditor,Clerk,Help Desk", applet.getAvailableItems(","));
        }
        finally {
            // Runs even after a failed assertion, so no frame stays open for later tests.
            applet.stop();
            frame.dispose();
        }
    }
}
