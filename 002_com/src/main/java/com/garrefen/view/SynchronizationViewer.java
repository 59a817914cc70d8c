package com.garrefen.view;

/**
 * Names of the synchronization settings of a resource: the Configuration
 * object that holds them and its active sync section.
 */
public class SynchronizationViewer {

    public static final String code_id =
        "$Id: SynchronizationViewer.java,v 1.1 2026/12/17 devuser Exp $";

    /** Section of the settings for active synchronization. */
    public static final String ACTIVESYNC = "activeSync";

    static final String SYNC_CONFIG_PREFIX = "SYNC_";

    /** Name of the Configuration with the sync settings of a resource. */
    public static String getSyncConfigName(String resourceId) {
        return SYNC_CONFIG_PREFIX + resourceId;
    }
}
