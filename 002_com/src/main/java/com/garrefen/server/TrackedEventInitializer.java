package com.garrefen.server;

import com.sun.idm.stat.AbstractTrackedEventInitializer;
import com.sun.idm.stat.Registry;
import com.sun.idm.stat.RuntimeContinuousEventRecorder;

/**
 * Loads the server's tracked event registry: the events the server
 * samples itself (memory and threads), then the time scales and tracked
 * events of the Tracked Event Configuration, and starts the collector.
 * The server runs it at start and again when the configuration changes.
 */
public class TrackedEventInitializer extends AbstractTrackedEventInitializer {

    public static final String code_id =
        "$Id: TrackedEventInitializer.java,v 1.1 2026/12/17 devuser Exp $";

    /** The Configuration whose extension holds the time scales and tracked events. */
    public static final String CONFIGURATION_ID = "#ID#Configuration:TrackedEventConfiguration";

    private static TrackedEventInitializer _initializer;

    private RuntimeContinuousEventRecorder _runtimeRecorder;

    /** The one initializer of the registry; its recorders are added once. */
    public static synchronized TrackedEventInitializer getInitializer() {
        if (_initializer == null)
            _initializer = new TrackedEventInitializer();
        return _initializer;
    }

    protected Registry getRegistry() {
        return Registry.getRegistry();
    }

    protected String getConfigurationId() {
        return CONFIGURATION_ID;
    }

    protected void registerEvents(Registry registry) {
        if (_runtimeRecorder == null) {
            _runtimeRecorder = new RuntimeContinuousEventRecorder(registry, Registry.REGISTRY_ID_DEFAULT);
            registry.addContinuousEventValueRecorder(_runtimeRecorder);
        }
    }
}
