package com.garrefen.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrefen.object.Configuration;
import com.garrefen.object.GenericObject;
import com.garrefen.object.SystemConfiguration;
import com.garrefen.object.Type;
import com.garrefen.provision.ProvisioningFixture;
import com.garrefen.session.Session;
import com.sun.idm.logging.trace.TraceManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The server traces as the System Configuration's traceConfig says, from
 * its start and after each change of it.
 */
public class ServerTracingTest extends ProvisioningFixture {

    /** Sets the Global trace settings of the System Configuration through a session. */
    void setTracing(Session s, boolean on) throws Exception {
        Configuration c = (Configuration)s.checkoutObject(Type.CONFIGURATION, SystemConfiguration.REPOSITORY_NAME, null);
        Map global = new HashMap();
        global.put("isLogging", String.valueOf(on));
        global.put("destination", "file");
        global.put("traceFile", new File(tmp.getRoot(), "trace.log").getPath());
        GenericObject traceConfig = new GenericObject();
        traceConfig.put(TraceManager.GLOBAL, global);
        ((GenericObject)c.getExtension()).put("traceConfig", traceConfig);
        s.checkinObject(c, null);
    }

    @Test
    public void tracingFollowsTheSystemConfiguration() throws Exception {
        try {
            Session s = session();
            setTracing(s, true);
            assertTrue(TraceManager.getConfiguration().isTracingEnabled());
            s.logout();

            // a new server reads it at its start
            stopServer();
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
}
