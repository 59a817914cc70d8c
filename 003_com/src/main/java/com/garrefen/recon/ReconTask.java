package com.garrefen.recon;

import com.garrefen.object.Constants;

/**
 * Names of the reconciliation tasks.
 */
public class ReconTask {

    /**
     * The name of the reconciler task instance that runs on the given
     * server, e.g. "Reconciler:server1".
     */
    public static String getTaskName(String server) {
        return Constants.RECONCILER + ":" + server;
    }
}
