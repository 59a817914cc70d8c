/*
 * Checks that Tools > Debugger opens a debugger window that holds the server's only debugging
 * session until the window closes. Frame work runs through EditorDialogs, which answers any
 * dialogs and records their titles. The frame logs in locally for both the editor and the debugger
 * connections. While the window is open, a second session's startDebugging must throw
 * AlreadyDebuggingException. After the window closes, the same call succeeds. The test ends by
 * requiring that no dialog appeared. The temporary folder and the second session come from
 * ProvisioningFixture.
 */
package com.garrefen.ui.editor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garrefen.object.ViewMaster;
import com.garrefen.provision.ProvisioningFixture;
import com.garrefen.session.Session;
import com.garrefen.ui.editor.lighthouse.ConnectionInfo;
import com.garrefen.ui.editor.lighthouse.Credentials;
import com.garrefen.ui.editor.lighthouse.Lighthouse;
import com.garrefen.ui.editor.lighthouse.LoginInfo;
import com.garrefen.ui.editor.util.Options;
import com.garrefen.util.EncryptedData;
import com.sun.idm.debugger.client.DebuggerMainWindow;
import com.sun.idm.debugger.common.AlreadyDebuggingException;
import com.sun.idm.debugger.common.DebuggerControl;
import com.sun.idm.debugger.common.RPCView;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * Tools > Debugger opens the debugger window on the server's debugger agent. Runs on a display
 * (Xvfb on a server).
 */
public class EditorDebuggerTest extends ProvisioningFixture {

    /**
     * Shared by both steps, so its titles list covers the whole test.
     */
    private final EditorDialogs _dialogs = new EditorDialogs();
    private LighthouseEditorFrame _frame;

    @After
    public void closeFrame() throws Exception {
        // Every open window is disposed, the debugger window as well as the frame, one
        // event-thread call each; Lighthouse is shut down afterwards because the test initialized
        // it.
        for (final Window w : Window.getWindows()) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    w.dispose();
                }
            });
        }
        Lighthouse.shutdown();
    }

    /** The agent as another client of the server reaches it. */
    private DebuggerControl agent(Session s) throws Exception {
        // Builds a proxy to the agent's viewer class over a new ViewMaster for the given session,
        // so the calls go to the server as a separate client would make them.
        return (DebuggerControl) RPCView.getInstance().getClient().createClientProxy(
            new ViewMaster(s), "com.sun.idm.debugger.agent.DebuggerAgentViewer", DebuggerControl.class);
    }

    @Test(timeout = 120000)
    public void theDebuggerHoldsTheServersDebuggingSessionUntilItCloses() throws Exception {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        final Workspace workspace = new Workspace(tmp.newFolder("workspace"));
        workspace.save();
        workspace.load();
        Options.setFile(workspace.getOptionsFile().getPath());
        // A free port for the form preview server: other editor tests may hold the default one.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            Options.getOptions().put("formServerPort", String.valueOf(free.getLocalPort()));
        }
        // A one-element array lets the anonymous step hand the found window out to the rest of the
        // test.
        final DebuggerMainWindow[] debugger = new DebuggerMainWindow[1];
        // Counted down by the window's first windowOpened event.
        final CountDownLatch opened = new CountDownLatch(1);
        _dialogs.run(new EditorDialogs.Step() {
            public void run() {
                _frame = new LighthouseEditorFrame(workspace, LighthouseEditorMain.MODULES, null);
                LoginInfo login = new LoginInfo();
                login.setCredentials(new Credentials("tester", new EncryptedData("test-secret")));
                login.setConnectionInfo(LoginInfo.ConnectionType.EDITOR, new ConnectionInfo.LocalConnectionInfo());
                // Both connection types are local, so the debugger reaches the same server as the
                // editor.
                login.setConnectionInfo(LoginInfo.ConnectionType.DEBUGGER, new ConnectionInfo.LocalConnectionInfo());
                Lighthouse.init(_frame, login);
                _frame.setVisible(true);
                // The menu action's result is not used; the window is found next by scanning the
                // showing windows.
                _frame._state.menuDebugger();
                // When several debugger windows show, the last one scanned is kept; when none
                // shows, debugger[0] stays null and adding the listener throws, which fails the
                // step.
                for (Window w : Window.getWindows()) {
                    if (w instanceof DebuggerMainWindow && w.isShowing())
                        debugger[0] = (DebuggerMainWindow) w;
                }
                // The window starts debugging once it has opened.
                debugger[0].addWindowListener(new WindowAdapter() {
                    // Debugging starts once the window has opened, so this event marks the moment
                    // the session is held.
                    public void windowOpened(WindowEvent e) {
                        opened.countDown();
                    }
                });
            }
        });
        // Waits off the event thread, so the open event can still be delivered; if nothing opens
        // within 30 s, the test fails.
        assertTrue(opened.await(30, TimeUnit.SECONDS));

        // A second session from the fixture, independent of the editor's login.
        Session other = session();
        try {
            agent(other).startDebugging();
            fail("a second client could debug");
        }
        catch (AlreadyDebuggingException expected) {
        }

        // Closing goes through the debugger's own close action on the event thread, not through a
        // plain dispose.
        _dialogs.run(new EditorDialogs.Step() {
            public void run() {
                debugger[0].getDebuggerState().actionCloseMainDebuggerWindow();
            }
        });
        assertTrue(!debugger[0].isShowing());
        // A fresh proxy for the same other session can now start and stop debugging, which shows
        // the closed window released the session.
        DebuggerControl agent = agent(other);
        agent.startDebugging();
        agent.stopDebugging();
        other.logout();
        // No dialog may have appeared in either step.
        assertEquals(new ArrayList(), _dialogs.titles);
    }
}
