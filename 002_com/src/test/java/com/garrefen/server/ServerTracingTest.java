/*
 * Checks that the Global trace settings in the System Configuration's traceConfig attribute drive
 * TraceManager. A checkin through a session applies them at once, and a newly started server
 * applies what is stored. A write by a second LocalFiles handle on the same folder is picked up by
 * cache polling, together with a fresh UserUIConfig. Each test calls TraceManager.configure(null)
 * in finally, so tracing turned on here does not reach later tests.
 */
package com.garrefen.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.SystemConfiguration;
import com.garrefen.object.Type;
import com.garrefen.object.UserUIConfig;
import com.garrefen.provision.ProvisioningFixture;
import com.garrefen.repository.LocalFiles;
import com.garrefen.session.Session;
import com.garrefen.util.GarrefenProperties;
import com.sun.idm.logging.trace.TraceManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The server traces as the System Configuration's traceConfig says, from
 * its start and after each change of it, also one by another process
 * (whose change of the user interface configuration it reads again too).
 */
public class ServerTracingTest extends ProvisioningFixture {

    /** Sets the Global trace settings of the System Configuration through a session. */
    void setTracing(Session s, boolean on) throws Exception {
        Configuration c = (Configuration)s.checkoutObject(Type.CONFIGURATION, SystemConfiguration.REPOSITORY_NAME, null);
        setTracing(c, on);
        s.checkinObject(c, null);
    }

    /**
     * Replaces the whole traceConfig with a single Global entry: isLogging as the text true or
     * false, and the trace file inside the temporary folder.
     */
    void setTracing(Configuration c, boolean on) {
        Map global = new HashMap();
        global.put("isLogging", String.valueOf(on));
        global.put("destination", "file");
        global.put("traceFile", new File(tmp.getRoot(), "trace.log").getPath());
        GenericObject traceConfig = new GenericObject();
        traceConfig.put(TraceManager.GLOBAL, global);
        ((GenericObject)c.getExtension()).put("traceConfig", traceConfig);
    }

    @Test
    public void tracingFollowsTheSystemConfiguration() throws Exception {
        try {
            Session s = session();
            setTracing(s, true);
            // Checked right after the checkin, with no restart, so the running server has already
            // applied the change.
            assertTrue(TraceManager.getConfiguration().isTracingEnabled());
            s.logout();

            // a new server reads it at its start
            stopServer();
            // Clears the trace configuration, so the check after the start passes only if the new
            // server read the stored setting.
            TraceManager.configure(null);
            Server.getServer();
            assertTrue(TraceManager.getConfiguration().isTracingEnabled());

            s = session();
            setTracing(s, false);
            assertFalse(TraceManager.getConfiguration().isTracingEnabled());
            s.logout();
        } finally {
            TraceManager.configure(null);
        }
    }

    @Test
    public void aChangeByAnotherProcessIsAppliedAfterThePollingInterval() throws Exception {
        stopServer();
        // Shortens the cache polling interval so the other handle's change can be seen within the
        // loop's wait.
        GarrefenProperties.setProperty("cache.pollingInterval", "1");
        try {
            Server.getServer();
            UserUIConfig ui = UserUIConfig.getUIConfig();
            // another process: its own handle on the repository folder
            LocalFiles other = new LocalFiles(new File(tmp.getRoot(), "repo").getPath());
            Configuration c = (Configuration)other.checkout(Type.CONFIGURATION, SystemConfiguration.REPOSITORY_NAME, "other");
            setTracing(c, true);
            other.checkin(c, "other");
            // Checked in again unchanged; the loop still waits for getUIConfig to hand back a new
            // object.
            other.checkin(other.checkout(Type.CONFIGURATION, Server.USER_UI_CONFIG_ID, "other"), "other");
            // Waits at most 100 times 100 ms, about 10 s, until tracing is on and the UI
            // configuration object has been replaced.
            for (int i = 0; i < 100 && (!TraceManager.getConfiguration().isTracingEnabled() || UserUIConfig.getUIConfig() == ui); i++)
                Thread.sleep(100);
            assertTrue(TraceManager.getConfiguration().isTracingEnabled());
            assertNotSame(ui, UserUIConfig.getUIConfig());
        } finally {
            GarrefenProperties.setProperty("cache.pollingInterval", null);
            TraceManager.configure(null);
        }
    }
}
